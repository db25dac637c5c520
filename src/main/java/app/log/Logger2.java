package app.log;

import android.util.Log;

/**
 * The label-print stack's log: one line per message under the tag "Logger2".
 */
public final class Logger2 {
	private static final String TAG = "Logger2";

	private Logger2() {
	}

	public static void log(String message) {
		Log.i(TAG, String.valueOf(message));
	}
}
