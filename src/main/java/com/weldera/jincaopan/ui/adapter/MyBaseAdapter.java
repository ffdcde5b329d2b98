package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters in this package. The list is kept by reference, so callers can
 * change it and call notifyDataSetChanged; subclasses build each row in myView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	Context mContext;
	ArrayList<T> mArrayList;
	LayoutInflater mInflater;

	public MyBaseAdapter(Context context, ArrayList<T> arrayList) {
		mContext = context;
		mArrayList = arrayList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return myView(position, convertView, parent);
	}

	/**
	 * Receives the recycled view, if any. Each subclass decides whether to reuse it.
	 */
	abstract View myView(int position, View convertView, ViewGroup parent);
}
