/*
 * Picks one bundled HTML page from the intent extras and shows it in a WebView with the matching
 * title. The checks run in order, so a "type" of 1 wins over any "Sp_type". An "Sp_type" of 1
 * means the free rules only when "type" is 0.
 */
package com.weldera.jincaopan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;

/**
 * 规则/协议页面，显示assets/rules/下的网页。
 * "type"为1：隐私政策；"type"为0且"Sp_type"为1：免费实盘规则（申请免费实盘）；
 * 只有"Sp_type"：1 T+1实盘规则，2 T+9实盘规则，3 免管理费实盘规则；都没有：服务协议。
 */
public class RuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		TextView title = (TextView) findViewById(R.id.tv_second_title);
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);

		Intent intent = getIntent();
		// -1 means the caller did not pass "type" at all; only ApplyMFSPActivity passes 0.
		int type = intent.getIntExtra("type", -1);
		// Defaults to 0, which matches no rule page, so a call with neither extra falls through to
		// the service agreement.
		int spType = intent.getIntExtra("Sp_type", 0);
		String page;
		if (type == 1) {
			title.setText("隐私政策");
			page = "privacy.html";
		} else if (type == 0 && spType == 1) {
			title.setText("免费实盘规则");
			page = "free.html";
		} else if (spType == 1) {
			title.setText("T+1实盘规则");
			page = "t1.html";
		} else if (spType == 2) {
			title.setText("T+9实盘规则");
			page = "t9.html";
		} else if (spType == 3) {
			title.setText("免管理费实盘规则");
			page = "mianfei.html";
		} else {
			title.setText("服务协议");
			page = "agreement.html";
		}
		WebView webView = (WebView) findViewById(R.id.wv_rule);
		webView.loadUrl("file:///android_asset/rules/" + page);
	}

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.iv_second_return:
			finish();
			break;
		default:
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
}
