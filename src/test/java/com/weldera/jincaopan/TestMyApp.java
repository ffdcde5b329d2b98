package com.weldera.jincaopan;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.robolectric.shadows.ShadowInstrumentation;

import com.weldera.jincaopan.ui.activity.RegisterCodeActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app as Robolectric runs it in the tests (it takes "Test" + the manifest's application class).
 * When a test ends, the screens still showing are paused, so their refresh timers stop, the code
 * screens' countdowns are run out, and the app's threads are let finish: the next test's set-up runs
 * the main looper before its application exists, and a late answer handled there fails that test.
 */
public class TestMyApp extends MyApp implements Application.ActivityLifecycleCallbacks {

	final List<Activity> resumed = new ArrayList<Activity>();
	final List<Activity> countdowns = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onTerminate() {
		// Iterates over a copy: pausing calls onActivityPaused, which removes the activity from
		// resumed.
		for (Activity a : new ArrayList<Activity>(resumed)) {
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		}
		try {
			// The countdowns are run out by setting mSecond to 0 on every RegisterCodeActivity
			// created.
			Field second = RegisterCodeActivity.class.getDeclaredField("mSecond");
			second.setAccessible(true);
			for (Activity a : countdowns) {
				second.setInt(a, 0);
			}
			// Waits up to 10 s and then goes on anyway.
			long end = System.currentTimeMillis() + 10000;
			while (appThreadRunning() && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onTerminate();
	}

	static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : t.getValue()) {
				// A thread counts only while some frame of its stack is in app code. The current
				// thread is skipped because its stack holds TestMyApp itself.
				if (t.getKey() != Thread.currentThread()
						&& frame.getClassName().startsWith("com.weldera.jincaopan.")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onActivityCreated(Activity a, Bundle state) {
		if (a instanceof RegisterCodeActivity) {
			countdowns.add(a);
		}
	}

	@Override
	public void onActivityResumed(Activity a) {
		resumed.add(a);
	}

	@Override
	public void onActivityPaused(Activity a) {
		resumed.remove(a);
	}

	@Override
	public void onActivityStarted(Activity a) {
	}

	@Override
	public void onActivityStopped(Activity a) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity a, Bundle state) {
	}

	@Override
	public void onActivityDestroyed(Activity a) {
	}
}
