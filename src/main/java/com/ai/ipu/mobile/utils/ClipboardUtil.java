/*
 * Places the given text on the system clipboard as a plain-text clip, replacing whatever primary
 * clip was there before.
 */
package com.ai.ipu.mobile.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪切板工具类
 */
public class ClipboardUtil {

    /**
     * 复制文本到剪切板
     *
     * @param context 上下文参数
     * @param text 文本内容
     */
    public static void copyText(Context context, String text) throws Exception {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only describes the clip; a paste reads the text itself.
        ClipData mClipData = ClipData.newPlainText("label", text);
        clipboardManager.setPrimaryClip(mClipData);
    }

}
