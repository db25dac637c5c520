/*
 * Stand-in for RePlugin's FileUtils (com.qihoo360.replugin), which no registry serves.
 */
package com.qihoo360.replugin.utils;

import java.io.File;

public class FileUtils {

	/** Deletes a file or a folder with its contents; failures are ignored. */
	public static boolean deleteQuietly(File file) {
		if (file == null) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteQuietly(child);
			}
		}
		return file.delete();
	}
}
