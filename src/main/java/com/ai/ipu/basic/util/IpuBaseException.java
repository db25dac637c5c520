/*
 * A runtime exception that carries a code string, plus a static helper that renders any throwable
 * and its chain of causes as text in the familiar stack-trace layout. formatTrace writes the head
 * line and every frame, then hands off to appendCause. appendCause recurses down the cause chain,
 * and at each level folds the frames it shares with the enclosing trace into a single "... n more"
 * line.
 */
package com.ai.ipu.basic.util;

/**
 * @desc CICE Exception
 */
public class IpuBaseException extends RuntimeException {

    private static final String lineSeparator = IpuBasicConstant.LINE_SEPARATOR;

    /**
     * None of the constructors here assign this, so getCode returns "-1".
     */
    private String code = "-1";

    /**
     * 构造器
     */
    public IpuBaseException(
            String message) {
        super(message);
    }

    public IpuBaseException(
            String message, Throwable cause) {
        super(message, cause);
    }

    public IpuBaseException(Throwable cause) {
        super(cause);
    }

    private static String formatTrace(Throwable t) {
        StringBuilder builder = new StringBuilder();

        builder.append(describeThrowable(t));
        builder.append(lineSeparator);

        StackTraceElement[] temp = t.getStackTrace();

        for (int i = 0; i < temp.length; i++) {
            builder.append("\tat " + temp[i]);
            builder.append(lineSeparator);
        }

        Throwable cause = t.getCause();

        if (cause != null) {
            // The outer trace is passed so the cause's shared tail frames can be trimmed against
            // it.
            appendCause(cause, builder, temp);
        }

        return builder.toString();
    }

    private static void appendCause(Throwable t, StringBuilder builder, StackTraceElement[] parentTemp) {
        StackTraceElement[] temp = t.getStackTrace();
        int m = temp.length - 1;
        int n = parentTemp.length - 1;
        // skip the frames shared with the enclosing trace
        while (m >= 0 && n >= 0 && temp[m].equals(parentTemp[n])) {
            m--;
            n--;
        }
        int same = temp.length - 1 - m;

        builder.append("Caused by: " + describeThrowable(t));
        builder.append(lineSeparator);

        for (int i = 0; i <= m; i++) {
            builder.append("\tat " + temp[i]);
            builder.append(lineSeparator);
        }

        if (same != 0) {
            builder.append("\t... " + same + " more");
            builder.append(lineSeparator);
        }

        Throwable cause = t.getCause();
        if (cause != null) {
            // This level's full trace becomes the parent, so the next cause is trimmed against
            // this cause rather than the top trace.
            appendCause(cause, builder, temp);
        }
    }

    private static String describeThrowable(Throwable t) {
        String name = t.getClass().getName();
        String localizedMessage = t.getLocalizedMessage();

        // When there is no message, only the class name is shown, with no trailing colon.
        return localizedMessage != null ? name + ": " + localizedMessage : name;
    }

    public static String transTrackException(Throwable throwable) {
        return formatTrace(throwable);
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

}
