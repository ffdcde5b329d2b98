package com.weldera.jincaopan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.JPayLogsTask;
import com.weldera.jincaopan.ui.adapter.JWallAdapter;

import java.util.ArrayList;

/**
 * 金元宝(jpay)明细。The extra "preover" (the wallet's preover, may be null), taken to be the 金元宝
 * about to expire, is shown above the list when it is not "0". JpayYeListActivity shows the
 * 实盘券 (jcoupon) history the same way.
 */
public class JpayListActivity extends BaseActivity {
	private ListView mListView;
	/** JPayLogsTask's type: 0 the jpay logs, 1 the jcoupon logs. */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subclass constructor sets type before onCreate runs, so the title and the request
		// below already follow it.
		setContentView(R.layout.activity_jpay_list);
		((TextView) findViewById(R.id.tv_second_title)).setText(type == 1 ? "实盘券明细" : "金元宝明细");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_jpay);

		// Shown only when there is some: the wallet answers "0" otherwise.
		String preover = getIntent().getStringExtra("preover");
		// Null, empty and "0" all leave the line hidden; "12" shows 即将过期金元宝：12.
		if (preover != null && preover.length() > 0 && !preover.equals("0")) {
			TextView tvPreover = (TextView) findViewById(R.id.tv_jpay_preover);
			tvPreover.setText("即将过期金元宝：" + preover);
			tvPreover.setVisibility(View.VISIBLE);
		}

		getJpay();
	}

	/**
	 * Requests page 1 of the logs for this screen's type. Each success replaces the adapter, so
	 * the list shows only that page.
	 */
	private void getJpay() {
		// Page 1 only.
		new JPayLogsTask(1, type, new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				mListView.setAdapter(new JWallAdapter(JpayListActivity.this, (ArrayList) obj));
			}

			@Override
			public void doFail(Object obj) {
				// The failure object is cast to String, so the task must report failures as a
				// String.
				Toast.makeText(JpayListActivity.this, (String) obj, Toast.LENGTH_SHORT).show();
			}
		}).get();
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
}
