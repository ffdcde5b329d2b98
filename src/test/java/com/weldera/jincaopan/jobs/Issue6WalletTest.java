/*
 * Drives the top-up, bank-card and withdrawal screens for a user logged in afresh before each
 * test, checking toasts, dialogs and the ApiServer record for PHONE. @Before starts the app and
 * logs in; @After turns off the UnionPay helper's paid flag and clears the proxy properties that
 * gatewayUnreachable sets, which are process-wide. The helpers open screens from the started
 * intents in tap order, hand pickers' results back to the screen that asked, and add a card and
 * money through the app's own task. Some tests also read the log or the live threads to check what
 * the screens leave behind.
 */
package com.weldera.jincaopan.jobs;

import static com.weldera.jincaopan.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.TestSupport;
import com.weldera.jincaopan.net.AddCardTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.ui.activity.AddBankActivity;
import com.weldera.jincaopan.ui.activity.AddPayBankActivity;
import com.weldera.jincaopan.ui.activity.BankListActivity;
import com.weldera.jincaopan.ui.activity.BankLocationActivity;
import com.weldera.jincaopan.ui.activity.CashListActivity;
import com.weldera.jincaopan.ui.activity.ChouseBankAcitity;
import com.weldera.jincaopan.ui.activity.JiebangDemo;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.PayTrueActivity;
import com.weldera.jincaopan.ui.activity.TextActivity;
import com.weldera.jincaopan.ui.view.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import apiserver.ApiServer;

/** Issue 6: top-up, bank cards and withdrawal, driven from the app's start as a new user. */
@RunWith(RobolectricTestRunner.class)
public class Issue6WalletTest {

	static final String PHONE = "13800000006";
	MainActivity main;

	@Before
	public void startAndLogIn() throws Exception {
		main = TestSupport.startApp();
		TestSupport.loginNewUser(PHONE, "secret6");
	}

	@After
	public void unpaid() {
		// Reset whether or not the test set it, so a paid state cannot reach the next test.
		UPPayAssistEx.setPaidForTest(false);
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void topUpMakesAnOrderThatStaysUnpaidUntilPaidThenShowsTheAmount() throws Exception {
		openUserPage();
		main.findViewById(R.id.chongzhi_layout).performClick();
		TextActivity top = next(main, TextActivity.class);
		top.findViewById(R.id.pay_1000).performClick();
		// With the paid flag off the payment is cancelled and the wallet stays at 0; the last
		// argument is the delta for comparing doubles.
		idleUntil(() -> "支付已被取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ApiServer.start().user(PHONE).jwallet, 0);
		// the order's payment notice credits the amount it was made for, once
		Field order = TextActivity.class.getDeclaredField("order");
		order.setAccessible(true);
		String tradeNo = (String) order.get(top);
		assertTrue(ApiServer.start().pay(tradeNo));
		// Paying credits the 1000 the order was made for.
		assertEquals(1000, ApiServer.start().user(PHONE).jwallet, 0);

		// From here payments report success, so the custom amount can complete.
		UPPayAssistEx.setPaidForTest(true);
		top.findViewById(R.id.pay_in).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.pay_in_no)).setText("800");
		// The 800 typed in the dialog is the amount the result screen reports.
		d.findViewById(R.id.sure_pay).performClick();
		idleUntil(() -> top.isFinishing());
		PayTrueActivity done = next(top, PayTrueActivity.class);
		assertEquals("本次充值金额：800元", text(done, R.id.pay_money));
	}

	@Test
	public void addBankCardRefusesEachMissingOrShortFieldThenSavesItAndListsItMasked() throws Exception {
		openMenu();
		menuHead().findViewById(R.id.get_money).performClick();
		// Built directly so the controller can later pause and resume the list.
		ActivityController<CashListActivity> listCtl = Robolectric.buildActivity(CashListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		CashListActivity list = listCtl.get();
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll_cash_layout);
		// Before any card the list holds one row, which opens the add-card screen.
		idleUntil(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).performClick();
		AddBankActivity add = next(list, AddBankActivity.class);
		// each missing or short field is refused with its toast, in the form's order
		refuse(add, R.id.et_add_bank_turename, "张", "请输入真实姓名");
		refuse(add, R.id.et_add_bank_turename, "张三", null);
		// A 14-digit id is refused and an 18-digit one passes; a 14-digit card is refused, and the
		// 19-digit card passes so the bank check comes next.
		refuse(add, R.id.et_add_bank_identity_card, "11010119900101", "身份证号长度不正确");
		refuse(add, R.id.et_add_bank_identity_card, "110101199001011234", null);
		refuse(add, R.id.et_add_bank_card, "62220202001122", "银行卡号长度不正确");
		refuse(add, R.id.et_add_bank_card, "6222020200112233445", "请选择开户银行");
		// Position 3 of the bank list is the bank saved below.
		add.findViewById(R.id.rl_add_bank_bank).performClick();
		BankListActivity banks = next(add, BankListActivity.class);
		((ListView) banks.findViewById(R.id.lv_bank_list)).performItemClick(null, 3, 3);
		giveBack(add, banks);
		// The empty branch shows that the next missing item is the location.
		refuse(add, R.id.et_add_bank_open_branch, "", "请选择开户银行所在地");
		add.findViewById(R.id.rl_add_bank_location).performClick();
		// Province 1 and its city 0 fill the location field.
		BankLocationActivity where = next(add, BankLocationActivity.class);
		((ListView) where.findViewById(R.id.lv_location_privence)).performItemClick(null, 1, 1);
		((ListView) where.findViewById(R.id.lv_location_cites)).performItemClick(null, 0, 0);
		giveBack(add, where);
		assertEquals("天津市,天津市", text(add, R.id.tv_add_bank_location));
		refuse(add, R.id.et_add_bank_open_branch, "", "请输入支行名称");
		// Pending work is let run so that an empty card list shows none of the refusals stored a
		// card.
		TestSupport.settle();
		assertEquals(0, ApiServer.start().user(PHONE).cards.size());
		((EditText) add.findViewById(R.id.et_add_bank_open_branch)).setText("南开支行");
		add.findViewById(R.id.tv_add_bank_add).performClick();
		idleUntil(() -> add.isFinishing());
		assertEquals("添加银行卡成功", ShadowToast.getTextOfLatestToast());
		JSONObject card = ApiServer.start().user(PHONE).cards.get(0);
		// bank_open joins the chosen city and the branch name.
		assertEquals("中国建设银行 天津市南开支行 6222020200112233445", card.getString("bank_name") + " "
				+ card.getString("bank_open") + " " + card.getString("card_no"));

		// Resuming the list reloads it, with the new card ahead of the add row.
		listCtl.pause().resume();
		idleUntil(() -> rows.getChildCount() == 2);
		// The 19-digit number keeps its first and last four digits, with 11 stars between.
		assertEquals("6222***********3445", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_cash_card)).getText().toString());
	}

	@Test
	public void withdrawFreezesTheAmountAndRecordsItInTheWalletHistory() throws Exception {
		// The card and the 1000 exist on the server before the dialog opens and reads them.
		ApiServer.User u = withCardAndMoney(1000);
		BaseDialog d = openCashDialog();
		assertEquals("账户余额：1000.00", ((TextView) d.findViewById(R.id.tv_cash_balanch)).getText().toString());
		((EditText) d.findViewById(R.id.et_cash_money)).setText("300");
		d.findViewById(R.id.dialog_yes).performClick();
		// The amount dialog closes, and the message of the next dialog starts with the expected
		// text.
		idleUntil(() -> !d.isShowing());
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv)).getText()
				.toString().startsWith("提交申请成功！"));
		// Withdrawing freezes 300 of the 1000 rather than taking it off the balance, and logs the
		// card's bank with a negative change.
		assertEquals(1000, u.jwallet, 0);
		assertEquals(300, u.frozen, 0);
		assertEquals("提现申请（中国银行）", u.jwalletLogs.get(0).getString("desc"));
		assertEquals("-300", u.jwalletLogs.get(0).getString("operate"));
	}

	@Test
	public void withdrawDialogRefusesBadAmountsAndTheServerMoreThanTheBalance() throws Exception {
		ApiServer.User u = withCardAndMoney(1000);
		BaseDialog d = openCashDialog();
		EditText amount = (EditText) d.findViewById(R.id.et_cash_money);
		// Empty; 105, not a multiple of 10; 50010 and a far larger number, over the 50000 limit;
		// 100.5, a fraction refused as not a multiple of 10.
		String[][] refused = { { "", "请输入提现金额" }, { "105", "提现金额必须为10的倍数" }, { "50010", "不能超过50000" },
				{ "10000000000", "不能超过50000" }, { "100.5", "提现金额必须为10的倍数" } };
		for (String[] r : refused) {
			amount.setText(r[0]);
			d.findViewById(R.id.dialog_yes).performClick();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		// 1010 passes every device check but exceeds the 1000 balance, so the server is the one
		// that refuses.
		amount.setText("1010");
		d.findViewById(R.id.dialog_yes).performClick();
		idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the dialog stays open, nothing is frozen and the history holds a
		// single entry.
		assertTrue(d.isShowing());
		assertEquals(0, u.frozen, 0);
		assertEquals(1, u.jwalletLogs.size());
	}

	@Test
	public void cashDialogLogsTheCardNumberOnlyMasked() throws Exception {
		withCardAndMoney(1000);
		BaseDialog d = openCashDialog();
		// The dialog shows the 19-digit card as 15 stars then its last four digits, 4567.
		assertEquals("中国银行  ***************4567", ((TextView) d.findViewById(R.id.tv_cash_bank_and_card)).getText().toString());
		// The log is not cleared here, so every line written since the app started must lack the
		// full card number.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("6217000010001234567"));
		}
	}

	@Test
	public void cardListRefusedStopsItsSpinner() throws Exception {
		ApiServer.start().reset(); // the server no longer knows the app's login
		CashListActivity list = Robolectric.buildActivity(CashListActivity.class).setup().get();
		// A refused card list brings the refresh icon back and hides the progress view.
		idleUntil(() -> list.findViewById(R.id.iv_second_right).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.mp_second_right).getVisibility());
	}

	@Test
	public void topUpAmountDialogRefusesEmptyAndLeadingZero() throws Exception {
		openMenu();
		menuHead().findViewById(R.id.pay_button).performClick();
		TextActivity top = next(main, TextActivity.class);
		top.findViewById(R.id.pay_in).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// A leading zero is refused as well as an empty amount.
		String[][] refused = { { "", "请输入充值金额" }, { "0500", "请输入正确的充值金额" } };
		for (String[] r : refused) {
			((EditText) d.findViewById(R.id.pay_in_no)).setText(r[0]);
			d.findViewById(R.id.sure_pay).performClick();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		// no order and so no payment answer follows
		TestSupport.settle();
		// After settling, the last refusal's toast is still the latest and the dialog is still
		// open.
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
	}

	@Test
	public void topUpOrderAnswerWithoutATradeNumberClosesTheDialogWithAMessage() throws Exception {
		openUserPage();
		main.findViewById(R.id.chongzhi_layout).performClick();
		TextActivity top = next(main, TextActivity.class);
		// One order answer lacks tradeNo and one has it empty; each must close the dialog with the
		// failure toast.
		for (String answer : new String[] { "{\"status\":\"ok\"}", "{\"status\":\"ok\",\"tradeNo\":\"\"}" }) {
			// The server is told what to answer to the order request named by this key.
			ApiServer.start().answer("jin.pays.baofoo", new JSONObject(answer));
			top.findViewById(R.id.pay_1000).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			idleUntil(() -> !d.isShowing());
			assertEquals("生成订单失败", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void addCardScreenLogsNeitherTheKnownNameNorTheIdNumber() {
		// The name and id are set in MyApp before the screen is built, and the log is cleared so
		// only the screen's output is checked.
		MyApp.truename = "张三";
		MyApp.idcard = "110101199001011234";
		ShadowLog.clear();
		AddBankActivity add = Robolectric.buildActivity(AddBankActivity.class).setup().get();
		// The known name shows with every character after the first masked.
		assertEquals("张*", text(add, R.id.et_add_bank_turename));
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			assertFalse(l.msg, l.msg.contains("张三") || l.msg.contains("110101199001011234"));
		}
	}

	@Test
	public void cardListsOpenEmptyOnAnExtraWithoutCards() {
		ListView list = (ListView) Robolectric.buildActivity(JiebangDemo.class, cards(JiebangDemo.class, CARDS))
				.setup().get().findViewById(R.id.jiebang_list);
		// The single card in CARDS is listed with the last four digits, 1234, of 6222021234, and
		// the list counts 2 items.
		assertEquals("中国工商银行 1234\t (储蓄卡)", list.getAdapter().getItem(0));
		assertEquals(2, list.getAdapter().getCount());
		// An extra without cardInfo gives an empty list on both screens.
		list = (ListView) Robolectric.buildActivity(JiebangDemo.class, cards(JiebangDemo.class, "{}"))
				.setup().get().findViewById(R.id.jiebang_list);
		assertEquals(0, list.getAdapter().getCount());
		Spinner banks = (Spinner) Robolectric.buildActivity(ChouseBankAcitity.class, cards(ChouseBankAcitity.class, "{}"))
				.setup().get().findViewById(R.id.bank_name);
		assertEquals(0, banks.getAdapter().getCount());
	}

	@Test
	public void cardPaymentsCloseTheDialogWithAMessageAndEndTheirThreadsWhenTheGatewayFails() throws Exception {
		// Set before the screens are built so every gateway request fails; @After clears it.
		gatewayUnreachable();
		ChouseBankAcitity bound = Robolectric.buildActivity(ChouseBankAcitity.class, cards(ChouseBankAcitity.class, CARDS))
				.setup().get();
		// Runs pending main-thread work so the screen is ready before typing.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) bound.findViewById(R.id.chouse_bank_yanzhengma)).setText("123456");
		bound.findViewById(R.id.chouse_sure_pay_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		idleUntil(() -> !d.isShowing());
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());

		AddPayBankActivity card = Robolectric.buildActivity(AddPayBankActivity.class, cards(AddPayBankActivity.class, null))
				.setup().get();
		int[] fields = { R.id.in_bank_number, R.id.bank_user_name, R.id.bank_user_shenfen, R.id.bank_user_phone };
		String[] typed = { "6222020200112233445", "张三", "110101199001011234", PHONE };
		for (int i = 0; i < fields.length; i++) {
			((EditText) card.findViewById(fields[i])).setText(typed[i]);
		}
		card.findViewById(R.id.bank_get_yanzheng_ma).performClick();
		// The code request's thread must end before paying, so the later wait sees only the
		// payment's thread.
		idleUntil(() -> !running(AddPayBankActivity.class));
		((EditText) card.findViewById(R.id.bank_yanzhengma)).setText("123456");
		card.findViewById(R.id.sure_pay_button).performClick();
		Dialog d2 = ShadowDialog.getLatestDialog();
		// Passes only once the dialog is closed and no thread runs AddPayBankActivity code, its
		// inner classes included.
		idleUntil(() -> !d2.isShowing() && !running(AddPayBankActivity.class));
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * One bound card in the gateway's list form.
	 */
	static final String CARDS = "{\"cardInfo\":[{\"storablePan\":\"6222021234\",\"bankId\":\"ICBC\",\"cardType\":\"0002\"}]}";

	/** A payment screen's intent for a 500 top-up, with the bound cards' extra when given. */
	Intent cards(Class<?> screen, String json) {
		// pay_money and order go on every intent; banklistjson may be null, as for
		// AddPayBankActivity.
		return new Intent(main, screen).putExtra("banklistjson", json).putExtra("pay_money", "500").putExtra("order", "T1");
	}

	/** The payment gateway's requests fail at once: they go through a proxy nothing listens at. */
	static void gatewayUnreachable() {
		// These properties apply to HTTPS connections in this whole process until cleared.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
	}

	/** Whether some thread still runs the class's code, as a request thread left looping would. */
	static boolean running(Class<?> c) {
		// Every live thread's stack is searched for a frame whose class name starts with c's name,
		// so inner and anonymous classes of c count too.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(c.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** A card added through the app's own task and money credited as a payment notice would. */
	ApiServer.User withCardAndMoney(double money) throws Exception {
		// A one-element array lets the anonymous listener set the flag that the wait reads.
		final boolean[] added = new boolean[1];
		new AddCardTask("李四", "110101199001011234", "中国银行", "北京市朝阳支行", "6217000010001234567",
				new BaseTask.Listener() {
					@Override
					public void doSuccess(Object obj) {
						added[0] = true;
					}

					@Override
					public void doFail(Object obj) {
						// A refused card fails the test.
						throw new AssertionError(obj);
					}
				}).post();
		idleUntil(() -> added[0]);
		// The money is credited straight on the server after the card is added.
		ApiServer.start().credit(PHONE, money);
		return ApiServer.start().user(PHONE);
	}

	/** The user page's withdraw row, then the first card: the amount dialog. */
	BaseDialog openCashDialog() throws Exception {
		openUserPage();
		main.findViewById(R.id.tixian_layout).performClick();
		CashListActivity list = next(main, CashListActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll_cash_layout);
		// Two rows: the added card first, then the add row.
		idleUntil(() -> rows.getChildCount() == 2);
		rows.getChildAt(0).performClick();
		// The dialog appears only after the tap's work runs, so the test waits until the newest
		// dialog is a BaseDialog.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
		return (BaseDialog) ShadowDialog.getLatestDialog();
	}

	/** The side menu's head row, as the title's menu icon opens it. */
	void openMenu() {
		main.findViewById(R.id.iv_first_return).performClick();
		// Idling lays out the menu so its rows exist as children.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void openUserPage() {
		openMenu();
		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	View menuHead() {
		// Row 0 of the menu list is the head, holding the top-up and withdraw buttons.
		return ((ListView) main.findViewById(android.R.id.list)).getChildAt(0);
	}

	/** Types a field and taps add; toast is the refusal expected, or null to only type. */
	static void refuse(Activity add, int field, String typed, String toast) {
		((EditText) add.findViewById(field)).setText(typed);
		if (toast != null) {
			add.findViewById(R.id.tv_add_bank_add).performClick();
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
	}

	/** A picker's result back to the screen that started it for one. */
	static void giveBack(Activity to, Activity picker) {
		// The picker must already have finished; its result code and intent go to the screen that
		// started it, as the system would deliver them.
		assertTrue(picker.isFinishing());
		shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails at once if the tap started another screen than the one expected.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
