/*
 * Unchecked exception that can carry a message code and builds a full stack-trace text on demand.
 * getDetailMessage renders the stored cause in the usual Java layout, then each nested cause
 * through appendCausedBy, and caches the text on its first call. The message-only constructor
 * points cause at the exception itself, so its detail shows its own trace.
 */
package com.ai.ipu.mobile.util;

public class IpuMobileException extends RuntimeException {

	private String detailMessage;
	
	/**
	 * Kept separately from Throwable's own cause; it holds the object whose trace getDetailMessage
	 * prints.
	 */
	private Throwable cause;
	
	private String messageCode;

	public IpuMobileException(String message) {
		super(message);
		cause = this;
	}

	public IpuMobileException(String message, Throwable cause) {
		super(message, cause);
		this.cause = cause;
	}

	public IpuMobileException(Throwable cause) {
		super(cause);
		this.cause = cause;
	}
	
	public IpuMobileException(Throwable cause, String messageCode) {
		super(cause);
		this.cause = cause;
		this.messageCode = messageCode;
	}

	private String formatThrowable(Throwable throwable) {
		String title = throwable.getClass().getName();
		String mess = null;
		if (throwable instanceof IpuMobileException) {
			mess = ((IpuMobileException) throwable).getMessage();
		} else {
			mess = throwable.getLocalizedMessage();
		}
		// Gives "class: message", or the class name alone when the message is null.
		return mess != null ? title + ": " + mess: title;
	}
	
	private void appendStackTrace(StringBuilder builder) {
		synchronized (builder) {
			builder.append(formatThrowable(cause));
			builder.append(IpuMobileConstants.LINE_SEPARATOR);
			StackTraceElement[] stackTrace = cause.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				builder.append("\tat " + stackTrace[i]);
				builder.append(IpuMobileConstants.LINE_SEPARATOR);
			}
			Throwable ourCause = cause.getCause();
			if (ourCause != null) {
				appendCausedBy(ourCause, builder, stackTrace);
			}
		}
	}
	
	private void appendCausedBy(Throwable ourCause, StringBuilder builder,
			StackTraceElement[] parentTrace) {

		StackTraceElement[] stackTrace = ourCause.getStackTrace();

		// lessStart walks backwards from the last line over the lines
		// duplicated between child and parent.
		int lessStart = stackTrace.length - 1;
		for (int i = parentTrace.length - 1; i >= 0 && lessStart >= 0; i--, lessStart--) {
			if (!stackTrace[lessStart].equals(parentTrace[i])) {
				// Reached the end of the duplication
				break;
			}
		}
		// lessStart is now the last line before the duplication, make it a count
		// of duplicated lines
		lessStart = stackTrace.length - 1 - lessStart;

		builder.append("Caused by: " + formatThrowable(ourCause));
		builder.append(IpuMobileConstants.LINE_SEPARATOR);
		// Example: for a 5-frame cause whose last 3 frames match the parent's, lessStart stops at
		// 1, so the count is 5 - 1 - 1 = 3. Frames 0 and 1 print, followed by "... 3 more".
		for (int i = 0; i <= stackTrace.length - 1 - lessStart; i++) {
			builder.append("\tat " + stackTrace[i]);
			builder.append(IpuMobileConstants.LINE_SEPARATOR);
		}
		if (lessStart != 0) {
			builder.append("\t... " + lessStart + " more");
			builder.append(IpuMobileConstants.LINE_SEPARATOR);
		}
		Throwable ourCause2 = ourCause.getCause();
		if (ourCause2 != null) {
			// The child's full trace becomes the parent for the next level, so each cause is
			// trimmed against the one that wraps it.
			appendCausedBy(ourCause2, builder, stackTrace);
		}
		return;
	}
	
	public String getDetailMessage() {
		if (detailMessage == null) {
			StringBuilder builder = new StringBuilder();
			builder.append(IpuMobileConstants.LINE_SEPARATOR);
			appendStackTrace(builder);
			// Built once; later calls return the cached text, which starts with a line separator.
			detailMessage = builder.toString();
		}
		return detailMessage;
	}
	
	@Override
	public String getMessage() {
		return super.getMessage();
	}
	
	public String getMessageCode() {
		return messageCode;
	}
}
