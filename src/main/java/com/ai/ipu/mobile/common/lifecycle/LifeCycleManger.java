/*
 * Keeps one pause/resume listener per activity in a static map and forwards pause and resume
 * events to it. The dispatch methods are package-private, and registerLifeCycle only hands the
 * callback to the application.
 */
package com.ai.ipu.mobile.common.lifecycle;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class LifeCycleManger {

	private static Map<Activity, Listener> listeners = new HashMap<Activity, Listener>();

	public static void createListener(Activity activity, Listener listener){
		// A second call for the same activity replaces the earlier listener.
		listeners.put(activity,listener);
	}
	/**
	 * 注册生命周期监听器
	 */
	public static void registerLifeCycle(Application application, IpuLifeCycleCallback callback){
		application.registerActivityLifecycleCallbacks(callback);
	}

	/**
	 * 移除某activity的生命周期监听器
	 * @return 被移除的监听器
     */
	public static Listener removeListner(Activity activity){
		// Returns null when the activity has no listener.
		return listeners.remove(activity);
	}

	/**
	 * 分发暂停事件
     */
	static void dispatchPause(Activity activity){
		Listener listener = listeners.get(activity);
		if(null != listener){
			listener.onPauseEvent(activity);
		}

	}

	/**
	 * 分发继续事件
     */
	static void dispatchResume(Activity activity){
		Listener listener = listeners.get(activity);
		if(null != listener){
			listener.onResumeEvent(activity);
		}
	}

	/**
	 * 生命周期监听器
	 */
	public interface Listener{

		void onResumeEvent(Activity activity);

		void onPauseEvent(Activity activity);

	}

}
