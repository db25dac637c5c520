package app.crypto;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * 加解密帮助类
 */
public abstract class CipherHelper {

    /**
     * 解密数据
     *
     * @param key 密钥
     * @param data 数据
     * @param algorithm 算法
     * @return 数据
     * @throws Exception
     */
    public static byte[] decrypt(Key key, byte[] data, String algorithm) throws Exception {

        Cipher cipher = Cipher.getInstance(algorithm);

        cipher.init(Cipher.DECRYPT_MODE, key);

        return cipher.doFinal(data);
    }

    /**
     * 加密数据
     *
     * @param key 密钥
     * @param data 数据
     * @param algorithm 算法
     * @return 数据
     * @throws Exception
     */
    public static byte[] encrypt(Key key, byte[] data, String algorithm) throws Exception {

        Cipher cipher = Cipher.getInstance(algorithm);

        cipher.init(Cipher.ENCRYPT_MODE, key);

        return cipher.doFinal(data);
    }

}
