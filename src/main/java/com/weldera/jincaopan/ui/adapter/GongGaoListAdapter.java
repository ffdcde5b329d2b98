/*
 * Shows announcement strings using a view holder. A row is inflated only when no recycled view is
 * offered, and its text view is cached in a ListItem stored as the view's tag. Later calls reuse
 * that holder just to set the text. The list is kept by reference, so changes to it show up on the
 * next redraw.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldera.jincaopan.R;

import java.util.List;

public class GongGaoListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list;
	
	public GongGaoListAdapter(Context context, List<String> infolist) {
		this.inflater = LayoutInflater.from(context);
		this.list = infolist;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItem listItem = null;
		// Recycled rows already carry the ListItem tag set below, so only new rows pay for inflate
		// and findViewById.
		if (convertView ==null) {
			listItem = new ListItem();
			convertView = inflater.inflate(R.layout.activity_gonggao_item, null);
			listItem.name = (TextView) convertView.findViewById(R.id.list_index_layout_textview);
			convertView.setTag(listItem);
		}else {
			listItem=(ListItem)convertView.getTag();
		}
		listItem.name.setText(list.get(position));
		return convertView;
	}
	
	/**
	 * Holder kept in a row's tag so the text view is looked up once per inflated row.
	 */
	public class ListItem{
		TextView name;
	}
}
