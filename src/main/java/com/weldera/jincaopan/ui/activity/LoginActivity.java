/*
 * Signs the user in with a name and password. onCreate wires the title bar and the login button,
 * and click sends taps to login() or finish(). login() checks both fields and posts ZBMFLoginTask
 * behind a progress dialog. On success it broadcasts the login action, sets
 * RegisterCodeActivity.LOGIN_SUCESS as the result and closes. On failure it shows the task's
 * message and stays open.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.ZBMFLoginTask;

/**
 * 描述：用户名密码登录
 */
public class LoginActivity extends BaseActivity {
	private EditText mETname;
	private EditText mETpassword;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.tv_second_title)).setText("登录");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		mETname = (EditText) findViewById(R.id.et_login_name);
		mETpassword = (EditText) findViewById(R.id.et_login_password);
		findViewById(R.id.tv_login).setOnClickListener(this);
	}

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			login();
			break;
		case R.id.iv_second_return:
			finish();
			break;
		default:
			break;
		}
	}

	private void login() {
		// The name is trimmed but the password is not, so spaces in a password are sent as typed.
		String name = mETname.getText().toString().trim();
		String password = mETpassword.getText().toString();
		if (name.length() == 0) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() == 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在登录...");
		dialog.show();
		new ZBMFLoginTask(name, password, new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				// 通知菜单等刷新登录状态
				Intent intent = new Intent();
				intent.setAction("com.weldera.jincaopan.login_sucess");
				sendBroadcast(intent);
				// setResult is called before finish() so the code reaches whichever screen started
				// this one for a result.
				LoginActivity.this.setResult(RegisterCodeActivity.LOGIN_SUCESS);
				finish();
			}

			@Override
			public void doFail(Object obj) {
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, String.valueOf(obj), Toast.LENGTH_SHORT).show();
			}
		}).post();
	}
}
