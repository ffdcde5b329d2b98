/*
 * Shows bank names as plain strings, inflating a new item_bank row for each position and putting
 * the string at that position into its single text view.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldera.jincaopan.R;

import java.util.ArrayList;

/**
 * 银行卡列表*/
public class BankListAdapter extends MyBaseAdapter<String>{

	public BankListAdapter(Context context, ArrayList<String> arrayList) {
		super(context, arrayList);
	}

	@Override
	View myView(int position, View content, ViewGroup parent) {
		View item = mInflater.inflate(R.layout.item_bank,null);
		TextView bank_name = (TextView) item.findViewById(R.id.tv_item_bank_name);
		bank_name.setText(mArrayList.get(position));
		return item;
	}

}
