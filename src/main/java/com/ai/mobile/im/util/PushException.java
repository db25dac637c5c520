/*
 * An unchecked exception for the push code that carries an optional error code and can render a
 * stack trace as text. The message-only constructors make the exception itself the trace source,
 * and the cause constructors make the cause the source. getTrackMessage builds the text once from
 * that source and its cause chain, then caches it.
 */
package com.ai.mobile.im.util;

public class PushException extends RuntimeException {

	private String trackMessage;
	private String exceCode;
	/**
	 * This is the root of the rendered trace; when a cause is given it is the cause, so the header
	 * shows the cause's class and message rather than this exception's.
	 */
	private Throwable source;
	/**
	 * Only the two-string constructor sets an error code; the others leave getExceCode returning
	 * null.
	 */
	public static String EXCE_CODE_CONNECT = "-100";

	public PushException(String msg) {
		super(msg);
		this.source = this;
	}

	public PushException(String msg, String exceCode) {
		super(msg);
		this.source = this;
		this.exceCode = exceCode;
	}

	public PushException(Throwable cause) {
		super(cause);
		this.source = cause;
	}

	public PushException(String msg, Throwable cause) {
		super(msg, cause);
		this.source = cause;
	}

	private String formatThrowable(Throwable th) {
		String fmt = th.getClass().getName();
		String localizedMsg = th.getLocalizedMessage();

		if (localizedMsg != null)
			fmt += ": " + localizedMsg;

		return fmt;
	}

	private void appendTrace(StringBuilder appendTo) {
		synchronized (appendTo)
		{

			appendTo.append(formatThrowable(source));
			appendTo.append(PushConstant.LINE_SEPARATOR);

			StackTraceElement[] trace = source.getStackTrace();
			for (int i = 0; i < trace.length; ++i) {
				appendTo.append("\tat " + trace[i]);
				appendTo.append(PushConstant.LINE_SEPARATOR);
			}
			Throwable cause = source.getCause();
			if (cause != null) {
				appendCause(cause, appendTo, trace);
			}
		}
	}

	private void appendCause(Throwable c, StringBuilder appendTo,
			StackTraceElement[] parentTrace) {
		StackTraceElement[] trace = c.getStackTrace();

		// Compare c's trace to its parent's and see if some can be elided.
		int m = trace.length - 1;
		int n = parentTrace.length - 1;
		while (m >= 0 && n >= 0 && trace[m].equals(parentTrace[n])) {
			--m;
			--n;
		}

		// Worked example: c has 10 frames and the parent has 8, with the last 5 equal. m stops at
		// 4, so framesInCommon = 10 - 1 - 4 = 5. Frames 0 to 4 are printed, followed by "... 5
		// more".
		int framesInCommon = trace.length - 1 - m;
		appendTo.append("Caused by: " + formatThrowable(c));
		appendTo.append(PushConstant.LINE_SEPARATOR);
		for (int i = 0; i <= m; ++i) {
			appendTo.append("\tat " + trace[i]);
			appendTo.append(PushConstant.LINE_SEPARATOR);
		}

		if (framesInCommon != 0) {
			appendTo.append("\t... " + framesInCommon + " more");
			appendTo.append(PushConstant.LINE_SEPARATOR);
		}

		Throwable cause = c.getCause();
		if (cause != null) {
			// Each deeper cause is compared against this cause's trace, not against the top-level
			// trace.
			appendCause(cause, appendTo, trace);
		}
	}

	public String getExceCode() {
		return exceCode;
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}

	public String getTrackMessage() {

		// The text is built only once, and it starts with a line separator before the source
		// header.
		if (trackMessage == null) {
			StringBuilder trackBuilder = new StringBuilder();
			trackBuilder.append(PushConstant.LINE_SEPARATOR);

			appendTrace(trackBuilder);
			trackMessage = trackBuilder.toString();
		}
		return trackMessage;
	}
}
