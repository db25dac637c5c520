package com.ai.mobile.im.msg;

/**
 * client message body of text
 */
public class TextMessage extends AbstractMessage {

	/**
	 * 发送者账号
	 */
	private String sender;

	/**
	 * 接收者账号
	 */
	private String receiver;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 内容
	 */
	private String content;

	/**
	 * 消息格式
	 */
	private String format = "txt";

	public TextMessage(){
		type = "text";
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * The text XML, with the elements TextMessageParser reads; content goes inside CDATA.
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buff.append("<message>");
			buff.append("<mid>").append(mid).append("</mid>");
			buff.append("<type>").append(type).append("</type>");
			buff.append("<timestamp>").append(timestamp).append("</timestamp>");
			buff.append("<handleKey>").append(handleKey==null?"":handleKey).append("</handleKey>");
			buff.append("<sender>").append(getSender()==null?"":getSender()).append("</sender>");
			buff.append("<receiver>").append(getReceiver()==null?"":getReceiver()).append("</receiver>");
			buff.append("<title>").append(getTitle()==null?"":getTitle()).append("</title>");
			buff.append("<content><![CDATA[").append(getContent()==null?"":getContent()).append("]]></content>");
			buff.append("<format>").append(getFormat()==null?"":getFormat()).append("</format>");
		buff.append("</message>");
		return buff.toString();
	}

}
