/*
 * Third login/registration step, where the user sets a new password or enters an existing one for
 * the account id from RegisterCodeActivity. A "register" extra of 1 shows the login layout with
 * the phone number and a forgot-password link, and any other value shows the set-password layout.
 * Submit is enabled at six characters, and AuthPhoneTask sends the password with the id. On
 * success it broadcasts login, returns LOGIN_SUCESS so the code screen closes too, and may open
 * DrawLockActivity. The Back key is blocked, and the forgot-password dialog leads to
 * FindPassWordActivity or a phone call placed through reflection.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.AuthPhoneTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.stroe.Settings;

import java.lang.reflect.Method;

/**
 * 登陆三号跳转界面（绑定密码界面）
 * 
 */
public class RegisterPasswordActivity extends BaseActivity {
	private EditText mETPassword;
	private TextView mTVRegisterPassword;
	/**
	 * Bound only in the register == 1 layout, and only that layout can raise its click.
	 */
	private TextView fraget_pass_word;

	private String mId;
	private String mPhone;
	/**
	 * 1 means the login layout; any other value, including the default 0 when the extra is absent,
	 * means set-password.
	 */
	int mRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mId = intent.getStringExtra("id");
		mPhone = intent.getStringExtra("phone");
		mRegister = intent.getIntExtra("register", 0);
		if (mRegister == 1) {
			setContentView(R.layout.activity_register_password_register);
			TextView title = (TextView) findViewById(R.id.tv_second_title);
			TextView name = (TextView) findViewById(R.id.tv_login_name);
			fraget_pass_word = (TextView) findViewById(R.id.fraget_pass_word);
			fraget_pass_word.setOnClickListener(this);
			name.setText(mPhone);
			title.setText("输入登录密码");
		} else {
			setContentView(R.layout.activity_register_password);
			TextView title = (TextView) findViewById(R.id.tv_second_title);
			title.setText("设置密码");
		}
		View viewRight = findViewById(R.id.iv_second_right);
		viewRight.setVisibility(View.GONE);
		View viewLeft = findViewById(R.id.iv_second_return);
		viewLeft.setOnClickListener(this);

		mTVRegisterPassword = (TextView) findViewById(R.id.tv_register_password);
		mTVRegisterPassword.setOnClickListener(this);
		mETPassword = (EditText) findViewById(R.id.et_register_password);
		mETPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: five characters leave submit disabled, and the sixth enables it.
				if (s.length() >= 6) {
					mTVRegisterPassword.setEnabled(true);
				} else {
					mTVRegisterPassword.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.fraget_pass_word:
			showDigLog();
			break;
		case R.id.tv_register_password:
			// 通过id、新密码进行提交(调取保存方法），成功返回提示

			// 创建进度条
			final ProgressDialog dialog = new ProgressDialog(RegisterPasswordActivity.this);
			// Only the progress text differs; both modes send the same AuthPhoneTask with the
			// password and mId.
			if (mRegister == 1) {
				dialog.setMessage("登录中...");
			} else {
				dialog.setMessage("设置密码中...");
			}
			dialog.show();
			new AuthPhoneTask(mETPassword.getText().toString(), mId, this, new BaseTask.Listener() {
				@Override
				public void doSuccess(Object obj) {
					// 发送广播对象
					Intent intent = new Intent();
					intent.setAction("com.weldera.jincaopan.login_sucess");
					sendBroadcast(intent);
					// Read by RegisterCodeActivity.onActivityResult, which then finishes itself as
					// well.
					RegisterPasswordActivity.this.setResult(RegisterCodeActivity.LOGIN_SUCESS);
					// 判断是否设置了手势密码，如果没有则跳转到手势界面
					if (!Settings.getBoolean("opFLag", false) || !Settings.getBoolean("login_no", false)) {
						intent.setClass(RegisterPasswordActivity.this, DrawLockActivity.class);
						intent.putExtra("register_pass_word", 1);
						startActivity(intent);
					}
					// Set whether or not the gesture screen was opened.
					Settings.putBoolean("draw_login_type", true);
					RegisterPasswordActivity.this.finish();
					dialog.dismiss();

				}

				@Override
				public void doFail(Object obj) {
					Toast.makeText(RegisterPasswordActivity.this, "失败：" + obj, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}).post();
			break;
		case R.id.iv_second_return:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Places a call by reflection: it fetches the hidden getITelephony from TelephonyManager, then
	 * calls dial(String) on the object it returns. Any exception in the second block is caught and
	 * printed, so a failed call gives the user no feedback.
	 */
	private void dial(String num) {
		Class<TelephonyManager> c = TelephonyManager.class;
		Method getITelephonyMethod = null;
		try {
			getITelephonyMethod = c.getDeclaredMethod("getITelephony",
					(Class[]) null);
			// 设置方法可访问
			getITelephonyMethod.setAccessible(true);
		} catch (SecurityException e) {
			// 异常时处理
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			// 异常时处理
			e.printStackTrace();
		}

		try {
			// 得到ITelephony类对象
			TelephonyManager tManager = (TelephonyManager) this.getApplicationContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			Object mITelephony = getITelephonyMethod.invoke(tManager, (Object[]) null);
			// 获取拨打电话方法
			Method dial = mITelephony.getClass().getDeclaredMethod("dial", String.class);
			// 执行拨打电话方法
			dial.invoke(mITelephony, num);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private void showDigLog() {
		// The dialog is shown before its window content is replaced with the menu layout, and the
		// buttons are then looked up on that layout.
		final AlertDialog aDialog = new AlertDialog.Builder(this).show();
		aDialog.getWindow().setContentView(R.layout.activity_find_password_menu);
		Button shenfenzheng = (Button) aDialog.findViewById(R.id.shenfenzheng);
		Button phone = (Button) aDialog.findViewById(R.id.phone);
		Button cacle = (Button) aDialog.findViewById(R.id.cacle);
		cacle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aDialog.dismiss();
			}
		});
		shenfenzheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(RegisterPasswordActivity.this, FindPassWordActivity.class);
				it.putExtra("phone", mPhone);
				startActivity(it);
				aDialog.dismiss();
			}
		});
		phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 直接拨打客服电话
				dial("4000000000");
				aDialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back so the screen stays open; only the on-screen return icon
		// calls finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, "为保证账号安全，请设置密码，再进行下一步", Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
