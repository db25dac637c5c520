/*
 * Shows, cancels and tracks push notifications, and forwards their data to the app by broadcast.
 * showNotification turns a NotificationPushMessage into a string map through buildExtras, has a
 * factory chosen by builder id build the Notification, and attaches a PendingIntent aimed at a
 * receiver, a popup activity or a rich-push intent. It then posts the notification and repeats the
 * same extras through sendBroadcastNotification. Posted ids are queued in NotificationIdStore, and
 * the cancel methods drain that queue oldest first. Ids come from the message id, either parsed as
 * a number or turned into an Adler32 checksum.
 */
package app.push.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.push.sdk.DeviceLimits;
import app.push.sdk.NetworkUtils;
import app.push.sdk.util.Logger2;
import app.push.sdk.util.ReceiverUtils;
import app.push.sdk.util.StringUtils2;
import app.push.sdk.message.NotificationPushMessage;
import app.push.sdk.message.PushMessage;
import app.service.dispatch.NotificationIdStore;
import app.service.dispatch.ServiceCallback;
import app.base.core.VersionUtils;

import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.ui.PopWinActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Adler32;

/**
 * Keeps no instance state; every member is static, so all callers share the strings table and the
 * id queue.
 */
public final class NotificationHelper {

    /**
     * Text table filled once during class initialisation. The methods use intent actions, extra
     * keys and log messages only by index (0 to 61), so reordering or removing an entry changes
     * what every later index refers to.
     */
    private static final String[] strings = new String[]{
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""), codeToString(""), codeToString(""), codeToString(""),
            codeToString(""), codeToString(""),};

    // Each character is XOR-ed with a five-entry key chosen by its position.
    private static String codeToString(String encoded) {
        char[] chArr = encoded.toCharArray();
        for (int i = 0; i < chArr.length; i++) {
            // The position modulo 5 picks the key entry, so the key pattern repeats every five
            // characters. XOR undoes itself, so applying the same mapping twice returns the input.
            int mod = i % 5;
            chArr[i] = (char) (chArr[i] ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 58 : 61 : 31 : 16 : 44));
        }
        // intern returns the pooled instance, so equal decoded texts share one String object.
        return new String(chArr).intern();
    }

    /**
     * Maps a style type to a platform drawable id. Type -1 instead looks up an icon id that the
     * app itself declares.
     */
    public static int getIcon(int type) {
        int iconId = android.R.drawable.star_big_on;
        switch (type) {
            case 3:
                iconId = android.R.drawable.ic_menu_gallery;
                break;
            case 2:
                iconId = android.R.drawable.star_big_on;
                break;
            case 1:
                iconId = android.R.drawable.ic_menu_share;
                break;
            case 0:
                iconId = android.R.drawable.sym_action_email;
                break;
            // readIntConstants returns an empty map when the lookup fails. In that case get
            // returns null and unboxing it throws, the catch sets 0, and the method falls back to
            // star_big_on.
            case -1:
                String iconKey = strings[18];
                HashMap<String, Integer> ids = readIntConstants(strings[20], new String[]{iconKey});
                try {
                    iconId = ids.get(iconKey);
                } catch (Exception e) {
                    Logger2.errorDetail(strings[7], strings[19]);
                    iconId = 0;
                }
                // Only a positive id counts as found, so a field holding 0 or a negative value
                // also falls back to the default star.
                if (iconId > 0) {
                    return iconId;
                }
                return android.R.drawable.star_big_on;
            // Any type not listed, for example 4 or -2, gets the same share icon as type 1.
            default:
                iconId = android.R.drawable.ic_menu_share;
                break;
        }
        return iconId;
    }

    /**
     * A non-empty overrideMessageId replaces messageId. Messages that share an override therefore
     * map to one notification id and replace each other on screen.
     */
    private static int notificationId(PushMessage msg, int type) {
        String str = msg.messageId;
        if (!TextUtils.isEmpty(msg.overrideMessageId)) {
            str = msg.overrideMessageId;
        }
        return parseNotificationId(str, type);
    }

    /**
     * Returns 0 for an empty string, and callers treat 0 as "no id". A numeric string such as
     * "12345" becomes 12345 whatever the type.
     */
    private static int parseNotificationId(String str, int type) {
        if (TextUtils.isEmpty(str)) {
            Logger2.debug(strings[7], strings[25]);
            return 0;
        }
        int notificationId;
        try {
            notificationId = Integer.valueOf(str);
        } catch (Exception e) {
            // Non-numeric ids are turned into a non-negative checksum, offset by the type.
            Logger2.warn(strings[7], strings[24]);
            Adler32 adler32 = new Adler32();
            adler32.update(str.getBytes());
            // Adler32 yields an unsigned 32-bit value held in a long. Casting it to int makes
            // values of 2^31 and above negative, and Math.abs flips them back.
            notificationId = (int) adler32.getValue();
            if (notificationId < 0) {
                notificationId = Math.abs(notificationId);
            }
            // The offset keeps the same text apart between type 0 and type 1. Example: a checksum
            // of 2,140,000,000 plus 13,889,152 overflows to -2,141,078,144, and the next step
            // returns 2,141,078,144.
            notificationId += type * 13889152;
            if (notificationId < 0) {
                return Math.abs(notificationId);
            }
        }
        return notificationId;
    }

    /**
     * Loads the class named by the app package plus strings[22] and scans its nested classes for
     * one whose name contains className. It returns that nested class's int field as a map entry.
     * Any reflection failure is logged and leaves the map empty. NetworkUtils.appContext must
     * already be set.
     */
    private static HashMap<String, Integer> readIntConstants(String className, String[] fieldNames) {
        if (TextUtils.isEmpty(className)) {
            throw new NullPointerException(strings[21]);
        }
        HashMap<String, Integer> reval = new HashMap<>();
        try {
            Class<?>[] clazzes = Class.forName(NetworkUtils.appContext.getPackageName() + strings[22]).getDeclaredClasses();
            for (Class<?> clazz : clazzes) {
                if (clazz.getName().contains(className)) {
                    // The loop body runs once and reads only fieldNames[0]. For a static field,
                    // getInt ignores the object it is passed.
                    for (int i = 0; i <= 0; i++) {
                        Field field = clazz.getDeclaredField(fieldNames[0]);
                        int value = field.getInt(fieldNames[0]);
                        reval.put(fieldNames[0], value);
                    }
                    return reval;
                }
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable(strings[7], strings[23], e);
        }
        return reval;
    }

    /**
     * A null message yields an empty map. messageId, content and alertType are always added; the
     * other fields are added only when non-empty or non-zero.
     */
    public static Map<String, String> buildExtras(PushMessage pushMessage) {
        Map<String, String> extras = new HashMap<>();
        if (pushMessage != null) {
            Logger2.verbose(strings[7], new StringBuilder(strings[52]).append(pushMessage.content)
                    .append(strings[43]).append(pushMessage.title).append(strings[55])
                    .append(pushMessage.style).append(strings[49]).append(pushMessage.priority)
                    .append(strings[56]).append(pushMessage.bigText).append(strings[45])
                    .append(pushMessage.bigPicturePath).append(strings[41]).append(pushMessage.inboxJson)
                    .append(strings[53]).append(pushMessage.category).append(strings[47])
                    .append(pushMessage.alertType).append(strings[57]).append(pushMessage.extrasJson)
                    .toString());
            extras.put(strings[54], pushMessage.messageId);
            extras.put(strings[39], pushMessage.content);

            // Concatenation stores the int as decimal text, for example -1 becomes "-1". Receivers
            // must parse it back.
            extras.put(strings[48], "" + pushMessage.alertType);

            if (!TextUtils.isEmpty(pushMessage.title)) {
                extras.put(strings[42], pushMessage.title);
            }

            if (!TextUtils.isEmpty(pushMessage.extrasJson)) {
                extras.put(strings[51], pushMessage.extrasJson);
            }

            // style decides which single detail field goes into the map: 1 adds bigText, 2 adds
            // inboxJson, 3 adds bigPicturePath. Any other style adds none of them.
            if (pushMessage.style == 1) {
                if (!TextUtils.isEmpty(pushMessage.bigText)) {
                    extras.put(strings[40], pushMessage.bigText);
                }
            } else if (pushMessage.style == 2) {
                if (!TextUtils.isEmpty(pushMessage.inboxJson)) {
                    extras.put(strings[58], pushMessage.inboxJson);
                }
            } else if (pushMessage.style == 3) {
                if (!TextUtils.isEmpty(pushMessage.bigPicturePath)) {
                    extras.put(strings[46],
                            pushMessage.bigPicturePath);
                }
            }

            // A priority of 0 is left out, so receivers see no priority key at all. A value such
            // as -2 is stored as "-2".
            if (pushMessage.priority != 0) {
                extras.put(strings[44], "" + pushMessage.priority);
            }

            if (!TextUtils.isEmpty(pushMessage.category)) {
                extras.put(strings[50], pushMessage.category);
            }
        }
        return extras;
    }

    /**
     * Polls up to notifyCount ids, oldest first. A polled 0 means no id and is skipped, but it
     * still uses up one of the notifyCount rounds.
     */
    public static void cancelNotifications(Context context, int notifyCount) {
        if (notifyCount > 0) {
            for (int i = 0; i < notifyCount; i++) {
                Integer id = NotificationIdStore.poll();
                if (id != 0) {
                    cancelNotificationById(context, id);
                }
            }
        }
    }

    /**
     * Runs ContextTask on a new thread and returns at once. No handle to the thread is kept.
     */
    public static void startTask(Context context, PushMessage message) {
        Logger2.info(strings[7], strings[15]);
        new Thread(new ContextTask(context, message)).start();
    }

    /**
     * Cancels the id that showNotification derives for this message with type 0. A null context
     * falls back to NetworkUtils.appContext.
     */
    public static void cancelNotification(Context context, PushMessage message, int flag) {
        Logger2.debug(strings[7], new StringBuilder(strings[17]).append(message.messageId).toString());
        ((NotificationManager) ((context == null) ? NetworkUtils.appContext : context).getSystemService(strings[12])).cancel(notificationId(message, 0));
    }

    /**
     * Cancels both the type-0 and the type-1 id, because a non-numeric key hashes to a different
     * id for each type. A numeric key gives the same id twice.
     */
    public static void cancelNotificationByKey(Context context, String key) {
        Logger2.debug(strings[7], new StringBuilder(strings[11]).append(key).toString());
        NotificationManager manager = (NotificationManager) ((context == null) ? NetworkUtils.appContext : context).getSystemService(strings[12]);
        manager.cancel(parseNotificationId(key, 0));
        manager.cancel(parseNotificationId(key, 1));
    }

    /**
     * Sends a broadcast carrying the extras, the notification id when it is non-zero, and the
     * builder class name. Delivery is limited to sendPkg by category and by the permission sendPkg
     * plus strings[10]. msg must not be null, since isRichPush is called on it.
     */
    public static void sendBroadcastNotification(Context context, Map<String, String> extras, int notifyId, String className, String sendPkg, PushMessage msg) {
        Intent intent = new Intent(strings[2]);
        try {
            Logger2.debugDetail(strings[7], strings[6]);
            putExtras(intent, extras, notifyId);
            if (!TextUtils.isEmpty(className)) {
                intent.putExtra(strings[1], className);
            }
            if (msg.isRichPush() && (msg instanceof NotificationPushMessage)) {
                NotificationPushMessage arNotificationMsg = (NotificationPushMessage) msg;
                // Rich actions of type 0 or 4 add neither the target URL nor the resource paths.
                if (!(arNotificationMsg.actionType == 0 || arNotificationMsg.actionType == 4)) {
                    if (arNotificationMsg.targetUrl != null && arNotificationMsg.targetUrl.startsWith(strings[4])) {
                        // Strips the prefix from the message's own targetUrl in place, so the
                        // stripped value is visible to anyone holding the message afterwards.
                        arNotificationMsg.targetUrl = arNotificationMsg.targetUrl.replaceFirst(strings[4], "");
                        intent.putExtra(strings[9], arNotificationMsg.targetUrl);
                    }
                    if (arNotificationMsg.resourceUrls != null && arNotificationMsg.resourceUrls.size() > 0) {
                        StringBuilder valuesJoinStr = new StringBuilder();
                        // The per-message base path is written in front of each resource item. An
                        // item that starts with strings[8] is first reduced to a relative path.
                        String separator = StringUtils2.getResourceBasePath(context, msg.messageId);
                        for (String anActionList : arNotificationMsg.resourceUrls) {
                            String item = anActionList;
                            if (item.startsWith(strings[8])) {
                                item = StringUtils2.toRelativePath(item);
                            }
                            if (TextUtils.isEmpty(valuesJoinStr.toString())) {
                                valuesJoinStr.append(separator);
                            } else {
                                valuesJoinStr.append("").append(separator);
                            }
                            valuesJoinStr.append(item);
                        }
                        intent.putExtra(strings[3], valuesJoinStr.toString());
                    }
                }
            }
            intent.addCategory(sendPkg);
            // sendPkg serves both as the category and as the start of the permission name.
            context.sendBroadcast(intent, sendPkg + strings[10]);
        } catch (Throwable th) {
            // On any failure the same intent, with whatever extras were already set, is sent again
            // through sendBroadcastSafely.
            Logger2.error(strings[7], new StringBuilder(strings[5]).append(th.getMessage()).toString());
            ReceiverUtils.sendBroadcastSafely(context, intent, sendPkg + strings[10]);
        }
    }

    /**
     * In the service process, or when force is set, drains the id queue until poll returns 0 and
     * cancels each id. Otherwise it hands the request to the service through sendServiceAction,
     * with a Bundle whose int entry is 10.
     */
    public static void cancelAllNotifications(Context context, boolean force) {
        if (force || VersionUtils.isServiceProcess()) {
            while (true) {
                Integer id = NotificationIdStore.poll();
                if (id == 0) {
                    break;
                }
                cancelNotificationById(context, id);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(strings[59], strings[60]);
            bundle.putInt(strings[61], 10);
            VersionUtils.sendServiceAction(context, NetworkUtils.appKey, bundle);
        }
    }

    /**
     * Copies every map entry as a string extra. notifyId 0 is not added, so a broadcast for a
     * message without content carries no id.
     */
    public static void putExtras(Intent intent, Map<String, String> extras, int notifyId) {
        for (String k : extras.keySet()) {
            intent.putExtra(k, extras.get(k));
        }
        if (notifyId != 0) {
            intent.putExtra(strings[0], notifyId);
        }
    }

    public static void cancelNotificationById(Context context, int id) {
        Logger2.debug(strings[7], new StringBuilder(strings[16]).append(id).toString());
        ((NotificationManager) ((context == null) ? NetworkUtils.appContext : context).getSystemService(strings[12])).cancel(id);
    }

    /**
     * Posts a notification for a displayable NotificationPushMessage. The id is computed first,
     * and the same id is used for posting, for the PendingIntent request code, for queueing and
     * for the follow-up broadcast. Disabled or hidden messages do nothing.
     */
    public static void showNotification(Context context, PushMessage msg) {
        Logger2.verbose(strings[7], strings[38]);
        int uniqueNoticeId = notificationId(msg, 0);
        if (msg.notificationEnabled && msg.displayable) {
            NotificationManager nm = (NotificationManager) context.getSystemService(strings[12]);
            // Later steps cast msg to NotificationPushMessage, so other message types stop here.
            if (!(msg instanceof NotificationPushMessage)) {
                Logger2.warn(strings[7], strings[34]);
                return;
            }
            Map<String, String> extras = buildExtras(msg);
            String sendPkg = TextUtils.isEmpty(msg.targetPackage) ? context.getPackageName() : msg.targetPackage;
            // A message with empty content posts nothing. It is only broadcast, with id 0 and no
            // builder class name.
            if (TextUtils.isEmpty(msg.content)) {
                sendBroadcastNotification(context, extras, 0, "", sendPkg, msg);
                return;
            }
            NotificationFactory factory = FactoryRegistry.getFactory(msg.builderId);
            String className = factory.getName();
            Notification notification = factory.build(extras);
            // When the factory returns null, the error is logged and nothing is posted or
            // broadcast.
            if (notification == null || TextUtils.isEmpty(msg.content)) {
                Logger2.error(strings[7], strings[33]);
            } else {
                PendingIntent pendingIntent;
                if (!msg.isRichPush()) {
                    Logger2.debugDetail(strings[7], new StringBuilder(strings[27]).append(VersionUtils.isPopupWindowMode()).toString());
                    Intent intent;
                    if (ReceiverUtils.isReceiverRegistered(context, PushReceiver.class.getCanonicalName())) {
                        // A random UUID in the action makes each intent distinct. PendingIntent
                        // matching compares actions, so one notification's extras cannot replace
                        // another's.
                        intent = new Intent(new StringBuilder(strings[28]).append(UUID.randomUUID().toString()).toString());
                        intent.putExtra(strings[35], new StringBuilder().append(msg.deliveryMode).toString());
                        if (VersionUtils.isPopupWindowMode()) {
                            intent.setClass(context, PopWinActivity.class);
                            intent.putExtra(strings[30], true);
                        } else {
                            intent.setClass(context, PushReceiver.class);
                        }
                    } else {
                        Logger2.info(strings[7], strings[37]);
                        // When PushReceiver is not registered, an implicit broadcast restricted to
                        // the sendPkg category is used instead. On API 25 and above it is pinned
                        // to the first receiver that matches.
                        intent = new Intent(strings[36]);
                        intent.addCategory(sendPkg);
                        if (Build.VERSION.SDK_INT >= 25 && strings[36].equals(intent.getAction())) {
                            List<String> componentClassNames = ReceiverUtils.queryReceiverClassNames(context, intent, null);
                            if (!componentClassNames.isEmpty()) {
                                intent.setComponent(new ComponentName(context, componentClassNames.get(0)));
                            }
                        }
                    }
                    intent.putExtra(strings[29], NetworkUtils.appKey);
                    putExtras(intent, extras, uniqueNoticeId);
                    intent.putExtra(strings[32], sendPkg);
                    if (!TextUtils.isEmpty(className)) {
                        intent.putExtra(strings[1], className);
                    }
                    if (VersionUtils.isPopupWindowMode()) {
                        // 1073741824 is PendingIntent.FLAG_ONE_SHOT, so the intent can be fired
                        // only once.
                        pendingIntent = PendingIntent.getActivity(context, uniqueNoticeId, intent, 1073741824);
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(context, uniqueNoticeId, intent, 1073741824);
                    }
                } else {
                    Logger2.info(strings[7], new StringBuilder(strings[31]).append(((NotificationPushMessage) msg).actionType).toString());
                    // Rich pushes open an activity built by createIntent. A null intent aborts
                    // before anything is posted.
                    Intent aIntent = createIntent(context, msg);
                    if (aIntent == null) {
                        Logger2.errorDetail(strings[7], strings[26]);
                        return;
                    }
                    // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, so an existing PendingIntent
                    // for this id takes the new extras.
                    pendingIntent = PendingIntent.getActivity(context, uniqueNoticeId, aIntent, 134217728);
                }
                notification.contentIntent = pendingIntent;
                // Only built-in builders have their flags replaced; any flags the factory set are
                // overwritten. Delivery mode 1 forces flag mode 1.
                if (!FactoryRegistry.isCustomBuilder(msg.builderId)) {
                    if (1 == msg.deliveryMode) {
                        msg.flagMode = 1;
                    }
                    // 16 auto-cancels the notification, 32 keeps it from being cleared.
                    int flags;
                    if (msg.flagMode == 1) {
                        flags = 16;
                    } else if (msg.flagMode == 2) {
                        flags = 32;
                    } else {
                        flags = 1;
                    }
                    // 1 is Notification.FLAG_SHOW_LIGHTS and is always combined in. Flag mode 2,
                    // for example, gives 33.
                    notification.flags = 1 | flags;
                }
                if (ReceiverUtils.isSilenceTime(context)) {
                    // During silence time the default sound, vibration and lights are cleared.
                    notification.defaults = 0;
                }
                if (notification != null) {
                    nm.notify(uniqueNoticeId, notification);
                }
                // Mode-1 notifications are not queued, so the queue-based cancel methods never
                // reach them. Other ids are queued once, and when the queue grows past the device
                // limit the oldest notification is cancelled.
                if (1 != msg.deliveryMode) {
                    if (!NotificationIdStore.contains(uniqueNoticeId)) {
                        NotificationIdStore.add(uniqueNoticeId);
                    }
                    if (NotificationIdStore.size() > DeviceLimits.getMaxNotificationCount(context)) {
                        int oldestNoticeId = NotificationIdStore.poll();
                        if (oldestNoticeId != 0) {
                            cancelNotificationById(context, oldestNoticeId);
                        }
                    }
                    ServiceCallback.reportAction(msg.messageId, 1018, null, context);

                }
                // The broadcast follows posting and carries the real id, unlike the path for
                // messages without content.
                sendBroadcastNotification(context, extras, uniqueNoticeId, className, sendPkg, msg);
                return;
            }
        }
    }

    /**
     * Returns null when the context is null. A non-null msg must be a NotificationPushMessage,
     * because its actionType is read through a cast.
     */
    public static Intent createIntent(Context applicationCxt, PushMessage msg) {
        if (applicationCxt == null) {
            Logger2.error(strings[7], strings[13]);
            return null;
        }
        Logger2.verbose(strings[7], new StringBuilder(strings[14]).append(msg).toString());
        if (msg != null) {
            int intentType = ((NotificationPushMessage) msg).actionType;
            // The condition holds only when intentType is 2. That case gets a URL intent; every
            // other type, and a null msg, gets the launch intent.
            if (3 != intentType && 4 != intentType && intentType != 0 && 2 == intentType) {
                return ReceiverUtils.buildUrlIntent(applicationCxt, msg);
            }
        }
        return ReceiverUtils.buildLaunchIntent(applicationCxt, msg, false);
    }
}
