/*
 * Second login/registration step, where the user types the SMS code sent to the phone number
 * passed in the intent. The "type" extra picks the network tasks: type 1 uses UsersCodeTask and
 * UsersVerifyTask, and any other value uses AuthCodeTask and AuthVerifyTask. A background thread
 * counts mSecond down and posts messages to mHandler, which updates the resend label on the UI
 * thread and keeps resend disabled while the count runs. A type 1 verify broadcasts login success
 * and closes, while the other branch opens RegisterPasswordActivity for a result and closes once
 * it returns LOGIN_SUCESS.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.weldera.jincaopan.net.AuthVerifyTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.UsersCodeTask;
import com.weldera.jincaopan.net.UsersVerifyTask;
import com.weldera.jincaopan.utils.DataFormat;

/**
 * 登陆/注册第二步骤（输入手机验证码）
 * 
 */
public class RegisterCodeActivity extends BaseActivity {
	/**
	 * 验证码秒数显示
	 */
	private TextView mTVResend;
	/**
	 * 确定选项
	 */
	private View mViewReisger;
	/**
	 * 手机注册验证码
	 */
	private EditText mETCode;
	/**
	 * Phone number from the "phone" extra; it fills the masked tip and goes to every code and
	 * verify task.
	 */
	private String mPhone;
	/**
	 * 是否已经注册过（是否是登陆 ）
	 */
	private int mType;
	/**
	 * Seconds left before resend; the timer thread writes it and the handler reads it to build the
	 * label, and each timer start resets it to 60.
	 */
	private int mSecond = 60;
	// 密码界面完成后返回的结果码
	public static final int LOGIN_SUCESS = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (null != intent) {
			// Defaults to 0 when the extra is absent, which sends both resend and verify down the
			// Auth* branch.
			mType = intent.getIntExtra("type", 0);
		}
		setContentView(R.layout.activity_register_code);
		View viewLeft = findViewById(R.id.iv_second_return);
		mTVResend = (TextView) findViewById(R.id.tv_register_code_resend);
		mViewReisger = findViewById(R.id.tv_register_code);
		mETCode = (EditText) findViewById(R.id.et_register_code);
		TextView title = (TextView) findViewById(R.id.tv_second_title);
		title.setText("填写验证码");
		TextView tip = (TextView) findViewById(R.id.tv_register_code_tip);
		View viewRight = findViewById(R.id.iv_second_right);
		viewRight.setVisibility(View.GONE);
		mTVResend.setOnClickListener(this);
		mViewReisger.setOnClickListener(this);
		viewLeft.setOnClickListener(this);
		mPhone = intent.getStringExtra("phone");
		tip.setText("已向 " + DataFormat.phoneFormatPwd(mPhone, 3, 8) + " 发送短信，请在输入框中填写验证码");
		mETCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The code only has to be non-empty: typing one digit enables confirm, and
				// clearing the field disables it again.
				if (s.length() > 0) {
					mViewReisger.setEnabled(true);
				} else {
					mViewReisger.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Resend starts disabled, so it first becomes available about 60 seconds after this screen
		// opens.
		startResendTimer();
	}

	/**
	 * 确认验证码按钮重新开始计时效应
	 */
	private void startResendTimer() {
		// Reset here so that a successful resend restarts the count from 60 rather than from
		// wherever it stopped.
		mSecond = 60;
		mTVResend.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				// The value is decremented before each post, so the text runs from 59 down to 0 at
				// about one-second steps. After that, message 1 re-enables resend. It stops early
				// once the screen is finishing.
				while (mSecond > 0 && !isFinishing()) {
					mSecond--;
					// Message 0 carries no value; the handler reads the current mSecond when it
					// runs.
					mHandler.sendEmptyMessage(0);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Also sent when the loop ends because the activity is finishing, not only when
				// the count reaches 0.
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * 倒计时显示处理
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created as a field while the activity is built on the main thread, so
			// these view updates run on the UI thread.
			switch (msg.what) {
			case 0:
				mTVResend.setText(mSecond + "秒后重新获取");
				break;

			case 1:
				mTVResend.setEnabled(true);
				mTVResend.setText("重新获取");
				break;
			default:
				break;
			}
		}
	};

	@Override
	void click(View v) {
		switch (v.getId()) {

		case R.id.tv_register_code_resend:
			// 重新获取：异步Task处理
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("重新发送...");
			dialog.show();
			// Type 1 pairs the resend task with UsersVerifyTask in register(); other types pair
			// AuthCodeTask with AuthVerifyTask.
			if (mType == 1) {
				new UsersCodeTask(mPhone, this, new BaseTask.Listener() {
					@Override
					public void doSuccess(Object obj) {
						// The timer restarts only after the send succeeds; on failure the resend
						// label stays enabled for another try.
						startResendTimer();
						dialog.dismiss();
					}

					@Override
					public void doFail(Object obj) {
						Toast.makeText(RegisterCodeActivity.this, "失败：" + obj, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}).post();
			} else {
				new AuthCodeTask(mPhone, this, new BaseTask.Listener() {
					@Override
					public void doSuccess(Object obj) {
						startResendTimer();
						dialog.dismiss();
					}

					@Override
					public void doFail(Object obj) {
						Toast.makeText(RegisterCodeActivity.this, "失败：" + obj, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}).post();
			}
			break;
		case R.id.tv_register_code:
			register();
			break;
		case R.id.iv_second_return:
			finish();
			break;

		default:
			break;
		}
	}

	// 密码界面返回成功结果时关闭本界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; RegisterPasswordActivity sets LOGIN_SUCESS on success,
		// so both screens close together.
		if (resultCode == LOGIN_SUCESS) {
			finish();
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		// 提示信息
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在验证...");
		// 进度条展示
		dialog.show();
		// 异步登陆注册
		if (mType == 1) {
			new UsersVerifyTask(mPhone, mETCode.getText().toString(), new BaseTask.Listener() {

				@Override
				public void doSuccess(Object obj) {
					// 如果登陆成功则发送广播通知出去
					dialog.dismiss();
					// 发送广播
					Intent intent = new Intent();
					// The same action is broadcast by RegisterPasswordActivity after a password
					// login.
					intent.setAction("com.weldera.jincaopan.login_sucess");
					sendBroadcast(intent);
					RegisterCodeActivity.this.finish();
				}

				@Override
				public void doFail(Object obj) {
					Toast.makeText(RegisterCodeActivity.this, "失败" + obj, Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}).post();
		} else {
			new AuthVerifyTask(mPhone, mETCode.getText().toString(), new BaseTask.Listener() {

				@Override
				public void doSuccess(Object obj) {
					// A successful result is read as an Object[]: a String id at index 0 and an
					// Integer register flag at index 1. Both are forwarded, and a flag of 1
					// selects the password-login layout on the next screen.
					Object[] values = (Object[]) obj;
					dialog.dismiss();
					String id = (String) values[0];
					Integer register = (Integer) values[1];
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.putExtra("phone", mPhone);
					intent.putExtra("register", register);
					intent.setClass(RegisterCodeActivity.this, RegisterPasswordActivity.class);
					// Request code 1 is not checked in onActivityResult.
					startActivityForResult(intent, 1);
				}

				@Override
				public void doFail(Object obj) {
					Toast.makeText(RegisterCodeActivity.this, "登录失败" + obj, Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}).post();
		}

	}

	@Override
	protected void onResume() {
		// StatService calls are paired in onResume and onPause to track time on this page.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
