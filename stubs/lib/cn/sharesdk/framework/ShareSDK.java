/*
 * Stand-in for ShareSDK's ShareSDK (sharing): initSDK prepares nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
