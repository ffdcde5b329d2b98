/*
 * Lets the user pay a top-up amount with a bank card already bound to the account, or branch off
 * to bind a new card. Card data arrives as JSON in the launching intent and fills a spinner whose
 * positions line up with banknumberlist. Choosing a card sets storablePan and pay_bank_type, and
 * pay_bank_type decides whether a security code is required. A first background request asks the
 * gateway for a verification code, keeps the returned token in pbm and starts a 60-second resend
 * countdown. A second request sends that token with the entered code to pay, then opens
 * PayTrueActivity on success or shows the gateway's message.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.Utils;
import com.weldera.jincaopan.bean.PayBankMessage;
import com.weldera.jincaopan.utils.PayHttpMd5;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择用户已经绑定的银行进行快速支付
 */
public class ChouseBankAcitity extends Activity {
	private TextView title,tv_second_right;
	private ImageView back;
	private Spinner bank_name;
	/**
	 * storablePan values by spinner position; the last entry is a placeholder for the add-new-card
	 * item, so this list and the spinner items have the same length.
	 */
	private List<String> banknumberlist ;
	private String[] nameitems,banknumber;
	private HashMap<String, String> namemap;
	private String bankListJson;
	private String pay_money,order;
	private EditText chouse_bank_anquanma,chouse_bank_yanzhengma;
	private Button getyanzhengma,chouse_sure_pay_button;
	private Activity ac;
	/**
	 * Defaults to 0 when the intent lacks the extra, and is only passed on to PayTrueActivity
	 * after a successful payment.
	 */
	private int add_money_type;
	private LinearLayout chouse_pay_bank_anquanma_layout,chouse_pay_bank_yanzhengma_layout;
	//进度对话框
	private ProgressDialog progressdig;
	
	/**
	 * Carries the token from the code request to the payment request, so a payment only has a
	 * token after getCode has parsed a response.
	 */
	private PayBankMessage pbm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chouse_bank_activity);
		bankListJson = getIntent().getStringExtra("banklistjson");
		pay_money = getIntent().getStringExtra("pay_money");
		order = getIntent().getStringExtra("order");
		add_money_type = getIntent().getIntExtra("add_money_type", 0);
		// Built before init because getList looks up bank names in this map.
		namemap = getbankName();
		pbm = new PayBankMessage();
		ac = this;
		MyApp.payActivity.add(ac);
		init();
	}
	/**
	 * Written by the countdown thread and read by the handler when it builds the button label.
	 */
	private int mSecond = 60;
	private boolean getcodebutton = true;
	/**
	 * Created while the activity is constructed on the UI thread, so the timer thread's messages
	 * are handled there. Message 0 shows the remaining seconds and locks resending; message 1
	 * unlocks it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getcodebutton = false;
				getyanzhengma.setText(mSecond + "秒后重新获取");
				getyanzhengma.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 1:
				getcodebutton = true;
				getyanzhengma.setText("重新获取");
				getyanzhengma.setTextColor(getResources().getColor(R.color.red));
				break;
			}
		}
	};
	private int pay_bank_type = 1;//0是信用卡，1是储蓄卡
	/**
	 * Stays null until a card entry, not the add-new-card entry, is selected.
	 */
	private String storablePan;
	/**
	 * 初始化界面
	 */
	private void init() {
		title = (TextView)findViewById(R.id.tv_second_title);
		back = (ImageView)findViewById(R.id.iv_second_return);
		title.setText("充值" + pay_money+"元");
		tv_second_right = (TextView) findViewById(R.id.tv_second_right);
		tv_second_right.setVisibility(View.GONE);
		chouse_sure_pay_button = (Button)findViewById(R.id.chouse_sure_pay_button);
		getyanzhengma = (Button)findViewById(R.id.chouse_bank_get_yanzheng_ma);
		chouse_bank_anquanma = (EditText)findViewById(R.id.chouse_bank_anquanma);//安全码
		chouse_bank_yanzhengma = (EditText)findViewById(R.id.chouse_bank_yanzhengma);//验证码
		
		chouse_pay_bank_anquanma_layout = (LinearLayout)findViewById(R.id.chouse_pay_bank_anquanma_layout);
		chouse_pay_bank_yanzhengma_layout = (LinearLayout)findViewById(R.id.chouse_pay_bank_yanzhengma_layout);
		//进入付款界面
		chouse_sure_pay_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A credit card needs both the security code and the verification code; a debit
				// card needs only the verification code.
				if (pay_bank_type == 0 && chouse_bank_anquanma.getText().toString().equals("")) {
					showToast("请输入安全码");
				}else if(chouse_bank_yanzhengma.getText().toString().equals("")){
					showToast("请输入验证码");
				}else{
					pbm.setValidCode(chouse_bank_yanzhengma.getText().toString());//设置验证码
					progressdig = new ProgressDialog(ChouseBankAcitity.this);
					progressdig.setMessage("正在充值中...");
					progressdig.show();
					// The payment request runs off the UI thread. The dialog is dismissed from
					// payBank once the request ends.
					new Thread(payBank).start();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//获取验证码
		getyanzhengma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presses during the countdown do nothing, because getcodebutton stays false until
				// message 1 arrives.
				if (getcodebutton) {
					if (pay_bank_type == 0 && chouse_bank_anquanma.getText().toString().equals("")) {
						showToast("请输入安全码");
					} else {
						new Thread(getCode).start();
					}
				}
			}
		});
		bank_name = (Spinner)findViewById(R.id.bank_name);
		// Declared final so the selection listener can read the same array that the adapter shows.
		final String[] mItems = getList();
		ArrayAdapter<String> _Adapter=new ArrayAdapter<String>(this,R.layout.activity_spinner_item_layout,mItems);
		bank_name.setAdapter(_Adapter);
        //银行列表选择项
		bank_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The last position is the add-new-card entry. With no bound cards it is the only
				// entry, so the spinner's first selection opens AddPayBankActivity straight away.
				if(arg2 == mItems.length-1){
					go_pay_activity(pay_money);
				}else {
					//xyk
					if(mItems[arg2].contains("信用卡")){
						pay_bank_type = 0;
						chouse_pay_bank_anquanma_layout.setVisibility(View.VISIBLE);
						chouse_pay_bank_yanzhengma_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.pay_bank_dibu));
					}else{
						chouse_pay_bank_anquanma_layout.setVisibility(View.GONE);
						chouse_pay_bank_yanzhengma_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.pay_bank_dandu));
						pay_bank_type = 1;
					}
					// Same index as mItems, because getList fills both lists in the same loop.
					storablePan = banknumberlist.get(arg2);
				}
				// Both inputs are cleared on every selection so that codes typed for one card are
				// not sent with another.
				chouse_bank_anquanma.setText("");
				chouse_bank_yanzhengma.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	/**
	 * 获取所有银行的列表
	 */
	@SuppressWarnings("static-access")
	String[] getList(){
		String[] mItems = null;
			banknumberlist = new ArrayList<String>();
			JSONObject ojs;
			try {
				ojs = new JSONObject(bankListJson);
				JSONArray bankinfo = ojs.getJSONArray("cardInfo");
				Log.e("cardInfo", bankListJson+"");
				// One extra slot holds the add-new-card entry; for example, two bound cards give
				// three items, with index 2 being the add entry.
				mItems = new String[bankinfo.length()+1];
				for (int i = 0; i <= bankinfo.length(); i++) {
					if(i == bankinfo.length()){
						Log.e("i", i+"");
						mItems[i] = "添加新的银行卡";
						// The placeholder keeps banknumberlist aligned with mItems; it is never
						// read as a card, because selecting the last position opens the add-card
						// screen instead.
						banknumberlist.add("888888");
						break;
					}
					String banknumber = bankinfo.getJSONObject(i).getString("storablePan");
					String name = namemap.get(bankinfo.getJSONObject(i).getString("bankId"));
					banknumberlist.add(banknumber);
					// A cardType of "0001" is labelled as a credit card, and any other value is
					// labelled as a debit card.
					if(bankinfo.getJSONObject(i).getString("cardType").equals("0001")){
						// Shows only the last four characters of storablePan, for example "…1234"
						// becomes "1234", so the value must be at least four characters long.
						mItems[i] = name +" " + banknumber.substring(banknumber.length()-4, banknumber.length())+"\t (信用卡)";
					}else{
						mItems[i] = name +" " + banknumber.substring(banknumber.length()-4, banknumber.length())+"\t (储蓄卡)";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse error the spinner receives no items, although banknumberlist may
				// already hold the entries read before the failure.
				mItems = new String[0];
			}
		return mItems;
	}
	/**
	 * 转入绑定银行的界面
	 * @param pay_money
	 */
	private void go_pay_activity(String pay_money){
		Intent it = new Intent(this , AddPayBankActivity.class);
		it.putExtra("pay_money", pay_money);
		// The order number is passed on so that the add-card screen pays the same order.
		it.putExtra("order", order);
		startActivity(it);
	}
	/**
	 * 返回该活动之后从新自动选择第一个银行卡
	 */
	@Override
	protected void onRestart() {
		// Coming back from the add-card screen moves the spinner off the add-new-card entry and
		// back to the first card.
		bank_name.setSelection(0);
		super.onRestart();
	}
	/**
	 * 获取配置文件中的银行名称类型
	 */
	HashMap<String, String> getbankName(){
		nameitems = getResources().getStringArray(R.array.bank_name_list);
		 banknumber = getResources().getStringArray(R.array.bank_bumber_list);
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < nameitems.length; i++) {
			// Pairs the two resource arrays by index, keyed by bank code. The code array must be
			// at least as long as the name array, and a repeated code keeps the later name.
			map.put(banknumber[i], nameitems[i]);
		}
		return map;
	}
	/**
	 * 开始付款
	 */
	private Runnable payBank = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			JSONObject oj = PayHttpMd5.getJson("ebatong_direct_fastpay");
			// The map repeats each field put into the JSON and is what the sign is computed from,
			// so a field added to one but not the other leaves the two out of step.
			HashMap<String, String> map = PayHttpMd5.getmap("ebatong_direct_fastpay");
			map.put("spFlag", "QuickPay");
			map.put("payBatch", "2");
			map.put("out_trade_no", order);
			map.put("amount", pay_money);
			map.put("token", pbm.getToken());
			map.put("notify_url", "https://pay.example/payment/rest/ebatong_mobile/");
			map.put("savePciFlag", "1");
			map.put("storablePan", storablePan);
			map.put("validCode", pbm.getValidCode());
			if(pay_bank_type == 0){map.put("cvv2", chouse_bank_anquanma.getText().toString());}
			try {
				oj.put("spFlag", "QuickPay");
				oj.put("payBatch", "2");
				oj.put("amount", pay_money);
				oj.put("out_trade_no", order);
				oj.put("savePciFlag", "1");
				oj.put("storablePan", storablePan);
				oj.put("token", pbm.getToken());
				oj.put("notify_url", "https://pay.example/payment/rest/ebatong_mobile/");
				oj.put("validCode", pbm.getValidCode());
				if(pay_bank_type == 0){oj.put("cvv2", chouse_bank_anquanma.getText().toString());}
				// The signature is computed last, after every field, including the optional cvv2,
				// has been put into the map.
				oj.put("sign", PayHttpMd5.getMd5(map));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String res = Utils.PayGetJsonObject(oj,"https://www.ebatong.com/fppay/gateway.htm");
			// The dialog is closed before the response is checked, so it also closes on failure
			// and when the result is null.
			progressdig.dismiss();
			if(res != null){
				try {
					JSONObject ojs = new JSONObject(res);
					Log.e("ojs", ojs.toString());
					// Only this exact response message counts as success; any other message is
					// shown to the user as a toast.
					if(ojs.getString("respMessage").equals("交易成功")){
						Intent it = new Intent(ChouseBankAcitity.this,PayTrueActivity.class);
						it.putExtra("pay_money", pay_money);
						it.putExtra("add_money_type", add_money_type);
						startActivity(it);
						// Finishing removes the card screen, so going back from the success screen
						// does not return here.
						finish();
					}else {
						showToast(ojs.getString("respMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("充值失败");
				}
			}else {
				Log.e("获取为空", "");
				showToast("充值失败");
			}
			// Nothing is left to run on this thread, so its looper is quit and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	};
	/**
	 * 获取验证码
	 */
	private Runnable getCode = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			JSONObject oj = PayHttpMd5.getJson("ebatong_getdyn_fastpay");
			HashMap<String, String> map = PayHttpMd5.getmap("ebatong_getdyn_fastpay");
			map.put("spFlag", "QuickPay");
			map.put("out_trade_no", order);
			map.put("amount", pay_money);
			map.put("payBatch", "2");
			map.put("storablePan", storablePan);
			if(pay_bank_type == 0){map.put("cvv2", chouse_bank_anquanma.getText().toString());}
			try {
				oj.put("spFlag", "QuickPay");
				oj.put("payBatch", "2");
				oj.put("amount", pay_money);
				oj.put("out_trade_no", order);
				oj.put("storablePan", storablePan);
				if(pay_bank_type == 0){oj.put("cvv2", chouse_bank_anquanma.getText().toString());}
				oj.put("sign", PayHttpMd5.getMd5(map));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String res = Utils.PayGetJsonObject(oj,"https://www.ebatong.com/fppay/getDynNum.htm");
			if(res != null){
				Log.e("res","res===" + res);
				try {
					JSONObject ojs = new JSONObject(res);
					// The countdown starts as soon as the response parses as JSON, before the
					// token is read, so it runs even if "token" is missing.
					startResendTimer();
					pbm.setToken(ojs.getString("token"));
					try {
						// The gateway's errorMsg is URL-decoded as UTF-8 and shown whatever the
						// outcome. If the field is missing, the JSONException is caught after the
						// token has already been saved.
						String errorMsg = URLDecoder.decode(ojs.getString("errorMsg"),"UTF-8");
						showToast(errorMsg);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				Log.e("获取为空", "");
			}
			// Nothing is left to run on this thread, so its looper is quit and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	};
	
	/**
	 * 开始倒计时
	 */
	private void startResendTimer() {
		mSecond = 60;
		new Thread() {
			@Override
			public void run() {
				// The counter is decremented before each message, so the labels run from 59 down
				// to 0 about one second apart, and then message 1 re-enables the button.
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
			}
		}.start();
	}
	
	/**
	 *  显示提示框
	 * @param str
	 */
	private void showToast(String str){
		// Posts the toast to the UI thread because both network runnables call this method from
		// worker threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
