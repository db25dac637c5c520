package com.normeria.yth.util;

import app.crypto.DesCipher;

/**
 * DES text encryption for request parameters, by app.crypto.DesCipher: the key is the first eight
 * bytes of the key string, the result Base64 text.
 */
public class DesUtil {

	public static String encode(String data, String key) throws Exception {
		return DesCipher.encryptString(DesCipher.getDesKey(key), data);
	}
}
