/*
 * Robolectric tests that drive the sign-in, password-reset, gesture-lock and logout flows through
 * the app's screens against ApiServer, which each test resets through TestSupport.startApp.
 * Screens are not started by the framework: next() takes the intent the app last started and
 * builds that activity. gone() later destroys it, and back() hands a finished screen's result to
 * its parent. Helpers store the screens they pass through in the code and pass fields, so
 * setPattern depends on signIn or forgot having run earlier in the same test. The lock screen is
 * reached by moving the stored last-action time back past five minutes and tapping the side menu.
 */
package com.weldera.jincaopan.jobs;

import static com.weldera.jincaopan.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.TestSupport;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.UserEditNameTask;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.activity.DrawLockActivity;
import com.weldera.jincaopan.ui.activity.FindPassWordActivity;
import com.weldera.jincaopan.ui.activity.HelpDetailActivity;
import com.weldera.jincaopan.ui.activity.LoginActivity;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.PushPassWordActivity;
import com.weldera.jincaopan.ui.activity.RegisterCodeActivity;
import com.weldera.jincaopan.ui.activity.RegisterPasswordActivity;
import com.weldera.jincaopan.ui.activity.RegisterPhoneActivity;
import com.weldera.jincaopan.ui.fragment.HelpFragment;
import com.weldera.jincaopan.ui.fragment.IndexFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;

/** Issue 4: registration and login, password reset, gesture lock, logout. */
@RunWith(RobolectricTestRunner.class)
public class Issue4AuthTest {

	static final String PHONE = "13912345678";
	/**
	 * The failure text that assertLoggedOut expects from the server for a token that is no longer
	 * valid.
	 */
	static final String GONE = "1001 登录已失效，请重新登录";

	/**
	 * Keeps the controller of each screen built by next(), so gone() can take it through pause,
	 * stop and destroy.
	 */
	final Map<Activity, ActivityController<?>> shown = new HashMap<>();
	/**
	 * Set by signIn, forgot and the first test, and read later by setPattern and
	 * forgottenPasswordIsResetByIdentity.
	 */
	RegisterCodeActivity code;
	RegisterPasswordActivity pass;

	@Test
	public void registerByPhoneLogsInAndOpensPatternSetup() throws Exception {
		MainActivity main = TestSupport.startApp();
		RegisterPhoneActivity phone = menu(main, 0, RegisterPhoneActivity.class);
		code = sendCode(phone, PHONE);
		String sent = ApiServer.start().lastCode(PHONE);
		// Builds a code that must be wrong by changing its sixth character: "123451" becomes
		// "123452", and any other last digit becomes '1'.
		type(code, R.id.et_register_code, sent.substring(0, 5) + (sent.charAt(5) == '1' ? '2' : '1'));
		tap(code, R.id.tv_register_code);
		idleUntil(() -> "登录失败1101 验证码错误".equals(toast()));
		pass = verify(code, sent);
		assertEquals("设置密码", text(pass, R.id.tv_second_title));
		// Five characters leave the submit button disabled; six enable it.
		type(pass, R.id.et_register_password, "abc12");
		assertFalse(pass.findViewById(R.id.tv_register_password).isEnabled());
		type(pass, R.id.et_register_password, "abc123");
		Activity lock = login(pass);
		assertEquals(1, lock.getIntent().getIntExtra("register_pass_word", 0));
		assertEquals("请设置手势密码", text(lock, R.id.jiesuo_nickname));
		assertTrue(phone.isFinishing());
		assertEquals(32, MyApp.auth_token.length());
		assertEquals(MyApp.auth_token, UserSetting.getAuthToken());
		assertEquals(PHONE, MyApp.userPhone);
		ListView list = menuList(main);
		// The first menu row now names the user after the last four digits of the phone number.
		assertEquals("用户5678", text(list.getAdapter().getView(0, null, list), R.id.tv_menu_item_name));
	}

	@Test
	public void loginWithUserNameAndPassword() throws Exception {
		MainActivity main = TestSupport.startApp();
		TestSupport.loginNewUser(PHONE, "abc123");
		// Clears the stored user data that loginNewUser wrote, so the first menu row opens the
		// phone screen again.
		UserSetting.clearData();
		RegisterPhoneActivity phone = menu(main, 0, RegisterPhoneActivity.class);
		tap(phone, R.id.tv_register_phone_other);
		LoginActivity login = next(LoginActivity.class, false);
		type(login, R.id.et_login_name, PHONE);
		type(login, R.id.et_login_password, "abc124");
		tap(login, R.id.tv_login);
		idleUntil(() -> "1102 密码错误".equals(toast()));
		type(login, R.id.et_login_password, "abc123");
		tap(login, R.id.tv_login);
		idleUntil(login::isFinishing);
		// The phone screen finishes only once it receives the login screen's result.
		back(phone, login);
		assertTrue(phone.isFinishing());
		assertEquals(PHONE, UserSetting.getUserName());
		assertEquals(MyApp.auth_token, UserSetting.getAuthToken());
		// The token saved by login is still accepted by the server.
		assertEquals("ok", answerFor(MyApp.auth_token));
	}

	@Test
	public void loginScreenRefusals() throws Exception {
		MainActivity main = TestSupport.startApp();
		tap(menu(main, 0, RegisterPhoneActivity.class), R.id.tv_register_phone_other);
		LoginActivity login = next(LoginActivity.class, false);
		// With both fields empty the name is checked first, and with only the name filled the
		// password is checked; neither check reaches the server.
		tap(login, R.id.tv_login);
		assertEquals("请输入用户名", toast());
		type(login, R.id.et_login_name, PHONE);
		tap(login, R.id.tv_login);
		assertEquals("请输入密码", toast());
		type(login, R.id.et_login_password, "abc123");
		tap(login, R.id.tv_login);
		idleUntil(() -> "1103 用户不存在".equals(toast()));
		assertFalse(login.isFinishing());
		assertEquals("", MyApp.auth_token);
	}

	@Test
	public void qqLoginCancelledClosesItsDialog() throws Exception {
		MainActivity main = TestSupport.startApp();
		RegisterPhoneActivity phone = menu(main, 0, RegisterPhoneActivity.class);
		tap(phone, R.id.tv_register_phone_QQ);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		// The progress dialog has already closed after the QQ login was cancelled; settle() then
		// gives any late answer time to arrive before checking that nothing signed in.
		assertFalse(dialog.isShowing());
		TestSupport.settle();
		assertFalse(phone.isFinishing());
		assertEquals("", MyApp.auth_token);
	}

	@Test
	public void forgottenPasswordIsResetByIdentity() throws Exception {
		MainActivity main = TestSupport.startApp();
		// forgot also sets pass to the password screen it passed through, which is reused below
		// once the reset has closed the forgot screens.
		FindPassWordActivity find = forgot(main);
		type(find, R.id.find_pass_word_name, "张三");
		type(find, R.id.find_pass_word_shenfenzheng, "11010119900101123X");
		tap(find, R.id.find_pass_word_sure);
		PushPassWordActivity push = next(PushPassWordActivity.class, true);
		type(push, R.id.enter_pass_word, "xyz789");
		type(push, R.id.enter_pass_word_again, "xyz789");
		tap(push, R.id.post_pass_word);
		idleUntil(push::isFinishing);
		assertTrue(find.isFinishing());
		assertEquals("密码设置成功，请使用新密码登录", toast());
		// After the reset the old password is refused and the new one signs in.
		type(pass, R.id.et_register_password, "abc123");
		tap(pass, R.id.tv_register_password);
		idleUntil(() -> "失败：1102 密码错误".equals(toast()));
		type(pass, R.id.et_register_password, "xyz789");
		login(pass);
		assertEquals(PHONE, MyApp.userPhone);
	}

	@Test
	public void passwordResetRefusals() throws Exception {
		MainActivity main = TestSupport.startApp();
		FindPassWordActivity find = forgot(main);
		tap(find, R.id.find_pass_word_sure);
		assertEquals("请输入姓名", toast());
		type(find, R.id.find_pass_word_name, "张三");
		tap(find, R.id.find_pass_word_sure);
		assertEquals("请输入身份证", toast());
		// An identity number ending in 0 instead of X is refused, and so is a wrong name.
		type(find, R.id.find_pass_word_shenfenzheng, "110101199001011230");
		tap(find, R.id.find_pass_word_sure);
		idleUntil(() -> "1106 真实姓名或身份证号不正确".equals(toast()));
		type(find, R.id.find_pass_word_name, "李四");
		type(find, R.id.find_pass_word_shenfenzheng, "11010119900101123x");
		tap(find, R.id.find_pass_word_sure);
		idleUntil(() -> "1106 真实姓名或身份证号不正确".equals(toast()));
		// With only the name corrected, the lower-case x still in the field is accepted and the
		// new-password screen opens.
		type(find, R.id.find_pass_word_name, "张三");
		tap(find, R.id.find_pass_word_sure);
		PushPassWordActivity push = next(PushPassWordActivity.class, true);
		type(push, R.id.enter_pass_word, "xyz78");
		tap(push, R.id.post_pass_word);
		assertEquals("请输入6位以上的新密码", toast());
		type(push, R.id.enter_pass_word, "xyz789");
		type(push, R.id.enter_pass_word_again, "xyz788");
		tap(push, R.id.post_pass_word);
		assertEquals("两次输入的密码不一致", toast());
		// Neither refused reset changed the password stored on the server.
		assertEquals("abc123", ApiServer.start().user(PHONE).password);
	}

	@Test
	public void gestureLockIsSetAndUnlocksAfterIdle() throws Exception {
		MainActivity main = TestSupport.startApp();
		Activity lock = signIn(main, PHONE, "abc123");
		// Three cells are too few; four are accepted as the first entry; a second entry that
		// differs is refused and the screen stays open.
		draw(lock, 0, 1, 2);
		assertEquals("请设置四个点以上的密码", toast());
		draw(lock, 0, 1, 2, 4);
		assertEquals("再次输入手势密码", text(lock, R.id.jiesuo_nickname));
		draw(lock, 0, 1, 2, 5);
		assertEquals("两次密码输入不一致", toast());
		assertFalse(lock.isFinishing());
		// After the reset button the setup starts over, and setPattern draws the pattern twice.
		tap(lock, R.id.btn_set_pwd);
		setPattern(lock);

		lock = idleLock(main);
		assertFalse(lock.isFinishing());
		draw(lock, 0, 1, 2, 4);
		// One wrong pattern leaves four tries; the right one closes the lock, clears the lock flag
		// and keeps the login.
		assertEquals("密码错误", toast());
		assertEquals("还可以输入4次", text(lock, R.id.jiesuo_nickname));
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		assertFalse(UserSetting.getLock());
		gone(lock);
		assertEquals(32, MyApp.auth_token.length());
	}

	@Test
	public void lockThatClosesAtItsStartLeavesTheNextLockToTheRules() throws Exception {
		MainActivity main = TestSupport.startApp();
		setPattern(signIn(main, PHONE, "abc123"));
		Activity lock = idleLock(main);
		draw(lock, 0, 1, 2, 5);
		gone(lock);
		// no screen of the app closed since: the lock screen closes itself at its start
		gone(idleLock(main));
		// Opening and closing another screen (a help entry) is what makes the next idle lock stay
		// open and ask for the pattern.
		tapMenu(main, 5);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HelpFragment);
		ListView help = (ListView) main.findViewById(R.id.lv_help);
		help.performItemClick(null, 0, 0);
		Activity detail = next(HelpDetailActivity.class, false);
		tap(detail, R.id.iv_second_return);
		gone(detail);
		lock = idleLock(main);
		assertFalse(lock.isFinishing());
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void lockLogsOutAfterFiveWrongPatternsAndOnForgotOrOtherLogin() throws Exception {
		MainActivity main = TestSupport.startApp();
		setPattern(signIn(main, PHONE, "abc123"));
		String token = MyApp.auth_token;
		Activity lock = idleLock(main);
		// Five wrong patterns use up every try, close the lock and log out.
		for (int k = 0; k < 5; k++) {
			draw(lock, 0, 1, 2, 4);
		}
		assertEquals("还可以输入0次", text(lock, R.id.jiesuo_nickname));
		assertTrue(lock.isFinishing());
		assertLoggedOut(token);
		gone(lock);

		setPattern(signIn(main, PHONE, "abc123"));
		token = MyApp.auth_token;
		lock = idleLock(main);
		// The two other links on the lock screen also log out, and the second then opens the phone
		// sign-in screen.
		tap(lock, R.id.louse_draw);
		assertTrue(lock.isFinishing());
		assertLoggedOut(token);
		gone(lock);

		setPattern(signIn(main, PHONE, "abc123"));
		token = MyApp.auth_token;
		lock = idleLock(main);
		tap(lock, R.id.chouse_other_login);
		assertTrue(lock.isFinishing());
		assertLoggedOut(token);
		next(RegisterPhoneActivity.class, false);
	}

	@Test
	public void logoutFromUserPage() throws Exception {
		MainActivity main = TestSupport.startApp();
		TestSupport.loginNewUser(PHONE, "abc123");
		String token = MyApp.auth_token;
		tapMenu(main, 0);
		tap(main, R.id.tv_logout);
		// Logging out needs the confirmation dialog's positive button. After that, rows 0, 2 and 3
		// of the menu each lead back to the phone screen.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认注销登出账号吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertLoggedOut(token);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IndexFragment);
		for (int position : new int[] { 0, 2, 3 }) {
			menu(main, position, RegisterPhoneActivity.class);
		}
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** A known phone with a stored identity, through the screens to its password screen's forgot link. */
	FindPassWordActivity forgot(MainActivity main) throws Exception {
		TestSupport.loginNewUser(PHONE, "abc123");
		// Gives the server user an identity, so the reset form has something to match against.
		ApiServer.start().user(PHONE).truename = "张三";
		ApiServer.start().user(PHONE).idcard = "11010119900101123X";
		UserSetting.clearData();
		code = sendCode(menu(main, 0, RegisterPhoneActivity.class), PHONE);
		pass = verify(code, ApiServer.start().lastCode(PHONE));
		assertEquals("输入登录密码", text(pass, R.id.tv_second_title));
		assertEquals(PHONE, text(pass, R.id.tv_login_name));
		tap(pass, R.id.fraget_pass_word);
		// The forgot link opens a dialog, and its identity option leads to the reset form.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.shenfenzheng).performClick());
		return next(FindPassWordActivity.class, false);
	}

	/** Signs a phone in through the screens from the side menu; returns the pattern screen it opens. */
	Activity signIn(MainActivity main, String number, String password) throws Exception {
		RegisterPhoneActivity phone = menu(main, 0, RegisterPhoneActivity.class);
		code = sendCode(phone, number);
		pass = verify(code, ApiServer.start().lastCode(number));
		type(pass, R.id.et_register_password, password);
		Activity lock = login(pass);
		// The password and phone screens have finished by the time the pattern screen opens.
		gone(pass, phone);
		return lock;
	}

	/** Sets and confirms the pattern 0-1-2-5; the screens under the pattern screen close after it. */
	void setPattern(Activity lock) {
		draw(lock, 0, 1, 2, 5);
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		gone(lock);
		// The result reaches the code screen only after the pattern is confirmed, and then the
		// code screen finishes too.
		back(code, pass);
		gone(code);
	}

	/** Five minutes without action, then a tap on the side menu: the lock screen it opens. */
	Activity idleLock(MainActivity main) throws Exception {
		// 301000 ms is five minutes plus one second, just past the idle limit that triggers the
		// lock.
		UserSetting.putLastActionTime(System.currentTimeMillis() - 301000);
		return menu(main, 1, DrawLockActivity.class);
	}

	/** Draws cells (row * 3 + column) on the lock screen's pattern view. */
	static void draw(Activity lock, int... cells) {
		View v = lock.findViewById(R.id.lpv_lock_view);
		ShadowToast.reset();
		// Sends one more event than there are cells: DOWN on the first cell, MOVE to each later
		// one, and UP repeated on the last. For 0,1,2 that is DOWN(0), MOVE(1), MOVE(2), UP(2).
		for (int k = 0; k <= cells.length; k++) {
			int c = cells[Math.min(k, cells.length - 1)];
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Touches the centre of cell c: c=5 is column 2, row 1, so x is 2.5/3 of the width and
			// y is 1.5/3 of the height.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (c % 3 + 0.5f) * v.getWidth() / 3, (c / 3 + 0.5f) * v.getHeight() / 3, 0));
		}
	}

	void assertLoggedOut(String token) throws Exception {
		assertEquals("", MyApp.auth_token);
		assertEquals("", UserSetting.getAuthToken());
		assertFalse(MyApp.isLock);
		// The app side is cleared at once; the server refusing the old token may arrive later, so
		// it is polled.
		idleUntil(() -> GONE.equals(answerFor(token)));
	}

	/** The server's answer to a request made with this token. */
	static String answerFor(String token) throws Exception {
		String[] answer = new String[1];
		String saved = MyApp.auth_token;
		// The token is swapped in only while the task is built and sent, and the saved one is
		// restored before waiting for the answer.
		MyApp.auth_token = token;
		new UserEditNameTask("新名字", new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				answer[0] = "ok";
			}

			@Override
			public void doFail(Object obj) {
				answer[0] = String.valueOf(obj);
			}
		}).get();
		MyApp.auth_token = saved;
		idleUntil(() -> answer[0] != null);
		return answer[0];
	}

	static ListView menuList(MainActivity main) {
		return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
	}

	static void tapMenu(MainActivity main, int position) {
		ListView list = menuList(main);
		// Idling the main looper lets the fragment change or activity start caused by the tap take
		// effect.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of the side menu and shows the screen it starts. */
	<T extends Activity> T menu(MainActivity main, int position, Class<T> cls) throws Exception {
		tapMenu(main, position);
		return next(cls, false);
	}

	/** The screen the app started last (once an answer has started it, when wait is set), shown. */
	<T extends Activity> T next(Class<T> cls, boolean wait) throws Exception {
		if (wait) {
			// Polls until an answer has started a screen, without consuming it; the next line then
			// removes it from the queue.
			idleUntil(() -> shadowOf(MyApp.app).peekNextStartedActivity() != null);
		}
		Intent intent = shadowOf(MyApp.app).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes the new screen through create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		shown.put(c.get(), c);
		return c.get();
	}

	/** Finished screens go away, in the order given, as Android destroys them. */
	void gone(Activity... finished) {
		for (Activity a : finished) {
			assertTrue(a.isFinishing());
			// Fails if the screen has not finished, then destroys it in the normal lifecycle
			// order.
			shown.remove(a).pause().stop().destroy();
		}
	}

	/** A finished screen's result reaches the screen that started it. */
	static void back(Activity parent, Activity child) {
		// The child's own intent is passed as the request that gets the result.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Types an 11-digit phone (10 digits leave the button off) and asks for the code. */
	RegisterCodeActivity sendCode(RegisterPhoneActivity phone, String number) throws Exception {
		// With ten digits the send button stays disabled; the eleventh enables it.
		type(phone, R.id.et_register_phone, number.substring(0, 10));
		assertFalse(phone.findViewById(R.id.tv_register).isEnabled());
		type(phone, R.id.et_register_phone, number);
		assertTrue(phone.findViewById(R.id.tv_register).isEnabled());
		tap(phone, R.id.tv_register);
		return next(RegisterCodeActivity.class, true);
	}

	RegisterPasswordActivity verify(RegisterCodeActivity code, String sent) throws Exception {
		type(code, R.id.et_register_code, sent);
		tap(code, R.id.tv_register_code);
		return next(RegisterPasswordActivity.class, true);
	}

	/** Submits the password screen; returns the pattern screen that login opens. */
	Activity login(RegisterPasswordActivity pass) throws Exception {
		tap(pass, R.id.tv_register_password);
		idleUntil(pass::isFinishing);
		// The password screen must finish with LOGIN_SUCESS, which is the signal the code screen
		// acts on.
		assertEquals(RegisterCodeActivity.LOGIN_SUCESS, shadowOf(pass).getResultCode());
		return next(DrawLockActivity.class, false);
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void tap(Activity a, int id) {
		// Resetting first means toast() reports only a toast raised by this tap, and the assertion
		// fails if the view had no click listener.
		ShadowToast.reset();
		assertTrue(a.findViewById(id).performClick());
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
