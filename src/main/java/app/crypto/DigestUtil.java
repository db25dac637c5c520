package app.crypto;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuBaseException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类
 *
 */
public class DigestUtil {

    /**
     * 日志类
     */
    private static final transient ILogger logger =
            IpuLoggerFactory.createLogger(DigestUtil.class);

    /**
     * hexadecimal digit array
     */
    private static final char[] hexDigits = {};

    /**
     * 获取文件摘要
     *
     * @param file the file to be digested
     * @return digested in hex string format
     * @throws Exception
     */
    public static String digestFile(File file) throws Exception {

        FileInputStream fileStream = null;

        String digestValue;

        try {

            fileStream = new FileInputStream(file);

            digestValue = DigestUtil.digestStream(fileStream);

        } finally {

            if (fileStream != null) {

                try {

                    fileStream.close();

                } catch (IOException ex) {

                    DigestUtil.logger.error("", ex);
                }
            }
        }

        return digestValue;
    }

    /**
     * 获取流摘要
     *
     * @param inStream the stream to be digested
     * @return digested in hex string format
     * @throws IOException
     */
    public static String digestStream(FileInputStream inStream)
            throws IOException {

        BufferedInputStream in = null;

        byte[] fileBytes = null;

        try {

            final MessageDigest messageDigest = DigestUtil.getDigest("");

            if (inStream.available() < Integer.MAX_VALUE) {

                // 读取文件
                FileChannel fileChannel = inStream.getChannel();

                MappedByteBuffer byteBuffer =
                        fileChannel.map(FileChannel.MapMode.READ_ONLY,
                                0,
                                fileChannel.size());

                messageDigest.update(byteBuffer);

            } else {

                in = new BufferedInputStream(inStream);

                byte[] buffer = new byte[1024 * 1024];

                int size;

                while ((size = inStream.read(buffer)) != -1) {

                    messageDigest.update(buffer, 0, size);
                }
            }

            fileBytes = messageDigest.digest();

        } catch (final IOException ex) {

            DigestUtil.logger.error("IOException", ex);

        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    DigestUtil.logger.error("Exception:", ex);
                }
            }
        }

        return toHex(fileBytes);
    }

    /**
     * 字节数组转换HEX字符串
     */
    private static final String toHex(byte[] fileBytes) {
        StringBuilder hexStrBuilder = new StringBuilder(fileBytes.length * 2);
        for (int i = 0; i < fileBytes.length; i++) {
            hexStrBuilder.append(DigestUtil.hexDigits[(fileBytes[i] & 0xf0) >>> 4]);
            hexStrBuilder.append(DigestUtil.hexDigits[fileBytes[i] & 0xf]);
        }
        return hexStrBuilder.toString();
    }

    /**
     * 获取MessageDigest
     *
     * @param algorithm 摘要算法
     * @return MessageDigest
     */
    private static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (final NoSuchAlgorithmException ex) {
            throw new IpuBaseException(DigestUtil.class.getName(), ex);
        }
    }

    /**
     * 禁止实例化工具类
     */
    private DigestUtil() {
        // To forbidden class to be instantiated.
    }

    /**
     * 生成字符串摘要
     *
     * @param md5Value 信息
     * @return digested in hex string format
     */
    public static final String md5(String md5Value) {

        MessageDigest messageDigest = DigestUtil.getDigest("");

        byte[] bytes = messageDigest.digest(md5Value.getBytes());

        return DigestUtil.toHex(bytes);
    }

    /**
     * 生成文件摘要
     *
     * @param filePath the file to be digested
     * @return digested in hex string format, or null if the file does not exist
     * @throws Exception Other Exception
     */
    public static final String digestFilePath(String filePath)
            throws Exception {

        File file = new File(filePath);

        String digestValue = null;

        if (!file.exists()) {

            return digestValue;
        }

        digestValue = DigestUtil.digestFile(file);

        return digestValue;
    }
}
