/*
 * Holds the status fields shared by the response holders that extend it: a result code,
 * description and info, plus a verify value and its message, each a String that stays null until
 * set.
 */
package com.normeria.yth.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
	String resultCode;
	String resultDesc;
	String resultInfo;
	
	/**
	 * Kept apart from the result fields; nothing here sets or checks one from the other.
	 */
	String verify;
	String verifyMsg;
	
	

	public String getResultCode() {
		return resultCode;
	}
	public String getResultDesc() {
		return resultDesc;
	}
	public String getResultInfo() {
		return resultInfo;
	}
	public String getVerify() {
		return verify;
	}
	public String getVerifyMsg() {
		return verifyMsg;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}
	public void setVerify(String verify) {
		this.verify = verify;
	}
	public void setVerifyMsg(String verifyMsg) {
		this.verifyMsg = verifyMsg;
	}
}
