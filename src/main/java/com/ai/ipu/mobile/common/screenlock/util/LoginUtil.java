/*
 * Reads and writes two string entries, "password" and "userName", in the private SharedPreferences
 * file "LocusPassword". Both getters return an empty string when the entry is missing, and
 * resetPassword stores an empty string, so after a reset getPassword cannot tell it apart from
 * never set.
 */
package com.ai.ipu.mobile.common.screenlock.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginUtil {

	public static final String passfileName = "LocusPassword";

	public static void resetPassword(Context context) {

		SharedPreferences preferences = context.getSharedPreferences(
				LoginUtil.passfileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("password", "");
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();

	}

	public static String getPassword(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				LoginUtil.passfileName, Context.MODE_PRIVATE);
		String password = preferences.getString("password", "");
		return password;
	}

	public static void reSetUserName(Context context, String uName) {

		SharedPreferences preferences = context.getSharedPreferences(
				LoginUtil.passfileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userName", uName);
		editor.commit();

	}
	

	public static String getUserName(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				LoginUtil.passfileName, Context.MODE_PRIVATE);
		String username = preferences.getString("userName", "");
		return username;
	}
}
