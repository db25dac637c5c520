package com.ai.ipu.mobile.common.lifecycle;

import android.app.Activity;

import com.ai.ipu.mobile.frame.IpuActivityLifecycleCallbacks;

/**
 * 把activity的暂停、继续事件分发给LifeCycleManger中登记的监听器
 */
public class IpuLifeCycleCallback extends IpuActivityLifecycleCallbacks {

	@Override
	public void onActivityResumed(Activity activity) {
		LifeCycleManger.dispatchResume(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		LifeCycleManger.dispatchPause(activity);
	}
}
