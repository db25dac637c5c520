package com.ai.ipu.basic.file.jar;

/**
 * jar遍历的回调, used by JarRecursion; each takes an entry name such as "a/b/C.class".
 */
public interface IJarOperation {

	boolean dirFliter(String entryName) throws Exception;

	boolean fileFliter(String entryName) throws Exception;

	void fileDo(String entryName) throws Exception;
}
