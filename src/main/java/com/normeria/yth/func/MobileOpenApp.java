/*
 * Lets the web layer open another installed app's activity by package and class name. When the
 * check says that activity is not there, it shows a tip and downloads from the given URL into the
 * app path.
 */
package com.normeria.yth.func;

import android.content.ComponentName;
import android.content.Intent;

import com.ai.ipu.mobile.app.MobileCheck;
import com.ai.ipu.mobile.app.SimpleUpdate;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

public class MobileOpenApp extends Plugin {

    public MobileOpenApp(IIpuMobile iIpuMobile) {
        super(iIpuMobile);
    }

    /**
     * 打开本地应用
     * @param jsonArray
     * @throws Exception
     */
    public void openNative(JSONArray jsonArray) throws Exception {
        String params = jsonArray.getString(0);
        // Argument 0 is a JSON object text; any key that is missing becomes an empty string.
        IData data = new DataMap(params);
        String packageName = data.getString("packageName", "");
        String className = data.getString("className", "");
        String downloadUrl = data.getString("downloadUrl", "");
        if (MobileCheck.checkActivityExist(packageName, className)) {
            ComponentName comp = new ComponentName(packageName, className);
            Intent intent = new Intent();
            intent.setComponent(comp);
            // An explicit component intent started through the plugin with request code 0.
            this.startActivityForResult(intent, 0);

        } else {
            HintUtil.tip(context, "正在下载，请稍后...", 1);
            // The tip is shown before the download starts, and the file is saved under
            // MobileConfig's app path.
            SimpleUpdate update = new SimpleUpdate(context, downloadUrl, MobileConfig.getInstance().getAppPath());
            update.update();
        }
    }

}
