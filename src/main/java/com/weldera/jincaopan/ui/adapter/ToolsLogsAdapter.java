/*
 * Turns a list of JWallBean log entries into list rows, with one extra header row on top. getCount
 * adds a slot for the header whenever the list is non-empty. myView builds the header at position
 * 0 from the first bean's amount. For every later position it steps the index back by one to draw
 * a log entry.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.JWallBean;
import com.weldera.jincaopan.utils.DataFormat;

import java.util.ArrayList;

public class ToolsLogsAdapter extends MyBaseAdapter<JWallBean> {

	public ToolsLogsAdapter(Context context, ArrayList<JWallBean> arrayList) {
		super(context, arrayList);
	}

	@Override
	public int getCount() {
		// An empty list gives 0 rows and so no header; three beans give four rows (header plus
		// three entries).
		return super.getCount() == 0 ? 0 : super.getCount() + 1;
	}

	@Override
	View myView(int position, View content, ViewGroup parent) {
		ViewGroup layout = null;
		TextView tv_io, tv_balance, tv_operate;
		JWallBean bean;
		if (position == 0) {
			layout = (ViewGroup) mInflater.inflate(R.layout.item_tools_logs_head, null);
			tv_io = (TextView) layout.findViewById(R.id.tv_jwalllogs_io);
			// Position 0 exists only when the list holds at least one bean, so get(0) always has
			// an element here.
			tv_io.setText("当前拥有延期卡数量：" + mArrayList.get(0).getAmount());

		} else {
			// Row positions are one ahead of list indexes: position 1 shows bean 0, and position 4
			// shows bean 3.
			bean = mArrayList.get(position - 1);
			layout = (ViewGroup) mInflater.inflate(R.layout.item_tools_logs, null);

			tv_io = (TextView) layout.findViewById(R.id.tv_jwalllogs_io);
			tv_balance = (TextView) layout.findViewById(R.id.tv_jwalllogs_balance);
			tv_operate = (TextView) layout.findViewById(R.id.tv_jwalllogs_operate);
			// The literal comes first, so a null action does not throw. It falls to the else
			// branch, as does every action other than this label: green text with a minus sign.
			if ("购买".equals(bean.getAction())) {
				tv_operate.setTextColor(mContext.getResources().getColor(R.color.red));
				tv_operate.setText("+" + bean.getOperate());
			} else {
				tv_operate.setTextColor(mContext.getResources().getColor(R.color.green));
				tv_operate.setText("-" + bean.getOperate());
			}
			tv_io.setText(bean.getDesc());
			tv_balance.setText(DataFormat.timeFormat(bean.getCreatedAt()));
		}

		return layout;
	}
}
