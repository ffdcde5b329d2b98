/*
 * Checks the refusals behind the user page's jobs: the page opened without a login, the password
 * form's own field checks, and the server's refusals of a blank nickname, of an upload without a
 * readable picture and of bad phone bindings. Each test starts the app and uses the helpers of
 * Issue5UserTest to act on the screens or to post the app's tasks directly. It then asserts the
 * toast shown and that the server's record for PHONE did not take the refused change.
 */
package com.weldera.jincaopan.jobs;

import static com.weldera.jincaopan.TestSupport.settle;
import static com.weldera.jincaopan.jobs.Issue5UserTest.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.TestSupport;
import com.weldera.jincaopan.jobs.Issue5UserTest.Answer;
import com.weldera.jincaopan.net.UsersCodeTask;
import com.weldera.jincaopan.net.UsersVerifyTask;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.RegisterPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Issue 5: the checks and refusals the user page's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class Issue5RulesTest {

	@Test
	public void userPageNeedsALogin() throws Exception {
		MainActivity main = TestSupport.startApp();
		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// With no one logged in, tapping menu position 0 starts the phone registration screen
		// instead of showing the user page, so the page's count view is never inflated.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RegisterPhoneActivity.class.getName(), next.getComponent().getClassName());
		assertNull(main.findViewById(R.id.tv_user_sp_count));
	}

	@Test
	public void passwordScreenChecksItsFieldsBeforeAskingTheServer() throws Exception {
		Activity lp = Issue5UserTest.passwordScreen(Issue5UserTest.start());
		// Each row holds the old, new and confirm passwords and then the toast expected: an empty
		// old password, an empty new one, a five-letter new one and a confirmation that differs.
		String[][] cases = { { "", "newpass9", "newpass9", "请输入原密码" }, { "secret1", "", "", "请输入新密码" },
				{ "secret1", "short", "short", "新密码不能少于6位" }, { "secret1", "newpass9", "newpass8", "两次输入的新密码不一致" } };
		for (String[] c : cases) {
			Issue5UserTest.typePasswords(lp, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Pending work is let run first, so a screen still open and a server password still
		// secret1 show that no refused form reached the server.
		settle();
		assertFalse(lp.isFinishing());
		assertEquals("secret1", ApiServer.start().user(PHONE).password);
	}

	@Test
	public void blankNicknameIsRefusedByTheServer() throws Exception {
		MainActivity main = Issue5UserTest.start();
		Issue5UserTest.openUserPage(main);
		main.findViewById(R.id.rl_user_open_user).performClick();
		Activity ua = Issue5UserTest.next(main).get();
		((EditText) ua.findViewById(R.id.et_user_nickname)).setText("   ");
		// Three spaces are not empty, so the screen passes them on and the server refuses them,
		// unlike the empty name refused on the device in Issue5UserTest.
		ua.findViewById(R.id.tv_user_nickname_next).performClick();
		TestSupport.idleUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ua.isFinishing());
		// Neither the server nor MyApp takes the blank name; the default nickname ends in 8005,
		// the last four digits of PHONE.
		assertEquals("用户8005", ApiServer.start().user(PHONE).nickname);
		assertEquals("用户8005", MyApp.nickName);
	}

	@Test
	public void cropWithoutPictureIsNotUploaded() throws Exception {
		// A crop answer with no extras has no picture to upload, so the screen reports the failure
		// at once.
		Issue5UserTest.choosePicture(Issue5UserTest.start(), new Intent());
		assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadablePictureFileIsRefusedByTheServer() throws Exception {
		// An extra other than data gets past the screen's check, but the server refuses the upload
		// and the avatar stays empty.
		Issue5UserTest.choosePicture(Issue5UserTest.start(), new Intent().putExtra("other", 1));
		TestSupport.idleUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ApiServer.start().user(PHONE).avatar);
	}

	@Test
	public void phoneBindingRefusesTakenPhonesBadNumbersAndForeignOrUsedCodes() throws Exception {
		MainActivity main = Issue5UserTest.start();
		// A second account now holds 13700137005, and userWithoutPhone takes PHONE's account off
		// its phone, so the code request below is for a number another account owns.
		TestSupport.loginNewUser("13700137005", "secret2");
		Issue5UserTest.userWithoutPhone();
		ApiServer server = ApiServer.start();
		String sent = server.lastCode("13700137005");
		Answer taken = new Answer(), bad = new Answer(), ok = new Answer();
		new UsersCodeTask("13700137005", main, taken).post();
		assertEquals("1105 该手机号已被其他账号绑定", taken.refusal());
		// The refused request sent no new code, so the last code for that number is still the one
		// from its login.
		assertEquals(sent, server.lastCode("13700137005"));
		// This number has ten digits, one fewer than the other numbers here.
		new UsersCodeTask("1390013900", main, bad).post();
		assertEquals("1100 手机号码格式不正确", bad.refusal());
		new UsersCodeTask("13900139005", main, ok).post();
		ok.get();
		String code = server.lastCode("13900139005");
		Answer foreign = new Answer(), bound = new Answer(), again = new Answer();
		// A code sent to 13900139005 is refused when offered with another number.
		new UsersVerifyTask("13600136005", code, foreign).post();
		assertEquals("1101 验证码错误", foreign.refusal());
		new UsersVerifyTask("13900139005", code, bound).post();
		bound.get();
		// After a successful bind the same code is refused, so a code is used up once it binds.
		new UsersVerifyTask("13900139005", code, again).post();
		assertEquals("1101 验证码错误", again.refusal());
		// The bound number now leads to the user-name account, and the app keeps the new phone in
		// MyApp.userPhone.
		assertEquals("jinuser5", server.user("13900139005").username);
		assertEquals("13900139005", MyApp.userPhone);
	}
}
