/*
 * Keeps a static registry of broadcast receivers for this library's actions, with a parallel list
 * of the activities they were registered through. registerMessageListener builds one filter
 * covering every action, records the receiver/activity pair and registers the receiver. The two
 * unregister methods walk the receiver list while keeping an index into the owner list, and remove
 * matched pairs from both. The lists are static, so all activities share them, and they are not
 * synchronized.
 */
package com.ai.mobile.im.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushReceiverManager {
	private static List<BroadcastReceiver> list;
	/** Activity each entry of list was registered through, kept at the same index. */
	private static List<Activity> owners;
	static{
		list = new ArrayList<BroadcastReceiver>();
		owners = new ArrayList<Activity>();
	}
	
	public static void registerMessageListener(Activity activity,BroadcastReceiver receiver) {
		// One filter carries all eleven actions, so every receiver gets every action and must pick
		// out the ones it handles in its own onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ai.mobile.im.MESSAGE_RECEIVED");
		filter.addAction("com.ai.mobile.im.SENT_FAILED");
		filter.addAction("com.ai.mobile.im.SENT_SUCCESS");
		filter.addAction("com.ai.mobile.im.CONNECTION_SUCCESS");
		filter.addAction("com.ai.mobile.im.CONNECTION_FAILED");
		filter.addAction("com.ai.mobile.im.CONNECTION_CLOSED");
		filter.addAction("com.ai.mobile.im.CONNECTION_DESTROY");
		filter.addAction("com.ai.mobile.im.REPLY_RECEIVED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("com.ai.mobile.im.UNCAUGHT_EXCEPTION");
		filter.addAction("com.ai.mobile.im.CONNECTION_STATUS");
		// Receiver and owner are appended together so that entry i of list always belongs to entry
		// i of owners.
		list.add(receiver);
		owners.add(activity);
		// From API 33 the flag-taking overload is used, registering the receiver as not exported
		// so other apps cannot send it these actions; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Unregisters every tracked receiver registered through the given activity and drops them from
	 * the list; receivers registered through another activity stay.
	 */
	public static void unregisterMessageListener(Activity activity ) {
		// index follows the current element's position in owners and only advances when nothing is
		// removed, since a removal shifts later entries down. With owners [A,B,A] and activity A:
		// index 0 matches and is removed, giving [B,A]; B does not match, so index becomes 1; A at
		// index 1 matches and is removed.
		int index = 0;
		for (Iterator<BroadcastReceiver> iterator = list.iterator(); iterator.hasNext();) {
			BroadcastReceiver el = iterator.next();
			// Owners are compared by reference, not equals.
			if (owners.get(index) == activity) {
				activity.unregisterReceiver(el);
				iterator.remove();
				owners.remove(index);
			} else {
				index++;
			}
		}
	}
	
	public static void unregisterMessageListener(Activity activity ,BroadcastReceiver receiver) {
		int index = 0;
		for (Iterator<BroadcastReceiver> iterator = list.iterator(); iterator.hasNext();) {
			BroadcastReceiver el = iterator.next();
			// Every entry equal to receiver is removed, whatever activity it was registered
			// through, using the same index bookkeeping as the method above.
			if(el.equals(receiver)){
				activity.unregisterReceiver(receiver);
				iterator.remove();
				owners.remove(index);
			} else {
				index++;
			}
		}
	}

	
	
	
}
