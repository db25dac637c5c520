/*
 * Checked exception with an optional message; Serializable like any Throwable, so Intents can
 * carry it.
 */
package com.ai.mobile.im.excep;

import java.io.Serializable;

public class WriteToClosedSessionException extends Exception implements Serializable {
    public WriteToClosedSessionException() {

    }

    public WriteToClosedSessionException(String message) {
        super(message);
    }
}
