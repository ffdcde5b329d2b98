/*
 * Shows the wallet log: onCreate sets up the title bar with a recharge link and loads the list at
 * once through JwalletLogsTask. Each successful load replaces the list adapter with a new
 * JWallAdapter over the returned list, and a failed load leaves the list unchanged. The recharge
 * link opens TextActivity and the return icon closes the screen.
 */
package com.weldera.jincaopan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.JwalletLogsTask;
import com.weldera.jincaopan.ui.adapter.JWallAdapter;

import java.util.ArrayList;

public class JWallListActivity extends BaseActivity {
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jwall);
		mListView = (ListView)findViewById(R.id.lv_jwall);
		((TextView) findViewById(R.id.tv_second_title)).setText("金元宝明细");
		TextView tvChange = ((TextView) findViewById(R.id.tv_second_right));
		tvChange.setVisibility(View.VISIBLE);
		tvChange.setText("充值");
		tvChange.setOnClickListener(this);
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		
		getJWall();
	}
	
	private void getJWall(){
		new JwalletLogsTask(1, new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				// The success object is cast to ArrayList, so it must be a list for the adapter to
				// be built.
				mListView.setAdapter(new JWallAdapter(JWallListActivity.this, (ArrayList)obj));
			}
			
			@Override
			public void doFail(Object obj) {
				
			}
		}
		).get();
	}

	@Override
	void click(View v) {
		// One Intent is built per click, and only the recharge case uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_second_return:
			finish();
			break;
		case R.id.iv_second_right:
			getJWall();
			break;
		case R.id.tv_second_right:
			intent.setClass(this, TextActivity.class);
			startActivity(intent);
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
