/*
 * Draws the customer-center menu as a grouped list. Each row shows one string, hides its selection
 * indicator, and takes a top, middle or bottom background from its position. The class also maps a
 * chosen position to a quote refresh interval saved through UserSetting.
 */
package com.weldera.jincaopan.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.stroe.UserSetting;

import java.util.ArrayList;

/**
 * 客户中心的Adapter*/
public class HelpAdapter extends MyBaseAdapter<String> {

	public HelpAdapter(Context context, ArrayList<String> arrayList) {
		super(context, arrayList);
	}

	@SuppressLint("InflateParams")
	@Override
	View myView(int position, View content, ViewGroup parent) {

		ViewGroup item = (ViewGroup) mInflater.inflate(R.layout.item_help_list, null);
		TextView name = (TextView) item.findViewById(R.id.tv_setting_list_name);
		name.setText(mArrayList.get(position));
		View select = item.findViewById(R.id.iv_setting_select);
		select.setVisibility(View.GONE);

		// Position 0 is tested first, so a single-item list gets the top background. With three
		// items, 0 is top, 1 is middle and 2 is bottom.
		if (position == 0) {
			item.setBackgroundResource(R.drawable.square_top_b);
		} else if (position == mArrayList.size() - 1) {
			item.setBackgroundResource(R.drawable.square_bottom_b);
		} else {
			item.setBackgroundResource(R.drawable.square_middle_b);
		}
		return item;
	}

	/**
	 * 行情刷新时间*/
	void setGetPirceRefreshTime(int position) {
		// Positions 0 to 4 map to 5, 10, 15, 30 and 60; any other position saves nothing.
		switch (position) {
		case 0:
			UserSetting.putPirceRefreshTime(5);
			break;
		case 1:
			UserSetting.putPirceRefreshTime(10);
			break;
		case 2:
			UserSetting.putPirceRefreshTime(15);
			break;
		case 3:
			UserSetting.putPirceRefreshTime(30);
			break;
		case 4:
			UserSetting.putPirceRefreshTime(60);
			break;
		}
	}
}
