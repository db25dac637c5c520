package com.ai.ipu.mobile.dynamic.activity;

import android.app.Activity;

/**
 * 可作为动态插件运行的Activity的基类：that指向实际承载界面的Activity，独立运行时即自身
 */
public class DynamicPluginActivity extends Activity {
	protected Activity that = this;
}
