/*
 * Builds a named Notification from string extras; ActionNotification.fromJson returns one.
 */
package app.push.notice;

import android.app.Notification;

import java.util.Map;

public interface NotificationFactory {

    String getName();

    Notification build(Map<String, String> extras);
}
