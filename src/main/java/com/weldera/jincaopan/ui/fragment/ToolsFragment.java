/*
 * Shows a list of match entries under two tabs, one list per tab. getTools fetches both lists in a
 * single GetTools request and stores them in infolists and userlists. It then copies the list for
 * the selected tab into infolist, which is the list the adapter draws. Tab clicks only recopy the
 * stored lists and make no request, while the refresh view and each resume fetch them again.
 */
package com.weldera.jincaopan.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.MatchBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.GetTools;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.MatcheActivity;
import com.weldera.jincaopan.ui.adapter.MatchAdapter;

import java.util.ArrayList;
import java.util.List;

public class ToolsFragment extends BaseFragment {

	private ListView mListView;
	private TextView tab1, tab2;
	 private LinearLayout layout;
	private MatchAdapter adapter;
	/**
	 * The adapter's backing list. getInfoList and getUserList clear and refill it in place, and
	 * the item click reads it by position, so it must stay the same instance the adapter was built
	 * with.
	 */
	private List<MatchBean> infolist;
	/**刷新控件*/
	private View progress,refresh;
	/**
	 * The last lists returned by GetTools. They stay null until the first request succeeds:
	 * getInfoList returns early on null, and getUserList treats null as an empty list.
	 */
	private List<MatchBean> infolists,    userlists;
	/** Whether the second tab (the user's own contests) is the one shown. */
	private boolean userTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = inflater.getContext();
		// The inflated view is kept across view recreation. On a later call it is detached from
		// its old parent and returned as it is, so the listeners, adapter and rows carry over and
		// no request starts from here.
		if (mLayout != null) {
			ViewGroup parent = (ViewGroup) mLayout.getParent();
			parent.removeView(mLayout);
			return mLayout;
		}
		mLayout = inflater.inflate(R.layout.first_tools_layout, container,
				false);
		progress = mLayout.findViewById(R.id.mp_first_right);
		refresh = mLayout.findViewById(R.id.iv_first_right);
		refresh.setOnClickListener(this);
		mListView = (ListView) mLayout.findViewById(R.id.lv_tools);
		
		// The title bar holding both tab labels; its background drawable marks which tab is
		// selected.
		layout= (LinearLayout) mLayout.findViewById(R.id.tv_first_title_layout);
		ImageView iv_first_return = (ImageView) mLayout.findViewById(R.id.iv_first_return);
		layout.setVisibility(View.VISIBLE);
		tab1= (TextView) mLayout.findViewById(R.id.head_tab1);
		tab2=(TextView) mLayout.findViewById(R.id.head_tab2);
         iv_first_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).showMenu();
			}
		});
		
		// Selecting the first tab swaps the background, highlights tab1, clears userTab and
		// recopies the stored info list without a network request.
		tab1.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				layout.setBackground(mContext.getResources().getDrawable(R.drawable.tab_matcher_bj));
			    tab1.setTextColor(mContext.getResources().getColor(R.color.red));
	            tab2.setTextColor(mContext.getResources().getColor(R.color.white));
	            userTab = false;
	        	getInfoList(infolists);
			}
		});
		// Mirror of the first tab. Setting userTab makes later refreshes keep showing the user
		// list.
		tab2.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				layout.setBackground(mContext.getResources().getDrawable(R.drawable.tab_matcher_bj2));
				tab2.setTextColor(mContext.getResources().getColor(R.color.red));
				tab1.setTextColor(mContext.getResources().getColor(R.color.white));
				userTab = true;
				getUserList(userlists);
			}
		});
		infolist = new ArrayList<MatchBean>();
		adapter = new MatchAdapter(mContext, infolist);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes infolist directly. This matches the rows on screen because the
				// adapter holds the same list. The entry's wap_url is passed to MatcheActivity as
				// web_url.
				String url = infolist.get(position).getWap_url();
				Intent intent = new Intent(mContext, MatcheActivity.class);
				intent.putExtra("web_url", url);
				startActivity(intent);
			}
		});

		// This is the first load; onResume also calls getTools each time the fragment resumes.
		getTools();

		return mLayout;
	}

	/**
	 * Starts the GetTools request and swaps the refresh icon for the progress view until either
	 * callback swaps them back.
	 */
	public void getTools() {
		progress.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.GONE);
		new GetTools(null, new BaseTask.Listener() {
			
			@Override
			public void doSuccess(Object t) {
				progress.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				MatchBean mb = (MatchBean) t;
				   // Both lists arrive in one MatchBean, so one request serves both tabs.
				   infolists = mb.getInfolist();
				   userlists=mb.getUserlist();
				// Each success loads the list of the tab that is shown.
				if (userTab) {
					getUserList(userlists);
				} else {
					getInfoList(infolists);
				}
			}
			
			@Override
			public void doFail(Object t) {
				// On failure the stored lists and the rows on screen stay as they were.
				progress.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
			}
		}).get();

	}
	
	public void getInfoList(List<MatchBean> infolists){
			// the lists are only set once the request has returned
			if (infolists == null) {
				return;
			}
			// An empty list leaves the current rows in place. For example, with 5 rows shown, an
			// empty result still shows those 5, while a 3-item result clears them and shows 3.
			if (infolists.size() != 0) {
				infolist.clear();
				for (int i = 0; i < infolists.size(); i++) {
					infolist.add(infolists.get(i));
				}
				adapter.notifyDataSetChanged();
			}
		
	}
	
	/**
	 * Unlike getInfoList, this always clears first, so a null or empty user list shows an empty
	 * page instead of keeping the old rows.
	 */
	public void getUserList(List<MatchBean> userlist){
		infolist.clear();
		if (userlist != null && userlist.size() != 0) {
			for (int i = 0; i < userlist.size(); i++) {
				infolist.add(userlist.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Only the refresh view's id is handled, and it reruns getTools.
	 */
	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.iv_first_right:
			getTools();
			break;
		}
	}
	
	/** fragment从resume到pause，可统计在此时间段的界面时间 */
	public void onResume() {
		// Every resume refetches both lists, so coming back to this fragment refreshes them.
		getTools();
		super.onResume();
		/** 统计页面(仅有Activity的应用中SDK自动调用，不需要单独写) */
		StatService.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
