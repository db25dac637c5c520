/*
 * Plugin that copies text sent from the script side to the system clipboard.
 * copyContentToClipBoard parses the first argument as a JSON object and takes its content string.
 * copyToClipboard places that string on the clipboard as plain text and reports back through the
 * plugin's success or error callbacks.
 */
package com.ai.ipu.mobile.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardFunc extends Plugin {

    private static final String LOG_TAG = ClipboardFunc.class.getCanonicalName();

    public ClipboardFunc(IIpuMobile iIpuMobile) {
        super(iIpuMobile);
    }

    /**
     * On success the copied text itself is returned through callback; any exception reports "Copy
     * Failed" through error instead.
     */
    private void copyToClipboard(String msg) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("label", msg);
            cm.setPrimaryClip(clipData);
            callback(msg);

        }
        catch (Exception e) {
            error("Copy Failed");
            Log.e(LOG_TAG, e.getMessage());
        }
    }


    /**
     * array[0] must be a JSON string holding an int "type" and a string "content"; if either is
     * missing or the wrong type, a JSONException is thrown before anything is copied.
     */
    public void copyContentToClipBoard(JSONArray array) throws JSONException{
        String args = array.getString(0);
        //获取内容
        JSONObject jsonobject = new JSONObject(args);
        jsonobject.getInt("type");
        String text = jsonobject.getString("content");
        copyToClipboard(text);
    }
}
