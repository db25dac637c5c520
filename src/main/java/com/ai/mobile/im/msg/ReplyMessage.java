package com.ai.mobile.im.msg;

/**
 * client message body of replyMessage
 */
public class ReplyMessage extends AbstractMessage {
	
	
	/**
	 * 账号
	 */
	private String account;
	
	/**
	 * 返回标识
	 */
	private String code;
	
	/**
	 * 内容
	 */
	private String content;
	
	/**
	 * 消息格式
	 */
	private String format = "txt";
	
	/**
	 * Only type is preset; handleKey stays null unless set and then prints as "null".
	 */
	public ReplyMessage(){
		type = "reply";
	}

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Unlike the register form, this output has no XML declaration.
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append("<message>");
			buff.append("<mid>").append(mid).append("</mid>");
			buff.append("<type>").append(type).append("</type>");
			buff.append("<timestamp>").append(timestamp).append("</timestamp>");
			buff.append("<handleKey>").append(handleKey).append("</handleKey>");
			buff.append("<account>").append(getAccount()==null?"":getAccount()).append("</account>");
			// code and format are appended without a null check, so a null shows as "null".
			buff.append("<code>").append(getCode()).append("</code>");
			// Content goes inside CDATA so markup characters in it need no escaping; content
			// containing "]]>" would still end the section early.
			buff.append("<content><![CDATA[").append(getContent()!=null?getContent():"").append("]]></content>");
			buff.append("<format>").append(getFormat()).append("</format>");
		buff.append("</message>");
		return buff.toString();
	}

}
