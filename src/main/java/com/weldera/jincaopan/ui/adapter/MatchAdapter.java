/*
 * Lists contests with a name and a date range, caching both text views in a holder stored in the
 * row tag so recycled rows skip inflating and lookups. Each call bolds the name and builds the
 * range from the first ten characters of the start and end strings.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.MatchBean;

import java.util.List;

/**
 * 大赛列表Adapter
 */
public class MatchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MatchBean> infolist;

	public MatchAdapter(Context context, List<MatchBean> infolists) {
		inflater = LayoutInflater.from(context);
		this.infolist = infolists;
	}

	@Override
	public int getCount() {
		return infolist.size();
	}

	@Override
	public Object getItem(int position) {
		return infolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem listItem = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.match_list_item, null);
			listItem = new ListItem();
			listItem.match_name = (TextView) convertView.findViewById(R.id.match_name);
			listItem.match_time = (TextView) convertView.findViewById(R.id.match_time);
			convertView.setTag(listItem);

		} else {
			listItem = (ListItem) convertView.getTag();
		}
		MatchBean mb = infolist.get(position);
		listItem.match_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		listItem.match_name.setText(mb.getName());
		// Only the first 10 characters of each timestamp are kept, so a value starting with a
		// yyyy-MM-dd date shows just that date. A string shorter than 10 characters makes
		// substring throw StringIndexOutOfBoundsException.
		listItem.match_time.setText(mb.getStart_at().substring(0, 10) + "——" + mb.getEnd_at().substring(0, 10));
		return convertView;
	}

	/**
	 * Holder for the name and time views of one row, reached through the row's tag.
	 */
	public class ListItem {
		TextView match_name;
		TextView match_time;

	}
}
