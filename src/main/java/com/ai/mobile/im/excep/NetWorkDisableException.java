/*
 * Checked exception with an optional message and no added state.
 */
package com.ai.mobile.im.excep;

public class NetWorkDisableException extends Exception {
	public NetWorkDisableException() {

	}

	public NetWorkDisableException(String message) {
		super(message);
	}
}
