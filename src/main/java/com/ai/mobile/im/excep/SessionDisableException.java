/*
 * Checked exception with an optional message and no added state.
 */
package com.ai.mobile.im.excep;

public class SessionDisableException extends Exception {
    public SessionDisableException() {

    }
    public SessionDisableException(String message) {
        super(message);
    }
}
