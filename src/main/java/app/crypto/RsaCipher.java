/*
 * Encrypts strings with an RSA public key read from a certificate stream and returns Base64 text.
 * loadPublicKey parses the certificate and returns the key, which encryptString then passes, with
 * the UTF-8 bytes of the text, to the inherited encrypt method.
 */
package app.crypto;

import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.Base64;
import com.ai.ipu.basic.util.IpuUtility;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

/**
 * <code>RsaCipher</code> RSA加解密工具类
 * <p>
 */
public class RsaCipher extends CipherHelper {

    static {
        IpuLoggerFactory.createLogger(RsaCipher.class);
    }

    /**
     * 通过公钥加密字串
     *
     * @param key publicKey
     * @param data source data
     * @return encrypted data
     * @throws Exception
     */
    public static String encryptString(RSAPublicKey key, String data)
            throws Exception {

        // PKCS#1 v1.5 padding limits one block to the modulus size minus 11 bytes, so a 2048-bit
        // key accepts at most 245 bytes of UTF-8 text; longer input makes doFinal throw.
        byte[] result = RsaCipher.encrypt(key,
                data.getBytes("UTF-8"),
                "RSA/ECB/PKCS1Padding");

        return Base64.encode(result);
    }

    /**
     * 从证书输入流读取RSA公钥，读取后关闭输入流
     */
    public static RSAPublicKey loadPublicKey(InputStream in) throws Exception {
        try {
            java.security.cert.Certificate c;
            CertificateFactory cf;
            cf = CertificateFactory.getInstance("");
            c = cf.generateCertificate(in);
            // A certificate whose key is not RSA fails this cast with a ClassCastException, which
            // is not caught.
            return (RSAPublicKey) c.getPublicKey();

        } catch (NullPointerException ne) {
            // Only a NullPointerException turns into a null result; parse and other errors
            // propagate to the caller.
            IpuUtility.error("公钥输入流为空", ne);
            return null;
        } finally {
            // This runs on every path, so a non-null stream is closed after the call whether
            // parsing succeeded or failed.
            if (in != null) {
                in.close();
            }
        }
    }
}
