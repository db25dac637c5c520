package com.ai.ipu.basic.util;

/**
 * Checked exception, unlike IpuBaseException, so callers have to catch or declare it.
 */
public class IpuException extends Exception {

	public IpuException() {
		super();
	}

	/**
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	protected IpuException(
			String message,
			Throwable cause,
			boolean enableSuppression,
			boolean writableStackTrace) {
		// Lets subclasses turn off suppressed exceptions or stack trace capture.
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public IpuException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 */
	public IpuException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public IpuException(Throwable cause) {
		super(cause);
	}

}
