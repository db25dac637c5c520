package com.ai.ipu.mobile.net.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP工具（HttpURLConnection）：表单POST请求、下载与multipart上传，超时可临时调整
 */
public class UnirestUtil {
	private static final int DEFAULT_CONNECT_TIMEOUT = 10000;
	private static final int DEFAULT_READ_TIMEOUT = 60000;
	private static volatile int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	private static volatile int readTimeout = DEFAULT_READ_TIMEOUT;

	protected UnirestUtil() {
	}

	public static void setTimeout(int connect, int read) {
		connectTimeout = connect;
		readTimeout = read;
	}

	public static void restoreDefaultTimeout() {
		setTimeout(DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		return conn;
	}

	/**
	 * 以application/x-www-form-urlencoded发送参数，返回响应流；HTTP错误码时抛出IOException
	 */
	private static InputStream postForm(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return response(conn);
	}

	private static InputStream response(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code >= 400) {
			conn.disconnect();
			throw new IOException("HTTP " + code + ": " + conn.getURL());
		}
		return conn.getInputStream();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static String requestByPost(String url, Map<String, String> params) throws Exception {
		return read(postForm(url, params));
	}

	/**
	 * 下载：返回响应流，由调用者关闭
	 */
	public static InputStream downloadByPost(String url, Map<String, String> params) throws Exception {
		return postForm(url, params);
	}

	/**
	 * 上传：File值作为文件部分，其它值作为表单字段，以multipart/form-data发送
	 */
	public static String uploadByPost(String url, Map<String, Object> params) throws Exception {
		String boundary = "----ipu" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(0);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
				head.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
				if (e.getValue() instanceof File) {
					File file = (File) e.getValue();
					head.append("; filename=\"").append(file.getName()).append("\"\r\n");
					head.append("Content-Type: application/octet-stream\r\n\r\n");
					out.write(head.toString().getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
				} else {
					head.append("\r\n\r\n").append(e.getValue());
					out.write(head.toString().getBytes("UTF-8"));
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return read(response(conn));
	}
}
