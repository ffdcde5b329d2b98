package com.weldera.jincaopan.utils;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class Debug {

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null". All lines carry the same tag.
		Log.d("jincaopan", String.valueOf(msg));
	}
}
