/*
 * Wraps one SharedPreferences file named settings in static getters and putters; any call before
 * init throws NullPointerException because sp is still null.
 */
package com.weldera.jincaopan.stroe;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static key/value store over the app's SharedPreferences; MyApp calls init at start.
 */
public class Settings {

	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static void putString(String key, String value) {
		// commit writes to disk before returning, so each put blocks the calling thread.
		sp.edit().putString(key, value).commit();
	}

	public static String getString(String key, String def) {
		// Each getter returns def when the key is absent; a key stored under another type makes a
		// typed getter throw ClassCastException.
		return sp.getString(key, def);
	}

	public static void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static int getInt(String key, int def) {
		return sp.getInt(key, def);
	}

	public static void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public static long getLong(String key, long def) {
		return sp.getLong(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}
}
