/*
 * Routes typed preference reads and writes either to a remote preference service or to local
 * storage. Each method asks RemoteState whether the remote side is connected and calls
 * GlobalContext.prefsService if so, and otherwise LocalPrefs with the caller's Context. A
 * RemoteException is logged and the operation is not retried. A NullPointerException is logged at
 * debug level and the same operation is repeated locally. Getters pass their default to either
 * store and return it when the remote call fails.
 */
package app.remote;

import android.content.Context;
import android.os.RemoteException;

import app.core.service.GlobalContext;
import app.core.service.local.LocalPrefs;
import app.core.service.state.RemoteState;
import app.core.util.AppLog;

public class Prefs {
    /**
     * Slot 0 is the log tag in every call, slot 1 the debug text for the local fallback and slot 2
     * the warning text for remote failures.
     */
    private static final String[] messages = new String[3];

    public static void putInt(Context ctx, String key, int value) {
        try {
            // Connection state is checked on every call, so consecutive writes can land in
            // different stores if the state changes between them.
            if (RemoteState.getInstance().isConnected()) {
                GlobalContext.prefsService.putInt(key, value);
            } else {
                LocalPrefs.putInt(ctx, key, value);
            }
        } catch (RemoteException e) {
            // On a remote failure the write is dropped and nothing is stored locally.
            AppLog.warn(messages[0], messages[2]);
        } catch (NullPointerException e) {
            // Any NullPointerException from the try lands here, for example when prefsService is
            // null while the state reports connected; the value is then written locally instead.
            AppLog.debug(messages[0], messages[1]);
            LocalPrefs.putInt(ctx, key, value);
        }
    }

    public static void putLong(Context ctx, String key, long value) {
        try {
            if (RemoteState.getInstance().isConnected()) {
                GlobalContext.prefsService.putLong(key, value);
            } else {
                LocalPrefs.putLong(ctx, key, value);
            }
        } catch (RemoteException e) {
            AppLog.warn(messages[0], messages[2]);
        } catch (NullPointerException e) {
            AppLog.debug(messages[0], messages[1]);
            LocalPrefs.putLong(ctx, key, value);
        }
    }

    public static void putString(Context ctx, String key, String value) {
        try {
            if (RemoteState.getInstance().isConnected()) {
                GlobalContext.prefsService.putString(key, value);
            } else {
                LocalPrefs.putString(ctx, key, value);
            }
        } catch (RemoteException e) {
            AppLog.warn(messages[0], messages[2]);
        } catch (NullPointerException e) {
            AppLog.debug(messages[0], messages[1]);
            LocalPrefs.putString(ctx, key, value);
        }
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        try {
            if (RemoteState.getInstance().isConnected()) {
                GlobalContext.prefsService.putBoolean(key, value);
            } else {
                LocalPrefs.putBoolean(ctx, key, value);
            }
        } catch (RemoteException e) {
            AppLog.warn(messages[0], messages[2]);
        } catch (NullPointerException e) {
            AppLog.debug(messages[0], messages[1]);
            LocalPrefs.putBoolean(ctx, key, value);
        }
    }

    /**
     * value is the default handed to whichever store answers. Example: getInt(ctx, key, 5) whose
     * remote call throws RemoteException logs a warning and returns 5.
     */
    public static int getInt(Context ctx, String key, int value) {
        try {
            if (RemoteState.getInstance().isConnected()) {
                return GlobalContext.prefsService.getInt(key, value);
            } else {
                return LocalPrefs.getInt(ctx, key, value);
            }
        } catch (RemoteException e) {
            AppLog.warn(messages[0], messages[2]);
        } catch (NullPointerException e) {
            AppLog.debug(messages[0], messages[1]);
            return LocalPrefs.getInt(ctx, key, value);
        }
        // Reached only after a RemoteException, since every other path returns inside the try or
        // the null handler.
        return value;
    }

    public static long getLong(Context ctx, String key, long value) {
        try {
            if (RemoteState.getInstance().isConnected()) {
                return GlobalContext.prefsService.getLong(key, value);
            } else {
                return LocalPrefs.getLong(ctx, key, value);
            }
        } catch (RemoteException e) {
            AppLog.warn(messages[0], messages[2]);
        } catch (NullPointerException e) {
            AppLog.debug(messages[0], messages[1]);
            return LocalPrefs.getLong(ctx, key, value);
        }
        return value;
    }

    public static String getString(Context ctx, String key, String value) {
        try {
            if (RemoteState.getInstance().isConnected()) {
                return GlobalContext.prefsService.getString(key, value);
            } else {
                return LocalPrefs.getString(ctx, key, value);
            }
        } catch (RemoteException e) {
            AppLog.warn(messages[0], messages[2]);
        } catch (NullPointerException e) {
            AppLog.debug(messages[0], messages[1]);
            return LocalPrefs.getString(ctx, key, value);
        }
        return value;
    }

    public static boolean getBoolean(Context ctx, String key, boolean value) {
        try {
            if (RemoteState.getInstance().isConnected()) {
                return GlobalContext.prefsService.getBoolean(key, value);
            } else {
                return LocalPrefs.getBoolean(ctx, key, value);
            }
        } catch (RemoteException e) {
            AppLog.warn(messages[0], messages[2]);
        } catch (NullPointerException e) {
            AppLog.debug(messages[0], messages[1]);
            return LocalPrefs.getBoolean(ctx, key, value);
        }
        return value;
    }

    // Decodes the message table in order.
    static {
        int i=0;
        String[] s = messages;
        int l = s.length;
        int c=0;
        char[] a ;
        int k;
        String v="";
        // Each pass XORs the chars of v with five constants picked by index modulo 5. l starts at
        // messages.length, which is 3, so the default branch fills slot 0. Case 0 then fills slot
        // 1, and case 1 fills slot 2 and leaves the switch; the break after the switch ends the
        // loop.
        for (; ; ) {
            a = v.toCharArray();
            k = a.length;
            c = 0;
            for (; k > c; c++) {
                int b = a[c];
                int m = c % 5;
                a[c] = (char) (b ^
                        ((m == 0 ? 114 :
                                m == 1 ? 127 :
                                        m == 2 ? 109 :
                                                m == 3 ? 79 : 36)));
            }
            switch (l) {
                case 0: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 2;
                    l = 1;
                    continue;
                }
                case 1: {
                    s[i] = new String(a).intern();
                    break;
                }
                default: {
                    s[i] = new String(a).intern();
                    v = "";
                    s = messages;
                    i = 1;
                    l = 0;
                    continue;
                }
            }
            break;
        }
    }
}
