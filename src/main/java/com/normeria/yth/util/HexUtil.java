package com.normeria.yth.util;

import java.nio.charset.StandardCharsets;

/**
 * 十六进制字符串与字节的转换
 */
public class HexUtil {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节转为十六进制字符串（大写，每字节两位）
	 */
	public static String encodeHexStr(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 字符串按UTF-8编码转为十六进制字符串
	 */
	public static String str2HexStr(String str) {
		return encodeHexStr(str.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 十六进制字符串转为字节，每两位一个字节
	 */
	public static byte[] HexString2HexBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * 十六进制字符串按字节倒序，大端转为小端，如"0000012C"转为"2C010000"
	 */
	public static String reverseBigToLittle(String hex) {
		StringBuilder sb = new StringBuilder(hex.length());
		for (int i = hex.length() - 2; i >= 0; i -= 2) {
			sb.append(hex, i, i + 2);
		}
		return sb.toString();
	}
}
