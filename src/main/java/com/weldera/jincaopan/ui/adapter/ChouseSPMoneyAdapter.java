/*
 * Shows each string of the list as one row in its own item view.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldera.jincaopan.R;

import java.util.ArrayList;

/**
 * 选择实盘金额的下拉列表（第0项为空白提示）
 */
public class ChouseSPMoneyAdapter extends MyBaseAdapter<String> {

	public ChouseSPMoneyAdapter(Context context, ArrayList<String> arrayList) {
		super(context, arrayList);
	}

	@Override
	View myView(int position, View content, ViewGroup parent) {
		// A new view is inflated for each row and convertView is ignored, so rows are not
		// recycled.
		View item = mInflater.inflate(R.layout.chouse_sp_money_item, null);
		TextView money = (TextView) item.findViewById(R.id.chouse_sp_money_text);
		money.setText(mArrayList.get(position));
		return item;
	}

}
