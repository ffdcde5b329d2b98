/*
 * Changes the login password. The user types the old password, a new one and its confirmation, and
 * editPassword() checks them before posting UserEditPasswordTask with the old and new values. The
 * checks run in a fixed order and return at the first failure with a toast, so only one message
 * shows per tap. A progress dialog covers the request. Success closes the screen; failure keeps it
 * open and shows the server's message after a prefix.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.UserEditPasswordTask;

/**
 * 描述：修改登录密码
 */
public class LoginPasswordActivity extends BaseActivity {
	private EditText mETold, mETnew, mETconfirm;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_set_password);
		((TextView) findViewById(R.id.tv_second_title)).setText("修改登录密码");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		mETold = (EditText) findViewById(R.id.et_old_password);
		mETnew = (EditText) findViewById(R.id.et_new_password);
		mETconfirm = (EditText) findViewById(R.id.et_confirm_password);
		findViewById(R.id.tv_set_password).setOnClickListener(this);
	}

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_set_password:
			editPassword();
			break;
		case R.id.iv_second_return:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * None of the three fields is trimmed, so leading or trailing spaces count toward both length
	 * and equality.
	 */
	private void editPassword() {
		String oldPassword = mETold.getText().toString();
		String newPassword = mETnew.getText().toString();
		String confirm = mETconfirm.getText().toString();
		if (oldPassword.length() == 0) {
			Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPassword.length() == 0) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: "abc12" has length 5 and is rejected here, while "abc123" passes; the empty
		// check above runs first so an empty field gets its own message.
		if (newPassword.length() < 6) {
			Toast.makeText(this, "新密码不能少于6位", Toast.LENGTH_SHORT).show();
			return;
		}
		// The confirm field has no empty check of its own; once the new password has at least 6
		// characters, an empty confirm fails this equality.
		if (!newPassword.equals(confirm)) {
			Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在修改...");
		dialog.show();
		new UserEditPasswordTask(oldPassword, newPassword, new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				dialog.dismiss();
				Toast.makeText(LoginPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void doFail(Object obj) {
				dialog.dismiss();
				// obj is concatenated, so a null message shows as "null" after the prefix.
				Toast.makeText(LoginPasswordActivity.this, "修改失败：" + obj, Toast.LENGTH_SHORT).show();
			}
		}).post();
	}
}
