package com.ai.ipu.mobile.app;

import android.app.Application;
import android.content.Context;

/**
 * 应用管理器，保存当前应用，供无上下文的工具类使用
 */
public class ApplicationManager {
	private static Application application;

	public static void initApplication(Application app) {
		application = app;
	}

	public static Application getApplication() {
		return application;
	}

	public static Context getContext() {
		return application;
	}
}
