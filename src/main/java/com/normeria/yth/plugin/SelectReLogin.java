/*
 * Logs the user out from a script call by deleting the stored login token, then opening the native
 * login screen marked as a re-login.
 */
package com.normeria.yth.plugin;

import android.content.Intent;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

public class SelectReLogin  extends Plugin {

	public SelectReLogin(IIpuMobile parent) {
		super(parent);
	}

	/**
	 * 回到原生登录页面，清除登录信息
	 * @param jsArgs
     */
	public void logout(JSONArray jsArgs) {
		SharedPrefUtil.remove("IPU_MOBILE_STORAGE", "LoginToken");

		Intent intent = new Intent();
		// The extra marks this launch as a re-login; what that changes is decided by the target
		// activity.
		intent.putExtra("loginType", "reLogin");
		intent.setClassName(context, "com.normeria.yth.renew.LoginActivity");
		context.startActivity(intent);
	}
}
