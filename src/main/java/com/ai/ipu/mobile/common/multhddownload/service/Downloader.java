/*
 * Downloads one URL into a file with several threads, each fetching its own block, and records
 * per-thread progress through DbService so a later run with the same thread count can resume.
 * download does a background GET to learn the size and file name, loads or resets the progress
 * map, and splits the size into blocks. runDownloadLoop then, on that same background thread,
 * sizes the file, starts a DownloadThread per unfinished block and polls them. append and update
 * change the shared total and progress map and write each position to the database. Results and
 * errors reach the caller only through MulDownloadListener.
 */
package com.ai.ipu.mobile.common.multhddownload.service;

import android.content.Context;
import android.util.SparseIntArray;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载器
 */
public class Downloader {
	/** 保存下载文件信息的数据库 */
	private DbService dbService;
	/** 下载路径 */
	private String url;
	/** 设置的下载线程数 */
	private DownloadThread[] threads;
	/** 文件保存路径 */
	private File saveDir;
	/** 目标文件 */
	private File targetFile;
	/** 最后一个线程负责下载的文件大小 */
	private int lastBlockSize;
	/** 文件需要被分开若干块下载, 每块的大小 */
	private int blockSize;
	/** 已经下载的文件长度 */
	private SparseIntArray threadProgress;
	/** 总下载的数据量，计算已经下载完了。 */
	private int downloadedTotal = 0;
	/** 文件的大小 */
	private int fileSize = 0;
	/** 退出标记 */
	private boolean exitFlag;

	/**
	 * 构建下载器
	 * 
	 * @param url
	 *            下载路径
	 * @param saveDir
	 *            文件保存目录
	 * @param size
	 *            开启的线程数
	 */
	public Downloader(Context context, String url, File saveDir, int size) {
		this.url = url;
		this.dbService = new DbService(context);
		this.saveDir = saveDir;

		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// The array length is the thread count getCurThdSize reports; thread ids run from 1 to
		// size and sit at index id-1.
		threads = new DownloadThread[size];
	}

	/**
	 * 实现文件下载
	 * 
	 * @throws Exception
	 */
	public void download(final MulDownloadListener listener) throws Exception {
		// 非阻塞式调用
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(Downloader.this.url);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5 * 1000);
					connection.setRequestMethod("GET");
					connection
							.setRequestProperty(
									"Accept",
									"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
					connection.setRequestProperty("Accept-Language", "zh-CN");
					connection.setRequestProperty("Referer", Downloader.this.url);
					connection.setRequestProperty("Charset", "UTF-8");
					connection
							.setRequestProperty(
									"User-Agent",
									"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.connect();

					if (connection.getResponseCode() == 200) {
						// 使用getContentLength获取不了文件大小超过2G的文件长度
						fileSize = connection.getContentLength();
						if (fileSize <= 0) {
							RuntimeException ner = new RuntimeException("Unkown file size ");
							listener.onReadyErr(ner, targetFile, Downloader.this.url);
							listener.onErr(ner, targetFile, Downloader.this.url);
						}
						// 获取文件名
						String filename = resolveFileName(connection);
						targetFile = new File(saveDir, filename);

						// 添加所有已经下载了的线程长度，用于获取当前目标文件的下载进度
						SparseIntArray logdata = dbService.getDownloadedLength(Downloader.this.url);
						// Resumes only if the log holds exactly one row per current thread;
						// otherwise progress starts at zero and the old rows are replaced when
						// runDownloadLoop saves the new map.
						if (getCurThdSize() == logdata.size()) {// 判断是否已经下载过
							threadProgress = logdata;// 多线程情况下，下载过还需要知道每个线程下载了多少
							for (int i = 0; i < getCurThdSize(); i++) {
								// Progress keys are thread ids starting at 1, so index i reads id
								// i+1.
								downloadedTotal += threadProgress.get(i + 1);
							}
						} else {
							// 初始化线程下载了的字节数
							threadProgress = new SparseIntArray();
							for (int i = 0; i < getCurThdSize(); i++) {
								threadProgress.put(i + 1, 0);// 以线程id-线程已下载的长度键值对存放到线程缓存表中，
							}
							downloadedTotal = 0;
						}

						/*
						 * 指定了每个线程需要负责下载文件的大小， 最后一个线程下载剩余的文件内容
						 */
						blockSize = (fileSize % getCurThdSize()) == 0 ? fileSize / getCurThdSize() : fileSize
								/ getCurThdSize() + 1;
						lastBlockSize = fileSize - (getCurThdSize() - 1) * blockSize;

						// Only the status and headers were read from this connection before it is
						// closed.
						connection.disconnect();
						listener.onReady(getFileSize());
						// 非阻塞式运行（子线程中运行）
						runDownloadLoop(listener);
					} else {
						RuntimeException ner = new RuntimeException("server no response ");
						listener.onReadyErr(ner, targetFile, Downloader.this.url);
						listener.onErr(ner, targetFile, Downloader.this.url);
					}
				} catch (Exception e) {
					listener.onReadyErr(e, targetFile, Downloader.this.url);
					listener.onErr(e, targetFile, Downloader.this.url);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 实现文件下载(阻塞式运行)
	 *
	 * @return 已下载的总长度
	 */
	private int runDownloadLoop(MulDownloadListener listener) {
		try {
			RandomAccessFile fileLocal = new RandomAccessFile(this.targetFile, "rw");
			// Setting the length up front gives the file its final size before any block is
			// written.
			if (fileLocal.length() != this.fileSize) {
				fileLocal.setLength(this.fileSize);
			}
			fileLocal.close();
			URL url = new URL(this.url);

			boolean flag = true;
			// 开启除最后一个线程以外的所有线程下载
			for (int i = 0; i < getCurThdSize() - 1; i++) {
				// A thread starts only when its block is incomplete and the total is below the
				// size; otherwise its slot is null and the polling loop skips it.
				if (this.threadProgress.get(i + 1) < this.blockSize && this.downloadedTotal < this.fileSize) {
					this.threads[i] = new DownloadThread(this, url, targetFile, blockSize,
							this.threadProgress.get(i + 1), i + 1);
					this.threads[i].setPriority(7);
					this.threads[i].start();
				} else {
					this.threads[i] = null;
				}
			}
			// 开启最后一个线程下载
			if (this.threadProgress.get(getCurThdSize()) < this.lastBlockSize
					&& this.downloadedTotal < this.fileSize) {
				this.threads[getCurThdSize() - 1] = new DownloadThread(this, url, targetFile, this.lastBlockSize,
						this.threadProgress.get(getCurThdSize()), getCurThdSize());
				this.threads[getCurThdSize() - 1].setPriority(7);
				this.threads[getCurThdSize() - 1].start();
			} else {
				this.threads[getCurThdSize() - 1] = null;
			}
			// Saving the map puts a row for each thread in the database before update calls change
			// them.
			this.dbService.saveDownloadedLength(this.url, this.threadProgress);
			Thread.sleep(300);
			// Runs until every started thread reports isFinish; each pass waits 200 ms and
			// restarts any thread whose getDownloadedLength is -1 from its last recorded position.
			// It also reports the running total to the listener.
			while (flag != false) {
				Thread.sleep(200);
				flag = false;
				for (int i = 0; i < getCurThdSize() - 1; i++) {
					if ((this.threads[i] != null) && (!this.threads[i].isFinish())) {
						flag = true;
						if (this.threads[i].getDownloadedLength() == -1) {
							this.threads[i] = new DownloadThread(this, url, targetFile, blockSize,
									this.threadProgress.get(i + 1), i + 1);
							this.threads[i].setPriority(7);
							this.threads[i].start();
						}
					}
				}
				if ((this.threads[getCurThdSize() - 1] != null)
						&& (!this.threads[getCurThdSize() - 1].isFinish())) {
					flag = true;
					if (this.threads[getCurThdSize() - 1].getDownloadedLength() == -1) {
						this.threads[getCurThdSize() - 1] = new DownloadThread(this, url, targetFile,
								this.lastBlockSize, this.threadProgress.get(getCurThdSize()), getCurThdSize());
						this.threads[getCurThdSize() - 1].setPriority(7);
						this.threads[getCurThdSize() - 1].start();
					}
				}
				if (null != listener) {
					listener.onDownloading(this.downloadedTotal);
				}

			}
			// The log is deleted only when the total matches the size exactly, so an incomplete
			// run keeps its rows for resuming.
			if (this.downloadedTotal == this.fileSize) {
				this.dbService.delete(this.url);
				exit();
			}
		} catch (Exception ner) {
			listener.onDownloadErr(ner, targetFile, this.url);

			listener.onErr(ner, targetFile, url);
		}
		return this.downloadedTotal;
	}

	/**
	 * 获取目标文件名
	 * 
	 * @param conn 已连接的Http连接
	 * @return 目标文件
	 */
	private String resolveFileName(HttpURLConnection conn) {
		String filename = this.url.substring(this.url.lastIndexOf('/') + 1);
		if ((filename == null) || ("".equals(filename.trim()))) {
			for (int i = 0;; i++) {
				String mine = conn.getHeaderField(i);
				if (mine == null) {
					break;
				}
				// 状态行没有字段名
				String key = conn.getHeaderFieldKey(i);
				if (key != null && "content-disposition".equals(key.toLowerCase())) {
					// Matching runs on the lowercased header, so a name taken from
					// Content-Disposition comes out lowercase, and everything after filename= is
					// kept.
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
					if (m.find()) {
						return baseName(m.group(1));
					}
				}
			}
			// A random name is used when neither the URL nor the headers supply one.
			filename = UUID.randomUUID() + ".tmp";
		}
		return baseName(filename);
	}

	/**
	 * 取文件名的最后一段，避免含目录部分
	 */
	private static String baseName(String name) {
		// Example: "a/b\c.txt" gives "c.txt"; a blank name, ".", or ".." is replaced with a random
		// .tmp name.
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		String trimmed = base.trim();
		if (trimmed.length() == 0 || ".".equals(trimmed) || "..".equals(trimmed)) {
			return UUID.randomUUID() + ".tmp";
		}
		return base;
	}

	/**
	 * 获取Http响应头字段
	 * 
	 * @param http 已连接的Http连接
	 * @return 响应头字段
	 */
	public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
		Map<String, String> header = new LinkedHashMap<String, String>();
		// Stops at the first index with no value; LinkedHashMap keeps the header order, and a
		// header field with no key is stored under null.
		for (int i = 0;; i++) {
			String mine = http.getHeaderField(i);
			if (mine == null) {
				break;
			}
			header.put(http.getHeaderFieldKey(i), mine);
		}
		return header;
	}

	/**
	 * 描述：退出下载.
	 */
	public void exit() {
		this.exitFlag = true;
	}

	/**
	 * 取得退出标识.
	 * 
	 * @return boolean
	 */
	public boolean getExitFlag() {
		return this.exitFlag;
	}

	/**
	 * 获取当前设置的下载线程数
	 * 
	 * @return int
	 */
	public int getCurThdSize() {
		return this.threads.length;
	}

	/**
	 * 获取当前下载的文件上次开启的线程数
	 * 
	 * @return int
	 */
	public int getLastThdSize() {
		// Counts the rows logged for this URL, which is the thread count of the last saved run.
		return this.dbService.countThread(this.url);
	}

	/**
	 * 获取下载文件总大小
	 * 
	 * @return int
	 */
	public int getFileSize() {
		return this.fileSize;
	}

	/**
	 * Synchronized so that increments from several threads are not lost.
	 */
	protected synchronized void append(int size) {
		this.downloadedTotal += size;
	}

	/**
	 * Holding the lock across both steps keeps the map entry and the database row changing
	 * together for each call.
	 */
	protected synchronized void update(int threadId, int pos) {
		this.threadProgress.put(threadId, pos);
		this.dbService.update(this.url, threadId, pos);
	}

}
