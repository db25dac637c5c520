/*
 * Contract pairing object-to-byte encoding with gzip compression of raw bytes;
 * AbstractSerializable implements the gzip pair and DefaultSerializable the object pair.
 */
package com.ai.ipu.basic.util.serial;

import com.ai.ipu.basic.util.IpuBaseException;

/**
 * 提供序列化和反序列化的接口
 * 
 */
public interface ISerializable {

	public Object decode(byte[] bytes) throws IpuBaseException;

	public byte[] encode(Object obj) throws IpuBaseException;

	public byte[] decodeGzip(byte[] in) throws IpuBaseException;

	public byte[] encodeGzip(byte[] in) throws IpuBaseException;

}
