/*
 * Robolectric tests for applying for accounts: choosing a type in ChouseAccountActivity, picking
 * an amount on an apply screen, confirming in a dialog, then checking wallet and frozen balances
 * on the ApiServer. Another test checks the working-day counting behind the terms text. The class
 * also holds static helpers that Issue7AccountsTest uses. start logs PHONE in and credits the
 * wallet, next and started take the activity launched last, and menu taps the side menu. text
 * reads a TextView, and later runs the main looper's clock forward.
 */
package com.weldera.jincaopan.jobs;

import static com.weldera.jincaopan.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.TestSupport;
import com.weldera.jincaopan.bean.AccountBean;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.activity.ApplyMFSPActivity;
import com.weldera.jincaopan.ui.activity.ApplyMySPActivity;
import com.weldera.jincaopan.ui.activity.ChouseAccountActivity;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.MySPActivity;
import com.weldera.jincaopan.ui.activity.RegisterPhoneActivity;
import com.weldera.jincaopan.ui.fragment.MenuFragment;
import com.weldera.jincaopan.utils.DataFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import apiserver.ApiServer;

/** Issue 7, jobs 1 and 2: applying for T+1, T+9, fee-free and free accounts, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class Issue7ApplyTest {

	/**
	 * The one user that every test logs in as; tests read its server-side balances back through
	 * ApiServer.start().user(PHONE).
	 */
	static final String PHONE = "13800000007";

	/** The app started and a new user logged in, with money in the wallet when given. */
	static MainActivity start(double money) throws Exception {
		MainActivity main = TestSupport.startApp();
		TestSupport.loginNewUser(PHONE, "pw123456");
		// Credits only positive amounts, so start(0) leaves the new wallet empty.
		if (money > 0) {
			ApiServer.start().credit(PHONE, money);
		}
		return main;
	}

	/** The screen the activity started last, built as the app would build it. */
	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		// setup() takes the built activity through create, start and resume, so its views and
		// first requests exist before the test taps them.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** The Intent of the screen the activity started last, the clock running on (the app starts some after a delay). */
	static Intent started(Activity from, Class<?> cls) throws Exception {
		idleUntil(() -> {
			// Each poll moves the clock on by 100 ms, so that a delayed launch can fire.
			later(100);
			return shadowOf(from).peekNextStartedActivity() != null;
		});
		// peek only waits; getNextStartedActivity consumes the Intent, so the next call sees the
		// launch after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The account of the MySPActivity the activity started, left unbuilt: its pages poll. */
	static AccountBean opened(Activity from) throws Exception {
		// Reads the serialized account extra without building the activity.
		return (AccountBean) started(from, MySPActivity.class).getSerializableExtra("account");
	}

	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps a row of the side menu. */
	static void menu(MainActivity main, int position) {
		ListView list = ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		// Builds the row view through the adapter and uses the position as the id too; idle() then
		// lets the fragment switch finish.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Object in, int id) {
		// Takes an Activity or a Dialog; any other object fails with a ClassCastException.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Agrees to the terms, applies and confirms; returns the confirm dialog once it shows the wallet. */
	static AlertDialog confirm(Activity apply, int agree) throws Exception {
		// agree 0 skips the checkbox, for a second attempt on a screen where it is already
		// checked.
		if (agree != 0) {
			((CheckBox) apply.findViewById(agree)).setChecked(true);
		}
		apply.findViewById(R.id.tv_apply_sp_apply).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's wallet line is filled only after a request returns, so the caller gets the
		// dialog once that text starts with 可用.
		idleUntil(() -> text(dlg, R.id.user_jyb_mn).startsWith("可用"));
		return dlg;
	}

	/** The k-th working day from today (from tomorrow after 15:00), with the given holidays. */
	static String workDay(int k, String... holidays) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// From 15:00 on, counting starts at tomorrow, so a Friday at 16:00 starts on Saturday and
		// workDay(1) is the Monday.
		if (c.get(Calendar.HOUR_OF_DAY) >= 15) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		for (int n = 0;; c.add(Calendar.DAY_OF_MONTH, 1)) {
			int dow = c.get(Calendar.DAY_OF_WEEK);
			// With && short-circuiting, n grows only on weekdays that are not holidays; for k of 0
			// or less the loop never returns.
			if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY && !java.util.Arrays.asList(holidays).contains(f.format(c.getTime()))
					&& ++n == k) {
				return f.format(c.getTime());
			}
		}
	}

	@Test
	public void appliesForT1AccountFromHomePage() throws Exception {
		MainActivity main = start(5000);
		main.findViewById(R.id.tv_index_sp_apply).performClick();
		ChouseAccountActivity chouse = next(main, ChouseAccountActivity.class);
		chouse.findViewById(R.id.T1Layout).performClick();
		ApplyMySPActivity apply = next(chouse, ApplyMySPActivity.class);
		assertEquals("申请T+1实盘", text(apply, R.id.tv_second_title));
		// The first tap starts loading MyApp.list; the second tap, after the load, fills the text
		// with fee and margin.
		apply.findViewById(R.id.tv_apply_select2).performClick();
		idleUntil(() -> !MyApp.list.isEmpty());
		apply.findViewById(R.id.tv_apply_select2).performClick();
		assertTrue(text(apply, R.id.tv_apply_text).contains("需支付：账户管理费 19.6元\n需冻结：风险保证金 1000元"));
		// Apply stays disabled until the agreement box is checked.
		assertFalse(apply.findViewById(R.id.tv_apply_sp_apply).isEnabled());
		AlertDialog dlg = confirm(apply, R.id.cb_applay_sp_agree_luer);
		assertEquals("申请1万T+1实盘", text(dlg, R.id.tv_second_title));
		assertEquals("1000.00元", text(dlg, R.id.baozhengjin));
		assertEquals("19.60元", text(dlg, R.id.guanli));
		assertEquals("可用金元宝抵管理费：0.00元", text(dlg, R.id.user_jyb_mn));
		dlg.findViewById(R.id.app_sure).performClick();
		AccountBean account = opened(apply);
		assertEquals("t1", account.getFlag());
		assertEquals(10000, account.getInitMoney(), 0);
		assertTrue(text(apply, R.id.tv_apply_text).contains("截至" + account.getCloseDate() + "下午"));
		// 5000 − 19.6 = 4980.4: only the fee leaves jwallet, while the 1000 margin shows in
		// frozen.
		assertEquals(4980.4, ApiServer.start().user(PHONE).jwallet, 0.001);
		assertEquals(1000, ApiServer.start().user(PHONE).frozen, 0.001);
		// A successful application finishes both the chooser and the apply screen.
		assertTrue(chouse.isFinishing() && apply.isFinishing());
	}

	@Test
	public void appliesForFeeFreeAccountFromListAfterRefusal() throws Exception {
		MainActivity main = start(0);
		menu(main, MenuFragment.MENU_MYSP);
		ShadowDialog.getLatestDialog().findViewById(R.id.close_yanqi).performClick();
		main.findViewById(R.id.tv_apply_sp).performClick();
		ChouseAccountActivity chouse = next(main, ChouseAccountActivity.class);
		chouse.findViewById(R.id.new_user_ayout).performClick();
		ApplyMySPActivity apply = next(chouse, ApplyMySPActivity.class);
		((Spinner) apply.findViewById(R.id.chouse_sp_money)).setSelection(2);
		idleUntil(() -> text(apply, R.id.tv_apply_text).contains("1000.0"));
		assertTrue(text(apply, R.id.tv_apply_text).contains("风险保证金：1000.0（10%）"));
		assertTrue(text(apply, R.id.tv_apply_text).contains("需支付：账户管理费 0.0元\n需冻结：风险保证金 1000.0元"));
		AlertDialog dlg = confirm(apply, R.id.cb_applay_sp_agree_luer);
		assertEquals("申请1万免管理费实盘", text(dlg, R.id.tv_second_title));
		assertEquals("0.00元", text(dlg, R.id.guanli));
		dlg.findViewById(R.id.app_sure).performClick();
		// The empty wallet is refused with server code 1115, shown as a toast, and the dialog
		// closes.
		idleUntil(() -> ShadowToast.showedToast("1115 钱包余额不足"));
		assertFalse(dlg.isShowing());
		// Credits exactly the 1000 margin, since this account type charges no fee.
		ApiServer.start().credit(PHONE, 1000);
		apply.findViewById(R.id.tv_apply_select3).performClick();
		assertTrue(text(apply, R.id.tv_apply_text).contains("需支付：账户管理费 0.0元\n需冻结：风险保证金 3000.0元"));
		apply.findViewById(R.id.tv_apply_select2).performClick();
		confirm(apply, 0).findViewById(R.id.app_sure).performClick();
		assertEquals(10000, opened(apply).getInitMoney(), 0);
		// With no fee, jwallet stays at the credited 1000 and the margin appears in frozen.
		assertEquals(1000, ApiServer.start().user(PHONE).jwallet, 0.001);
		assertEquals(1000, ApiServer.start().user(PHONE).frozen, 0.001);
	}

	@Test
	public void refusesT1WithoutMoneyAndAskForPhoneWithoutOne() throws Exception {
		// 1019 is 0.6 short of the 1000 margin plus the 19.6 fee.
		MainActivity main = start(1019);
		main.findViewById(R.id.tv_index_sp_apply).performClick();
		ChouseAccountActivity chouse = next(main, ChouseAccountActivity.class);
		chouse.findViewById(R.id.T1Layout).performClick();
		ApplyMySPActivity apply = next(chouse, ApplyMySPActivity.class);
		apply.findViewById(R.id.tv_apply_select2).performClick();
		AlertDialog dlg = confirm(apply, R.id.cb_applay_sp_agree_luer);
		dlg.findViewById(R.id.app_sure).performClick();
		idleUntil(() -> !dlg.isShowing());
		// This refusal comes up in an alert dialog rather than a toast, and neither balance moves.
		assertEquals("1115 钱包余额不足", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.message_title));
		assertEquals(1019, ApiServer.start().user(PHONE).jwallet, 0);
		assertEquals(0, ApiServer.start().user(PHONE).frozen, 0);

		// With no stored phone, the chooser shows a toast, starts RegisterPhoneActivity with type
		// 1 and finishes itself.
		UserSetting.putUserPhone("");
		main.findViewById(R.id.tv_index_sp_apply).performClick();
		chouse = next(main, ChouseAccountActivity.class);
		assertTrue(ShadowToast.showedToast("需要绑定手机才能申请实盘"));
		Intent bind = shadowOf(chouse).getNextStartedActivity();
		assertEquals(RegisterPhoneActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(1, bind.getIntExtra("type", 0));
		assertTrue(chouse.isFinishing());
	}

	@Test
	public void termsDateSkipsTheServersHolidays() throws Exception {
		MainActivity main = start(0);
		Calendar c = Calendar.getInstance();
		String[] week = new String[7];
		// Collects today and the next six dates and sends them to the server as holidays.
		for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			week[i] = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		}
		ApiServer.start().setHolidays(week);
		main.findViewById(R.id.tv_index_sp_apply).performClick();
		ChouseAccountActivity chouse = next(main, ChouseAccountActivity.class);
		chouse.findViewById(R.id.T9Layout).performClick();
		ApplyMySPActivity apply = next(chouse, ApplyMySPActivity.class);
		apply.findViewById(R.id.tv_apply_select1).performClick();
		apply.findViewById(R.id.tv_apply_select4).performClick();
		idleUntil(() -> !MyApp.list.isEmpty());
		TestSupport.settle();
		apply.findViewById(R.id.tv_apply_select3).performClick();
		// The close date must skip the whole holiday week, as workDay(10, week) does.
		assertTrue(text(apply, R.id.tv_apply_text).contains("截至" + workDay(10, week) + "下午"));
		assertTrue(text(apply, R.id.tv_apply_text).contains("需支付：账户管理费 294元\n需冻结：风险保证金 6000元"));
	}

	@Test
	public void workingDaysCountFromTheBeginDateAndEndForAnEmptySpan() throws Exception {
		TestSupport.startApp();
		// Saturday to Monday holds no working day, Monday to Saturday five, whatever today is
		assertEquals("2", DataFormat.getworkday("2026-03-07", "2026-03-09", "yyyy-MM-dd"));
		assertEquals("7", DataFormat.getworkday("2026-03-02", "2026-03-07", "yyyy-MM-dd"));
		String[] same = new String[2];
		// The same-day counts run on their own thread, so a count that never ends fails the
		// assertions after the 5-second join rather than hanging the test.
		Thread t = new Thread(() -> {
			same[0] = DataFormat.getworkday("2026-03-02", "2026-03-02", "yyyy-MM-dd");
			same[1] = DataFormat.getdays("2026-03-02", "2026-03-02", "yyyy-MM-dd");
		});
		t.setDaemon(true); // a count that never ends is left behind
		t.start();
		t.join(5000);
		assertEquals("2", same[0]);
		assertEquals("0", same[1]);
	}

	@Test
	public void freeAccountOpensOnceThenIsRefused() throws Exception {
		MainActivity main = start(0);
		main.findViewById(R.id.tv_index_sp_apply).performClick();
		ChouseAccountActivity chouse = next(main, ChouseAccountActivity.class);
		// Settling lets the chooser's request finish before the free-account row's visibility is
		// checked.
		TestSupport.settle();
		assertEquals(View.VISIBLE, chouse.findViewById(R.id.mianfei_Layout).getVisibility());
		chouse.findViewById(R.id.mianfei_Layout).performClick();
		// Keeps the free-apply Intent so that a second free-apply screen can be built later, even
		// once its row is hidden.
		Intent intent = shadowOf(chouse).peekNextStartedActivity();
		ApplyMFSPActivity free = next(chouse, ApplyMFSPActivity.class);
		assertEquals("申请免费实盘", text(free, R.id.tv_second_title));
		free.findViewById(R.id.tv_apply_sp_apply).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		idleUntil(() -> text(dlg, R.id.user_jyb_mn).startsWith("可用"));
		assertEquals("申请2千T+1实盘", text(dlg, R.id.tv_second_title));
		dlg.findViewById(R.id.app_sure).performClick();
		assertEquals(2000, opened(free).getInitMoney(), 0);
		// The free account costs nothing, so the empty wallet stays at 0.
		assertEquals(0, ApiServer.start().user(PHONE).jwallet, 0);

		main.findViewById(R.id.tv_apply_sp).performClick();
		ChouseAccountActivity again = next(main, ChouseAccountActivity.class);
		idleUntil(() -> again.findViewById(R.id.mianfei_Layout).getVisibility() == View.GONE);
		// The rebuilt screen goes around the hidden row; the server refuses with 1120, and no
		// account screen starts.
		ApplyMFSPActivity second = Robolectric.buildActivity(ApplyMFSPActivity.class, intent).setup().get();
		second.findViewById(R.id.tv_apply_sp_apply).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.app_sure).performClick();
		idleUntil(() -> ShadowToast.showedToast("1120 您已申请过免费实盘"));
		TestSupport.settle();
		assertNull(shadowOf(second).getNextStartedActivity());
	}
}
