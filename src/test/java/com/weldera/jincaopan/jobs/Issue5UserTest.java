/*
 * Drives the user page of a newly logged-in user and the screens it opens, asserting both what the
 * app shows and what ApiServer records. start() opens every test here and most in Issue5RulesTest:
 * it starts the app, keeps the server in the static field server and logs PHONE in, so helpers
 * that read server must run after it. openUserPage, next and back move between screens the way
 * taps and returns would, while Answer lets a test post the app's network tasks directly and wait
 * for their callbacks. topUpAndApply and userWithoutPhone put the account into the states the page
 * must show.
 */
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

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.TestSupport;
import com.weldera.jincaopan.net.ApplyTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.ZBMFLoginTask;
import com.weldera.jincaopan.ui.activity.MainActivity;

import org.json.JSONObject;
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

/** Issue 5: the user page and the screens it opens, driven as a new user drives them. */
@RunWith(RobolectricTestRunner.class)
public class Issue5UserTest {
	/**
	 * The account start() registers; Issue5RulesTest imports it too.
	 */
	static final String PHONE = "13800138005";
	/**
	 * Null until start() runs; the helpers and tests read it afterwards.
	 */
	static ApiServer server;

	/** The app started and a new user logged in. */
	static MainActivity start() throws Exception {
		MainActivity main = TestSupport.startApp();
		server = ApiServer.start();
		TestSupport.loginNewUser(PHONE, "secret1");
		return main;
	}

	/** Side menu position 0, then the page's figures arrive. */
	static void openUserPage(MainActivity main) throws Exception {
		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// The tap only starts the load; waiting until both the holdings count and the gold figure
		// are non-empty makes later assertions read the server's values rather than empty views.
		idleUntil(() -> text(main, R.id.tv_user_sp_count).length() > 0 && text(main, R.id.mn_user_jyb).length() > 0);
	}

	static String text(Activity a, int id) {
		// Finds the view by id, and the View overload then looks the same id up on it, which on
		// Android returns the view itself when its own id matches.
		return text(a.findViewById(id), id);
	}

	static String text(View v, int id) {
		// Also used on list rows, where the id names a child of the row.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The screen the app started from a, built and shown. */
	static ActivityController<? extends Activity> next(Activity a) throws Exception {
		// Each call takes one started intent off the activity's queue, so calls must follow the
		// taps in the order they were made.
		Intent intent = shadowOf(a).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs the new screen up to resumed, so its loads start before the caller reads
		// it.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The main screen comes back to the front. */
	static void back(MainActivity main) {
		// Pausing then resuming the main screen plays the return from another screen, so whatever
		// the page does on resume runs again.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
	}

	/** A task's answer: the object, "" for none, or an AssertionError holding the refusal. */
	static class Answer implements BaseTask.Listener {
		/**
		 * Volatile because a task callback may set it on another thread while get() polls it.
		 */
		volatile Object value;

		public void doSuccess(Object o) {
			// A null success is kept as the empty string so that get(), which waits for a non-null
			// value, still returns.
			value = o == null ? "" : o;
		}

		public void doFail(Object o) {
			// A refusal is wrapped in an AssertionError carrying the refusal object, so a test
			// tells success and refusal apart by type.
			value = new AssertionError(o);
		}

		Object get() throws Exception {
			// Waits until either callback has run.
			idleUntil(() -> value != null);
			return value;
		}

		String refusal() throws Exception {
			// If the task succeeded the cast throws, which fails the test.
			return ((AssertionError) get()).getMessage();
		}
	}

	/** Money from a payment and gifts from elsewhere, then a T+1 account applied for as the app applies. */
	static void topUpAndApply() throws Exception {
		// The first credit goes to the main wallet; the 50 in jpay and 100 in jcoupon are what the
		// fee and the deposit later draw on.
		server.credit(PHONE, 10000);
		server.credit(PHONE, "jpay", 50);
		server.credit(PHONE, "jcoupon", 100);
		// The application puts the 10000 balance and the 100 coupons toward a T+1 account;
		// afterwards the server freezes 900 of the 10000 and takes a 19.60 fee from jpay.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("balance", "10000");
		map.put("flag", "t1");
		map.put("merge", "1");
		map.put("jcoupon", "100");
		Answer a = new Answer();
		new ApplyTask(map, a).post();
		// The server answers an accepted application with a JSON object.
		assertTrue(a.get() instanceof JSONObject);
	}

	/** A user who logs in by user name and has no phone bound (an account made elsewhere). */
	static void userWithoutPhone() throws Exception {
		// The server's user record is changed in place and then logged in by user name, leaving an
		// account with no phone bound.
		server.user(PHONE).username = "jinuser5";
		server.user(PHONE).phone = "";
		Answer a = new Answer();
		new ZBMFLoginTask("jinuser5", "secret1", a).post();
		a.get();
	}

	/**
	 * Path: user page, safety centre, login password row; the password screen is built from the
	 * last started intent.
	 */
	static Activity passwordScreen(MainActivity main) throws Exception {
		openUserPage(main);
		main.findViewById(R.id.rl_user_open_safe_center).performClick();
		Activity sc = next(main).get();
		sc.findViewById(R.id.rl_safe_login_password).performClick();
		return next(sc).get();
	}

	static void typePasswords(Activity lp, String old, String neu, String confirm) {
		((EditText) lp.findViewById(R.id.et_old_password)).setText(old);
		((EditText) lp.findViewById(R.id.et_new_password)).setText(neu);
		((EditText) lp.findViewById(R.id.et_confirm_password)).setText(confirm);
		// The submit tap runs the screen's field checks; only input that passes them goes to the
		// server.
		lp.findViewById(R.id.tv_set_password).performClick();
	}

	/** Opens the picture dialog, picks an image from the gallery and answers the crop with cropResult. */
	static Activity choosePicture(MainActivity main, Intent cropResult) throws Exception {
		openUserPage(main);
		main.findViewById(R.id.rl_user_open_user).performClick();
		Activity ua = next(main).get();
		ua.findViewById(R.id.iv_photo).performClick();
		// The dialog's first button picks from the gallery, as the ACTION_PICK assertion below
		// confirms.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_button1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(ua).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery answers with a media URI, which the screen passes on to a crop request.
		shadowOf(ua).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(ua).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// cropResult decides the outcome: a data bitmap is uploaded, an empty intent is refused on
		// the device, and another extra reaches the server and is refused there.
		shadowOf(ua).receiveResult(crop.intent, Activity.RESULT_OK, cropResult);
		return ua;
	}

	static int width(ImageView v) {
		// Tests tell which picture is shown by its bitmap width, 80 for the test's cropped
		// picture.
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	/** The rows of a wallet history: description, change and balance. */
	static String rows(Activity a, int listId) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		// Only rows already laid out as children of the list are read, so the wait is for the
		// first of them.
		idleUntil(() -> list.getChildCount() > 0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row becomes description, change and balance separated by spaces, one row per
			// line, so a whole history compares as one string.
			sb.append(text(row, R.id.tv_jwalllogs_io)).append(' ').append(text(row, R.id.tv_jwalllogs_operate)).append(' ')
					.append(text(row, R.id.tv_jwalllogs_balance)).append('\n');
		}
		return sb.toString();
	}

	// ---- the jobs ----

	@Test
	public void userPageShowsTheServersStateForTheUser() throws Exception {
		MainActivity main = start();
		topUpAndApply();
		openUserPage(main);
		// Name and account come from the server's record for the new user.
		assertEquals("用户8005", text(main, R.id.tv_user_name));
		assertEquals("账号：" + PHONE, text(main, R.id.tv_user_id));
		// jpay shows 30.40, the 50 given less the 19.60 fee; jcoupon shows 0.00, the 100 given
		// less the 100 deposit.
		assertEquals("30.40", text(main, R.id.mn_user_jyb));
		assertEquals("0.00", text(main, R.id.mn_user_spq));
		// Of the 10000 balance the 900 deposit is frozen, so 10000 - 900 = 9100 is available.
		assertEquals("10000.00(可用：9100.00\t    冻结：900.00)", text(main, R.id.text_ye));
		// One held account, the one topUpAndApply applied for.
		assertEquals("当前持有1个实盘", text(main, R.id.tv_user_sp_count));
		assertEquals("安全", text(main, R.id.tv_user_safe_text));
		// Three unread messages: registration, top-up and the application, as the messages test
		// lists them.
		assertEquals("3", text(main, R.id.tv_first_new));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_first_new).getVisibility());
	}

	@Test
	public void editNicknameShowsOnUserPageAndMenuHead() throws Exception {
		MainActivity main = start();
		openUserPage(main);
		main.findViewById(R.id.rl_user_open_user).performClick();
		Activity ua = next(main).get();
		EditText name = (EditText) ua.findViewById(R.id.et_user_nickname);
		// The field opens filled with the current nickname.
		assertEquals("用户8005", name.getText().toString());
		name.setText("");
		ua.findViewById(R.id.tv_user_nickname_next).performClick();
		// An empty name is refused on the device, with no request.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("小金");
		ua.findViewById(R.id.tv_user_nickname_next).performClick();
		// The screen finishes only once the server has accepted the name.
		idleUntil(() -> ua.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小金", server.user(PHONE).nickname);
		// Returning to the main screen reloads the name; opening the menu shows it in the head row
		// too.
		back(main);
		idleUntil(() -> text(main, R.id.tv_user_name).equals("小金"));
		main.findViewById(R.id.iv_first_return).performClick();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		idleUntil(() -> menu.getChildCount() > 0);
		assertEquals("小金", text(menu.getChildAt(0), R.id.tv_menu_item_name));
	}

	@Test
	public void pictureFromGalleryIsCroppedUploadedAndShown() throws Exception {
		MainActivity main = start();
		// The crop's data is an 80-pixel square of red, so the shown picture can be recognised by
		// its width and colour.
		Bitmap cropped = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		Activity ua = choosePicture(main, new Intent().putExtra("data", cropped));
		ImageView photo = (ImageView) ua.findViewById(R.id.iv_photo);
		idleUntil(() -> width(photo) == 80);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The upload is stored as a file under the server's base URL.
		assertTrue(server.user(PHONE).avatar.startsWith(ApiServer.BASE + "/files/"));
		int shown = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(40, 40);
		// The centre pixel at (40, 40) is checked against bounds of 200 and 50 rather than exact
		// red.
		assertTrue(Color.red(shown) > 200 && Color.green(shown) < 50);
		main.findViewById(R.id.iv_first_return).performClick();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		idleUntil(() -> menu.getChildCount() > 0);
		ImageView head = (ImageView) menu.getChildAt(0).findViewById(R.id.iv_menu_item_img_title);
		// The side menu's head image shows the same 80-wide picture.
		idleUntil(() -> width(head) == 80);
	}

	@Test
	public void bindPhoneFromSafetyCentreInDangerState() throws Exception {
		MainActivity main = start();
		userWithoutPhone();
		openUserPage(main);
		// Without a bound phone the user page and the safety centre both show the danger state.
		assertEquals("危险", text(main, R.id.tv_user_safe_text));
		main.findViewById(R.id.rl_user_open_safe_center).performClick();
		ActivityController<? extends Activity> safe = next(main);
		Activity sc = safe.get();
		assertEquals("危险", text(sc, R.id.tv_safe_text));
		sc.findViewById(R.id.rl_danger_phone).performClick();
		Activity rp = next(sc).get();
		// The safety centre starts the registration screen with type 1; getIntExtra returns 0 only
		// when the extra is missing.
		assertEquals(1, rp.getIntent().getIntExtra("type", 0));
		((EditText) rp.findViewById(R.id.et_register_phone)).setText("13900139005");
		rp.findViewById(R.id.tv_register).performClick();
		// The code screen starts only after the server has sent a code, so the test waits for that
		// intent before reading lastCode.
		idleUntil(() -> shadowOf(rp).peekNextStartedActivity() != null);
		Activity rc = next(rp).get();
		String code = server.lastCode("13900139005");
		EditText et = (EditText) rc.findViewById(R.id.et_register_code);
		// Only the first digit changes, 1 to 2 and any other to 1, so the typed code is wrong: for
		// 482913 it types 182913.
		et.setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		rc.findViewById(R.id.tv_register_code).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast puts a prefix before the server's refusal code and message.
		assertEquals("失败1101 验证码错误", ShadowToast.getTextOfLatestToast());
		et.setText(code);
		rc.findViewById(R.id.tv_register_code).performClick();
		// Both registration screens close once the bind succeeds.
		idleUntil(() -> rc.isFinishing() && rp.isFinishing());
		// The kept controller lets the safety centre be paused and resumed so it reloads.
		safe.pause().resume();
		assertEquals("安全", text(sc, R.id.tv_safe_text));
		// The eleven-digit number shows its first three and last three digits with five stars
		// between.
		assertEquals("139*****005", text(sc, R.id.tv_safe_tip3));
		// The phone is bound to the user-name account that userWithoutPhone made.
		assertEquals("jinuser5", server.user("13900139005").username);
		back(main);
		idleUntil(() -> text(main, R.id.tv_user_safe_text).equals("安全"));
	}

	@Test
	public void changeLoginPasswordThenTheNewOneLogsIn() throws Exception {
		MainActivity main = start();
		Activity lp = passwordScreen(main);
		typePasswords(lp, "wrong1", "newpass9", "newpass9");
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// A wrong old password is refused by the server, whose code and message follow the toast's
		// prefix.
		assertEquals("修改失败：1107 原密码错误", ShadowToast.getTextOfLatestToast());
		typePasswords(lp, "secret1", "newpass9", "newpass9");
		idleUntil(() -> lp.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		Answer old = new Answer(), neu = new Answer();
		// After the change, direct login tasks show the old password refused and the new one
		// accepted.
		new ZBMFLoginTask(PHONE, "secret1", old).post();
		assertEquals("1102 密码错误", old.refusal());
		new ZBMFLoginTask(PHONE, "newpass9", neu).post();
		assertTrue(neu.get() instanceof JSONObject);
	}

	@Test
	public void openingAnUnreadMessageMarksItReadAndTheBadgeCountsOneFewer() throws Exception {
		MainActivity main = start();
		topUpAndApply();
		openUserPage(main);
		assertEquals("3", text(main, R.id.tv_first_new));
		main.findViewById(R.id.iv_first_right).performClick();
		Activity ma = next(main).get();
		ListView list = (ListView) ma.findViewById(R.id.lv_messages);
		// Newest first: application, top-up, registration.
		idleUntil(() -> list.getChildCount() == 3);
		assertEquals("实盘申请成功", text(list.getChildAt(0), R.id.tv_message_title));
		assertEquals("充值到账", text(list.getChildAt(1), R.id.tv_message_title));
		assertEquals("注册成功", text(list.getChildAt(2), R.id.tv_message_title));
		// Opening the last row, the registration message, must mark index 2 read on the server
		// while index 1 stays unread, so the server's list is expected in the screen's order.
		list.getChildAt(2).performClick();
		idleUntil(() -> server.user(PHONE).messages.get(2).getInt("is_read") == 1);
		assertEquals(0, server.user(PHONE).messages.get(1).getInt("is_read"));
		back(main);
		// After the return the badge drops from 3 to 2.
		idleUntil(() -> text(main, R.id.tv_first_new).equals("2"));
	}

	@Test
	public void walletHistoriesListTheEntriesOfTheUsersActions() throws Exception {
		MainActivity main = start();
		topUpAndApply();
		openUserPage(main);
		main.findViewById(R.id.rl_user_jyb).performClick();
		// Main wallet, newest first: the 900 freeze after the 10000 credit, with the balance still
		// 10000 because frozen money is not spent.
		assertEquals("T+1实盘20161001冻结保证金 -900.000 余额：10000.000\n充值 10000.000 余额：10000.000\n",
				rows(next(main).get(), R.id.lv_jwall));
		main.findViewById(R.id.rl_user_jqb).performClick();
		// jpay: 50 given, then the 19.6 fee, leaving 30.4.
		assertEquals("T+1实盘20161001管理费 -19.600 余额：30.400\n赠送金元宝 50.000 余额：50.000\n",
				rows(next(main).get(), R.id.lv_jpay));
		main.findViewById(R.id.rl_user_open_yue_center).performClick();
		// jcoupon: 100 given, then all 100 used as the deposit, leaving 0.
		assertEquals("T+1实盘20161001保证金 -100.000 余额：0.000\n赠送实盘券 100.000 余额：100.000\n",
				rows(next(main).get(), R.id.lv_jpay));
	}
}
