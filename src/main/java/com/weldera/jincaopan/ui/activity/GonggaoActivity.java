/*
 * Fills the title, time and content views from the notice JSON in the intent and finishes on the
 * back arrow; onResume also reports the page to the Baidu statistics library.
 */
package com.weldera.jincaopan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情
 * Shows one notice, passed as its JSON text in the extra "notice": an element of the
 * result.notices array of jin.startup.notices, read as {"title", "content", "created_at"}.
 */
public class GonggaoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gonggao_layout);
		((TextView) findViewById(R.id.tv_second_title)).setText("公告");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.tv_gonggao_title);
		TextView time = (TextView) findViewById(R.id.tv_gonggao_time);
		TextView content = (TextView) findViewById(R.id.tv_gonggao_content);
		try {
			// Malformed JSON throws JSONException, which is only logged, so the views keep
			// whatever the layout set; optString gives an empty string for an absent field.
			JSONObject notice = new JSONObject(getIntent().getStringExtra("notice"));
			title.setText(notice.optString("title"));
			time.setText(notice.optString("created_at"));
			content.setText(notice.optString("content"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
		// Records the page visit with the statistics library before the normal resume.
		StatService.onResume(this);
		super.onResume();
	}
}
