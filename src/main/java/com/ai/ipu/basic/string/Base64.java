package com.ai.ipu.basic.string;

/**
 * Base64 text of bytes, by commons-codec.
 */
public class Base64 {

	/**
	 * Standard alphabet, padded, on one line.
	 */
	public static String encode(byte[] data) {
		return org.apache.commons.codec.binary.Base64.encodeBase64String(data);
	}

	public static byte[] decodeByte(String data) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(data);
	}
}
