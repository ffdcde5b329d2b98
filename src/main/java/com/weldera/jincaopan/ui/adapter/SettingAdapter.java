/*
 * Shows a list of refresh-interval choices with a marker on the selected row, and saves the choice
 * to UserSetting when a row is tapped. The stored interval is turned into a row index once, when
 * the adapter is built. Tapping a row converts its index back to a value. Both switches assume the
 * rows are listed in the order 5, 10, 15, 30, 60.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.MyClickListener;

import java.util.ArrayList;

public class SettingAdapter extends MyBaseAdapter<String> {

	public SettingAdapter(Context context, ArrayList<String> arrayList) {
		super(context, arrayList);
	}

	/**
	 * These initializers run after the superclass constructor, so selectPosition reflects the
	 * stored setting only as it was at construction time.
	 */
	int refreshTime = UserSetting.getPirceRefreshTime();
	int selectPosition = getPosition(refreshTime);
	private int getPosition(int i) {
		// Any stored value other than the five listed falls back to row 1, the same row as 10.
		int position = 1;
		switch (i) {
		case 5:
			position = 0;
			break;
		case 10:
			position = 1;
			break;
		case 15:
			position = 2;
			break;
		case 30:
			position = 3;
			break;
		case 60:
			position = 4;
			break;
		default:
			break;
		}
		return position;
	}

	@Override
	View myView(final int position, View content, ViewGroup parent) {
		ViewGroup layout = (ViewGroup) mInflater.inflate(
				R.layout.item_setting_list, null);
		TextView tvName = (TextView) layout
				.findViewById(R.id.tv_setting_list_name);
		tvName.setText(mArrayList.get(position));
		View selectView = layout.findViewById(R.id.iv_setting_select);
		if(position == selectPosition){
			selectView.setVisibility(View.VISIBLE);
		}else {
			selectView.setVisibility(View.GONE);
		}
		// With a single row, position 0 wins and that row gets the top background.
		if (position == 0) {
			layout.setBackgroundResource(R.drawable.square_top_b);
		} else if (position == mArrayList.size()-1) {
			layout.setBackgroundResource(R.drawable.square_bottom_b);
		}else {
			layout.setBackgroundResource(R.drawable.square_middle_b);
		}
		layout.setOnClickListener(new MyClickListener() {
			@Override
			public void doClick(View v) {
				// The index is updated before notifyDataSetChanged so the redraw moves the marker
				// to this row; the setting is saved afterwards.
				selectPosition = position;
				notifyDataSetChanged();
				setGetPirceRefreshTime(position);
			}
		});
		return layout;
	}
	/**
	 * Positions past 4 save nothing.
	 */
	void setGetPirceRefreshTime(int position) {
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
		default:
			break;
		}
	}

}
