package com.ai.ipu.mobile.common.multhddownload.service;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程：按Range下载文件的第threadId块中未下载的部分，写入目标文件的对应位置，
 * 进度交给Downloader累计和记录；出错时已下载长度为-1，由Downloader重新开始
 */
public class DownloadThread extends Thread {
	private Downloader downloader;
	private URL url;
	private File file;
	private int blockSize;
	private int downloadedLength;
	private int threadId;
	private boolean finish = false;

	public DownloadThread(Downloader downloader, URL url, File file, int blockSize, int downloadedLength, int threadId) {
		this.downloader = downloader;
		this.url = url;
		this.file = file;
		this.blockSize = blockSize;
		this.downloadedLength = downloadedLength;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		if (downloadedLength >= blockSize) {
			finish = true;
			return;
		}
		try {
			// 最后一块的大小可能不同，它从文件末尾往前数；其余各块按块大小排列
			int blockStart = threadId == downloader.getCurThdSize() ? downloader.getFileSize() - blockSize
					: (threadId - 1) * blockSize;
			int start = blockStart + downloadedLength;
			int end = start + blockSize - downloadedLength - 1;
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(file, "rwd");
			try {
				out.seek(start);
				byte[] buffer = new byte[8192];
				int len;
				while (!downloader.getExitFlag() && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					downloadedLength += len;
					downloader.update(threadId, downloadedLength);
					downloader.append(len);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			finish = true;
		} catch (Exception e) {
			downloadedLength = -1;
		}
	}

	public boolean isFinish() {
		return finish;
	}

	public int getDownloadedLength() {
		return downloadedLength;
	}
}
