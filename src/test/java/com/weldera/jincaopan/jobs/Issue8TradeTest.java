/*
 * Drives the trading screen of one account end to end against the local ApiServer under
 * Robolectric: openAccount resets the server, logs a user in, funds the wallet, applies for a
 * 20000 account and opens it in MySPActivity, leaving the shared fields main, sp and v set for
 * every helper. The helpers work on the bottom tabs by index (0 holdings, 1 trade, 2 cancel, 3
 * deals, as the tests use them). They write fields with setText, wait on the main looper through
 * idleUntil, and read results from toasts, dialogs and adapter rows. Each test calls openAccount
 * (or startApp) first because the server and the fields carry state from earlier tests.
 */
package com.weldera.jincaopan.jobs;

import static com.weldera.jincaopan.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.TestSupport;
import com.weldera.jincaopan.bean.AccountBean;
import com.weldera.jincaopan.bean.StockBean;
import com.weldera.jincaopan.net.AccountTask;
import com.weldera.jincaopan.net.ApplyTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.stroe.StockDB;
import com.weldera.jincaopan.ui.activity.AccountLogsActivity;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.MySPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import apiserver.ApiServer;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** Issue 8: trading in an account, from the account list through MySPActivity's four tabs. */
@RunWith(RobolectricTestRunner.class)
public class Issue8TradeTest {

	/**
	 * Wallet credit, server lookups and login all key on this number, so every account-opening
	 * test works on the same freshly reset user.
	 */
	static final String PHONE = "13800138008";
	/**
	 * Set by openAccount; the account screen's helpers depend on this field, sp and v, so nothing
	 * else may run before openAccount.
	 */
	MainActivity main;
	MySPActivity sp;
	View v;

	/** Starts the app, logs a new user in with money in the wallet, opens a 20000 account and its screen. */
	void openAccount(String flag, double wallet) throws Exception {
		// Resetting first drops users, accounts and orders left by an earlier test, so the single
		// account later found in the list is this one.
		ApiServer.start().reset();
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		main = mc.get();
		TestSupport.loginNewUser(PHONE, "123456");
		ApiServer.start().credit(PHONE, wallet);
		HashMap<String, String> map = new HashMap<>();
		map.put("balance", "20000");
		map.put("flag", flag);
		map.put("merge", "0");
		map.put("jcoupon", "0");
		// One-slot array so the anonymous listener can hand its result back; a null slot means the
		// application has not answered yet.
		final Object[] done = new Object[1];
		new ApplyTask(map, new BaseTask.Listener() {
			public void doSuccess(Object obj) {
				done[0] = obj;
			}

			public void doFail(Object obj) {
				// A refused application fails the test at once instead of leaving idleUntil
				// waiting for a result that never comes.
				throw new AssertionError(obj);
			}
		}).post();
		// Opening the account list must wait for the application to be recorded, or the list could
		// load empty.
		idleUntil(() -> done[0] != null);
		((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView().performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(R.id.lv_sp);
		// Waiting for exactly one row guards against clicking before the list has loaded the new
		// account.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// Builds the account screen from the intent the list click started, since Robolectric does
		// not launch it on its own.
		ActivityController<MySPActivity> c = Robolectric.buildActivity(MySPActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		sp = c.get();
		v = sp.getWindow().getDecorView();
		// An empty total-assets label means the first account summary has not arrived; trading
		// helpers need it loaded.
		idleUntil(() -> text(v, R.id.tv_hold_money).length() > 0);
	}

	/**
	 * Throws a ClassCastException if the id is not a TextView and a NullPointerException if it is
	 * absent under root.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Plain setText, which still fires the field's TextWatchers, so typing a code starts the same
	 * quote lookup as a keyboard would.
	 */
	void set(int id, String s) {
		((TextView) v.findViewById(id)).setText(s);
	}

	/**
	 * Bottom bar children are the tabs by index; idling afterwards lets the tab's fragment or view
	 * swap finish before it is read.
	 */
	void tab(int i) {
		((ViewGroup) sp.findViewById(R.id.ll_sp_bottom)).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view and waits for the toast it ends with. */
	String tapForToast(View view) throws Exception {
		// Clearing first keeps a toast from an earlier step from being taken as this tap's answer.
		ShadowToast.reset();
		view.performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types a code in the trade tab's buy or sell panel and waits for its quote. */
	void quote(boolean buy, String code) throws Exception {
		// Switches to the trade tab, then to the buy or sell panel, before typing, since both
		// panels hold their own code field.
		tab(1);
		v.findViewById(buy ? R.id.ll_trade_in : R.id.ll_trade_out).performClick();
		set(buy ? R.id.et_trade_code_in : R.id.et_trade_code_out, code);
		// The first bid level shows a "--" placeholder until a quote arrives, so its change marks
		// the quote as loaded; both panels share this label.
		idleUntil(() -> !text(v, R.id.tv_getprice_buy1).contains("--"));
	}

	/** Places an order through the trade tab (price null: the quote's); returns the toast. */
	String order(boolean buy, String code, String price, String amount) throws Exception {
		// The quote also fills the price field, which is why a null price leaves the order at the
		// quoted price.
		quote(buy, code);
		if (price != null) {
			set(buy ? R.id.et_trade_code_price_in : R.id.et_trade_code_price_out, price);
		}
		set(buy ? R.id.et_trade_amount_in : R.id.et_trade_amount_out, amount);
		v.findViewById(R.id.tv_sp_trade).performClick();
		// Placing an order opens a confirmation dialog; the order is sent only when its yes button
		// is pressed.
		return tapForToast(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes));
	}

	/** The first row of the holdings tab's positions as the list now makes it (null: none). */
	View position() {
		// Asks the adapter for a fresh row view on each call so the text reflects the current
		// data, not a recycled view.
		ListView lv = (ListView) v.findViewById(R.id.lv_holding);
		return lv.getAdapter() == null || lv.getAdapter().getCount() == 0 ? null : lv.getAdapter().getView(0, null, lv);
	}

	/** Shows the holdings tab and waits until its first position shows the text in the view. */
	void waitPosition(int id, String shows) throws Exception {
		tab(0);
		// position() is built twice per check; either call returning null or different text just
		// makes idleUntil try again.
		idleUntil(() -> position() != null && text(position(), id).equals(shows));
	}

	@Test
	public void holdingsShowSummaryAndPositionsRefreshAndOpenTradeOnCode() throws Exception {
		// Worked numbers: 500 shares at the 10.2 quote cost 5100, so available money is 20000 −
		// 5100 = 14900 while total assets stay 20000 and the gain is 0.
		openAccount("t1", 100000);
		assertEquals("成功委托", order(true, "600000", null, "500"));
		waitPosition(R.id.tv_holding_curren_amount, "持仓数量\n500");
		idleUntil(() -> text(v, R.id.tv_hold_money_use).contains("14900"));
		assertEquals("总资产：20000.00", text(v, R.id.tv_hold_money));
		assertEquals("    盈亏：0.00", text(v, R.id.tv_hold_money_yk));
		assertEquals("+0.00%", text(v, R.id.tv_hold_rate));
		assertEquals("2000", text(v, R.id.tv_hold_margin));
		assertEquals("500", text(v, R.id.tv_hoding_current_margin));
		assertEquals("1000", text(v, R.id.tv_holding_max_margin));
		assertTrue(text(v, R.id.tv_holding_close_date_t1).matches("操盘期至\\d{4}-\\d\\d-\\d\\d"));
		View row = position();
		assertEquals("浦发银行", text(row, R.id.tv_holding_name));
		assertEquals("最新市值\n5100.000", text(row, R.id.tv_holding_markvalue));

		// the refresh button, then the refresh interval (5 s + 1 s), fill the summary again
		set(R.id.tv_hold_money, "");
		// Clearing the label beforehand makes the refill proof that the refresh ran, not that old
		// text remained.
		v.findViewById(R.id.iv_second_right).performClick();
		idleUntil(() -> text(v, R.id.tv_hold_money).length() > 0);
		set(R.id.tv_hold_money, "");
		idleUntil(() -> text(v, R.id.tv_hold_money).length() > 0);

		// The sell link in a position row jumps to the trade tab's sell panel, prefilled with the
		// code, the quoted price and the 500 sellable shares.
		row.findViewById(R.id.tv_holding_out).performClick();
		idleUntil(() -> "500".equals(text(v, R.id.et_trade_gu_out)) && !text(v, R.id.tv_getprice_buy1).contains("--"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.layout_trade_out).getVisibility());
		assertEquals("600000", text(v, R.id.et_trade_code_out));
		assertEquals("10.2", text(v, R.id.et_trade_code_price_out));
	}

	@Test
	public void tradeOffersCodesShowsQuoteAndBuysAndSells() throws Exception {
		openAccount("t1", 100000);
		tab(1);
		TextView code = (TextView) v.findViewById(R.id.et_trade_code_in);
		code.setText("6000");
		CursorAdapter offers = (CursorAdapter) ((android.widget.AutoCompleteTextView) code).getAdapter();
		// Typing a code prefix fills the suggestion adapter; this count is what the stock table
		// holds for that prefix.
		assertEquals(12, offers.getCount());
		assertEquals("600000 浦发银行", ((TextView) offers.getView(0, null, null)).getText().toString());
		// convertToString turns the chosen suggestion into the text the field takes, as picking it
		// from the dropdown would.
		code.setText(offers.convertToString((Cursor) offers.getItem(0)));
		idleUntil(() -> !text(v, R.id.tv_getprice_buy1).contains("--"));
		assertEquals("浦发银行", text(v, R.id.tv_trade_company_name_in));
		assertEquals("10.2", text(v, R.id.et_trade_code_price_in));
		assertEquals("买一 10.200", text(v, R.id.tv_getprice_buy1));
		assertEquals("买五 10.160", text(v, R.id.tv_getprice_buy5));
		assertEquals("卖一 10.210", text(v, R.id.tv_getprice_sell1));
		assertTrue(Integer.parseInt(text(v, R.id.tv_volumn_sell3)) >= 100);
		assertEquals("1900", text(v, R.id.et_trade_gu_in));
		// The plus and minus buttons step the price by 0.01 and rewrite it with two decimals, so
		// 10.2 comes back as 10.20.
		v.findViewById(R.id.iv_trade_add_in).performClick();
		assertEquals("10.21", text(v, R.id.et_trade_code_price_in));
		v.findViewById(R.id.iv_trade_reduce_in).performClick();
		assertEquals("10.20", text(v, R.id.et_trade_code_price_in));
		// Switching to a market order puts the market-price word in the price field and changes
		// the order type label.
		v.findViewById(R.id.iv_trade_trans_left_in).performClick();
		assertEquals("市价", text(v, R.id.et_trade_code_price_in));
		assertEquals("市价买入", text(v, R.id.tv_trade_type_in));
		v.findViewById(R.id.tv_trade_all_in).performClick();
		// With a market order the all-shares button gives 1700, fewer than the 1900 shown for the
		// limit price.
		assertEquals("1700", text(v, R.id.et_trade_amount_in));
		set(R.id.et_trade_amount_in, "500");
		v.findViewById(R.id.tv_sp_trade).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("股票代码:600000\n委托方式：市价买入\n委托价格：市价\n委托数量：500股",
				((TextView) ((ViewGroup) confirm.findViewById(R.id.dialog_content)).getChildAt(0)).getText().toString());
		assertEquals("成功委托", tapForToast(confirm.findViewById(R.id.dialog_yes)));
		// The market buy filled at 10.2, so 500 shares take 5100 from the 20000.
		idleUntil(() -> "14900.00".equals(text(v, R.id.tv_trade_company_use_money_in)));

		// a sell at a price under the quote fills at the quote
		quote(false, "600000");
		// The sell panel's sellable count shows the 500 bought shares once the quote and position
		// have loaded.
		idleUntil(() -> "500".equals(text(v, R.id.tv_trade_company_use_money_out)));
		assertEquals("500", text(v, R.id.et_trade_gu_out));
		assertEquals("成功委托", order(false, "600000", "10", "200"));
		waitPosition(R.id.tv_holding_curren_amount, "持仓数量\n300");
		idleUntil(() -> text(v, R.id.tv_hold_money_use).contains("16940.00"));
	}

	@Test
	public void tradeRefusesEmptyFieldsAndOrdersBeyondMoneyOrShares() throws Exception {
		// Each empty-field check fires before any request, so the toast comes straight from the
		// screen's own validation.
		openAccount("t1", 100000);
		tab(1);
		assertEquals("证券代码不能为空", tapForToast(v.findViewById(R.id.tv_sp_trade)));
		quote(true, "000002");
		set(R.id.et_trade_code_price_in, "");
		assertEquals("买入价格不能为空", tapForToast(v.findViewById(R.id.tv_sp_trade)));
		set(R.id.et_trade_code_price_in, "6.84");
		assertEquals("买入数量不能为空", tapForToast(v.findViewById(R.id.tv_sp_trade)));
		quote(false, "000002");
		set(R.id.et_trade_amount_out, "100");
		set(R.id.et_trade_code_price_out, "");
		assertEquals("卖出价格不能为空", tapForToast(v.findViewById(R.id.tv_sp_trade)));

		// 3000 shares at the quote cost more than the 20000 account holds, so the server refuses
		// with 2002; 2900 fits.
		assertEquals("2002 可用资金不足", order(true, "000002", null, "3000"));
		assertEquals("成功委托", order(true, "000002", null, "2900"));
		// Only the 2900 bought shares are held, so selling 3000 is refused with 2003.
		assertEquals("2003 可卖股份不足", order(false, "000002", null, "3000"));
		// A sell priced at 7 stays open rather than filling, which keeps its 2900 shares reserved.
		assertEquals("成功委托", order(false, "000002", "7", "2900"));
		// the open sell holds the shares
		assertEquals("2003 可卖股份不足", order(false, "000002", null, "100"));
	}

	@Test
	public void marketOrderWithoutQuoteAndPlaceholderLevelsGiveNoPrice() throws Exception {
		// Covers two paths where no price is set: a market order whose code has no quote, and a
		// tap on a level still showing its placeholder.
		openAccount("t1", 100000);
		quote(true, "600000");
		v.findViewById(R.id.iv_trade_trans_left_in).performClick();
		set(R.id.et_trade_code_in, "60000");
		set(R.id.et_trade_amount_in, "100");
		assertEquals("市价", text(v, R.id.et_trade_code_price_in));
		assertEquals("买入价格不能为空", tapForToast(v.findViewById(R.id.tv_sp_trade)));

		// a level label still showing its placeholder leaves the price as it is
		v.findViewById(R.id.iv_trade_trans_left_in).performClick();
		set(R.id.et_trade_code_price_in, "10.2");
		v.findViewById(R.id.tv_getprice_buy1).performClick();
		v.findViewById(R.id.iv_trade_add_in).performClick();
		assertEquals("10.21", text(v, R.id.et_trade_code_price_in));
	}

	@Test
	public void cancelGivesBackHeldMoneyAndShares() throws Exception {
		// Worked numbers: the buy of 500 at 10.2 leaves 14900, the open buy of 100 at 40 holds
		// 4000 more (10900), and the open sell of 200 at 11 holds 200 of 500 shares (300
		// sellable).
		openAccount("t1", 100000);
		order(true, "600000", null, "500");
		assertEquals("成功委托", order(true, "600036", "40", "100"));
		assertEquals("成功委托", order(false, "600000", "11", "200"));
		waitPosition(R.id.tv_holding_enable_amount, "可卖数量\n300");
		idleUntil(() -> text(v, R.id.tv_hold_money_use).contains("10900.00"));

		tab(2);
		final ListView lv = (ListView) v.findViewById(R.id.lv_cancellation);
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Clicking both rows selects the two open orders; the filled buy is not listed, which is
		// why the count is 2.
		for (int i = 0; i < 2; i++) {
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		}
		v.findViewById(R.id.btn_sp_cancel_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirmation lists the selected orders in the list's order, with the sell above the
		// buy.
		assertEquals("操作类别：撤单\n买卖方向：卖\n股票代码：600000\n\n买卖方向：买\n股票代码：600036\n\n",
				text(d.getWindow().getDecorView(), R.id.dialog_message_tv));
		assertEquals("撤单成功", tapForToast(d.findViewById(R.id.dialog_yes)));
		// Lets the cancel requests finish before refreshing, or the list could still show the
		// orders.
		TestSupport.settle();
		v.findViewById(R.id.iv_second_right).performClick();
		idleUntil(() -> v.findViewById(R.id.tv_cancleation_nodata).getVisibility() == View.VISIBLE);

		// Both cancels hand back what they held: 500 sellable shares again and 14900 available
		// money.
		waitPosition(R.id.tv_holding_enable_amount, "可卖数量\n500");
		idleUntil(() -> text(v, R.id.tv_hold_money_use).contains("14900.00"));
	}

	@Test
	public void failedCancelKeepsTheOrderListed() throws Exception {
		openAccount("t1", 100000);
		assertEquals("成功委托", order(true, "600036", "40", "100"));
		tab(2);
		final ListView lv = (ListView) v.findViewById(R.id.lv_cancellation);
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		v.findViewById(R.id.btn_sp_cancel_button).performClick();
		// Stopping the server before the confirmation makes the cancel request fail after the
		// order was already listed.
		ApiServer.stop();
		assertEquals("网络连接失败", tapForToast(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes)));
		// The failed cancel must leave the adapter untouched, so the order can still be chosen.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void dealsListFilledOrders() throws Exception {
		// Only fills are listed: the buy of 000001 at 11 stays open, so two deals show, the sell
		// at 10.1 filling at the 10.2 quote.
		openAccount("t1", 100000);
		order(true, "600000", null, "500");
		order(true, "000001", "11", "100");
		order(false, "600000", "10.1", "200");
		tab(3);
		final ListView lv = (ListView) v.findViewById(R.id.lv_transaction);
		idleUntil(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		// Rows run newest first, so the sell is row 0 and the buy row 1.
		View sell = lv.getAdapter().getView(0, null, lv), buy = lv.getAdapter().getView(1, null, lv);
		assertEquals("卖浦发银行10.200200", text(sell, R.id.tv_transaction_item_inout) + text(sell, R.id.tv_transaction_item_name)
				+ text(sell, R.id.tv_transaction_item_price) + text(sell, R.id.tv_transaction_gu));
		assertEquals("买浦发银行10.200500", text(buy, R.id.tv_transaction_item_inout) + text(buy, R.id.tv_transaction_item_name)
				+ text(buy, R.id.tv_transaction_item_price) + text(buy, R.id.tv_transaction_gu));
	}

	/** The account as the server now has it. */
	AccountBean server() throws Exception {
		// Same one-slot hand-off as openAccount, fetched with a GET by the account's log id.
		final AccountBean[] b = new AccountBean[1];
		new AccountTask(sp.mAccount.getLog_id(), new BaseTask.Listener() {
			public void doSuccess(Object obj) {
				b[0] = (AccountBean) obj;
			}

			public void doFail(Object obj) {
				throw new AssertionError(obj);
			}
		}).get();
		idleUntil(() -> b[0] != null);
		return b[0];
	}

	/** Waits for a dialog holding the view id. */
	View dialogWith(int id) throws Exception {
		// Waits for a dialog that is both showing and holds the id, so an earlier dialog still on
		// record is not taken.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void autoExtensionSwitchSetsItInServer() throws Exception {
		// A 20000 t1 account starts with auto extension off; confirming the notice sets it on the
		// server, and a second tap turns it off there.
		openAccount("t1", 100000);
		CheckBox box = (CheckBox) v.findViewById(R.id.btn_sp_holding_apply_time);
		assertFalse(box.isChecked());
		box.performClick();
		View notice = dialogWith(R.id.activity_t1_auto_yanqi_sure);
		assertTrue(text(notice, R.id.activity_t1_auto_yanqi_text).contains("延期费9.8元/交易日"));
		notice.findViewById(R.id.activity_t1_auto_yanqi_sure).performClick();
		assertTrue(box.isChecked());
		assertEquals(1, server().getAutoDefer());
		// Turning the switch off needs no notice; its toast comes back directly.
		assertEquals("关闭成功", tapForToast(box));
		assertEquals(0, server().getAutoDefer());
	}

	@Test
	public void addMarginMovesWalletMoneyIntoMargin() throws Exception {
		// Worked numbers: 2.5% of 20000 is 500, raising the margin from 2000 to 2500; the current
		// margin moves from 500 to 625 by the same 2500/2000 ratio.
		openAccount("t1", 100000);
		v.findViewById(R.id.btn_sp_hold_bzj).performClick();
		View d = dialogWith(R.id.dialog_yes);
		assertTrue(text(d, R.id.dialog_message_tv).contains("为20000实盘补充2.5%的保证金,需冻结资金账户金额500"));
		assertEquals("补充成功", tapForToast(d.findViewById(R.id.dialog_yes)));
		idleUntil(() -> text(v, R.id.tv_hold_margin).equals("2500"));
		assertEquals("625", text(v, R.id.tv_hoding_current_margin));
		// Frozen wallet money holds the whole margin, 2000 from opening plus the 500 added.
		assertEquals(2500, ApiServer.start().user(PHONE).frozen, 0.001);
	}

	@Test
	public void addMarginAndRenewalAreRefusedWhenTheWalletIsShort() throws Exception {
		// A t9 account with a 4300 wallet leaves too little after opening for either a margin
		// top-up or a renewal.
		openAccount("t9", 4300);
		v.findViewById(R.id.btn_sp_hold_bzj).performClick();
		dialogWith(R.id.dialog_yes).findViewById(R.id.dialog_yes).performClick();
		// A short wallet answers with a dialog that offers to add money rather than a toast.
		assertEquals("1115 钱包余额不足", text(dialogWith(R.id.sure_add_money), R.id.message_title));
		String closes = text(v, R.id.tv_holding_close_date_t9);
		v.findViewById(R.id.btn_sp_holding_apply_time_t9).performClick();
		assertEquals("1115 钱包余额不足", tapForToast(dialogWith(R.id.sure_add_t9_yanqi).findViewById(R.id.sure_add_t9_yanqi)));
		assertEquals("1115 钱包余额不足", text(dialogWith(R.id.sure_add_money), R.id.message_title));
		ApiServer.User u = ApiServer.start().user(PHONE);
		// Neither refusal moved money: 4000 stays frozen and the wallet stays at 4300 − 196, the
		// fee charged at opening.
		assertEquals(4000, u.frozen, 0.001);
		assertEquals(4104, u.jwallet, 0.001);
		// The shown closing date still matches the server's, proving the refused renewal did not
		// extend it.
		assertEquals(closes, "操盘期至" + server().getCloseDate());
	}

	@Test
	public void renewalMovesClosingDateAndSettlementClosesTheAccount() throws Exception {
		// Worked numbers: opening and renewing each take 196 from the wallet, so it ends at 100000
		// − 392.
		openAccount("t9", 100000);
		final String closes = text(v, R.id.tv_holding_close_date_t9);
		v.findViewById(R.id.btn_sp_holding_apply_time_t9).performClick();
		View d = dialogWith(R.id.sure_add_t9_yanqi);
		assertEquals("  缴纳延期费196.0元，延期当前实盘9交易日？", text(d, R.id.set_t9_yanqi_msg));
		// The renewal button stays disabled while its dialog is open and comes back after the
		// answer, so it cannot be sent twice.
		assertFalse(v.findViewById(R.id.btn_sp_holding_apply_time_t9).isClickable());
		assertEquals("延期成功", tapForToast(d.findViewById(R.id.sure_add_t9_yanqi)));
		assertTrue(v.findViewById(R.id.btn_sp_holding_apply_time_t9).isClickable());
		// The label keeps the same prefix and a yyyy-MM-dd date, so a larger string compare means
		// a later date.
		idleUntil(() -> text(v, R.id.tv_holding_close_date_t9).compareTo(closes) > 0);
		ApiServer.User u = ApiServer.start().user(PHONE);
		assertEquals(100000 - 196 - 196, u.jwallet, 0.001);

		v.findViewById(R.id.btn_sp_holding_jiesuan).performClick();
		d = dialogWith(R.id.sure_add_t9_yanqi);
		// CombineId is read from the screen so the title check follows whatever number the account
		// got.
		assertEquals("结算实盘(编号：" + sp.CombineId + ")", text(d, R.id.message_title));
		assertEquals("结算成功", tapForToast(d.findViewById(R.id.sure_add_t9_yanqi)));
		assertTrue(sp.isFinishing());
		// Settlement releases the frozen margin while the wallet keeps its value.
		assertEquals(0, u.frozen, 0.001);
		assertEquals(100000 - 196 - 196, u.jwallet, 0.001);

		main.findViewById(R.id.iv_first_right).performClick();
		// After refreshing, the account list shows its empty view, since the settled account was
		// the only one.
		idleUntil(() -> main.findViewById(R.id.tv_sp_null).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.tv_sp_logs).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountLogsActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<AccountLogsActivity> logs = Robolectric.buildActivity(AccountLogsActivity.class, intent).setup();
		final ListView lv = (ListView) logs.get().findViewById(R.id.lv_account_logs);
		// The logs list holds two entries for this user; the first row shows the account's
		// starting 20000.
		idleUntil(() -> lv.getAdapter().getCount() == 2);
		assertEquals("20000", text(lv.getAdapter().getView(0, null, lv), R.id.tv_item_account_log_init));
	}

	@Test
	public void stockSearchMatchesCodePrefix() throws Exception {
		// Needs only the app started, since the stock table is local and no login is used.
		TestSupport.startApp();
		ArrayList<StockBean> found = StockDB.matchStock("60000");
		assertFalse(found.isEmpty());
		for (StockBean b : found) {
			assertTrue(b.getCode(), b.getCode().startsWith("60000"));
		}
	}

	@Test
	public void shareHandsScreenPictureAndTextToSharing() throws Exception {
		// The account holds no shares, so the shared text is the empty-account one.
		openAccount("t1", 100000);
		final OnekeyShare before = OnekeyShare.getLastShown();
		v.findViewById(R.id.tv_second_right_img).performClick();
		// Waits for a different share object than before the click, so one left by an earlier test
		// is not taken.
		idleUntil(() -> OnekeyShare.getLastShown() != before);
		OnekeyShare share = OnekeyShare.getLastShown();
		assertEquals("当前金操盘账户空仓，各位大牛，求好票，求推荐!", share.getText());
		// The screen picture is written to a file before sharing; a non-empty file proves it was
		// captured.
		assertTrue(new File(share.getImagePath()).length() > 0);
	}
}
