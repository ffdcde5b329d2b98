/*
 * Shows a list of tools fetched from the server in a ListView, with a refresh button and a
 * progress indicator that swap visibility while a request runs. onCreate wires the views and
 * starts the first fetch. Both the refresh button and the adapter's refresh callback call getTools
 * again, which rebuilds the adapter from the new result.
 */
package com.weldera.jincaopan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.ToolBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.GetTools;
import com.weldera.jincaopan.ui.adapter.ToolsAdapter;

import java.util.ArrayList;

public class ToolsActivity extends BaseActivity{
	private ListView mListView;
	View mRefresh;
	View mProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools);
		TextView title=(TextView) findViewById(R.id.tv_second_title);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		title.setText("比赛列表");//标题
		mListView=(ListView) findViewById(R.id.lv_tools);
		mRefresh=findViewById(R.id.iv_second_right);
		mProgress=findViewById(R.id.mp_second_right);
		mRefresh.setOnClickListener(this);
		getTools();
	}

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.iv_second_return:
			finish();
			break;
		case R.id.iv_second_right:
			getTools();
			break;
		default:
			break;
		}
	}
	/**
	 * Hides refresh and shows progress before the request, and both listener branches restore
	 * them, so the button cannot be pressed again until the current request has answered.
	 */
	public void getTools(){
		mProgress.setVisibility(View.VISIBLE);
		mRefresh.setVisibility(View.GONE);
		new GetTools(null, new BaseTask.Listener() {

			@Override
			public void doSuccess(Object object) {
				// Each success replaces the adapter with a fresh one built on this list, so no
				// rows from an earlier fetch remain.
				ArrayList<ToolBean> array=(ArrayList<ToolBean>) object;
				ToolsAdapter adapter=new ToolsAdapter(new ToolsAdapter.Listener() {
					
					@Override
					public void doRefesh() {
						getTools();
					}
				},ToolsActivity.this, array);
				mListView.setAdapter(adapter);
				mProgress.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
			}

			@Override
			public void doFail(Object object) {
				mProgress.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
			}
		}).get();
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
