package com.ai.mobile.im.msg;

import java.util.Iterator;
import java.util.Map;

/**
 * client message body of register
 */
public class RegisterMessage extends AbstractMessage {
	
	/**
	 * 验证key
	 */
	private String key;
	
	/**
	 * 账号
	 */
	private String account;
	
	
	/**
	 * 设备类型
	 */
	private String deviceType;
	
	/**
	 * 设备型号
	 */
	private String deviceModel;
	
	private String deviceId;
	
	
	
	private Map<String,Object> map;
	
	/**
	 * Fixes type and handleKey for every register message; callers need not set them.
	 */
	public RegisterMessage(){
		type = "register";
		handleKey = "client_register";
	}

	/**
	 * @return the map
	 */
	public Map<String, Object> getMap() {
		return map;
	}

	/**
	 * @param map the map to set
	 */
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}
	
	

	/**
	 * @return the deviceModel
	 */
	public String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @param deviceModel the deviceModel to set
	 */
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	/**
	 * @param deviceType the deviceType to set
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Builds the register XML. Null string fields become empty elements, except mid, which is
	 * appended directly and prints as "null".
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buff.append("<message>");
			buff.append("<mid>").append(mid).append("</mid>");
			buff.append("<type>").append(type).append("</type>");
			buff.append("<timestamp>").append(timestamp).append("</timestamp>");
			buff.append("<handleKey>").append(handleKey).append("</handleKey>");
			buff.append("<key>").append(getKey()==null?"":getKey()).append("</key>");
			buff.append("<account>").append(getAccount()==null?"":getAccount()).append("</account>");
			buff.append("<deviceType>").append(getDeviceType()==null?"":getDeviceType()).append("</deviceType>");
			buff.append("<deviceId>").append(getDeviceId()==null?"":getDeviceId()).append("</deviceId>");
			buff.append("<deviceModel>").append(getDeviceModel()==null?"":getDeviceModel()).append("</deviceModel>");
			// handleKey is written a second time here, so the output holds two handleKey elements.
			buff.append("<handleKey>").append(getHandleKey()==null?"":getHandleKey()).append("</handleKey>");
			// The map section appears only when a map is set; an empty map yields an empty map
			// element.
			if(map!=null&&map.keySet()!=null){
				buff.append("<map>");
				for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext();) {
					String el = iterator.next();
					// Each map key becomes an element name and its value is cast to String, so a
					// non-String value throws ClassCastException. Keys and values are not escaped.
					buff.append("<").append(el).append(">").append((String) map.get(el)).append("</").append(el).append(">");
				}
				buff.append("</map>");
			}
		buff.append("</message>");
		return buff.toString();
	}

	
	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}
	
	
	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
}
