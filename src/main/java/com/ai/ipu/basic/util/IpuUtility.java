/*
 * Static helpers that throw errors as IpuBaseException and find the message of the innermost cause
 * in a throwable chain.
 */
package com.ai.ipu.basic.util;

/**
 * @desc 通用工具，常用简单方法集合
 */
public class IpuUtility {

    private static Throwable getRootCause(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        // This recurses until a throwable with no cause is found, so a chain A -> B -> C yields C.
        return throwable.getCause() == null ? throwable : getRootCause(throwable.getCause());
    }

    public static void error(String message) {
        throw new IpuBaseException(message);
    }

    public static void error(String message, Throwable ex) {
        throw new IpuBaseException(message, ex);
    }

    public static void error(Throwable ex) {
        // An existing IpuBaseException is rethrown as is, so it is not wrapped a second time.
        if (ex instanceof IpuBaseException) {
            throw (IpuBaseException) ex;
        } else {
            throw new IpuBaseException(ex);
        }
    }

    /**
     * 获取根信息。
     * 
     * @param ex
     * @return
     */
    public static String getBottomMessage(Throwable ex) {
        // With no cause, this is ex's own message.
        return getRootCause(ex).getMessage();
    }
}
