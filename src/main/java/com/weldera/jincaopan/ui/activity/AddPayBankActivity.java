/*
 * Collects bank-card and cardholder details for a top-up, asks the payment gateway for a dynamic
 * verification code, then submits a signed payment request. onCreate reads the amount, order
 * number and top-up type from the intent, then wires the views and listeners. The code button runs
 * setmessage, which copies validated fields into the shared PayBankMessage, and then starts
 * getCode on a worker thread. The confirm button runs setpaymessage and then Pay_money. getCode
 * stores the gateway's token in that same object and Pay_money sends it, so a code must be
 * requested before paying succeeds.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.Utils;
import com.weldera.jincaopan.bean.PayBankMessage;
import com.weldera.jincaopan.utils.PayHttpMd5;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPayBankActivity extends Activity {
	private EditText bank_number, bank_youxiaoqi, bank_anquanma, bank_user_name,
			bank_user_shenfen, bank_user_phone, bank_user_yanzhengma;
	private Activity ac;
	private Button getyanzhengma, surebutton;
	private LinearLayout layout1, layout2, layout3;
	private ImageView back;
	private TextView title;
	private RadioGroup rg;
	/**
	 * Starts at 0, so until the bank_type1 radio button is checked, the expiry date and CVV2 are
	 * neither validated nor sent in either request.
	 */
	private int bank_type = 0;
	private String pay_money, order;
	public static String bank_name_type;
	/**
	 * Filled on the UI thread by the two validation methods and read by the worker-thread
	 * runnables; getCode also stores the gateway token here for Pay_money.
	 */
	private PayBankMessage pbm;
	private ProgressDialog progressdig;
	/**
	 * Defaults to 0 when the intent lacks it and is only forwarded to PayTrueActivity after a
	 * successful payment.
	 */
	private int add_money_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pay_bank);
		pay_money = getIntent().getStringExtra("pay_money");
		order = getIntent().getStringExtra("order");
		add_money_type = getIntent().getIntExtra("add_money_type", 0);
		pbm = new PayBankMessage();
		bank_name_type = "";
		ac = this;
		MyApp.payActivity.add(ac);
		// init must run before setlistent, because setlistent dereferences the views that init
		// looks up.
		init();
		setlistent();
	}

	// 监听器
	private void setlistent() {
		title.setText("充值" + pay_money + "元");
		bank_number.addTextChangedListener(mTextWatcher);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getyanzhengma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getcodebutton stays false while the 60-second countdown runs, so taps are
				// ignored until the handler's case 1 sets it back.
				if (getcodebutton) {
					// setmessage returns 1 only when every required field is present and copied
					// into pbm; otherwise it has already shown a toast and returns 0.
					if (setmessage() == 1) {
						new Thread(getCode).start();
					}
				}

			}
		});
		surebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (setpaymessage() == 1) {
					// A new dialog is created on each accepted tap; Pay_money dismisses it once
					// the gateway call returns.
					progressdig = new ProgressDialog(AddPayBankActivity.this);
					progressdig.setMessage("正在充值中...");
					progressdig.show();
					new Thread(Pay_money).start();
				}
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// bank_type2 hides the expiry and CVV rows and gives the card-number row its
				// standalone background; bank_type1 shows both rows and switches to the header
				// background.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.bank_type2:
					bank_type = 0;
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					layout3.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.pay_bank_dandu));
					break;
				case R.id.bank_type1:
					bank_type = 1;
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.pay_bank_toubu));
					break;
				}
			}
		});
	}

	// 获取验证码按钮标识
	private boolean getcodebutton = true;
	/**
	 * Only onTextChanged does anything, keeping the latest card-number text in temp; the other two
	 * callbacks are empty.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// 获取动态验证码
	private Runnable getCode = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			// The JSON body and the map receive the same card fields below; the map only feeds
			// PayHttpMd5.getMd5, whose result is put into the body as sign.
			JSONObject oj = PayHttpMd5.getJson("ebatong_getdyn_fastpay");
			HashMap<String, String> map = PayHttpMd5
					.getmap("ebatong_getdyn_fastpay");
			map.put("pan", pbm.getPan());
			// Expiry and CVV2 are added to both the map and the body under the same bank_type
			// check, so the signed fields match the sent ones.
			if (bank_type == 1) {
				map.put("expiredDate", pbm.getExpiredDate());
				map.put("cvv2", pbm.getCvv2());
			}
			map.put("cardHolderName", pbm.getCardHolderName());
			map.put("idType", pbm.getIdType());
			map.put("cardHolderId", pbm.getCardholderId());
			map.put("phone", pbm.getPhone());
			map.put("out_trade_no", pbm.getOut_trade_no());
			map.put("amount", pay_money);
			try {
				oj.put("pan", pbm.getPan());
				if (bank_type == 1) {
					oj.put("expiredDate", pbm.getExpiredDate());
					oj.put("cvv2", pbm.getCvv2());
				}
				oj.put("cardHolderName", pbm.getCardHolderName());
				oj.put("idType", pbm.getIdType());
				oj.put("cardHolderId", pbm.getCardholderId());
				oj.put("phone", pbm.getPhone());
				oj.put("out_trade_no", pbm.getOut_trade_no());
				oj.put("amount", pay_money);
				oj.put("sign", PayHttpMd5.getMd5(map));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String res = Utils.PayGetJsonObject(oj,
					"https://www.ebatong.com/fppay/getDynNum.htm");
			// A null reply is only logged, and the countdown is not started, so the code button
			// stays usable for another try.
			if (res != null) {
				try {
					JSONObject ojs = new JSONObject(res);
					// The countdown starts as soon as the reply parses as JSON; if token or
					// errorMsg is then missing, the JSONException skips the rest, but the timer
					// keeps running.
					startResendTimer();
					// Each successful request overwrites the token, so Pay_money always sends the
					// most recent one.
					pbm.setToken(ojs.getString("token"));
					try {
						// errorMsg is URL-decoded as UTF-8 and shown whatever it says, so the user
						// sees the gateway's message on success as well.
						String errorMsg = URLDecoder.decode(
								ojs.getString("errorMsg"), "UTF-8");
						showToast(errorMsg);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("获取为空", "");
			}
			// Nothing is left to run on this thread, so its looper is quit and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}

	};

	// 支付金额
	private Runnable Pay_money = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			JSONObject oj = PayHttpMd5.getJson("ebatong_direct_fastpay");
			HashMap<String, String> map = PayHttpMd5
					.getmap("ebatong_direct_fastpay");
			map.put("pan", pbm.getPan());

			if (bank_type == 1) {
				map.put("expiredDate", pbm.getExpiredDate());
				map.put("cvv2", pbm.getCvv2());
			}

			map.put("cardHolderName", pbm.getCardHolderName());
			map.put("idType", pbm.getIdType());
			map.put("cardHolderId", pbm.getCardholderId());
			map.put("phone", pbm.getPhone());
			map.put("out_trade_no", pbm.getOut_trade_no());
			map.put("amount", pay_money);
			// Compared with the code request, the payment adds savePciFlag, the token from
			// getCode, payBatch, the notify URL, spFlag and the user's verification code.
			map.put("savePciFlag", "1");
			map.put("token", pbm.getToken());
			map.put("payBatch", "1");

			 // notify_url and spFlag go into the map as well as the body, so they are covered by
			 // the signature.
			 map.put("notify_url",
			 "https://www.payment-site.example/payment/rest/ebatong_mobile/");
			 map.put("spFlag", "QuickPay");
			map.put("validCode", pbm.getValidCode());
			try {
				oj.put("pan", pbm.getPan());
				if (bank_type == 1) {
					oj.put("expiredDate", pbm.getExpiredDate());
					oj.put("cvv2", pbm.getCvv2());
				}
				oj.put("cardHolderName", pbm.getCardHolderName());
				oj.put("idType", pbm.getIdType());
				oj.put("cardHolderId", pbm.getCardholderId());
				oj.put("phone", pbm.getPhone());
				oj.put("out_trade_no", pbm.getOut_trade_no());
				oj.put("amount", pay_money);
				oj.put("savePciFlag", "1");
				oj.put("token", pbm.getToken());
				oj.put("payBatch", "1");
				oj.put("validCode", pbm.getValidCode());

				oj.put("notify_url",
						"https://www.payment-site.example/payment/rest/ebatong_mobile/");
				oj.put("spFlag", "QuickPay");
				oj.put("sign", PayHttpMd5.getMd5(map));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String res = Utils.PayGetJsonObject(oj,
					"https://www.ebatong.com/fppay/gateway.htm");
			// The dialog is dismissed before the reply is examined, so it closes on both the null
			// and the non-null path.
			progressdig.dismiss();
			if (res != null) {
				try {
					final JSONObject ojs = new JSONObject(res);
					// Only an exact match with the success text counts as paid; any other
					// respMessage is shown as a toast, and a missing one raises JSONException,
					// which shows the failure toast.
					if (ojs.getString("respMessage").equals("交易成功")) {
						// On success, the amount and top-up type go to PayTrueActivity, and this
						// screen finishes so it is not returned to.
						Intent it = new Intent(AddPayBankActivity.this,
								PayTrueActivity.class);
						it.putExtra("pay_money", pay_money);
						it.putExtra("add_money_type", add_money_type);
						startActivity(it);
						finish();
					} else {
						showToast(ojs.getString("respMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("充值失败");
				}
			} else {
				Log.e("获取为空", "");
				showToast("充值失败");
			}
			// Nothing is left to run on this thread, so its looper is quit and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}

	};

	/**
	 * Looks up every view that the listeners and validation methods use; setlistent depends on all
	 * of them being assigned.
	 */
	private void init() {
		title = (TextView) findViewById(R.id.tv_second_title);
		back = (ImageView) findViewById(R.id.iv_second_return);
		bank_number = (EditText) findViewById(R.id.in_bank_number);
		bank_youxiaoqi = (EditText) findViewById(R.id.bank_youxiaoqi);
		bank_anquanma = (EditText) findViewById(R.id.bank_anquanma);
		bank_user_name = (EditText) findViewById(R.id.bank_user_name);
		bank_user_shenfen = (EditText) findViewById(R.id.bank_user_shenfen);
		bank_user_phone = (EditText) findViewById(R.id.bank_user_phone);
		bank_user_yanzhengma = (EditText) findViewById(R.id.bank_yanzhengma);
		getyanzhengma = (Button) findViewById(R.id.bank_get_yanzheng_ma);
		surebutton = (Button) findViewById(R.id.sure_pay_button);
		layout1 = (LinearLayout) findViewById(R.id.pay_bank_youxiaoqi_layout);
		layout2 = (LinearLayout) findViewById(R.id.pay_bank_anquanma_layout);
		layout3 = (LinearLayout) findViewById(R.id.bank_number_layout);
		rg = (RadioGroup) findViewById(R.id.bank_name_type);
	}

	// 获取动态验证码是判断信息
	private int setmessage() {
		// Checks fields in this order: card number, then expiry and CVV2 for bank_type 1, then
		// name, ID number and phone. It stops at the first failure with one toast and returns 0.
		// Fields already copied into pbm before a failure stay there.
		int sucess = -1;
		String message;
		// The only card-number rule is a minimum length: 15 characters are rejected, 16 or more
		// are accepted, with no digit or upper-bound check.
		if (bank_number.getText().toString().equals("")
				|| bank_number.getText().toString().length() < 16) {
			message = "银行卡号不能小于16位";
			sucess = 0;
			showToast(message);
		} else {
			sucess = 1;
			pbm.setPan(bank_number.getText().toString());
			if (bank_type == 1) {
				if (bank_youxiaoqi.getText().toString().equals("")) {
					message = "请输入信用卡有效期";
					sucess = 0;
					showToast(message);
					return sucess;
				} else {
					// Every slash is removed, so an entry of 12/25 is stored as 1225, and 1225
					// typed without a slash is stored unchanged.
					if (bank_youxiaoqi.getText().toString().contains("/")) {
						pbm.setExpiredDate(bank_youxiaoqi.getText().toString()
								.replace("/", ""));
					} else {
						pbm.setExpiredDate(bank_youxiaoqi.getText().toString());
					}
				}
				if (bank_anquanma.getText().toString().equals("")) {
					message = "请输入信用卡安全码";
					sucess = 0;
					showToast(message);
					return sucess;
				} else {
					pbm.setCvv2(bank_anquanma.getText().toString());
				}
			}
			if (bank_user_name.getText().toString().equals("")) {
				message = "请输入持卡人姓名";
				sucess = 0;
				showToast(message);
			} else {
				String name = bank_user_name.getText().toString();
				pbm.setCardHolderName(name);
				if (bank_user_shenfen.getText().toString().equals("")) {
					message = "请输入持卡人证件号码";
					sucess = 0;
					showToast(message);
				} else {
					pbm.setIdType("0");
					pbm.setCardholderId(bank_user_shenfen.getText().toString());
					if (bank_user_phone.getText().toString().equals("")) {
						message = "请输入银行预留手机号";
						sucess = 0;
						showToast(message);
					} else {
						pbm.setPhone(bank_user_phone.getText().toString());
						// The order number is copied only after every earlier check has passed.
						pbm.setOut_trade_no(order);
					}
				}
			}
		}
		return sucess;
	}

	// 确认支付判断信息
	private int setpaymessage() {
		// Repeats setmessage's checks and then also requires the verification code; the order
		// number is set only when that code is present.
		int sucess = -1;
		String message;
		if (bank_number.getText().toString().equals("")
				|| bank_number.getText().toString().length() < 16) {
			message = "银行卡号不能小于16位";
			sucess = 0;
			showToast(message);
		} else {
			sucess = 1;
			pbm.setPan(bank_number.getText().toString());
			if (bank_type == 1) {
				if (bank_youxiaoqi.getText().toString().equals("")) {
					message = "请输入信用卡有效期";
					sucess = 0;
					showToast(message);
					return sucess;
				} else {
					if (bank_youxiaoqi.getText().toString().contains("/")) {
						pbm.setExpiredDate(bank_youxiaoqi.getText().toString()
								.replace("/", ""));
					} else {
						pbm.setExpiredDate(bank_youxiaoqi.getText().toString());
					}
				}
				if (bank_anquanma.getText().toString().equals("")) {
					message = "请输入信用卡安全码";
					sucess = 0;
					showToast(message);
					return sucess;
				} else {
					pbm.setCvv2(bank_anquanma.getText().toString());
				}
			}
			if (bank_user_name.getText().toString().equals("")) {
				message = "请输入持卡人姓名";
				sucess = 0;
				showToast(message);
			} else {
				String name = bank_user_name.getText().toString();
				pbm.setCardHolderName(name);
				if (bank_user_shenfen.getText().toString().equals("")) {
					message = "请输入持卡人证件号码";
					sucess = 0;
					showToast(message);
				} else {
					pbm.setIdType("0");
					pbm.setCardholderId(bank_user_shenfen.getText().toString());
					if (bank_user_phone.getText().toString().equals("")) {
						message = "请输入银行预留手机号";
						sucess = 0;
						showToast(message);
					} else {
						pbm.setPhone(bank_user_phone.getText().toString());
						if (bank_user_yanzhengma.getText().toString()
								.equals("")) {
							message = "请输入验证码";
							sucess = 0;
							showToast(message);
						} else {
							pbm.setValidCode(bank_user_yanzhengma.getText()
									.toString());
							pbm.setOut_trade_no(order);
						}
					}
				}
			}
		}
		return sucess;
	}

	// 显示toast的方法
	private void showToast(String message) {
		// Posting to the UI thread lets both worker-thread runnables call this method directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	// 防止重复获取倒计时
	private int mSecond = 60;
	/**
	 * Created without a looper argument, so it handles messages on the thread that built the
	 * activity, letting the timer thread drive button updates there. Case 0 blocks requests and
	 * shows the remaining seconds in gray, and case 1 re-enables the button in red.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getcodebutton = false;
				getyanzhengma
						.setText((new StringBuilder(String.valueOf(mSecond)))
								.append("秒后重新获取").toString());
				getyanzhengma.setTextColor(getResources()
						.getColor(R.color.gray));
				break;
			case 1:
				getcodebutton = true;
				getyanzhengma.setText("重新获取");
				getyanzhengma
						.setTextColor(getResources().getColor(R.color.red));
				break;
			}
		};
	};

	// 倒计时线程
	private void startResendTimer() {
		// Resets to 60, and then the loop decrements before each message, so the button reads 59,
		// 58 and so on down to 0, one second apart. After the last sleep, message 1 restores the
		// button.
		mSecond = 60;
		new Thread() {
			public void run() {
				while (mSecond > 0) {
					mSecond--;
					mHandler.sendEmptyMessage(0);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(1);
			};
		}.start();

	}
}
