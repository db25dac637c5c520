/*
 * Response holder adding a single verCode string to the shared status fields.
 */
package com.normeria.yth.bean;

public class LoginBean extends BaseBean {
	String verCode;

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

}
