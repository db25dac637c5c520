package com.ai.mobile.im.msg;

import java.io.Serializable;

/**
 * the body of client message
 */
public abstract class AbstractMessage implements Serializable{
	/**
	 * Kept fixed so message objects serialized into broadcast intent extras still deserialize into
	 * subclasses on the receiving side.
	 */
	protected static final long serialVersionUID = -3212173092915199483L;
	
	/**
	 * 信息id
	 */
	protected String mid;
	
	/**
	 * 信息类型
	 */
	protected String type;

	
	
	/**
	 * 处理器的Key
	 */
	protected String handleKey;

	 
	/**
	 * 信息生命时间戳
	 */
	protected long timestamp = System.currentTimeMillis();
	
	/**
	 * @return the handleKey
	 */
	public String getHandleKey() {
		return handleKey;
	}

	/**
	 * @return the mid
	 */
	public String getMid() {
		return mid;
	}

	
	/**
	 * @return the timestamp
	 */

	public long getTimestamp() {
		return timestamp;
	}

	

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	

	/**
	 * @param handleKey
	 *            the handleKey to set
	 */
	public void setHandleKey(String handleKey) {
		this.handleKey = handleKey;
	}

	/**
	 * @param mid
	 *            the mid to set
	 */
	public void setMid(String mid) {
		this.mid = mid;
	}

	

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	
	/**
	 * Each subclass renders itself as its XML wire form, so toString is the serialization and not
	 * a debug string.
	 */
	public abstract String toString();

}
