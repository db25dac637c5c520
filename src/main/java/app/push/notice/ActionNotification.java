/*
 * Holds a JSON array of action objects. When a notification is built on API 16 or later, each
 * object becomes an action button whose pending intent carries the object's url. Each object needs
 * an int icon and string title and url under the static key fields; an object lacking one is
 * skipped with a warning. VersionUtils.usePopWin() decides whether the intent starts
 * PopWinActivity or is broadcast to PushReceiver. Below API 16 the builder's notification is
 * returned with no actions.
 */
package app.push.notice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.common.util.VersionUtils;
import app.push.sdk.NetworkUtils;
import app.push.sdk.log.Logger2;

import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.ui.PopWinActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the Action notification configuration class
 */
public class ActionNotification extends BaseNotification {

    private static final String logTag;
    private static final String titleKey;
    private static final String urlKey;
    private static final String iconKey;
    private static final String[] strings;

    // the strings are stored XOR-encoded and decoded once when the class is loaded
    static {
        logTag = decode("");
        iconKey = decode("");
        urlKey = decode("");
        titleKey = decode("");
        strings = new String[] {
                decode(""),      //0
                decode(""),      //1
                decode(""),      //2
                decode(""),      //3
                decode(""),      //4
                decode(""),      //5
                decode(""),      //6
                decode(""),      //7
                decode(""),      //8
                decode("")       //9
        };
    }

    /**
     * the actions will be added to the notification created
     */
    private JSONArray actions = new JSONArray();

    protected Context context;

    /**
     * Request code of the next action's pending intent. It counts on across notifications, so a
     * later notification's actions don't replace an earlier one's URLs.
     */
    private static int nextRequestCode;

    public ActionNotification(Context context) {
        this.context = context;
    }

    /**
     * XOR each char with a five-char repeating key; the first char is always processed
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * build the action notification configuration from its json string format
     *
     * @param json the json string data with the action notification configuration
     * @return the action notification created
     */
    static NotificationFactory fromJson(String json) {
        // Uses the static context in NetworkUtils, not one passed in, so every pending intent
        // depends on that field.
        ActionNotification action = new ActionNotification(NetworkUtils.context);
        try {
            // The empty array is replaced only on success. On JSONException the warning is logged
            // and the empty array stays.
            action.actions = new JSONArray(json);
        }
        catch (JSONException e) {
            Logger2.warn(logTag, strings[0]);
            e.printStackTrace();
        }
        return action;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    Notification buildNotification(Notification.Builder builder) {
        // addAction needs API 16, while the TargetApi annotation covers Notification.Builder
        // itself, which exists from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            for (int i = 0; i < actions.length(); i++) {
                try {
                    JSONObject action = actions.getJSONObject(i);
                    Intent intent = new Intent(strings[4]);
                    intent.putExtra(strings[8], action.getString(urlKey));
                    PendingIntent pending;
                    // Both targets get the same url extra; the activity route adds one boolean
                    // extra.
                    if (VersionUtils.usePopWin()) {
                        intent.setClass(context, PopWinActivity.class);
                        intent.putExtra(strings[5], true);
                        pending = PendingIntent.getActivity(context, nextRequestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        intent.setClass(context, PushReceiver.class);
                        pending = PendingIntent.getBroadcast(context, nextRequestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    // These getInt and getString calls run before addAction, so an object missing
                    // icon, title or url throws before anything is added. The request code it
                    // already took is then skipped.
                    Logger2.trace(logTag, new StringBuilder(strings[7])
                            .append(action.getInt(iconKey)).append(strings[3])
                            .append(action.getString(titleKey)).append(strings[2])
                            .append(action.getString(urlKey)).toString());
                    // setAutoCancel is applied with each added action, so the notification gets it
                    // only if at least one action succeeded.
                    builder.addAction(action.getInt(iconKey), action.getString(titleKey), pending)
                            .setAutoCancel(true);
                }
                catch (JSONException e) {
                    Logger2.warn(logTag, strings[1]);
                    e.printStackTrace();
                }
            }
            return builder.build();
        }
        else {
            Logger2.trace(logTag, strings[6]);
            // getNotification is the pre-API-16 way to obtain the built notification.
            return builder.getNotification();
        }
    }

    @Override
    public String toString() {
        // Serializes the held array, the same form fromJson accepts.
        return actions.toString();
    }
}
