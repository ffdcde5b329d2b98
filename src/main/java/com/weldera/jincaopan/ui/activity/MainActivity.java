package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.fragment.MenuFragment;
import com.weldera.jincaopan.ui.view.GuideWindow;

/**
 * 主页面：侧边菜单(MenuFragment)和当前菜单页。
 * The page is shown in content_frame; the menu is the menu_frame panel over it, shown by
 * showMenu() and hidden again when a page is switched to or back is pressed.
 */
public class MainActivity extends BaseActivity {

	/**
	 * The running instance, for screens that switch its page.
	 */
	public static Activity ac;

	private MenuFragment mMenuFragment;
	private Fragment mContent;
	private View mMenuFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so other screens can cast it and switch pages. Nothing here
		// clears it when this activity finishes.
		ac = this;
		setContentView(R.layout.slidingmenumain);
		mMenuFrame = findViewById(R.id.menu_frame);

		mMenuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMenuFragment).commit();
		// 默认显示首页
		switchContent(mMenuFragment.getFragment(MenuFragment.MENU_INDEX));

		// 第一次启动时显示引导页
		if (UserSetting.getFirstGuide() == 0) {
			// The flag is stored before the guide is posted, so the guide appears once even if the
			// app closes while it is open.
			UserSetting.putFirstGuide(1);
			final View root = getWindow().getDecorView();
			// The popup needs the window to be attached, so it is shown once the view runs posts.
			root.post(new Runnable() {
				@Override
				public void run() {
					new GuideWindow(MainActivity.this).showAtLocation(root, Gravity.CENTER, 0, 0);
				}
			});
		}
	}

	/**
	 * 打开侧边菜单
	 */
	public void showMenu() {
		mMenuFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示页面并关闭菜单
	 */
	public void switchContent(Fragment fragment) {
		// Passing the current fragment again skips the transaction and only hides the menu.
		if (fragment != mContent) {
			mContent = fragment;
			// Other screens switch the page while this one is in the background.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
					.commitAllowingStateLoss();
		}
		mMenuFrame.setVisibility(View.GONE);
	}

	/**
	 * 切换到菜单对应位置(MenuFragment.MENU_*)的页面
	 */
	public void switchMySpFragment(int index) {
		switchContent(mMenuFragment.getFragment(index));
		// Keeps the highlighted menu item in step with the page just shown.
		mMenuFragment.swithMenuSelect(index);
	}

	/**
	 * 菜单打开时，返回键关闭菜单
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming BACK while the menu is open closes only the menu and keeps the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mMenuFrame.getVisibility() == View.VISIBLE) {
			mMenuFrame.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (mMenuFrame.getVisibility() == View.VISIBLE) {
			mMenuFrame.setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
	}

	/**
	 * No view in this activity registers it as a click listener.
	 */
	@Override
	void click(View v) {
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
}
