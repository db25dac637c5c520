/*
 * Reports device service states and runs NFC reads for script callers. getDeviceStatus answers at
 * once through callback. initNfc starts NfcActivity for a result, and onActivityResult later
 * delivers the data by running JavaScript in the current web view. The name of the JavaScript
 * function is kept in a static field shared by all instances, so the most recent initNfc call
 * decides which function receives the data.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.os.Build;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.app.MobileCheck;
import com.ai.ipu.mobile.common.nfc.activity.NfcActivity;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

public class MobileDevice extends Plugin {

    public MobileDevice(IIpuMobile context) {
        super(context);
    }


    /**
     * 获取设备的服务状态
     */
    public void getDeviceStatus(JSONArray array) throws Exception {
        // input:["WIFI_STS","GPS_STS"]
        // 获取参数
        String validSts = array.getString(0);
        // The first argument is itself a JSON array such as ["WIFI_STS","X"]; unknown names are
        // skipped, so that input yields a map holding only WIFI_STS.
        JSONArray statusArr = new JSONArray(validSts);
        DataMap statusMap = new DataMap();
        boolean status;
        for (int i = 0; i < statusArr.length(); i++) {
            String status_type = statusArr.getString(i);
            String key;
            if ("WIFI_STS".equals(status_type)) {
                key = "WIFI_STS";
                status = MobileCheck.checkWifiActive();
            } else if ("GPS_STS".equals(status_type)) {
                key = "GPS_STS";
                status = MobileCheck.checkLocationActive();
            } else {
                continue;
            }
            statusMap.put(key, status);
        }
        callback(statusMap.toString());
    }
    
    // NFC 请求代码
    private static final int REQUEST_CODE_NFC = 1;
    // NFC 返回状态：成功
    private static final int RESULT_CODE_NFC_SUCCESS = 1;
    
    //NFC 回调的方法名
    private static String callbackName;
    public void initNfc(final JSONArray array) throws Exception {

        //版本低于2.3.3不能使用NFC
        if(android.os.Build.VERSION.SDK_INT<10){
        	HintUtil.alert(context, "版本过低,不能使用NFC");
        	return;
        }
        String cmds = array.getString(0);
        callbackName = array.getString(1);
        if (isNull(cmds) || isNull(callbackName)) {
            IpuMobileUtility.error("参数为空异常!");
        }
        Intent intent = new Intent(context, NfcActivity.class);
        intent.putExtra("CMDS", cmds);
		startActivityForResult(intent, REQUEST_CODE_NFC);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only the NFC request with the success code is handled. The data is escaped for embedding
		// and unescaped in the page, and a page lacking the named function shows an alert instead.
		if (requestCode == REQUEST_CODE_NFC) {
			if(resultCode == RESULT_CODE_NFC_SUCCESS){
				String datastr = data.getStringExtra("NFC_DATA");
				this.ipumobile.getCurrentWebView().executeJs("if(window['"+callbackName+"']){"+callbackName+"(unescape('"+EscapeUnescape.escape(datastr)+"'));}else{alert('请设置获取NFC的回调方法');};");
			}
		}
	}
}
