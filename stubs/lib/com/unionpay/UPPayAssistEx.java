/*
 * Stand-in for UnionPay's UPPayAssistEx (payment plug-in), which takes no money: startPay answers
 * at once that the plug-in is there (0), then hands the activity's onActivityResult the extra
 * "pay_result" = "cancel", so the payment is never made. Only a test may make it answer
 * "success", with setPaidForTest(true).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

	private static boolean paidForTest;

	/** For tests only: true makes later payments answer "success". */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static int startPay(final Activity activity, String spId, String sysProvider,
			String orderInfo, String mode) {
		final Intent data = new Intent();
		data.putExtra("pay_result", paidForTest ? "success" : "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					// onActivityResult is protected; the call reaches the activity's override.
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, 10, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return 0;
	}

	public static void installUPPayPlugin(Context context) {
	}
}
