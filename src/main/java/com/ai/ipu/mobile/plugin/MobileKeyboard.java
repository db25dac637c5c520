/*
 * Opens a keyboard activity and sends each key press back to the current web page by calling a
 * JavaScript function named by the caller. openKeyboard stores that function name and puts
 * messageHandler in the static KeyboardConstants.handler, so the activity can post KEYBOARD_BTN
 * messages to it. The handler escapes the typed character and runs a wrapper that unescapes it
 * before calling the named function. Because callbackName is one shared field, a later
 * openKeyboard call redirects key presses from a keyboard that is still open.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.common.keyboard.KeyboardActivity;
import com.ai.ipu.mobile.common.keyboard.KeyboardConstants;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileKeyboard extends Plugin {

    /**
     * Set by openKeyboard and read on each key message; it stays empty until the first call.
     */
    String callbackName = "";

    public MobileKeyboard(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 键盘输入的字符通过callbackName指定的JS函数回传给页面
            if (msg.what == KeyboardConstants.KEYBOARD_BTN) {
                String result = msg.getData().getString("character");
                String callback = "(function(msg){" + callbackName + "(unescape(msg));})";
                // The character is escaped so quotes or backslashes cannot break the single-quoted
                // JS literal; with callback "onKey" the script becomes
                // (function(msg){onKey(unescape(msg));})('<escaped char>').
                callback += "('" + EscapeUnescape.escape(result) + "')";
                ipumobile.getCurrentWebView().executeJs(callback);
            }
        }
    };

    public void openKeyboard(JSONArray data) throws Exception {
        callbackName = data.getString(0);
        // The options argument is optional, and the extras below are only set when it is present.
        String jsonStr = data.optString(1, null);
        // This must be set before the activity starts, or its key messages will not reach this
        // plugin.
        KeyboardConstants.handler = messageHandler;
        Intent intent = new Intent(context, KeyboardActivity.class);
        if (jsonStr != null) {
            // Options JSON that fails to parse is ignored, and the intent is sent with no extras.
            try {
                JSONObject json = new JSONObject(jsonStr);
                boolean preview = json.optBoolean("enablePreview", true);
                boolean random = json.optBoolean("isRandom", false);
                boolean touchOutside = json.optBoolean("exitTouchOutside", true);
                intent.putExtra("preview", preview);
                intent.putExtra("random", random);
                intent.putExtra("exitTouchOutside", touchOutside);
            } catch (Exception e) {
            }
        }
        // Request code 1.
        startActivityForResult(intent, 1);
    }
}
