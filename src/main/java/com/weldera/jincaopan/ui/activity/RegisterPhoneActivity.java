/*
 * Collects an 11-digit phone number and sends one of two verification-code requests, or signs the
 * user in through QQ instead. The QQ path runs in stages: the Tencent SDK login returns an access
 * token and openid, a background thread fetches the nickname from the QQ Graph API, and mhandler
 * on the main thread then posts a QQLoginTask with those three values. The fields openId,
 * accessToken, nickname, data and dialogs carry state between these stages, so each must be set
 * before the next stage reads it. A broadcast receiver registered in onCreate and removed in
 * onDestroy closes the screen with result 1 when the login-success action is broadcast.
 */
package com.weldera.jincaopan.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.AuthCodeTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.QQLoginTask;
import com.weldera.jincaopan.net.UsersCodeTask;
import com.weldera.jincaopan.stroe.Settings;
import com.weldera.jincaopan.stroe.UserSetting;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：输入手机号
 */
public class RegisterPhoneActivity extends BaseActivity {
	/**
	 * Read from the "type" extra with default 0. Value 1 hides the QQ and other-login options and
	 * makes register() use UsersCodeTask and forward the type to RegisterCodeActivity.
	 */
	private int mType;
	private Tencent mTencent;
	private String openId;
	private String accessToken;
	private String nickname;
	private ProgressDialog dialogs;
	/**
	 * Query string built in onComplete and appended to the Graph API URL by getQQUserInfo, so it
	 * has to be assigned before that thread starts.
	 */
	private String data;
	/** 登录成功 **/
	public static final int LOGIN_SUCESS = 100;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Intent intent = getIntent();
		if (intent != null) {
			// Without an intent the type stays 0, the plain registration mode.
			mType = intent.getIntExtra("type", 0);
		}
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		setContentView(R.layout.activity_register_phone);
		View viewRight = findViewById(R.id.iv_second_right);
		viewRight.setVisibility(View.GONE);
		View viewGoback = findViewById(R.id.iv_second_return);
		viewGoback.setOnClickListener(this);

		View viewOther = findViewById(R.id.tv_register_phone_other);
		mViewReisger = findViewById(R.id.tv_register);
		mETPhone = (EditText) findViewById(R.id.et_register_phone);
		TextView tv = (TextView) findViewById(R.id.tv_second_title);
		tv.setText("填写手机号码");
		if (mType == 1) {
			viewOther.setVisibility(View.GONE);
			findViewById(R.id.tv_register_phone_QQ).setVisibility(View.GONE);
		}

		findViewById(R.id.tv_register_phone_QQ).setOnClickListener(this);
		viewOther.setOnClickListener(this);
		mViewReisger.setOnClickListener(this);
		mETPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Register is enabled only at exactly 11 characters: typing the 11th enables it,
				// and a 12th character or any deletion disables it again. The characters
				// themselves are not checked here.
				if (s.length() == 11) {
					mViewReisger.setEnabled(true);
				} else {
					mViewReisger.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 注册广播
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Result 1 tells the calling screen that a login finished.
				RegisterPhoneActivity.this.setResult(1);
				RegisterPhoneActivity.this.finish();
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.weldera.jincaopan.login_sucess");
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private EditText mETPhone;
	private View mViewReisger;
	private BroadcastReceiver mReceiver;

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			register();
			break;
		case R.id.tv_register_phone_other:
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			// If LoginActivity returns LOGIN_SUCESS, onActivityResult closes this screen as well.
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_register_phone_QQ:
			// A new dialog is made on each click, but the single field is shared with the
			// listener, mhandler and the QQLoginTask callbacks. This lets onComplete reopen the
			// same dialog with a new message.
			dialogs = new ProgressDialog(this);
			dialogs.setCanceledOnTouchOutside(false);
			dialogs.setMessage("正在启动登录...");
			dialogs.show();

			// A session left from an earlier sign-in is ended, so the login below runs and its
			// answer closes the dialog.
			mTencent.logout(this);
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "get_simple_userinfo", new IUiListener() {

					@Override
					public void onError(UiError arg0) {
						dialogs.dismiss();
					}

					@Override
					public void onComplete(Object arg) {
						dialogs.dismiss();
						try {
							// The SDK result must be a JSONObject holding access_token and openid.
							// A missing key throws JSONException, which leaves the dialog
							// dismissed and no request started.
							JSONObject obj = (JSONObject) arg;
							accessToken = obj.getString("access_token");
							openId = obj.getString("openid");
							data = "oauth_consumer_key=YOUR_QQ_APP_ID&access_token="
									+ accessToken + "&openid=" + openId + "&format=json";
							// The dialog is reopened after the thread starts and stays up until
							// mhandler gets what 1 or 2.
							new Thread(getQQUserInfo).start();// 根据得到的生成的data构造QQ登录的请求
							dialogs.setMessage("正在登录金操盘...");
							dialogs.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancel() {
						dialogs.dismiss();
					}
				});
			}
			break;
		case R.id.iv_second_return:
			finish();
			break;
		}
	}

	/**
	 * Runs off the main thread because getValueFromServerByGet blocks on the network. It reports
	 * through mhandler: what 1 after nickname is stored, what 2 on a null response or a reply
	 * without "nickname".
	 */
	private Runnable getQQUserInfo = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			String url = "https://graph.qq.com/user/get_simple_userinfo?"
					+ data;
			String result = getValueFromServerByGet(defaultHttpClient, url);
			// Null here means the request threw, or the status was not 200, or there was no body.
			if (result != null) {
				try {
					JSONObject oj = new JSONObject(result);
					nickname = oj.getString("nickname");
					mhandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(2);
				}
			} else {
				mhandler.sendEmptyMessage(2);
			}
			// Nothing is posted to this thread, so its looper is quit at once and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including the QQ authorization response, goes to the Tencent SDK,
		// which is what calls the IUiListener set in click.
		if (resultCode == LOGIN_SUCESS) {
			finish();
		} else
			mTencent.onActivityResult(requestCode, resultCode, data);// 交给QQ SDK处理授权结果
	}

	/**
	 * Created on the main thread, so handleMessage runs there even though getQQUserInfo sends from
	 * a worker thread. This is what allows it to touch dialogs and start tasks.
	 */
	private Handler mhandler = new Handler() {
		@SuppressLint({ "ShowToast", "HandlerLeak" })
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				new QQLoginTask(RegisterPhoneActivity.this, openId,
						accessToken, nickname, UserSetting.getBaiduChannelId(),UserSetting.getBaiduUserId(),
						new BaseTask.Listener() {
							@SuppressLint("ShowToast")
							@Override
							public void doSuccess(Object obj) {
								dialogs.dismiss();
								Toast.makeText(RegisterPhoneActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
								
								// The DrawLockActivity setup opens unless two flags are both true:
								// the "opFLag" setting and a boolean keyed by the current user id.
								// "draw_login_type" is set either way before this screen closes.
								if(!Settings.getBoolean("opFLag", false)||!Settings.getBoolean(UserSetting.getUserId(), false))
								{
									Intent intent=new Intent();
									intent.setClass(RegisterPhoneActivity.this, DrawLockActivity.class);
									intent.putExtra("register_pass_word", 1);
									startActivity(intent);
								}		
								Settings.putBoolean("draw_login_type",true);								
								finish();
							}
							@Override
							public void doFail(Object obj) {
								Toast.makeText(RegisterPhoneActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
								dialogs.dismiss();
							}
						}).post();
			}
			if (msg.what == 2) {
				dialogs.dismiss();
				Toast.makeText(RegisterPhoneActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void register() {
		final ProgressDialog dialog = new ProgressDialog(RegisterPhoneActivity.this);
		dialog.setMessage("正在发送...");
		dialog.show();
		// Both branches send the code request and, on success, open RegisterCodeActivity with the
		// phone and request code 2. Only type 1 also passes the type extra.
		if (mType == 1) {
			new UsersCodeTask(mETPhone.getText().toString(),RegisterPhoneActivity.this ,new BaseTask.Listener() {
				@Override
				public void doSuccess(Object obj) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("phone", mETPhone.getText().toString());
					intent.putExtra("type", mType);
					intent.setClass(RegisterPhoneActivity.this, RegisterCodeActivity.class);
					startActivityForResult(intent, 2);					
				}					
				@Override
				public void doFail(Object obj) {
					// Only a failure whose text contains this message produces a toast. For any
					// other failure the dialog just closes.
					if(obj.toString().contains("该实盘已结算！")){
						Toast.makeText(RegisterPhoneActivity.this, "失败：该手机号已被使用", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			}).post();
			
		}else{
			new AuthCodeTask(mETPhone.getText().toString(),RegisterPhoneActivity.this ,new BaseTask.Listener() {
				@Override
				public void doSuccess(Object obj) {					
					dialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("phone", mETPhone.getText().toString());
					intent.setClass(RegisterPhoneActivity.this, RegisterCodeActivity.class);
					startActivityForResult(intent, 2);
				}
				@Override
				public void doFail(Object obj) {
					Toast.makeText(RegisterPhoneActivity.this, "失败："+obj, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}).post();
			
		}
	}
	/**
	 * Returns the body text only for HTTP 200 with an entity. A non-200 status, a missing entity
	 * or any exception gives null, which getQQUserInfo treats as failure.
	 */
	public String getValueFromServerByGet(HttpClient httpClient, String url) {
		String retSrc = null;
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse response = httpClient.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					retSrc = EntityUtils.toString(entity);
				}
			}
		} catch (Exception e) {
		}
		return retSrc;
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
}
