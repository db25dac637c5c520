package com.ai.ipu.mobile.rn.plugin;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.lang.reflect.InvocationTargetException;

/**
 * 描述:
 * React Native页面可调用的原生模块基类：execute(action, params, callback)调用同名的x(ReadableArray)方法，
 * 结果经callback.invoke(error, result)回到页面；启动的Activity结果经onActivityResult回到本模块
 */
public abstract class RnPlugin extends ReactContextBaseJavaModule implements ActivityEventListener {
	protected Callback callback;

	public RnPlugin(ReactApplicationContext reactContext) {
		super(reactContext);
		reactContext.addActivityEventListener(this);
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@ReactMethod
	public void execute(String action, ReadableArray params, Callback callback) {
		this.callback = callback;
		try {
			getClass().getMethod(action, ReadableArray.class).invoke(this, params);
		} catch (InvocationTargetException e) {
			callback.invoke(e.getCause().toString(), null);
		} catch (Exception e) {
			callback.invoke(e.toString(), null);
		}
	}

	public ReactApplicationContext getRnContext() {
		return getReactApplicationContext();
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		Activity activity = getCurrentActivity();
		activity.startActivityForResult(intent, requestCode);
	}

	public boolean isNull(String value) {
		return value == null || value.length() == 0 || "null".equals(value) || "undefined".equals(value);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
