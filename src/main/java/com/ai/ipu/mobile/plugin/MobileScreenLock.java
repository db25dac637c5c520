/*
 * Launches the gesture-lock screens and passes their results to the page. setScreenLock starts the
 * setup activity with request code 1 and screenUnlock starts the unlock activity with request code
 * 2. onActivityResult then routes each result by those codes. The lock state itself is read from
 * the LocusPassword shared preferences.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.content.SharedPreferences;

import com.ai.ipu.mobile.common.screenlock.ScreenUnlockActivity;
import com.ai.ipu.mobile.common.screenlock.SetScreenLockActivity;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

public class MobileScreenLock extends Plugin {

	public MobileScreenLock(IIpuMobile iIpuMobile) {
		super(iIpuMobile);
	}

	/**
	 * 获取手势密码状态
	 * 
	 * @return 返回值 “lockState”
	 */
	public String getScreenLockState() throws Exception{
		// Mode 0 is the private mode; a missing lockState is reported as an empty string.
		SharedPreferences cache = context.getSharedPreferences("LocusPassword", 0);
		String lockState = cache.getString("lockState", "");
		DataMap data = new DataMap();
		data.put("lockState", lockState);
		return data.toString();
	}

	/**
	 * 获取手势密码状态
	 * 
	 * @param args
	 *            参数列表
	 * @throws Exception
	 *             异常
	 */
	public void getScreenLockState(JSONArray args) throws Exception {
		String state = getScreenLockState();
		callback(state);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result codes other than the ones checked below, such as a cancelled screen, produce no
		// callback.
		if (requestCode == 1) {
			if (resultCode == SetScreenLockActivity.SCREEN_LOCK) {
				callback(intent.getStringExtra("dataParam"));
			}
		} else if (requestCode == 2) {
			if (resultCode == ScreenUnlockActivity.SCREEN_UNLOCK) {
				try {
					callback(intent.getStringExtra("dataParam"));
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == ScreenUnlockActivity.FORGET_PASSWORD) {
				// For a forgotten password, the page named in forgetPageAction is opened through
				// the MobileUI plugin instead of calling back.
				String forgetPageAction = null;
				try {
					forgetPageAction = intent.getStringExtra("forgetPageAction");
					MobileUI mobileUI = ipumobile.getPluginManager().getPlugin(MobileUI.class);
					mobileUI.openPage(forgetPageAction, null);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 屏幕解锁
	 * 
	 * @param ForgetPageAction
	 *            忘记密码时进入的页面
	 */
	public void screenUnlock(String ForgetPageAction) throws Exception {
		// An empty page action falls back to indexPage from the server config.
		if (isNull(ForgetPageAction)) {
			ForgetPageAction = ServerConfig.getInstance().getValue("indexPage");
		}
		Intent intent = new Intent(context, ScreenUnlockActivity.class);
		intent.putExtra("forgetPageAction", ForgetPageAction);
		startActivityForResult(intent, 2);
	}

	/**
	 * 屏幕解锁
	 * 
	 * @param args
	 *            参数列表
	 * @throws Exception
	 *             异常
	 */
	public void screenUnlock(JSONArray args) throws Exception {
		String forgetPageAction = args.getString(0);
		screenUnlock(forgetPageAction);
	}

	/**
	 * 设置手势密码
	 * 
	 * @param params
	 *            传入参数“{'xxx':'xxx'}”
	 */
	public void setScreenLock(String params) throws Exception{
		Intent intent = new Intent(context, SetScreenLockActivity.class);
		// The parameters go to the setup activity under dataParam; on success the callback sends
		// back the dataParam extra that the activity returns.
		intent.putExtra("dataParam", params);
		startActivityForResult(intent, 1);
	}

	/**
	 * 设置手势密码
	 * 
	 * @param args
	 *            参数列表
	 */
	public void setScreenLock(JSONArray args) throws Exception {
		String params = args.getString(0);
		setScreenLock(params);
	}
}
