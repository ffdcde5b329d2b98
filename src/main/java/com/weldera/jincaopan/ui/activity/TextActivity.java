/*
 * Recharge screen: a preset or typed amount becomes a server order, and the returned trade number
 * starts UnionPay payment. Control goes from click or the amount dialog to createOrder, then to
 * getorderid and then to startPay, with pay_money and order carrying the amount and trade number.
 * The payment result comes back in onActivityResult, which on success opens PayTrueActivity with
 * the same amount and add_money_type. If a "pay_money" extra is passed in, the amount dialog opens
 * at once, prefilled with it.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.GetOrderId;
import com.weldera.jincaopan.utils.PayHttpMd5;
import com.tencent.stat.StatService;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TextActivity extends BaseActivity {
	private TextView pay_5000, pay_3000, pay_1000, pay_500, pay_in;
	HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Request parameters for GetOrderId. createOrder overwrites both keys on each call, so the map
	 * holds only the latest order.
	 */
	HashMap<String, String> ordermap = new HashMap<String, String>();
	private String order = null;
	private Activity ac ;
	
	private ProgressDialog dialog;
	private AlertDialog dialogs;
	private String pay_money;
	/**
	 * Read from the intent with default 0 and only passed on to the next payment screens.
	 */
	private int add_money_type;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_text);
		add_money_type = getIntent().getIntExtra("add_money_type", 0);
		pay_money = getIntent().getStringExtra("pay_money");
		map = PayHttpMd5.getmap("ebatong_fp_card_bind_query");
		ac = this;
		MyApp.payActivity.add(ac);
		init();
		if (pay_money != null) {
			showAmountDialog();
		}

	}

	private void init() {
		TextView tv = (TextView) findViewById(R.id.tv_second_title);
		tv.setText("充值");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);

		
		pay_5000 = (TextView) findViewById(R.id.pay_5000);
		pay_5000.setOnClickListener(this);

		pay_3000 = (TextView) findViewById(R.id.pay_3000);
		pay_3000.setOnClickListener(this);

		pay_1000 = (TextView) findViewById(R.id.pay_1000);
		pay_1000.setOnClickListener(this);

		pay_500 = (TextView) findViewById(R.id.pay_500);
		pay_500.setOnClickListener(this);

		pay_in = (TextView) findViewById(R.id.pay_in);
		pay_in.setOnClickListener(this);

	}

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.pay_5000:
			pay_money = "5000";
			createOrder();

			break;
		case R.id.pay_3000:
			pay_money = "3000";
			createOrder();
			break;
		case R.id.pay_1000:
			pay_money = "1000";
			createOrder();
			break;
		case R.id.pay_500:
			pay_money = "500";
			createOrder();
			break;
		case R.id.pay_in:
			// Empty rather than null, because showAmountDialog calls length() on pay_money to
			// place the cursor.
			pay_money = "";
			showAmountDialog();
			break;
		case R.id.iv_second_return:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	private void go_pay_activity(String pay_money) {
		Intent it = new Intent(this, AddPayBankActivity.class);
		it.putExtra("pay_money", pay_money);
		it.putExtra("order", order);
		it.putExtra("add_money_type", add_money_type);
		startActivity(it);
	}

	private void showAmountDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.activity_pay_layout, null);
		builder.setView(view);
		final Button sure = (Button) view.findViewById(R.id.sure_pay);
		final Button cancel = (Button) view.findViewById(R.id.cancel_pay);
		final EditText et = (EditText) view.findViewById(R.id.pay_in_no);
		et.setText(pay_money);
		// Puts the cursor after the prefilled text; for example, "5000" puts it at index 4.
		et.setSelection(pay_money.length());
		dialogs = builder.show();

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay_money = et.getText().toString();
				// Rejects empty or whitespace-only input and any leading zero, such as "0" or
				// "0500". Everything else is sent as typed, and the dialog stays open while the
				// order is created.
				if (pay_money == null || pay_money.trim().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入充值金额", Toast.LENGTH_SHORT).show();
				} else if (pay_money.startsWith("0")) {
					Toast.makeText(getApplicationContext(), "请输入正确的充值金额", Toast.LENGTH_SHORT)
							.show();
				} else {
					createOrder();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
			}
		});
	}

	public void createOrder() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在生成订单...");
		dialog.show();
		// "num" carries the amount string exactly as chosen or entered.
		ordermap.put("id", "10");
		ordermap.put("num", pay_money);
		getorderid();
	}

	// 开始进行银联支付
	private void startPay(String order_id) {
		dialog.dismiss();
		// The order id is the tradeNo from the server. A started payment reports back through
		// onActivityResult in a "pay_result" extra.
		int result = UPPayAssistEx.startPay(this, null, null, order_id, "00");
		// -1：未安装银联控件
		if (result == -1) {
			AlertDialog.Builder builer = new AlertDialog.Builder(this);
			builer.setTitle("安装提示");
			builer.setMessage("请点击“确认”安装支付插件");
			builer.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog instanceof AlertDialog) {
								UPPayAssistEx.installUPPayPlugin(TextActivity.this);
							}
						}
					});

			builer.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog instanceof AlertDialog) {
							}
						}
					});

			AlertDialog adlg = builer.create();
			adlg.show();
		}
	}

	private void getorderid() {
		new GetOrderId(ordermap, new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				try {
					JSONObject oj = new JSONObject(obj.toString());
					// A missing tradeNo throws, and an empty one skips the if. Both fall through
					// to the dismiss and the "生成订单失败" toast. The early return is taken only after
					// startPay has already dismissed the dialog.
					order = oj.getString("tradeNo");
					if (order != null && !order.equals("")) {
						startPay(order);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "生成订单失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void doFail(Object obj) {
				// A failed request only closes the progress dialog and shows no message.
				dialog.dismiss();
			}
		}).post();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns early when the finished screen sends no intent back.
		if (data == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		String msg = "";
		// Only "success" moves on and closes this screen. "fail" and "cancel" set a toast, and any
		// other value leaves msg empty so nothing is shown.
		if (str.equalsIgnoreCase("success")) {
			Intent it = new Intent(this, PayTrueActivity.class);
			it.putExtra("pay_money", pay_money);
			it.putExtra("add_money_type", add_money_type);
			startActivity(it);
			finish();
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "支付已被取消";
		}
		if (!msg.equals("")) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
