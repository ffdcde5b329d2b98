package com.weldera.jincaopan.jobs;

import static com.weldera.jincaopan.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.TestSupport;
import com.weldera.jincaopan.net.AppMFSPTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.ZBMFLoginTask;
import com.weldera.jincaopan.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;


import apiserver.ApiServer;

/** Issue 5: the user page and the screens it opens, as a new user drives them. */
@RunWith(RobolectricTestRunner.class)
public class Issue5UserTest {
	static final String PHONE = "13800138005";
	static ApiServer server;

	/** The app started, a new user logged in, and the user page opened from the side menu. */
	static MainActivity userPage() throws Exception {
		MainActivity main = TestSupport.startApp();
		server = ApiServer.start();
		TestSupport.loginNewUser(PHONE, "secret1");
		return main;
	}

	static void openUserPage(MainActivity main) throws Exception {
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		menu.performItemClick(null, 0, 0);
		idleUntil(() -> text(main, R.id.tv_user_sp_count).length() > 0 && text(main, R.id.mn_user_jyb).length() > 0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen the app started from a, built and shown. */
	static ActivityController<? extends Activity> next(Activity a) throws Exception {
		Intent intent = shadowOf(a).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The main screen comes back to the front. */
	static void back(MainActivity main) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
	}

	static void run(BaseTask task, boolean post) throws Exception {
	}

	@Test
	public void userPageShowsTheServersStateForTheUser() throws Exception {
		MainActivity main = userPage();
		server.credit(PHONE, 5000);
		server.credit(PHONE, "jpay", 120.5);
		server.credit(PHONE, "jcoupon", 300);
		final Object[] done = new Object[1];
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("balance", "2000");
		new AppMFSPTask(map, new BaseTask.Listener() {
			public void doSuccess(Object o) { done[0] = o; }
			public void doFail(Object o) { throw new AssertionError(o); }
		}).post();
		idleUntil(() -> done[0] != null);
		openUserPage(main);
		assertEquals("用户8005", text(main, R.id.tv_user_name));
		assertEquals("账号：" + PHONE, text(main, R.id.tv_user_id));
		assertEquals("120.50", text(main, R.id.mn_user_jyb));
		assertEquals("300.00", text(main, R.id.mn_user_spq));
		assertEquals("5000.00(可用：5000.00\t    冻结：0.00)", text(main, R.id.text_ye));
		assertEquals("当前持有1个实盘", text(main, R.id.tv_user_sp_count));
		assertEquals("安全", text(main, R.id.tv_user_safe_text));
		assertEquals("3", text(main, R.id.tv_first_new));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_first_new).getVisibility());
	}

	@Test
	public void editNicknameShowsOnUserPageAndMenuHead() throws Exception {
		MainActivity main = userPage();
		openUserPage(main);
		main.findViewById(R.id.rl_user_open_user).performClick();
		ActivityController<? extends Activity> user = next(main);
		Activity ua = user.get();
		EditText name = (EditText) ua.findViewById(R.id.et_user_nickname);
		assertEquals("用户8005", name.getText().toString());
		name.setText("");
		ua.findViewById(R.id.tv_user_nickname_next).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("小金");
		ua.findViewById(R.id.tv_user_nickname_next).performClick();
		idleUntil(() -> ua.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小金", server.user(PHONE).nickname);
		back(main);
		idleUntil(() -> text(main, R.id.tv_user_name).equals("小金"));
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		View head = menu.getAdapter().getView(0, null, menu);
		assertEquals("小金", ((TextView) head.findViewById(R.id.tv_menu_item_name)).getText().toString());
	}

	@Test
	public void pictureFromGalleryIsCroppedUploadedAndShown() throws Exception {
		MainActivity main = userPage();
		openUserPage(main);
		main.findViewById(R.id.rl_user_open_user).performClick();
		Activity ua = next(main).get();
		ua.findViewById(R.id.iv_photo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_button1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(ua).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(ua).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(ua).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(ua).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView photo = (ImageView) ua.findViewById(R.id.iv_photo);
		idleUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 80);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.user(PHONE).avatar.startsWith(ApiServer.BASE + "/files/"));
		main.findViewById(R.id.iv_first_return).performClick();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		idleUntil(() -> menu.getChildCount() > 0);
		ImageView head = (ImageView) menu.getChildAt(0).findViewById(R.id.iv_menu_item_img_title);
		idleUntil(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 80);
	}

	/** A user who logs in by user name and has no phone bound (as an account made elsewhere). */
	static MainActivity userWithoutPhone() throws Exception {
		MainActivity main = userPage();
		server.user(PHONE).username = "jinuser5";
		server.user(PHONE).phone = "";
		final Object[] done = new Object[1];
		new ZBMFLoginTask("jinuser5", "secret1", listener(done)).post();
		idleUntil(() -> done[0] != null);
		return main;
	}

	static BaseTask.Listener listener(final Object[] done) {
		return new BaseTask.Listener() {
			public void doSuccess(Object o) {
				done[0] = o == null ? "" : o;
			}

			public void doFail(Object o) {
				done[0] = new AssertionError(o);
			}
		};
	}

	@Test
	public void bindPhoneFromSafetyCentreInDangerState() throws Exception {
		MainActivity main = userWithoutPhone();
		openUserPage(main);
		assertEquals("危险", text(main, R.id.tv_user_safe_text));
		main.findViewById(R.id.rl_user_open_safe_center).performClick();
		ActivityController<? extends Activity> safe = next(main);
		Activity sc = safe.get();
		assertEquals("危险", text(sc, R.id.tv_safe_text));
		sc.findViewById(R.id.rl_danger_phone).performClick();
		Activity rp = next(sc).get();
		((EditText) rp.findViewById(R.id.et_register_phone)).setText("13900139005");
		rp.findViewById(R.id.tv_register).performClick();
		idleUntil(() -> shadowOf(rp).peekNextStartedActivityForResult() != null);
		Activity rc = next(rp).get();
		String code = server.lastCode("13900139005");
		EditText et = (EditText) rc.findViewById(R.id.et_register_code);
		et.setText(code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
		rc.findViewById(R.id.tv_register_code).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("失败1101 验证码错误", ShadowToast.getTextOfLatestToast());
		et.setText(code);
		rc.findViewById(R.id.tv_register_code).performClick();
		idleUntil(() -> rc.isFinishing() && rp.isFinishing());
		safe.pause().resume();
		assertEquals("安全", text(sc, R.id.tv_safe_text));
		assertEquals("139*****005", text(sc, R.id.tv_safe_tip3));
		assertEquals("jinuser5", server.user("13900139005").username);
		back(main);
		idleUntil(() -> text(main, R.id.tv_user_safe_text).equals("安全"));
	}
}
