/*
 * Lists the user's bank cards and lets them request a withdrawal to one of them. Each resume
 * reloads the cards through GetCardTask and rebuilds the list, with one row per card followed by
 * an add-card row. Tapping a card fetches the wallet, computes the available balance as wallet
 * minus frozen, and opens a dialog that checks the amount before CashTask posts it. The open
 * dialog is kept in the window field so that the submit callback can close it after success.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.CardBean;
import com.weldera.jincaopan.bean.WalletBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.CashTask;
import com.weldera.jincaopan.net.GetCardTask;
import com.weldera.jincaopan.net.GetWalletTask;
import com.weldera.jincaopan.ui.MyClickListener;
import com.weldera.jincaopan.ui.view.BaseDialog;
import com.weldera.jincaopan.utils.DataFormat;
import com.weldera.jincaopan.utils.GetBank;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CashListActivity extends BaseActivity {

	/**
	 * The refresh icon and the progress indicator swap visibility while a card request is in
	 * flight.
	 */
	View mRefresh, mProgress;
	LinearLayout mLLcashLayout;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_cash);
		((TextView) findViewById(R.id.tv_second_title)).setText("提现");
		mRefresh = findViewById(R.id.iv_second_right);
		mProgress = findViewById(R.id.mp_second_right);
		mRefresh.setOnClickListener(this);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		mLLcashLayout = (LinearLayout) findViewById(R.id.ll_cash_layout);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate means cards added in AddBankActivity appear when
		// the user comes back.
		getBank();
		StatService.onResume(this);
	}

	/**
	 * Shows progress in place of the refresh icon, and both the success and failure callbacks
	 * restore the icon. Only success rebuilds the list, so on failure the rows from the previous
	 * load stay on screen.
	 */
	private void getBank() {
		mRefresh.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		new GetCardTask(new BaseTask.Listener() {

			@SuppressWarnings("unchecked")
			@Override
			public void doSuccess(Object obj) {
				ArrayList<CardBean> list = (ArrayList<CardBean>) obj;
				addBankItem(list);

				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}

			@Override
			public void doFail(Object obj) {
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}

		}).get();
	}

	private void addBankItem(ArrayList<CardBean> list) {
		// Clears the previous rows first, so that repeated loads from resume or refresh do not
		// duplicate cards or the add row.
		mLLcashLayout.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(this);
		for (CardBean bean : list) {
			View item = inflater.inflate(R.layout.item_cash, null);
			TextView bankName = (TextView) item
					.findViewById(R.id.tv_item_cash_bank);
			TextView cardNo = (TextView) item
					.findViewById(R.id.tv_item_cash_card);
			bankName.setText(bean.getBankName());
			cardNo.setText(DataFormat.cardFormatPwd(bean.getCardNo(), 4, 4));
			mLLcashLayout.addView(item);

			// A final copy lets the click listener for this row capture its own card.
			final CardBean tempBean = bean;
			item.setOnClickListener(new MyClickListener() {

				@Override
				public void doClick(final View v) {
					final ProgressDialog dialog = new ProgressDialog(
							CashListActivity.this);
					dialog.setMessage("正在获取信息...");
					dialog.show();
					new GetWalletTask(new BaseTask.Listener() {

						@Override
						public void doSuccess(Object obj) {
							dialog.dismiss();
							WalletBean bean = (WalletBean) obj;
							// BigDecimal keeps the subtraction exact, so wallet "1000.50" minus
							// frozen "200.25" is passed on as the text "800.25".
							BigDecimal jwallet = new BigDecimal(bean.getJwallet());
							BigDecimal frozen = new BigDecimal(bean.getFrozen());
							showCashWindow(inflater, tempBean, jwallet.subtract(frozen)
									+ "");
						}

						@Override
						public void doFail(Object obj) {
							dialog.dismiss();
							Toast.makeText(CashListActivity.this, "获取信息失败",
									Toast.LENGTH_SHORT).show();
						}
					}).get();
				}
			});
		}

		View add = inflater.inflate(R.layout.item_cash_add, null);
		mLLcashLayout.addView(add);
		// The params come from addView on a LinearLayout, and the null check guards the cast. The
		// 50-pixel top margin separates the add row from the cards.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) add.getLayoutParams();
		if (lp != null) {
			lp.setMargins(0, 50, 0, 0);
		}
		add.setOnClickListener(new MyClickListener() {

			@Override
			public void doClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CashListActivity.this, AddBankActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.iv_second_return:
			finish();
			break;
		case R.id.iv_second_right:
			getBank();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the most recent withdrawal dialog so that cash() can dismiss it on success, and each
	 * card tap replaces it.
	 */
	private BaseDialog window;

	private void showCashWindow(LayoutInflater inflater,
			final CardBean tempBean, String margin) {
		View view = inflater.inflate(R.layout.window_cash, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		TextView tvBankAndCard = (TextView) view
				.findViewById(R.id.tv_cash_bank_and_card);
		TextView tvBalance = (TextView) view.findViewById(R.id.tv_cash_balanch);
		String maskedCard = GetBank.getBank(tempBean.getCardNo());
		tvBankAndCard.setText(tempBean.getBankName() + "  " + maskedCard);
		tvBalance.setText("账户余额：" + margin);

		final EditText etCash = (EditText) view.findViewById(R.id.et_cash_money);

		window = new BaseDialog.Builder(this)
				.addView(view, lp)
				.setYesListener("确认提现 ", new BaseDialog.YesListener() {

					@Override
					public boolean doYes() {
						// Checks run in order: empty, multiple of 10, positive, at most 50000. For
						// example, 25 fails the modulo check, 0 passes the modulo check but fails
						// the positive check, 60000 hits the cap, and 500 is submitted. The raw
						// text is sent rather than the parsed double.
						if (etCash.getText().length() == 0) {
							Toast.makeText(CashListActivity.this, "请输入提现金额",
									Toast.LENGTH_SHORT).show();
						} else {
							double cash = Double.parseDouble(etCash.getText()
									.toString());
							if (cash % 10 != 0) {
								Toast.makeText(CashListActivity.this,
										"提现金额必须为10的倍数", Toast.LENGTH_SHORT)
										.show();
							} else if (cash <= 0) {
								Toast.makeText(CashListActivity.this, "请输入提现金额",
										Toast.LENGTH_SHORT).show();
							} else if (cash > 50000) {
								Toast.makeText(CashListActivity.this,
										"不能超过50000", Toast.LENGTH_SHORT).show();
							} else {
								cash(tempBean.getCardId(), etCash.getText()
										.toString());
							}
						}

						// Returns false on every path. On success the dialog is closed through
						// window.dismiss in cash() instead.
						return false;
					};

				}).show();
	}

	/**
	 * On success this closes the progress and withdrawal dialogs and then shows the confirmation.
	 * On failure only the progress dialog closes, so the withdrawal dialog stays open for another
	 * try.
	 */
	private void cash(String cardId, String cash) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交...");
		dialog.show();
		new CashTask(cardId, cash, new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {
				dialog.dismiss();
				window.dismiss();
				notifyMessage();
			}

			@Override
			public void doFail(Object obj) {
				Toast.makeText(CashListActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}).post();
	}

	/**
	 * The confirmation has a single yes button, and its listener returns true.
	 */
	private void notifyMessage() {
		new BaseDialog.Builder(this)
				.setMessage("提交申请成功！" + "提现将在3个工作日内到账。" + "如果有问请咨询客服。")
				.setYesListener(new BaseDialog.YesListener() {

					@Override
					public boolean doYes() {
						return true;
					}
				}).show();
	}

	@Override
	protected void onPause() {
		// Pauses statistics before super.onPause, mirroring the onResume call.
		StatService.onPause(this);
		super.onPause();
	}

}
