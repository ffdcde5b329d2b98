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
 * 实盘券(jcoupon)明细
 */
public class JpayYeListActivity extends BaseActivity {
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spq_list);
		((TextView) findViewById(R.id.tv_second_title)).setText("实盘券明细");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_spq);

		getJcoupon();
	}

	private void getJcoupon() {
		// Page 1 only; type 1 asks for the jcoupon logs.
		new JPayLogsTask(1, 1, new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				mListView.setAdapter(new JWallAdapter(JpayYeListActivity.this, (ArrayList) obj));
			}

			@Override
			public void doFail(Object obj) {
				Toast.makeText(JpayYeListActivity.this, (String) obj, Toast.LENGTH_SHORT).show();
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
