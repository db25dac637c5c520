/*
 * Stand-in for the push SDK's API (app.push.notice.FactoryRegistry), which is not available here: a plain
 * registry written from its callers (MainActivity, receiver/PushMessageReceiver). init registers the device once
 * (a random registration id kept in the "app_push_registry" preferences) and tells the app's receivers through the
 * ACTION_REGISTRATION_ID broadcast; no push server is contacted.
 */
package app.push.notice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class FactoryRegistry {
	public static final String ACTION_REGISTRATION_ID = "app.push.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "app.push.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "app.push.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "app.push.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "app.push.intent.RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "app.push.intent.CONNECTION_CHANGE";
	public static final String EXTRA_REGISTRATION_ID = "app.push.extra.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "app.push.extra.MESSAGE";
	public static final String EXTRA_EXTRAS = "app.push.extra.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "app.push.extra.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "app.push.extra.CONNECTION_CHANGE";

	private static final String TAG = "FactoryRegistry";
	private static final String PREFS = "app_push_registry";
	private static final String KEY_ID = "registration_id";
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_ID, id).commit();
		}
		if (debugMode) {
			Log.d(TAG, "registered " + id);
		}
		context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
				.putExtra(EXTRA_REGISTRATION_ID, id));
	}

	/**
	 * The id init gave this installation; "" before init.
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
	}
}
