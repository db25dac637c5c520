/*
 * Sends an encoded location payload and its creation time to the user-path endpoint as a GET
 * request, logs the response, and swallows any failure.
 */
package com.normeria.yth.util;

import com.ai.ipu.basic.net.http.HttpTool;

import java.net.URLEncoder;

/**
 * UploadLocationTool
 * 上传位置信息
 */
public class UploadLocationTool {
    public static final String REQ_URL = ModelContent.requestHost + "/rest/getUserPath/ythMobile";

    public static void uploadLocation(String encodeData, String createTime) {
        // Only encodeData is URL-encoded, using the one-argument URLEncoder.encode with the
        // platform default charset; createTime is appended as given.
        StringBuilder url = new StringBuilder(REQ_URL).append("?").append("encodeData=").append(URLEncoder.encode(encodeData)).append("&createTime=").append(createTime);
        String result = null;
        try {
            result = HttpTool.httpRequest(url.toString(), null, "GET");
            Log.i("UploadLocationTool", "uploadLocation:" + result);
        } catch (Exception e) {
            // Failures are printed and not rethrown, so the caller gets no signal that the upload
            // failed.
            e.printStackTrace();
        }
    }
}
