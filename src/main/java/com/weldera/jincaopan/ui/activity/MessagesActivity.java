/*
 * Shows the user's messages. onCreate sets up the title bar and the list, then getMessages()
 * requests page 1 from MessagesTask. On success the returned list becomes a MessagesAdapter; on
 * failure the task's message is shown as a toast and the list stays empty. The request is made
 * once per onCreate, so the list is not refreshed in onResume.
 */
package com.weldera.jincaopan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.MessageBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.MessagesTask;
import com.weldera.jincaopan.ui.adapter.MessagesAdapter;

import java.util.ArrayList;

/**
 * 消息中心：用户的收件箱。点开一条消息即标为已读(MessagesAdapter)。
 */
public class MessagesActivity extends BaseActivity {
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		((TextView) findViewById(R.id.tv_second_title)).setText("消息中心");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_messages);

		getMessages();
	}

	private void getMessages() {
		// Only the first page is requested.
		new MessagesTask(1, new BaseTask.Listener() {
			@SuppressWarnings("unchecked")
			@Override
			public void doSuccess(Object obj) {
				mListView.setAdapter(new MessagesAdapter(MessagesActivity.this, (ArrayList<MessageBean>) obj));
			}

			@Override
			public void doFail(Object obj) {
				// The cast requires doFail to receive a String; any other type throws
				// ClassCastException here.
				Toast.makeText(MessagesActivity.this, (String) obj, Toast.LENGTH_SHORT).show();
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
