/*
 * Computes the hex MD5 digest of a file's contents with Commons Codec, reading all of the bytes
 * into memory through POI's IOUtils. The path overload returns null for a missing file, the File
 * overload opens and quietly closes its own stream, and the stream overload leaves closing to its
 * caller.
 */
package com.ai.ipu.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.poi.util.IOUtils;

public class FileUniqueUtil {
    public static boolean equalFile(File f1, File f2) {
        return false;
    }

    public static String md5HexDigest(File file) throws IOException {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            String digest = md5HexDigest(is);
            return digest;
        } finally {
            if (is != null) {
                IOUtils.closeQuietly(is);
            }
        }
    }
    
    public static String md5HexDigest(FileInputStream is) throws IOException{
        String digest = DigestUtils.md5Hex(IOUtils.toByteArray(is));
        return digest;
    }
    
    public static String md5HexDigest(String filepath) throws IOException {
        File file = new File(filepath);
        if (!file.exists()) {
            return null;
        }
        return md5HexDigest(file);
    }

    
}
