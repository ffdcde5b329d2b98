/*
 * Lists the log records for one tool passed in by the caller. onCreate reads that tool from the
 * intent extra "bean" and fetches its logs by id, and the refresh button repeats the fetch. While
 * a request runs, the refresh button is hidden and a progress view is shown, and both listener
 * branches swap them back.
 */
package com.weldera.jincaopan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.AccountLogBean;
import com.weldera.jincaopan.bean.JWallBean;
import com.weldera.jincaopan.bean.ToolBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.ToolsLogTask;
import com.weldera.jincaopan.ui.adapter.ToolsLogsAdapter;

import java.util.ArrayList;

public class ToolsLogsActivity extends BaseActivity {
	ArrayList<AccountLogBean>mArraylist;
	ListView mListView;
	View mRefresh;
	View mProgress;
	ToolBean mBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_logs);
		
		TextView title=(TextView) findViewById(R.id.tv_second_title);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		title.setText("道具记录");//标题
		mListView=(ListView) findViewById(R.id.lv_tools_logs);
		mRefresh=findViewById(R.id.iv_second_right);
		mProgress=findViewById(R.id.mp_second_right);
		mRefresh.setOnClickListener(this);
		// The starting intent must carry a ToolBean under "bean". getLogs calls getId on it, so a
		// missing extra leaves mBean null and fails on the first fetch.
		mBean=(ToolBean) getIntent().getSerializableExtra("bean");
		getLogs();
	}
	private void getLogs(){
		mRefresh.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		// Unlike the tools list, this request is sent with post and is keyed by the tool's id.
		new ToolsLogTask(mBean.getId(), new BaseTask.Listener() {
			
			@Override
			public void doSuccess(Object object) {
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				// The success payload is cast without a check. It must be an ArrayList of
				// JWallBean, or the cast fails here.
				mListView.setAdapter(new ToolsLogsAdapter(ToolsLogsActivity.this, (ArrayList<JWallBean>) object));
			}
			
			@Override
			public void doFail(Object object) {
				// On failure the current adapter stays, so rows from an earlier successful fetch
				// remain visible.
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
		}).post();
	}

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.iv_second_return:
			finish();
			break;
		case R.id.iv_second_right:
			getLogs();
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
