/*
 * Wraps an existing Instrumentation and forwards each overridden call to it unchanged, passing
 * arguments through and returning the delegate's result, so a subclass can override single methods
 * and fall back to super for the rest. The wrapped instance is given once in the constructor and
 * held in one field, and no method adds logic or state of its own. It fits InstrumentationHolder:
 * the instrumentation read there can be wrapped and written back. Methods not overridden here act
 * on this object's own inherited state, which the constructor does not set up.
 */
package app.hook;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;

public class InstrumentationDelegate extends Instrumentation {
	/**
	 * The wrapped instrumentation that receives every forwarded call; if it is null, each
	 * forwarding method throws NullPointerException.
	 */
	private Instrumentation delegate;
	
	/**
	 * Only stores the reference; super() is the no-argument Instrumentation constructor, so
	 * nothing is copied from the delegate.
	 */
	public InstrumentationDelegate(Instrumentation delegate) {
		this.delegate = delegate;
	}

	/**
	 * Monitors are created in and registered with the delegate, so checkMonitorHit, removeMonitor
	 * and the waitForMonitor methods below, which also forward, all see the same monitor list.
	 */
	public ActivityMonitor addMonitor(
		IntentFilter filter,
		Instrumentation.ActivityResult result,
		boolean block) {
		return delegate.addMonitor(filter, result, block);
	}
	
	public Instrumentation.ActivityMonitor addMonitor(
		String cls,
		Instrumentation.ActivityResult result,
		boolean block) {
		return delegate.addMonitor(cls, result, block);
	}
	
	public void addMonitor(Instrumentation.ActivityMonitor monitor) {
		delegate.addMonitor(monitor);
	}
	
	/**
	 * A subclass that overrides a callActivityOn method must still call super, because forwarding
	 * to the delegate is the only way this class reaches the activity.
	 */
	public void callActivityOnCreate(
		Activity activity, Bundle savedInstanceState) {
		delegate.callActivityOnCreate(activity, savedInstanceState);
	}
	
	public void callActivityOnDestroy(Activity activity) {
		delegate.callActivityOnDestroy(activity);
	}
	
	public void callActivityOnNewIntent(
		Activity activity, 
		android.content.Intent intent) {
		delegate.callActivityOnNewIntent(activity, intent);
	}
	
	@Override
	public void callActivityOnPause(Activity activity) {
		delegate.callActivityOnPause(activity);
	}
	
	public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
		delegate.callActivityOnPostCreate(activity, icicle);
	}
	
	public void callActivityOnRestart(Activity activity) {
		delegate.callActivityOnRestart(activity);
	}
	
	public void callActivityOnRestoreInstanceState(
		Activity activity, Bundle savedInstanceState) {
		delegate.callActivityOnRestoreInstanceState(
			activity, savedInstanceState);
	}
	
	public void callActivityOnResume(Activity activity) {
		delegate.callActivityOnResume(activity);
	}
	
	public void callActivityOnSaveInstanceState(
		Activity activity, Bundle outState) {
		delegate.callActivityOnSaveInstanceState(activity, outState);
	}
	
	public void callActivityOnStart(Activity activity) {
		delegate.callActivityOnStart(activity);
	}
	
	@Override
	public void callActivityOnStop(Activity activity) {
		delegate.callActivityOnStop(activity);
	}
	
	@TargetApi(3)
	@Override
	public void callActivityOnUserLeaving(Activity activity) {
		delegate.callActivityOnUserLeaving(activity);
	}
	
	@Override
	public void callApplicationOnCreate(Application app) {
		delegate.callApplicationOnCreate(app);
	}
	
	@Override
	public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
		return delegate.checkMonitorHit(monitor, minHits);
	}
	
	@Override
	public void endPerformanceSnapshot() {
		delegate.endPerformanceSnapshot();
	}
	
	/**
	 * Four execStartActivity overloads cover an Activity or Fragment caller, each with or without
	 * an options Bundle; all pass the Intent and requestCode untouched and return the delegate's
	 * ActivityResult as is.
	 */
	public Instrumentation.ActivityResult execStartActivity(
		Context who, 
		IBinder contextThread, 
		IBinder token, 
		Activity target,
		android.content.Intent intent, 
		int requestCode) {
		return delegate.execStartActivity(
			who,
			contextThread, 
			token,
			target,
			intent,
			requestCode);
	}

	/**
	 * The options Bundle is forwarded exactly as given, including null.
	 */
	public Instrumentation.ActivityResult execStartActivity(
		Context who,
		IBinder contextThread,
		IBinder token,
		Activity target, 
		android.content.Intent intent,
		int requestCode,
		Bundle options) {
		return delegate.execStartActivity(
			 who
			,contextThread
			,token
			,target
			,intent
			,requestCode
			,options
		);
	}
	
	@Override
	public ActivityResult execStartActivity(
		Context who,
		IBinder contextThread, 
		IBinder token, 
		Fragment target,
		android.content.Intent intent,
		int requestCode) {
		return delegate.execStartActivity(
			who,
			contextThread, 
			token,
			target, 
			intent,
			requestCode);
	}
	
	@Override
	public ActivityResult execStartActivity(
		Context who, 
		IBinder contextThread, 
		IBinder token, 
		Fragment target,
		android.content.Intent intent,
		int requestCode, 
		Bundle options) {
		return delegate.execStartActivity(
			who, 
			contextThread, 
			token, 
			target,
			intent,
			requestCode,
			options);
	}
	
	/**
	 * The result code and Bundle reach the delegate unchanged, so this object sends no status of
	 * its own.
	 */
	@Override
	public void finish(int resultCode, Bundle results) {
		delegate.finish(resultCode, results);
	}

	/**
	 * Counter and profiling queries return the delegate's Bundle or flag, not values kept by this
	 * object.
	 */
	public Bundle getAllocCounts() {
		return delegate.getAllocCounts();
	}

	public Bundle getBinderCounts() {
		return delegate.getBinderCounts();
	}

	public android.content.ComponentName getComponentName() {
		return delegate.getComponentName();
	}

	public Context getContext() {
		return delegate.getContext();
	}

	public Context getTargetContext() {
		return delegate.getTargetContext();
	}

	@TargetApi(18)
	@Override
	public UiAutomation getUiAutomation() {
		return delegate.getUiAutomation();
	}

	@Override
	public boolean invokeContextMenuAction(
		Activity targetActivity,
		int id,
		int flag) {
		return delegate.invokeContextMenuAction(targetActivity, id, flag);
	}

	@Override
	public boolean invokeMenuActionSync(
		Activity targetActivity,
		int id, 
		int flag) {
		return delegate.invokeMenuActionSync(targetActivity, id, flag);
	}

	public boolean isProfiling() {
		return delegate.isProfiling();
	}

	/**
	 * All ten arguments are forwarded in their declared order, and checked exceptions thrown by
	 * the delegate reach the caller unchanged.
	 */
	@Override
	public Activity newActivity(
		Class<?> clazz,
		Context context,
		IBinder token, 
		Application application,
		android.content.Intent intent,
		ActivityInfo info,
		CharSequence title,
		Activity parent,
		String id,
		Object lastNonConfigurationInstance) throws 
			InstantiationException, IllegalAccessException {
		return delegate.newActivity(
			clazz,
			context,
			token,
			application,
			intent,
			info,
			title,
			parent,
			id,
			lastNonConfigurationInstance);
	}

	/**
	 * The class loader and name go through unchanged, so the activity class created is whatever
	 * the delegate resolves className to with cl.
	 */
	@Override
	public Activity newActivity(
		ClassLoader cl, 
		String className,
		android.content.Intent intent)
		throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		return delegate.newActivity(cl, className, intent);
	}

	/**
	 * cl, className and context are forwarded as given, and the delegate's exceptions propagate to
	 * the caller.
	 */
	@Override
	public Application newApplication(
		ClassLoader cl,
		String className,
		Context context) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		return delegate.newApplication(cl, className, context);
	}

	@Override
	public void onCreate(Bundle arguments) {
		delegate.onCreate(arguments);
	}

	@Override
	public void onDestroy() {
		delegate.onDestroy();
	}

	/**
	 * The returned boolean is the delegate's answer as to whether the exception was handled; this
	 * class adds no handling of its own.
	 */
	@Override
	public boolean onException(Object obj, Throwable e) {
		return delegate.onException(obj, e);
	}

	@Override
	public void onStart() {
		delegate.onStart();
	}

	@Override
	public void removeMonitor(Instrumentation.ActivityMonitor monitor) {
		delegate.removeMonitor(monitor);
	}

	/**
	 * Whether and how long this blocks depends on the delegate; the Runnable is passed as given.
	 */
	@Override
	public void runOnMainSync(java.lang.Runnable runner) {
		delegate.runOnMainSync(runner);
	}

	/**
	 * Key, string, pointer and trackball injections pass their codes and events through unaltered.
	 */
	public void sendCharacterSync(int keyCode) {
		delegate.sendCharacterSync(keyCode);
	}

	public void sendKeyDownUpSync(int key) {
		delegate.sendKeyDownUpSync(key);
	}

	public void sendKeySync(android.view.KeyEvent event) {
		delegate.sendKeySync(event);
	}

	public void sendPointerSync(android.view.MotionEvent event) {
		delegate.sendPointerSync(event);
	}

	public void sendStatus(int resultCode, Bundle results) {
		delegate.sendStatus(resultCode, results);
	}

	public void sendStringSync(java.lang.String text) {
		delegate.sendStringSync(text);
	}

	public void sendTrackballEventSync(android.view.MotionEvent event) {
		delegate.sendTrackballEventSync(event);
	}

	public void setAutomaticPerformanceSnapshots() {
		delegate.setAutomaticPerformanceSnapshots();
	}

	public void setInTouchMode(boolean inTouch) {
		delegate.setInTouchMode(inTouch);
	}

	@Override
	public void start() {
		delegate.start();
	}

	@Override
	public Activity startActivitySync(android.content.Intent intent) {
		return delegate.startActivitySync(intent);
	}

	@Override
	public void startAllocCounting() {
		delegate.startAllocCounting();
	}

	public void startPerformanceSnapshot() {
		delegate.startPerformanceSnapshot();
	}

	@Override
	public void startProfiling() {
		delegate.startProfiling();
	}

	@Override
	public void stopAllocCounting() {
		delegate.stopAllocCounting();
	}

	@Override
	public void stopProfiling() {
		delegate.stopProfiling();
	}

	@Override
	public void waitForIdle(java.lang.Runnable recipient) {
		delegate.waitForIdle(recipient);
	}

	public void waitForIdleSync() {
		delegate.waitForIdleSync();
	}

	@Override
	public Activity waitForMonitor(Instrumentation.ActivityMonitor monitor) {
		return delegate.waitForMonitor(monitor);
	}

	@Override
	public Activity waitForMonitorWithTimeout(Instrumentation.ActivityMonitor monitor, long timeOut) {
		// timeOut is passed through unchanged, so its unit and expiry behaviour are the
		// delegate's.
		return delegate.waitForMonitorWithTimeout(monitor, timeOut);
	}
}
