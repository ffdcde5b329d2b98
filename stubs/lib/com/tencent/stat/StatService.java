/*
 * Stand-in for Tencent MTA's StatService (usage statistics): the page calls the app makes, which
 * record and send nothing.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
