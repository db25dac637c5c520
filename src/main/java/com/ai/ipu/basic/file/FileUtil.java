package com.ai.ipu.basic.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具. Text is read and written as UTF-8.
 */
public class FileUtil {

	/**
	 * Extension to MIME type; the first row, with no extension, fits any file.
	 */
	public static final String[][] MIME_MAP_TABLE = {
		{ "", "*/*" },
		{ ".3gp", "video/3gpp" },
		{ ".amr", "audio/amr" },
		{ ".apk", "application/vnd.android.package-archive" },
		{ ".bmp", "image/bmp" },
		{ ".doc", "application/msword" },
		{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
		{ ".gif", "image/gif" },
		{ ".htm", "text/html" },
		{ ".html", "text/html" },
		{ ".jpeg", "image/jpeg" },
		{ ".jpg", "image/jpeg" },
		{ ".mp3", "audio/mpeg" },
		{ ".mp4", "video/mp4" },
		{ ".pdf", "application/pdf" },
		{ ".png", "image/png" },
		{ ".ppt", "application/vnd.ms-powerpoint" },
		{ ".txt", "text/plain" },
		{ ".wav", "audio/x-wav" },
		{ ".xls", "application/vnd.ms-excel" },
		{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
		{ ".xml", "text/xml" },
		{ ".zip", "application/zip" }
	};

	/**
	 * Joins two parts of a path or URL with exactly one "/" between them, e.g. "a/" and "/b"
	 * give "a/b".
	 */
	public static String connectFilePath(String first, String second) {
		if (first == null || first.isEmpty()) {
			return second;
		}
		boolean endSlash = first.endsWith("/");
		boolean startSlash = second.startsWith("/");
		if (endSlash && startSlash) {
			return first + second.substring(1);
		}
		return endSlash || startSlash ? first + second : first + "/" + second;
	}

	/**
	 * Whether the directory exists.
	 */
	public static boolean checkDir(String dir) {
		return new File(dir).isDirectory();
	}

	/**
	 * Makes the directory and its missing parents; true when it exists afterwards.
	 */
	public static boolean createDir(String dir) {
		File file = new File(dir);
		return file.mkdirs() || file.isDirectory();
	}

	/**
	 * Deletes the file, or the directory with everything in it; true when it is gone.
	 */
	public static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (!deleteDir(child)) {
					return false;
				}
			}
		}
		return dir.delete() || !dir.exists();
	}

	/**
	 * Deletes the file; true when it is gone, also when there was none.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.delete() || !file.exists();
	}

	public static void copyFile(String src, String dest) throws IOException {
		writeFile(new FileInputStream(src), dest);
	}

	/**
	 * The text after the last dot of the last path segment, without query or fragment, e.g. "png"
	 * for "http://h/a.png?x=1"; "" when there is none.
	 */
	public static String getFileExtension(String path) {
		int end = path.length();
		for (char c : new char[] { '?', '#' }) {
			int i = path.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		String name = path.substring(path.lastIndexOf('/', end - 1) + 1, end);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the stream to the file, replacing it, and closes the stream.
	 */
	public static void writeFile(InputStream in, String path) throws IOException {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the text to the file, after what it holds when append is true.
	 */
	public static void writeFile(String content, String path, boolean append) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8);
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
