/*
 * Supplies the gzip half of ISerializable, so subclasses only need to turn objects into bytes and
 * back. Both methods work in memory on byte arrays. Null or empty input is rejected with
 * IpuBaseException. Any IOException is logged and rethrown wrapped in IpuBaseException. Streams
 * are closed in finally blocks, where close failures are logged but not rethrown.
 */
package com.ai.ipu.basic.util.serial;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuBaseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class AbstractSerializable implements ISerializable {

	private final static transient ILogger logger = IpuLoggerFactory.createLogger(AbstractSerializable.class);

	@Override
	public byte[] decodeGzip(byte[] in) throws IpuBaseException {
		if (in == null || in.length == 0) {
			throw new IpuBaseException("解压数据为空");
		}
		GZIPInputStream gunzip = null;
		ByteArrayOutputStream byteArrOut = null;
		try {
			gunzip = new GZIPInputStream(new ByteArrayInputStream(in));
			byteArrOut = new ByteArrayOutputStream(in.length);
			// The read buffer is sized to the compressed length; when the inflated data is larger,
			// the loop simply runs more rounds.
			byte[] buf = new byte[in.length];
			int offset;
			// read gives -1 only at the end of the gzip stream, and each other count is copied
			// into byteArrOut as it comes.
			while ((offset = gunzip.read(buf)) != -1) {
				byteArrOut.write(buf, 0, offset);
			}
			return byteArrOut.toByteArray();
		} catch (IOException e) {
			logger.error("数据解压错误:", e);
			throw new IpuBaseException(e);
		} finally {
			if (gunzip != null) {
				try {
					gunzip.close();
				} catch (IOException e) {
					logger.error("数据解压错误:", e);
				}
			}
			if (byteArrOut != null) {
				try {
					byteArrOut.close();
				} catch (IOException e) {
					logger.error("数据解压错误:", e);
				}
			}
		}
	}

	@Override
	public byte[] encodeGzip(byte[] in) throws IpuBaseException {
		if (in == null || in.length == 0) {
			throw new IpuBaseException("压缩数据为空");
		}
		GZIPOutputStream gzip = null;
		try {
			ByteArrayOutputStream byteArrOut = new ByteArrayOutputStream(in.length);
			gzip = new GZIPOutputStream(byteArrOut);
			gzip.write(in, 0, in.length);
			// finish writes the gzip trailer into byteArrOut, so the bytes must be taken after it
			// or the stream would be incomplete; close is left to the finally block.
			gzip.finish();
			return byteArrOut.toByteArray();
		} catch (IOException e) {
			logger.error("数据压缩错误:", e);
			throw new IpuBaseException(e);
		} finally {
			if (gzip != null) {
				try {
					gzip.close();
				} catch (IOException e) {
					logger.error("数据压缩错误:", e);
				}
			}
		}
	}

}
