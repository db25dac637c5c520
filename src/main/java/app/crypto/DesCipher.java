package app.crypto;

import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.Base64;

import java.security.Key;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * <code>DesCipher</code> DES加解密工具类
 * <p>
 * 此类实现DES算法加解密
 */
public class DesCipher extends CipherHelper {

    static {
        IpuLoggerFactory.createLogger(DesCipher.class);
    }

    /**
     * 禁止实例化工具类
     */
    private DesCipher() {
        // To forbidden class to be instantiated.
    }

    /**
     * 通过密钥解密字串
     *
     * @param key DES key
     * @param data Base64 encoded encrypted data
     * @return decrypted data
     * @throws Exception
     */
    public static String decryptString(Key key, String data) throws Exception {

        byte[] result = DesCipher.decrypt(key, Base64.decodeByte(data), "DES");

        return new String(result, "UTF-8");
    }

    /**
     * 生成密钥
     *
     * @param seed seed of generating key
     * @return des加密密钥
     * @throws Exception
     */
    public static SecretKey getDesKey(String seed) throws Exception {

        DESKeySpec keySpec = new DESKeySpec(seed.getBytes());

        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");

        return secretKeyFactory.generateSecret(keySpec);
    }

    /**
     * 通过密钥加密字串
     *
     * @param key DES key
     * @param data source data
     * @return encrypted data
     * @throws Exception
     */
    public static String encryptString(Key key, String data) throws Exception {

        byte[] result = DesCipher.encrypt(key,
                data.getBytes("UTF-8"),
                "DES");

        return Base64.encode(result);
    }
}
