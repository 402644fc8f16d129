/*
 * Reads and writes single values in private SharedPreferences, fetching the file through prefs on
 * each call and committing each write at once. The shorter overloads pass the fixed file name on
 * to the named-file forms, so a value written through either form can be read back through the
 * other.
 */
package com.zaltarex.growup.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access. The 2- and 3-argument forms use one default file, the 4-argument forms
 * name the file.
 */
public class PreferencesUtils {
	/**
	 * The default file name. Changing it would hide every value stored under the old name.
	 */
	private static final String PREFERENCE_NAME = "growup";

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context, PREFERENCE_NAME).getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		prefs(context, PREFERENCE_NAME).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// Returns null when the key is absent.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getString(context, PREFERENCE_NAME, key, defaultValue);
	}

	public static String getString(Context context, String file, String key, String defaultValue) {
		return prefs(context, file).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		putString(context, PREFERENCE_NAME, key, value);
	}

	public static void putString(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	/**
	 * 0 when absent: the caller compares with an intent extra whose own default is -1.
	 */
	public static long getLong(Context context, String key) {
		return prefs(context, PREFERENCE_NAME).getLong(key, 0);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context, PREFERENCE_NAME).edit().putLong(key, value).commit();
	}
}
