/*
 * Shows one trading account in four pages (持仓, 买卖, 撤单, 成交), switched from a bottom bar built in
 * code. onCreate reads the AccountBean from the intent and copies its flag and combine id into
 * public fields for the pages. It creates one fragment per page and inflates one tab per page,
 * with the tab index as the view tag. showTab swaps a page into realtabcontent and recolors the
 * tab labels. changeTab lets the holdings page open the trade page preset to a code and direction
 * through TradeFragment's static fields.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.AccountBean;
import com.weldera.jincaopan.ui.fragment.CancellationFragment;
import com.weldera.jincaopan.ui.fragment.HoldingFragment;
import com.weldera.jincaopan.ui.fragment.TradeFragment;
import com.weldera.jincaopan.ui.fragment.TransactionFragment;

/**
 * 一个实盘账户：持仓、买卖、撤单、成交四个页面，底部切换。
 * The account comes in the extra "account"; each page has its own title bar with the back button.
 */
public class MySPActivity extends BaseActivity {

	/**
	 * The running instance, so a page can close it.
	 */
	public static Activity ac;

	/**
	 * 当前实盘，页面刷新后会被替换
	 */
	public AccountBean mAccount;
	/**
	 * "t1" or "t9"
	 */
	public String Flag;
	/**
	 * 实盘编号
	 */
	public String CombineId;

	/**
	 * Tab indexes; each is the position in mFragments and mTabs and the tag on the matching tab
	 * view.
	 */
	static final int TAB_HOLDING = 0;
	static final int TAB_TRADE = 1;
	static final int TAB_CANCELLATION = 2;
	static final int TAB_TRANSACTION = 3;

	private String[] mTabNames = { "持仓", "买卖", "撤单", "成交" };
	private int[] mTabImgs = { android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_edit,
			android.R.drawable.ic_menu_close_clear_cancel, android.R.drawable.ic_menu_recent_history };
	private Fragment[] mFragments = new Fragment[4];
	private View[] mTabs = new View[4];
	/**
	 * -1 matches no tab, so the first showTab(TAB_HOLDING) is not skipped.
	 */
	private int mCurrentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac = this;
		setContentView(R.layout.activity_my_sp);
		mAccount = (AccountBean) getIntent().getSerializableExtra("account");
		// The "account" extra must be present, since mAccount is used right away.
		Flag = mAccount.getFlag();
		CombineId = mAccount.getCombineId();

		mFragments[TAB_HOLDING] = new HoldingFragment();
		mFragments[TAB_TRADE] = new TradeFragment();
		mFragments[TAB_CANCELLATION] = new CancellationFragment();
		mFragments[TAB_TRANSACTION] = new TransactionFragment();

		LinearLayout bottom = (LinearLayout) findViewById(R.id.ll_sp_bottom);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < mTabs.length; i++) {
			ViewGroup tab = (ViewGroup) inflater.inflate(R.layout.view_sp_bottom_tab, bottom, false);
			((ImageView) tab.findViewById(R.id.iv_sp_tab_img)).setImageResource(mTabImgs[i]);
			((TextView) tab.findViewById(R.id.tv_sp_tab_text)).setText(mTabNames[i]);
			tab.setTag(i);
			tab.setOnClickListener(this);
			bottom.addView(tab);
			mTabs[i] = tab;
		}
		showTab(TAB_HOLDING);
	}

	/**
	 * 从持仓跳到买卖页，并带入股票代码
	 *
	 * @param isBuy
	 *            true 买入，false 卖出
	 */
	public void changeTab(boolean isBuy, String code) {
		// Set before showTab, so the values are in place before the trade page is swapped in.
		TradeFragment.mTempCode = code;
		TradeFragment.isTempBuy = isBuy;
		showTab(TAB_TRADE);
	}

	private void showTab(int index) {
		// Tapping the current tab does nothing, so its fragment is not replaced again.
		if (index == mCurrentTab) {
			return;
		}
		mCurrentTab = index;
		getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, mFragments[index]).commit();
		for (int i = 0; i < mTabs.length; i++) {
			TextView text = (TextView) mTabs[i].findViewById(R.id.tv_sp_tab_text);
			// Example: showTab(2) colors 撤单 red and the other three labels gray.
			text.setTextColor(getResources().getColor(i == index ? R.color.red : R.color.gray));
		}
	}

	@Override
	void click(View v) {
		// The tag set in onCreate is the tab index; this listener is registered only on the tab
		// views.
		showTab((Integer) v.getTag());
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
}
