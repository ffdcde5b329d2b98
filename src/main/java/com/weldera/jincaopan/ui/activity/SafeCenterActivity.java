/*
 * Shows the account's security state and opens the screens to bind a phone or change the login
 * password. onResume rereads the stored phone each time, so returning from the binding screen
 * refreshes the view. A non-empty phone shows the safe style with the formatted number, and an
 * empty one shows the danger row.
 */
package com.weldera.jincaopan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.utils.DataFormat;

/**
 * 描述：安全中心
 */
public class SafeCenterActivity extends BaseActivity {
	private TextView mTVphone;
	private TextView mTVsafe, mTVdanger, mTVtext;
	private ImageView mIVlogo;
	View viewSafePassword,viewSafePhone,viewDangerPhone;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_safe_center);
		((TextView) findViewById(R.id.tv_second_title)).setText("安全中心");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		
		mTVphone = (TextView) findViewById(R.id.tv_safe_tip3);
		mTVtext = (TextView) findViewById(R.id.tv_safe_text);
		mTVdanger = (TextView) findViewById(R.id.tv_safe_dangerlogo);
		mTVsafe = (TextView) findViewById(R.id.tv_safe_safelogo);
		mIVlogo = (ImageView) findViewById(R.id.iv_safe_logo);
		viewDangerPhone = findViewById(R.id.rl_danger_phone);
		viewSafePassword=findViewById(R.id.rl_safe_login_password);
		viewSafePhone=findViewById(R.id.rl_safe_phone);
		viewDangerPhone.setOnClickListener(this);
		viewSafePassword.setOnClickListener(this);
		viewSafePhone.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// This check is done in onResume rather than onCreate, so a phone bound in
		// RegisterPhoneActivity shows up as soon as the user comes back.
		if (UserSetting.getUserPhone().length()>0) {
			viewDangerPhone.setVisibility(View.GONE);
			viewSafePhone.setVisibility(View.VISIBLE);
			mTVtext.setText("安全");
			mTVtext.setTextColor(getResources().getColor(R.color.green));
			mIVlogo.setImageResource(R.drawable.ic_save);
			mTVdanger.setVisibility(View.GONE);
			mTVphone.setText(DataFormat.phoneFormatPwd(UserSetting.getUserPhone(),3,8));
		} else {
			viewDangerPhone.setVisibility(View.VISIBLE);
			viewSafePhone.setVisibility(View.GONE);
			mTVtext.setText("危险");
			mTVtext.setTextColor(getResources().getColor(R.color.red));
		}
	}

	@Override
	void click(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.rl_danger_phone:
			// This tests MyApp.userPhone, not the UserSetting.getUserPhone() value used in
			// onResume. Type 1 opens RegisterPhoneActivity in its binding mode.
			if(MyApp.userPhone.length()==0){
				intent.putExtra("type", 1);
				intent.setClass(SafeCenterActivity.this, RegisterPhoneActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_safe_login_password:
			intent.setClass(SafeCenterActivity.this, LoginPasswordActivity.class);
			startActivity(intent);		
			break;
		case R.id.iv_second_return:
			finish();
		default:
			break;
		}
	}
	

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
