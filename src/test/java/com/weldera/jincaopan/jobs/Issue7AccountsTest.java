/*
 * Robolectric tests that drive the app's account screens against the in-process ApiServer: the
 * list of open accounts, the paged history of settled accounts and its detail screen, the rules
 * pages and the settings screen. Before a screen is opened, accounts are opened and settled
 * through the app's own network tasks, so the server already holds the data. Each task's listener
 * writes its result into a one-slot array, and idleUntil polls that slot. Screen helpers such as
 * start, menu, next, text and later come from Issue7ApplyTest, and every test logs in with its
 * PHONE.
 */
package com.weldera.jincaopan.jobs;

import static com.weldera.jincaopan.TestSupport.idleUntil;
import static com.weldera.jincaopan.jobs.Issue7ApplyTest.PHONE;
import static com.weldera.jincaopan.jobs.Issue7ApplyTest.later;
import static com.weldera.jincaopan.jobs.Issue7ApplyTest.menu;
import static com.weldera.jincaopan.jobs.Issue7ApplyTest.next;
import static com.weldera.jincaopan.jobs.Issue7ApplyTest.opened;
import static com.weldera.jincaopan.jobs.Issue7ApplyTest.start;
import static com.weldera.jincaopan.jobs.Issue7ApplyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.webkit.WebView;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.TestSupport;
import com.weldera.jincaopan.net.ApplyTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.BuyTask;
import com.weldera.jincaopan.net.T9jiesuanTask;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.activity.AccountLogsActivity;
import com.weldera.jincaopan.ui.activity.AccountLogsDetailActivity;
import com.weldera.jincaopan.ui.activity.ApplyMFSPActivity;
import com.weldera.jincaopan.ui.activity.ApplyMySPActivity;
import com.weldera.jincaopan.ui.activity.ChouseAccountActivity;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.RuleActivity;
import com.weldera.jincaopan.ui.fragment.MenuFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import apiserver.ApiServer;

/** Issue 7, jobs 3 to 6: the account list, account history, rules and settings. */
@RunWith(RobolectricTestRunner.class)
public class Issue7AccountsTest {

	/**
	 * Returns a listener that stores the success payload in got[0], the slot that callers poll
	 * with idleUntil; a failure throws an AssertionError that carries the failure payload.
	 */
	static BaseTask.Listener into(Object[] got) {
		return new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				got[0] = obj;
			}

			@Override
			public void doFail(Object obj) {
				throw new AssertionError(obj);
			}
		};
	}

	/** Opens an account through the app's ApplyTask; returns its log_id. */
	static String openAccount(String flag, int balance) throws Exception {
		HashMap<String, String> map = new HashMap<>();
		map.put("balance", String.valueOf(balance));
		map.put("flag", flag);
		map.put("merge", "0");
		map.put("jcoupon", "0");
		Object[] got = new Object[1];
		new ApplyTask(map, into(got)).post();
		// The task answers on the main looper, so the looper has to run until the listener has
		// filled the slot.
		idleUntil(() -> got[0] != null);
		// The success payload is a JSONObject; its log_id is the handle that settle and BuyTask
		// take for the account.
		return ((JSONObject) got[0]).getString("log_id");
	}

	/** Settles an account through the app's T9jiesuanTask, as the holdings page does. */
	static void settle(String logId) throws Exception {
		HashMap<String, String> map = new HashMap<>();
		map.put("log_id", logId);
		Object[] got = new Object[1];
		new T9jiesuanTask(map, into(got)).post();
		idleUntil(() -> got[0] != null);
	}

	static ListView accountList(MainActivity main) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.lv_sp);
		// The list gets its adapter only once the account request has returned, so callers wait
		// for a non-null adapter before they read rows.
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void accountListAsksAutoExtensionThenShowsOpenAccounts() throws Exception {
		// The 20000 credit covers both openings below: 10000 for the t1 account and 5000 for the
		// t9 account.
		MainActivity main = start(20000);
		String t1 = openAccount("t1", 10000);
		String t9 = openAccount("t9", 5000);
		Object[] bought = new Object[1];
		// Buys 100 shares at 10.20 (1020.00) in the t1 account, so the later total-profit check
		// can show that holdings value is not counted.
		new BuyTask("0", "", t1, "600000", "10.20", "100", into(bought)).post();
		idleUntil(() -> bought[0] != null);
		menu(main, MenuFragment.MENU_MYSP);
		// Opening the holdings page first shows the auto-extension dialog; open_yanqi turns the
		// feature on both in MyApp.auto_defers and on the server.
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.open_yanqi).performClick();
		idleUntil(() -> "1".equals(MyApp.auto_defers));
		assertEquals("1", ApiServer.start().user(PHONE).autoDefers);
		ListView list = accountList(main);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("+0.00%", Issue9HomeTest.text(list, 0, R.id.tv_sp_cen)); // the return rate, not the profit
		// 15000.00 is the sum of the two opening balances, 10000 + 5000.
		assertEquals("15000.00", text(main, R.id.tv_mysp_deal_times));
		// the accounts' profits (both 0), not the 1020.00 that the shares are worth
		assertEquals("0.00", text(main, R.id.tv_mysp_total_profit));

		// The t9 account is settled on the server behind the screen's back; tapping iv_first_right
		// shows mp_first_right and reloads the list to the one account left, 10000.00.
		settle(t9);
		main.findViewById(R.id.iv_first_right).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mp_first_right).getVisibility());
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("10000.00", text(main, R.id.tv_mysp_deal_times));
		// Tapping the remaining row starts MySPActivity with the t1 account in its extras.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("t1", opened(main).getFlag());

		// After leaving for the index page and coming back, the latest dialog is still the old
		// one, so the answered auto-extension question is not asked again.
		menu(main, MenuFragment.MENU_INDEX);
		menu(main, MenuFragment.MENU_MYSP);
		TestSupport.settle();
		assertSame(ask, ShadowDialog.getLatestDialog());
	}

	@Test
	public void accountHistoryShowsSettledAccountsPageByPage() throws Exception {
		// Sets up 21 settled accounts of 5000 and one open account of 10000; the history waits
		// first for the first page, then for one more item after a scroll to the end.
		MainActivity main = start(1500);
		for (int i = 0; i < 21; i++) {
			settle(openAccount("t1", 5000));
		}
		openAccount("t1", 10000);
		menu(main, MenuFragment.MENU_MYSP);
		// Dismisses the auto-extension dialog without turning it on.
		ShadowDialog.getLatestDialog().findViewById(R.id.close_yanqi).performClick();
		main.findViewById(R.id.tv_sp_logs).performClick();
		AccountLogsActivity logs = next(main, AccountLogsActivity.class);
		ListView list = (ListView) logs.findViewById(R.id.lv_account_logs);
		idleUntil(() -> list.getAdapter().getCount() == 21);
		list.setSelection(20);
		later(100);
		// setSelection alone does not report a scroll, so the list's scroll listener is called by
		// hand with SCROLL_STATE_IDLE, as at the end of a real scroll.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> list.getAdapter().getCount() == 22);

		list.performItemClick(list.getChildAt(0), 0, 0);
		AccountLogsDetailActivity detail = next(logs, AccountLogsDetailActivity.class);
		// The expected strings fix the app's formats: three decimals for the initial amount and
		// the returned margin, two for total assets and profit.
		assertEquals("实盘单编号：20161021", text(detail, R.id.tv_account_detail_id));
		assertEquals("初始金额：5000.000", text(detail, R.id.tv_account_detail_init));
		assertEquals("结算总资产：5000.00", text(detail, R.id.tv_account_detail_total));
		assertEquals("盈亏额：0.00", text(detail, R.id.tv_account_detail_yk));
		assertEquals("结算返还保证金：500.000", text(detail, R.id.tv_account_detail_back_margin));
	}

	/** Scrolls the list to its end, as the user does to load the next page. */
	static void scrollToEnd(ListView list) {
		// getCount includes any footer, so the last position is the footer when one is shown.
		list.setSelection(list.getCount() - 1);
		later(100);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void accountHistoryRefetchesFailedPagesAndItsFooterIsNoRow() throws Exception {
		MainActivity main = start(1500);
		for (int i = 0; i < 21; i++) {
			settle(openAccount("t1", 5000));
		}
		menu(main, MenuFragment.MENU_MYSP);
		ShadowDialog.getLatestDialog().findViewById(R.id.close_yanqi).performClick();
		main.findViewById(R.id.tv_sp_logs).performClick();
		AccountLogsActivity logs;
		ListView list;
		// While the test holds the server object's monitor, page 1 gets no answer.
		synchronized (ApiServer.start()) { // page 1 held back: the loading footer is the only row
			logs = next(main, AccountLogsActivity.class);
			list = (ListView) logs.findViewById(R.id.lv_account_logs);
			later(100);
			View footer = list.getChildAt(0);
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				// A down event then an up event at the footer's middle, 5 px below its top, make a
				// real tap; no activity may start from it.
				list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, footer.getWidth() / 2, footer.getTop() + 5, 0));
			}
			later(1000);
			assertNull(shadowOf(logs).getNextStartedActivity());
		}
		// list is assigned inside the synchronized block and is not effectively final, so the
		// lambdas below need this copy.
		ListView rows = list;
		View refresh = logs.findViewById(R.id.iv_second_right);
		idleUntil(() -> rows.getAdapter().getCount() == 21);
		String token = MyApp.auth_token;
		// A replaced token makes the page-2 request fail, which shows the refresh icon; after the
		// token is restored, a second scroll fetches the same page again.
		MyApp.auth_token = "lost"; // page 2 fails
		scrollToEnd(list);
		idleUntil(() -> refresh.getVisibility() == View.VISIBLE);
		MyApp.auth_token = token;
		scrollToEnd(list);
		idleUntil(() -> rows.getAdapter().getCount() == 22);

		MyApp.auth_token = "lost"; // a refresh whose page 1 fails
		refresh.performClick();
		idleUntil(() -> refresh.getVisibility() == View.VISIBLE);
		later(100);
		// After the failed refresh the list holds a single item, so the rows from before the
		// refresh are not kept.
		assertEquals(1, list.getCount());
		// MyApp.auth_token is static and outlives this test, so it is put back.
		MyApp.auth_token = token;
	}

	/** The title and page of the rules screen the activity opened. */
	static String rules(Activity from) throws Exception {
		RuleActivity rule = next(from, RuleActivity.class);
		// Joins the screen title and the WebView's last loaded URL with a space, so one
		// assertEquals checks both.
		return text(rule, R.id.tv_second_title) + " " + shadowOf((WebView) rule.findViewById(R.id.wv_rule)).getLastLoadedUrl();
	}

	@Test
	public void rulesLinksOpenTheirPages() throws Exception {
		MainActivity main = start(0);
		main.findViewById(R.id.tv_index_rule).performClick();
		assertEquals("服务协议 file:///android_asset/rules/agreement.html", rules(main));

		main.findViewById(R.id.tv_index_sp_apply).performClick();
		ChouseAccountActivity chouse = next(main, ChouseAccountActivity.class);
		chouse.findViewById(R.id.T9Layout).performClick();
		ApplyMySPActivity apply = next(chouse, ApplyMySPActivity.class);
		apply.findViewById(R.id.tv_sp_rule).performClick();
		assertEquals("T+9实盘规则 file:///android_asset/rules/t9.html", rules(apply));
		// chouse is still a live activity object, so its free-account row can be tapped again to
		// reach the free-apply screen.
		chouse.findViewById(R.id.mianfei_Layout).performClick();
		ApplyMFSPActivity free = next(chouse, ApplyMFSPActivity.class);
		free.findViewById(R.id.tv_sp_rule).performClick();
		assertEquals("免费实盘规则 file:///android_asset/rules/free.html", rules(free));

		menu(main, MenuFragment.MENU_ABOUT);
		main.findViewById(R.id.tv_about_rule).performClick();
		assertEquals("服务协议 file:///android_asset/rules/agreement.html", rules(main));
		main.findViewById(R.id.tv_about_private).performClick();
		assertEquals("隐私政策 file:///android_asset/rules/privacy.html", rules(main));
	}

	@Test
	public void settingsSetAutoExtensionAndTheListsRefreshInterval() throws Exception {
		MainActivity main = start(20000);
		menu(main, MenuFragment.MENU_SETTING);
		View auto = main.findViewById(R.id.auto_open);
		// Turning the feature on goes through the dialog; turning it off with a second tap needs
		// no dialog, only the toast.
		auto.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.open_yanqi).performClick();
		idleUntil(() -> ShadowToast.showedToast("自动延期功能已开启"));
		assertEquals("1", ApiServer.start().user(PHONE).autoDefers);
		auto.performClick();
		idleUntil(() -> ShadowToast.showedToast("自动延期功能已关闭"));
		assertEquals("0", ApiServer.start().user(PHONE).autoDefers);

		ListView rows = (ListView) main.findViewById(R.id.lv_setting);
		// The second row picks a 10-second refresh interval, and only that row shows its check
		// mark.
		rows.getChildAt(1).performClick();
		later(100);
		assertEquals(10, UserSetting.getPirceRefreshTime());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.iv_setting_select).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_setting_select).getVisibility());

		// Marks when the holdings list is first shown, to time its next reload from.
		long shown = System.currentTimeMillis();
		menu(main, MenuFragment.MENU_MYSP);
		ListView list = accountList(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_sp_null).getVisibility());
		TestSupport.settle();
		openAccount("t1", 10000);
		// Runs the looper against wall-clock time for 7.5 s, under the 10-second interval just
		// chosen. The new account must still be missing after that, and must appear once the
		// interval has passed.
		while (System.currentTimeMillis() - shown < 7500) {
			TestSupport.settle();
		}
		assertEquals(0, list.getAdapter().getCount());
		idleUntil(() -> list.getAdapter().getCount() == 1);
	}
}
