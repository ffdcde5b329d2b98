/*
 * Shows the help questions in a list and opens HelpDetailActivity with the question and its answer
 * for a tapped row. The layout is built once and kept in mLayout. When the fragment's view is
 * created again, that same layout is detached from its old parent and returned, so the list and
 * its listener are not rebuilt.
 */
package com.weldera.jincaopan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.ui.activity.BaseActivity;
import com.weldera.jincaopan.ui.activity.HelpDetailActivity;
import com.weldera.jincaopan.ui.adapter.HelpAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 帮助：常见问题列表，点击打开问题详情
 */
public class HelpFragment extends BaseFragment {

	private String[] mQuestions;
	private String[] mAnswers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = inflater.getContext();
		// A view can have only one parent, so the kept layout must be removed from its old
		// container before it is returned.
		if (mLayout != null) {
			((ViewGroup) mLayout.getParent()).removeView(mLayout);
		} else {
			mLayout = inflater.inflate(R.layout.first_help_layout, container, false);
			setTitle("帮助");
			// Questions and answers are paired by index.
			mQuestions = getResources().getStringArray(R.array.help_answer_question);
			mAnswers = getResources().getStringArray(R.array.help_answer_array);
			ListView listView = (ListView) mLayout.findViewById(R.id.lv_help);
			listView.setAdapter(new HelpAdapter(mContext, new ArrayList<String>(Arrays.asList(mQuestions))));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// When doLock returns true the tap is ignored and no detail screen opens.
					if (BaseActivity.doLock(mContext)) {
						return;
					}
					Intent intent = new Intent(mContext, HelpDetailActivity.class);
					intent.putExtra("question", mQuestions[position]);
					intent.putExtra("answer", mAnswers[position]);
					startActivity(intent);
				}
			});
		}
		return mLayout;
	}

	@Override
	public void click(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
