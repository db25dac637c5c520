/*
 * Handles broadcasts from the push library by logging every extra and then branching on the
 * action. Custom messages are the only action whose extras go on to parseExtras, which decodes the
 * extras JSON. Registration ids, notification arrivals and opens, rich push callbacks and
 * connection changes are only logged, and any other action is logged as unhandled. The counter and
 * notification manager fields are used only by reset, which zeroes the counter and cancels
 * notifyID when a manager is present.
 */
package com.normeria.yth.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.push.notice.FactoryRegistry;

import com.normeria.yth.util.Log;
import com.normeria.yth.util.PushUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到广播后，对广播的处理
 */

public class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * Fixed id of the notification that cancelNotification removes; it is static, so all instances
	 * share it.
	 */
	protected static int notifyID = 0x155;
	protected static int foregroundNotifyID = 0x16d;
	protected NotificationManager notificationManager = null;
	protected int notificationNum = 0;


	@Override
    public void onReceive(Context context, Intent intent) {
        // The extras are logged before branching, so every action leaves a trace, including
        // unhandled ones.
        Bundle bundle = intent.getExtras();
        Log.d("",
                "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + buildExtrasString(bundle));
        
        // The chain is exclusive: the first matching action constant wins, and the final else
        // catches everything else.
        if (FactoryRegistry.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(FactoryRegistry.EXTRA_REGISTRATION_ID);
            Log.d("", "[MyReceiver] 接收Registration Id : " + regId);

        } else if (FactoryRegistry.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(FactoryRegistry.EXTRA_MESSAGE));
            parseExtras(context, bundle);
        
        } else if (FactoryRegistry.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            //收取到通知
        	Log.d("", "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(FactoryRegistry.EXTRA_NOTIFICATION_ID);
            Log.d("", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            
        } else if (FactoryRegistry.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("", "[MyReceiver] 用户点击打开了通知");

        } else if (FactoryRegistry.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(FactoryRegistry.EXTRA_EXTRAS));
        
        } else if (FactoryRegistry.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is absent, so a missing flag is logged as
            // disconnected.
            boolean connected = intent.getBooleanExtra(FactoryRegistry.EXTRA_CONNECTION_CHANGE, false);
            Log.w("", "[MyReceiver]" + intent.getAction() + " connected state change to "+connected);
        } else {
            Log.d("", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
    
    // 打印所有的通知信息
    private static String buildExtrasString(Bundle bundle) {
        // Each key is read with the getter for its type: the notification id as an int, the
        // connection flag as a boolean, the extras JSON as one line per inner field, and all
        // others as strings. For example, extras {"a":1,"b":"x"} add the lines value: [a - 1] and
        // value: [b - x].
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(FactoryRegistry.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(FactoryRegistry.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(FactoryRegistry.EXTRA_EXTRAS)) {
            	// An empty extras string adds no line for that key.
            	if (bundle.getString(FactoryRegistry.EXTRA_EXTRAS).isEmpty()) {
            		Log.i("", "This message has no Extra data");
            		continue;
            	}
            	
                try {
                	JSONObject json = new JSONObject(bundle.getString(FactoryRegistry.EXTRA_EXTRAS));
                	Iterator<String> it =  json.keys();
                	
                	while (it.hasNext()) {
                		String myKey = it.next().toString();
                		sb.append("\nkey:" + key + ", value: [" + 
                				myKey + " - " +json.optString(myKey) +"]");
                	}
                	
                } catch (JSONException e) {
                    // A malformed extras string only logs an error; lines already appended for
                    // other keys are kept.
                    Log.e("", "Get message extra JSON error!");
                }
            
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
	
    /**
     * Returns null when the extras string is empty or fails to parse, and otherwise the parsed
     * object, which is logged only if it has at least one field.
     */
    private JSONObject parseExtras(Context context, Bundle bundle) {
    	Log.i("","jpush message==" + bundle.getString(FactoryRegistry.EXTRA_MESSAGE).toString());
		JSONObject json = null;
		String extra =bundle.getString(FactoryRegistry.EXTRA_EXTRAS);
		if (!PushUtil.isEmpty(extra)) {
			try {
				json = new JSONObject(extra);
				if(json.length() > 0) {
					Log.i("", "jpush extra==" + json.toString());
				}
			} catch (JSONException e) {
				
			}
		}
		
		return json;
	}
    
    void cancelNotification(){
		// The null check lets this run before any manager has been assigned.
		if (notificationManager != null) {
			notificationManager.cancel(notifyID);
		}
	}

	void resetNotificationNum(){
		notificationNum = 0;
	}
    
	/**
	 * Zeroes the counter first; the cancel step skips itself when there is no manager, so reset
	 * always completes.
	 */
	public void reset(){
		resetNotificationNum();
		cancelNotification();
	}

	
}
