/*
 * Shows the deal list for the account held by the hosting MySPActivity. It reads that activity's
 * Flag, CombineId and mAccount fields directly, so it only works inside that activity.
 * onCreateView builds the title and wires the return and refresh views. getDeals runs on each
 * resume and on refresh, requests the deals through DealsTask, and installs a new
 * TransactionAdapter when the request succeeds.
 */
package com.weldera.jincaopan.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.DealBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.DealsTask;
import com.weldera.jincaopan.ui.activity.MySPActivity;
import com.weldera.jincaopan.ui.adapter.TransactionAdapter;

import java.util.ArrayList;

public class TransactionFragment extends BaseFragment {

	MySPActivity activity;
	private View mRefresh;
	private View mProgress;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This is set on every call, before the cached-layout return, so it always refers to the
		// current host activity.
		activity = (MySPActivity) getActivity();
		// A kept layout is detached from its old parent and reused. The title is then not rebuilt,
		// so it keeps the Flag and CombineId read at first creation.
		if (mLayout != null) {
			ViewGroup parent = (ViewGroup) mLayout.getParent();
			parent.removeView(mLayout);
			return mLayout;
		}
		mContext = inflater.getContext();
		mLayout = inflater
				.inflate(R.layout.sp_transaction_layout, container, false);
		TextView title = (TextView) mLayout.findViewById(R.id.tv_second_title);
		// A Flag of "t1" selects the T+1 title; any other value gives T+9.
		if (activity.Flag.equals("t1")) {
			title.setText("T+1实盘" + "(编号："+activity.CombineId+ ")");
		} else {
			title.setText("T+9实盘" + "(编号："+activity.CombineId+ ")");
		}

		View left = mLayout.findViewById(R.id.iv_second_return);
		left.setOnClickListener(this);

		listView = (ListView) mLayout.findViewById(R.id.lv_transaction);

		mRefresh = mLayout.findViewById(R.id.iv_second_right);
		mRefresh.setOnClickListener(this);
		mProgress = mLayout.findViewById(R.id.mp_second_right);

		return mLayout;
	}

	/** fragment从resume到pause，可统计在此时间段的界面时间 */
	public void onResume() {
		super.onResume();
		getDeals();
		/** 统计页面(仅有Activity的应用中SDK自动调用，不需要单独写) */
		StatService.onResume(this);
	}

	/**
	 * Uses mRefresh, mProgress and listView, so onCreateView must have run first. onResume, its
	 * caller, comes after view creation in the fragment lifecycle.
	 */
	void getDeals() {
		mRefresh.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		new DealsTask(activity.mAccount.getLog_id(), 1, new BaseTask.Listener() {
			@Override
			public void doSuccess(Object t) {
				mProgress.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				ArrayList<DealBean> deals = (ArrayList<DealBean>) t;
				// Each success builds a new adapter instead of updating the old one, so the list
				// shows exactly the latest result.
				TransactionAdapter adapter = new TransactionAdapter(mContext,
						deals);
				listView.setAdapter(adapter);
			}

			@Override
			public void doFail(Object t) {
				mProgress.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
			}
		}).get();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		// The return view closes the whole host activity, and the refresh view reruns getDeals.
		case R.id.iv_second_return:
			getActivity().finish();
			break;
		case R.id.iv_second_right:
			getDeals();
			break;
		}
	}

	/** fragment从resume到pause，可统计在此时间段的界面时间 */
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
