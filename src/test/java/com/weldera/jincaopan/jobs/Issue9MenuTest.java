/*
 * Checks the side menu of MainActivity under Robolectric: the head's name, unread badge and
 * uploaded picture, each row's page, the registration prompt for rows that need a login, and the
 * help list with its detail screen. menu opens the drawer and returns its list; tap clicks a row,
 * waits for requests to settle and returns the fragment then shown in the content frame.
 */
package com.weldera.jincaopan.jobs;

import static com.weldera.jincaopan.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.TestSupport;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.PutPhtoTask;
import com.weldera.jincaopan.ui.activity.HelpDetailActivity;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.RegisterPhoneActivity;
import com.weldera.jincaopan.ui.fragment.AboutFragment;
import com.weldera.jincaopan.ui.fragment.HelpFragment;
import com.weldera.jincaopan.ui.fragment.IndexFragment;
import com.weldera.jincaopan.ui.fragment.MySPFragment;
import com.weldera.jincaopan.ui.fragment.SettingFragment;
import com.weldera.jincaopan.ui.fragment.ToolsFragment;
import com.weldera.jincaopan.ui.fragment.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

/** Issue 9: the side menu and its help page. */
@RunWith(RobolectricTestRunner.class)
public class Issue9MenuTest {

	/**
	 * The return icon in the title bar opens the drawer; the list is the ListFragment's default
	 * android.R.id.list.
	 */
	static ListView menu(MainActivity main) {
		main.findViewById(R.id.iv_first_return).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_frame).getVisibility());
		return (ListView) main.findViewById(android.R.id.list);
	}

	/**
	 * Settling after the click lets the fragment swap and any load finish before the content frame
	 * is read.
	 */
	static Fragment tap(MainActivity main, int position) throws Exception {
		ListView list = menu(main);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestSupport.settle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void headShowsUserNamePictureAndBadgeAndEachRowItsPage() throws Exception {
		MainActivity main = TestSupport.startApp();
		TestSupport.loginNewUser("13900000029", "secret9");
		File png = new File(main.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(png);
		// A 7×5 PNG is uploaded so the head's picture can be told apart by its width once loaded.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final Object[] url = new Object[1];
		new PutPhtoTask(png.getPath(), new BaseTask.Listener() {
			public void doSuccess(Object obj) {
				url[0] = obj;
			}

			public void doFail(Object obj) {
				throw new AssertionError(obj);
			}
		}).post();
		idleUntil(() -> url[0] != null);

		Class<?>[] pages = { UserFragment.class, IndexFragment.class, MySPFragment.class, ToolsFragment.class,
				SettingFragment.class, HelpFragment.class, AboutFragment.class };
		for (int i = pages.length - 1; i >= 0; i--) {
			assertEquals(pages[i], tap(main, i).getClass());
			assertEquals(View.GONE, main.findViewById(R.id.menu_frame).getVisibility());
		}
		ListView list = menu(main);
		View head = list.getAdapter().getView(0, null, list);
		// The name is the prefix plus the last four digits of the phone number, 0029.
		assertEquals("用户0029", ((TextView) head.findViewById(R.id.tv_menu_item_name)).getText().toString());
		assertEquals("1", ((TextView) head.findViewById(R.id.iv_menu_new)).getText().toString()); // "注册成功", unread
		assertEquals(View.VISIBLE, head.findViewById(R.id.iv_menu_new).getVisibility());
		ImageView picture = (ImageView) head.findViewById(R.id.iv_menu_item_img_title);
		// Waiting for width 7 shows that the uploaded picture, not a default, is what the head
		// shows.
		idleUntil(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 7);
	}

	@Test
	public void withoutLoginTheHeadAsksForItAndUserRowsOpenRegistration() throws Exception {
		MainActivity main = TestSupport.startApp();
		ListView list = menu(main);
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("登录查看金操盘", ((TextView) head.findViewById(R.id.tv_menu_item_name)).getText().toString());
		for (int i : new int[] { 0, 2, 3 }) {
			assertTrue(tap(main, i) instanceof IndexFragment);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(RegisterPhoneActivity.class.getName(), intent.getComponent().getClassName());
		}
	}

	/**
	 * Checks the last row, so the list must show every question in the resource array, matched by
	 * index to its answer.
	 */
	@Test
	public void helpRowOpensItsAnswer() throws Exception {
		MainActivity main = TestSupport.startApp();
		tap(main, 5);
		ListView list = (ListView) main.findViewById(R.id.lv_help);
		String[] questions = main.getResources().getStringArray(R.array.help_answer_question);
		String[] answers = main.getResources().getStringArray(R.array.help_answer_array);
		// The help list has one row per question in the resource array.
		assertEquals(questions.length, list.getAdapter().getCount());
		int last = questions.length - 1;
		View row = list.getAdapter().getView(last, null, list);
		assertEquals(questions[last], ((TextView) row.findViewById(R.id.tv_setting_list_name)).getText().toString());
		list.performItemClick(row, last, last);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The detail screen shows the question and answer at the same index as the row tapped.
		Activity detail = Robolectric.buildActivity(HelpDetailActivity.class, intent).setup().get();
		assertEquals(questions[last], ((TextView) detail.findViewById(R.id.tv_help_detail_question)).getText().toString());
		assertEquals(answers[last], ((TextView) detail.findViewById(R.id.tv_help_detail_answer)).getText().toString());
	}
}
