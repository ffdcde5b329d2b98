package com.weldera.jincaopan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldera.jincaopan.net.AuthCodeTask;
import com.weldera.jincaopan.net.AuthPhoneTask;
import com.weldera.jincaopan.net.AuthVerifyTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.ui.activity.MainActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** Runs the main looper until a condition holds: requests answer on a background thread. */
public class TestSupport {

	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The looper is idled before each check, so answers already posted are delivered first.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		// One more check after the 10 s deadline, so a condition that became true during the last
		// sleep still passes.
		assertTrue("timed out", done.call());
	}

	/** A fresh server stand-in and app state, then the app started from its launcher. */
	public static MainActivity startApp() {
		// Server data, the lists in MyApp and the lock flag are reset before MainActivity is
		// built.
		ApiServer.start().reset();
		MyApp.list.clear();
		MyApp.payActivity.clear();
		MyApp.isLock = false;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Registers a new user by phone through the app's own tasks, which log it in. */
	public static void loginNewUser(String phone, String password) throws Exception {
		final Object[] answer = new Object[1];
		BaseTask.Listener l = new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				// A null success is stored as "", so it still counts as an answer.
				answer[0] = obj == null ? "" : obj;
			}

			@Override
			public void doFail(Object obj) {
				// Thrown on the main looper inside idleUntil's idle(), so it fails the calling
				// test.
				throw new AssertionError(String.valueOf(obj));
			}
		};
		new AuthCodeTask(phone, MyApp.app, l).post();
		idleUntil(() -> answer[0] != null);
		answer[0] = null;
		new AuthVerifyTask(phone, ApiServer.start().lastCode(phone), l).post();
		idleUntil(() -> answer[0] != null);
		// The verify answer is an array whose first item is the user id passed to AuthPhoneTask.
		String id = (String) ((Object[]) answer[0])[0];
		answer[0] = null;
		new AuthPhoneTask(password, id, MyApp.app, l).post();
		idleUntil(() -> answer[0] != null);
	}

	/** Lets answers already on their way arrive, for a check that nothing happened. */
	public static void settle() throws Exception {
		// Idles for 500 ms with no condition to wait for.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
