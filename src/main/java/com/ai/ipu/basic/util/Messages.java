/*
 * Shared constant messages for connection, download, file size, null stream, thread stop and
 * download success cases, used by name.
 */
package com.ai.ipu.basic.util;

/**
 * 默认的提示信息。
 */
public class Messages {

	public static final String EXCEPTION_CONN = "";

	public static final String EXCEPTION_DOWNLOAD = "";

	public static final String EXCEPTION_FILE_SIZE = "";

	public static final String FILE_STREAM_NULL = "";

	public static final String THREAD_STOP = "";
	
	public static final String DOWNLOAD_SUCCESS = "";

}
