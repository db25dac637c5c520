package com.ai.ipu.mobile.util.http;

/**
 * 与com.ai.ipu.mobile.net.http.UnirestUtil相同，供按此包名引用的调用者使用
 */
public class UnirestUtil extends com.ai.ipu.mobile.net.http.UnirestUtil {
}
