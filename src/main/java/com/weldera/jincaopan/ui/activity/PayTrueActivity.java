/*
 * Confirms a top-up and shows the amount from the extra "pay_money". Both the back arrow and the
 * done button finish each activity recorded in MyApp.payActivity, empty that list, and then close
 * this screen.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;

/**
 * 描述：充值成功，显示充值金额；完成后关闭充值流程中的页面(MyApp.payActivity)
 */
public class PayTrueActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_pay_count);
		((TextView) findViewById(R.id.tv_second_title)).setText("充值成功");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		findViewById(R.id.back_to_look).setOnClickListener(this);
		String pay_money = getIntent().getStringExtra("pay_money");
		((TextView) findViewById(R.id.pay_money)).setText("本次充值金额：" + pay_money + "元");
	}

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.back_to_look:
		case R.id.iv_second_return:
			for (Activity ac : MyApp.payActivity) {
				ac.finish();
			}
			// Cleared after the loop so the finished activities are not finished again by a later
			// top-up.
			MyApp.payActivity.clear();
			finish();
			break;
		default:
			break;
		}
	}
}
