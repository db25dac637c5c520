package com.ai.ipu.mobile.res.assets;

import java.io.InputStream;

/**
 * 对于assets目录下的文件进行操作
 */
public interface IAssetsFileOperation {

	/**
	 * 文件过滤
	 * @param fileName 文件名
	 * @return 是否满足过滤条件
	 * @throws Exception 抛出异常
	 */
	public boolean fileFliter(String fileName) throws Exception;

	/**
	 * 文件处理
	 * @param inputStream 文件流对象
	 * @param fileName    文件名
	 * @throws Exception  抛出异常
	 */
	public void fileDo(InputStream inputStream, String fileName) throws Exception;

}
