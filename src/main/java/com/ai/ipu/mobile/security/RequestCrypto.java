package com.ai.ipu.mobile.security;

import android.util.Base64;

import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.template.TemplateManager;

import app.crypto.DesCipher;

import java.io.Reader;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求加解密。加密的请求每次生成一个AES会话密钥：业务数据用会话密钥加密，
 * 会话密钥本身用与服务端共享的密钥（MobileConfig的request_key）加密后随请求发送，
 * 服务端用同一会话密钥加密返回数据。
 * 密文格式均为Base64(16字节随机IV + AES/CBC/PKCS5Padding密文)。
 * 加密的模板文件用资源密钥（MobileConfig的res_key）以DES解密。
 */
public class RequestCrypto {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static volatile SecretKey sessionKey;

	private static String encrypt(byte[] key, byte[] data) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(data);
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	private static byte[] decrypt(byte[] key, String data) throws Exception {
		byte[] in = Base64.decode(data.trim(), Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
		return cipher.doFinal(in, 16, in.length - 16);
	}

	private static byte[] currentSessionKey() {
		SecretKey key = sessionKey;
		if (key == null) {
			throw new IllegalStateException("no request session, call generateSession first");
		}
		return key.getEncoded();
	}

	/**
	 * 生成新的会话密钥（AES-128）
	 */
	public static void generateSession() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		sessionKey = generator.generateKey();
	}

	/**
	 * 用共享密钥加密的会话密钥
	 */
	public static String encryptSessionId() throws Exception {
		String requestKey = MobileConfig.getInstance().getConfigValue("request_key");
		if (requestKey == null || requestKey.getBytes("UTF-8").length != 16) {
			throw new IllegalStateException("request_key must be 16 bytes");
		}
		return encrypt(requestKey.getBytes("UTF-8"), currentSessionKey());
	}

	public static String aesEncrypt(String data) throws Exception {
		return encrypt(currentSessionKey(), data.getBytes("UTF-8"));
	}

	public static String aesDecrypt(String data) throws Exception {
		return new String(decrypt(currentSessionKey(), data), "UTF-8");
	}

	/**
	 * 资源密钥，未配置时为null
	 */
	public static String getResKey() throws Exception {
		return MobileConfig.getInstance().getConfigValue("res_key");
	}

	/**
	 * 读出整个加密模板（Base64的DES密文）并用TemplateManager中的资源密钥解密
	 */
	public static String decryptStream(Reader reader) throws Exception {
		StringBuilder sb = new StringBuilder();
		try {
			char[] buf = new char[4096];
			for (int n; (n = reader.read(buf)) > 0;) {
				sb.append(buf, 0, n);
			}
		} finally {
			reader.close();
		}
		return DesCipher.decryptString(TemplateManager.getResKey(), sb.toString().trim());
	}
}
