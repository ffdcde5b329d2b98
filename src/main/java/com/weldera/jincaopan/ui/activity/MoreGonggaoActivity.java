/*
 * Lists all notices by calling GetGongGaoTask and reading result.notices from the JSON it returns.
 * getNotices() fills two parallel lists in one loop: the titles for GongGaoListAdapter and each
 * notice's full JSON text in mNotices. A tapped row looks up its JSON by position and passes it to
 * GonggaoActivity, so row i of the adapter always matches mNotices entry i.
 */
package com.weldera.jincaopan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.GetGongGaoTask;
import com.weldera.jincaopan.ui.adapter.GongGaoListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部公告
 * Lists the titles of jin.startup.notices (result.notices[].title); a row opens GonggaoActivity
 * with that notice's JSON text in the extra "notice".
 */
public class MoreGonggaoActivity extends BaseActivity {
	private ListView mListView;
	/**
	 * JSON text of each notice, by row.
	 */
	private ArrayList<String> mNotices = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonggao_list);
		((TextView) findViewById(R.id.tv_second_title)).setText("公告");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_gonggao);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MoreGonggaoActivity.this, GonggaoActivity.class);
				// position indexes mNotices directly, which holds because the adapter rows were
				// built in the same loop that filled it.
				intent.putExtra("notice", mNotices.get(position));
				startActivity(intent);
			}
		});
		getNotices();
	}

	private void getNotices() {
		new GetGongGaoTask(new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {
				// GetGongGaoTask also reports a failure here, with the message as a String.
				if (!(obj instanceof JSONObject)) {
					Toast.makeText(MoreGonggaoActivity.this, obj.toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONArray array = ((JSONObject) obj).getJSONObject("result").getJSONArray("notices");
					ArrayList<String> titles = new ArrayList<String>();
					// Cleared before refilling so positions line up with the new titles if the
					// request runs again.
					mNotices.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject notice = array.getJSONObject(i);
						// optString does not throw for a notice without a title, so every notice
						// still gets a row and the two lists stay aligned.
						titles.add(notice.optString("title"));
						mNotices.add(notice.toString());
					}
					mListView.setAdapter(new GongGaoListAdapter(MoreGonggaoActivity.this, titles));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doFail(Object obj) {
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
