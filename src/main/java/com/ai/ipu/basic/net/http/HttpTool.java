package com.ai.ipu.basic.net.http;

import com.ai.ipu.basic.util.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * HTTP requests and downloads over HttpURLConnection.
 */
public class HttpTool {

	private static final String DEFAULT_ENCODE = "UTF-8";
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	/**
	 * Characters left as they are by urlEncode: the unreserved ones and the URL delimiters.
	 */
	private static final String URL_KEEP = "-_.~:/?#[]@!$&'()*,;=";

	/**
	 * Told of a download's progress; each method does nothing unless overridden.
	 */
	public static class DownloadOper {

		/**
		 * @param totalBytes the length the server gives, -1 when unknown
		 */
		public void startDownload(int totalBytes) {
		}

		/**
		 * @param len the bytes just written
		 */
		public void downloading(int totalBytes, int len) {
		}

		public void endDownload(boolean result, String errMsg) {
		}
	}

	/**
	 * "k1=v1&k2=v2" from the map, values as they are (null as empty).
	 */
	public static String toQueryString(Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * As toQueryString, with keys and values form-encoded in UTF-8.
	 */
	public static String toQueryStringWithEncode(Map<String, ?> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), DEFAULT_ENCODE)).append('=')
					.append(value == null ? "" : URLEncoder.encode(value.toString(), DEFAULT_ENCODE));
		}
		return sb.toString();
	}

	/**
	 * Percent-encodes, in the given charset, every character that may not stand in a URL, keeping
	 * the delimiters and any escape already made: "http://h/a b?q=中&x=%20" gives
	 * "http://h/a%20b?q=%E4%B8%AD&x=%20" in UTF-8. '+' becomes %2B so that it stays a plus.
	 */
	public static String urlEncode(String url, String encode) {
		Charset charset = Charset.forName(encode == null ? DEFAULT_ENCODE : encode);
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || URL_KEEP.indexOf(c) >= 0
					|| (c == '%' && isHex(url, i + 1) && isHex(url, i + 2))) {
				sb.append(c);
				continue;
			}
			int end = i + 1;
			if (Character.isHighSurrogate(c) && end < url.length()) {
				end++;
			}
			for (byte b : url.substring(i, end).getBytes(charset)) {
				sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
			}
			i = end - 1;
		}
		return sb.toString();
	}

	/**
	 * urlEncode in UTF-8.
	 */
	public static String urlEscape(String url) {
		return urlEncode(url, DEFAULT_ENCODE);
	}

	private static boolean isHex(String s, int i) {
		return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
	}

	public static String httpRequest(String url, String data, String method) throws IOException {
		return httpRequest(url, data, method, DEFAULT_ENCODE, null);
	}

	/**
	 * @param encode the charset of the data sent and of the answer
	 */
	public static String httpRequest(String url, String data, String method, String encode) throws IOException {
		return httpRequest(url, data, method, encode, null);
	}

	/**
	 * @param headers request headers, each value sent as its text
	 */
	public static String httpRequest(String url, String data, String method, Map<String, ?> headers) throws IOException {
		return httpRequest(url, data, method, DEFAULT_ENCODE, headers);
	}

	/**
	 * Sends data as the body of a POST, or after "?" (or "&") in the URL of a GET, and returns the
	 * answer as text. An answer other than 2xx throws IOException.
	 */
	private static String httpRequest(String url, String data, String method, String encode, Map<String, ?> headers)
			throws IOException {
		Charset charset = Charset.forName(encode == null ? DEFAULT_ENCODE : encode);
		boolean post = "POST".equalsIgnoreCase(method);
		if (!post && data != null && !data.isEmpty()) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + data;
		}
		HttpURLConnection conn = open(url, CONNECT_TIMEOUT, READ_TIMEOUT);
		try {
			conn.setRequestMethod(post ? "POST" : method.toUpperCase());
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset.name());
			if (headers != null) {
				for (Map.Entry<String, ?> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
				}
			}
			if (post) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				try {
					if (data != null) {
						out.write(data.getBytes(charset));
					}
				} finally {
					out.close();
				}
			}
			checkResponse(conn);
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				return new String(body.toByteArray(), charset);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	public static void httpDownload(String url, String path) throws IOException {
		httpDownload(url, path, CONNECT_TIMEOUT, null);
	}

	/**
	 * Saves the answer to a GET of url in the file at path. On failure the partial file is
	 * deleted, oper (which may be null) hears endDownload(false, message) and the exception is
	 * thrown on.
	 *
	 * @param timeout milliseconds to connect and between reads
	 */
	public static void httpDownload(String url, String path, int timeout, DownloadOper oper) throws IOException {
		if (oper == null) {
			oper = new DownloadOper();
		}
		File file = new File(path);
		HttpURLConnection conn = null;
		try {
			conn = open(url, timeout, timeout);
			checkResponse(conn);
			int total = conn.getContentLength();
			oper.startDownload(total);
			InputStream in = conn.getInputStream();
			long written = 0;
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						written += len;
						oper.downloading(total, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			if (total >= 0 && written != total) {
				throw new IOException(Messages.EXCEPTION_FILE_SIZE + "expected " + total + " bytes, got " + written + ": " + url);
			}
		} catch (IOException e) {
			file.delete();
			oper.endDownload(false, Messages.EXCEPTION_DOWNLOAD + e.getMessage());
			throw e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		oper.endDownload(true, Messages.DOWNLOAD_SUCCESS);
	}

	private static HttpURLConnection open(String url, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	private static void checkResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new IOException(Messages.EXCEPTION_CONN + "HTTP " + code + ": " + conn.getURL());
		}
	}
}
