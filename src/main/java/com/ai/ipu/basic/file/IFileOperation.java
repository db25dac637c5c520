package com.ai.ipu.basic.file;

import java.io.File;

/**
 * 文件遍历的回调, used by FileRecursion.
 */
public interface IFileOperation {

	/**
	 * Before the entries of a directory are visited.
	 */
	void beforeDirDo(File dir) throws Exception;

	void dirDo(File dir) throws Exception;

	void fileDo(File file) throws Exception;

	/**
	 * Whether the file name in dir is visited.
	 */
	boolean fileFliter(File dir, String name);

	/**
	 * Whether the directory name in dir is visited.
	 */
	boolean dirFliter(File dir, String name);
}
