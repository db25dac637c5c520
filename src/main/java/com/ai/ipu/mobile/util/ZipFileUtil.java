/*
 * Extracts a zip archive into a target directory, creating folders and files for each entry. Each
 * entry's path is checked against the target using canonical paths, and entries that would land
 * outside it are skipped with a log line. The method returns false only when the archive does not
 * exist; read errors are logged and the result is still true.
 */
package com.ai.ipu.mobile.util;

import java.io.File;
import java.io.IOException;

public class ZipFileUtil {
	
	private static String TAG = "ZipFileUtil";

	public static boolean zipFile(String zipFileString, String outPathString) {
		java.util.zip.ZipInputStream inZip = null;
		java.io.FileOutputStream out = null;
		try {
			java.io.File zipFile = new java.io.File(zipFileString);
			if (zipFile.exists()) {
				inZip = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zipFileString));
				java.util.zip.ZipEntry zipEntry;
				String szName = "";
				java.io.File baseDir = new java.io.File(outPathString + File.separator);

				while ((zipEntry = inZip.getNextEntry()) != null) {
					szName = zipEntry.getName();

					if (zipEntry.isDirectory()) {
						// Directory names end in a slash, so "img/" becomes "img".
						szName = szName.substring(0, szName.length() - 1);
						java.io.File folder = new java.io.File(outPathString + File.separator + szName);
						if (!isInsideDir(baseDir, folder)) {
							IpuMobileLog.e(TAG, "Entry is outside of the target dir: " + szName);
							continue;
						}
						folder.mkdirs();
					} else {
						// a failure on a single entry is logged and the next entry is processed
						try {
							java.io.File file = new java.io.File(outPathString + File.separator + szName);
							if (!isInsideDir(baseDir, file)) {
								throw new IOException("Entry is outside of the target dir: " + szName);
							}
							// Parent folders are created here too, because a file entry may come
							// before its directory entry or without one.
							file.getParentFile().mkdirs();
							file.createNewFile();
							out = new java.io.FileOutputStream(file);
							int len;
							byte[] buffer = new byte[1024];
							// read returns -1 at the end of the current entry, not the end of the
							// whole archive.
							while ((len = inZip.read(buffer)) != -1) {
								out.write(buffer, 0, len);
								out.flush();
							}
						} catch (Exception e) {
							IpuMobileLog.e(TAG, e.toString());
						} finally {
							if (out != null) {
								out.close();
								out = null;
							}
						}
					}
				}
				inZip.close();
				inZip = null;
			} else
				return false;
		} catch (IOException e) {
			IpuMobileLog.e(TAG, e.toString());
		} finally {
			if (inZip != null) {
				try {
					inZip.close();
				} catch (IOException e) {
					IpuMobileLog.e(TAG, e.toString());
				}
			}
		}

		return true;
	}

	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/out2 from matching the base
		// /data/out; an entry such as ../x resolves to /data/x and fails the check.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
}
