/*
 * Turns objects into bytes and back with standard Java object serialization, and inherits gzip
 * handling from AbstractSerializable. Unlike the gzip methods, both directions treat missing input
 * as a non-error. Null or empty bytes decode to null, and a null object or empty string encodes to
 * null. Stream and class-lookup failures are logged and rethrown as IpuBaseException.
 */
package com.ai.ipu.basic.util.serial;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.util.IpuBaseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 使用jdk提供的序列化和反序列化接口
 * 
 */
public class DefaultSerializable extends AbstractSerializable {

	private final static transient ILogger logger = IpuLoggerFactory.createLogger(DefaultSerializable.class);

	/**
	 * Reads exactly one object from the bytes; anything after it is ignored.
	 * ClassNotFoundException arises when the stream names a class that cannot be loaded.
	 */
	@Override
	public Object decode(byte[] bytes) throws IpuBaseException {
		ObjectInputStream input = null;
		Object obj = null;
		if (bytes != null && bytes.length > 0) {
			try {
				ByteArrayInputStream byteArrIn = new ByteArrayInputStream(bytes);
				input = new ObjectInputStream(byteArrIn);
				obj = input.readObject();
			} catch (IOException e) {
				logger.error("反序列化错误:", e);
				throw new IpuBaseException(e);
			} catch (ClassNotFoundException e) {
				logger.error("反序列化错误:", e);
				throw new IpuBaseException(e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						logger.error("反序列化错误:", e);
					}
				}
			}
		}

		// Stays null when bytes is null or empty, because the try block is skipped.
		return obj;
	}

	/**
	 * 将对象以JAVA序列化方式序列化成字节数组，注意：obj对象依赖的对象必须全部实现了序列化接口
	 */
	@Override
	public byte[] encode(Object obj) throws IpuBaseException {
		byte[] bytes = null;
		ObjectOutputStream out = null;
		if (obj != null) {
			// A string that StringUtil.isEmpty reports as empty is encoded as null, so a round
			// trip gives back null rather than the string.
			if (obj instanceof String && StringUtil.isEmpty((String) obj)) {
				return null;
			}
			try {
				ByteArrayOutputStream byteArrOut = new ByteArrayOutputStream();
				out = new ObjectOutputStream(byteArrOut);
				out.writeObject(obj);
				bytes = byteArrOut.toByteArray();
			} catch (IOException e) {
				logger.error("序列化错误:", e);
				throw new IpuBaseException(e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						logger.error("序列化错误:", e);
					}
				}
			}
		}
		// Null when obj is null, since no stream is opened.
		return bytes;
	}

}
