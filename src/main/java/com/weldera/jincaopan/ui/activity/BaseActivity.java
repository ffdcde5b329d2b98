/*
 * Base for screens that lock the app after inactivity. onClick runs the subclass's click only when
 * doLock did not open the lock screen. onResume also calls doLock, so returning to a screen checks
 * the idle time too.
 */
package com.weldera.jincaopan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.stroe.Settings;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.utils.Debug;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/* 锁屏时间,单位秒(5分钟) */
	final static int LOCK_TIME = 300;
	/**
	 * 返回键关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void animationDestroy() {
		overridePendingTransition(R.anim.activity_start_out,R.anim.activity_finish_out);
	}


	@Override
	protected void onDestroy() {
		// Records that an activity was destroyed and applies the exit animation before the
		// superclass teardown.
		Settings.putBoolean("destroy", true);
		animationDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (!doLock(this))
			click(v);
	}

	abstract void click(View v);

	
	@Override
	protected void onResume() {
		super.onResume();
		doLock(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	

	/**
	 * Every call stores the current time as the last action, so each check also restarts the idle
	 * timer. The check runs only when the auth token is non-empty and MyApp.isLock is false. With
	 * a last action at 0 ms and a current time of 300001 ms, the gap exceeds 300000 ms and the
	 * lock flag is set. A set flag marks MyApp.isLock, opens DrawLockActivity and returns true.
	 */
	public static boolean doLock(Context context) {
		/* 获取上次操作时的系统时间 */
		long time = UserSetting.getLasstActionTime();

		/* 获取当前时间 */
		final long currentTime = System.currentTimeMillis();

		/* 把当前系统时间保存 */
		UserSetting.putLastActionTime(currentTime);

		Debug.d("islock =" + MyApp.isLock);
		if (UserSetting.getAuthToken().length() > 0 && !MyApp.isLock) {
			if (currentTime - time > LOCK_TIME * 1000L) {
				UserSetting.putLock(true);
			}
			if (UserSetting.getLock()) {
				MyApp.isLock = true;
				Intent intent = new Intent();
				intent.setClass(context, DrawLockActivity.class);
				context.startActivity(intent);
				return  true;
			}
		}
		return false;
	}
}
