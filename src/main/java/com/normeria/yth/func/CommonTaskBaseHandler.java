/*
 * Base Handler that routes a background request's result message to its activity according to
 * msg.arg1. Every message first dismisses the activity's waiting view. Then arg1 of 1 goes to the
 * subclass's doSucDataOperation, 0 shows a network-failure dialog, and 2 shows a data-error dialog
 * plus a toast of the exception in msg.obj. The activity is held weakly, so messages arriving
 * after it is collected are dropped.
 */
package com.normeria.yth.func;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.normeria.yth.renew.CommonTaskActivity;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.CommonUtil;

import java.lang.ref.WeakReference;

public abstract class CommonTaskBaseHandler extends Handler {
	/**
	 * 缓存CommonTaskActivity对象的弱引用
	 */
	final WeakReference<CommonTaskActivity> activityRef;
	/**
	 * 当前请求数据类型
	 */
	int requestType;
	// 任务名
	String taskName;


	/**
	 * 构造方法
	 * @param act CommonTaskActivity对象
	 * @param requestType 请求数据类型
	 */
	public CommonTaskBaseHandler(CommonTaskActivity act, int requestType, String taskName) {
		// The no-argument Handler constructor binds to the creating thread's Looper and throws if
		// that thread has none.
		super();
		// A weak reference keeps queued messages from holding the activity alive; handleMessage
		// skips work when get() returns null.
		activityRef = new WeakReference<CommonTaskActivity>(act);
		this.requestType = requestType;  // 保存请求类型
		this.taskName = taskName;        // 保存任务名
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		final CommonTaskActivity act = activityRef.get();
		if (act != null) {
			//关闭等待菊花
			CommonUtil.dismissWaitView(act.waitingView);

			// Any arg1 other than 0, 1 or 2 only dismisses the waiting view.
			if (1 == msg.arg1) {
				//请求成功，处理数据
				doSucDataOperation(act, msg);
			} else if (0 == msg.arg1) {
				//网络不稳请求失败，弹框提示
				doNetFailedDataOperation(act);
			} else if (2 == msg.arg1) {
				//数据异常，弹框提示
				doExFailedDataOperation(act, msg);
			}
		}
	}

	/**
	 * 请求成功操作，由子类实现
	 *
	 * @param activity 初始化该handler所在的activity对象
	 * @param msg      Message对象
	 */
	protected abstract void doSucDataOperation(CommonTaskActivity activity, Message msg);

	/**
	 * 网络不稳等原因导致请求失败
	 *
	 * @param act 初始化该handler所在的activity对象
	 */
	protected void doNetFailedDataOperation(CommonTaskActivity act) {
		// The dialog text is the task name followed by the network-unavailable string; requestType
		// is passed through unchanged.
		act.showRequestDataFailedDialog(act, requestType, taskName + act.getString(R.string.network_not_available));
	}

	/**
	 * 数据异常操作
	 *
	 * @param act 初始化该handler所在的activity对象
	 * @param msg Message对象
	 */
	protected void doExFailedDataOperation(CommonTaskActivity act, Message msg) {
		act.showRequestDataFailedDialog(act, requestType, act.getString(R.string.data_not_available2));
		// msg.obj must be an Exception here: any other type throws ClassCastException, and null
		// throws NullPointerException.
		Toast.makeText(act, taskName + "-" + ((Exception) msg.obj).toString(), Toast.LENGTH_SHORT).show();
	}
}
