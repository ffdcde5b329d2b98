/*
 * Shows inbox messages with at most one expanded at a time. mOpen holds the expanded position;
 * that row is inflated from the read layout and the others from the compact one. Tapping a row
 * marks an unread message read through IsReadTask and on its bean, toggles mOpen, and refreshes
 * the list. The rebuilt rows then show the new layout and colors.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.MessageBean;
import com.weldera.jincaopan.net.IsReadTask;
import com.weldera.jincaopan.ui.MyClickListener;
import com.weldera.jincaopan.utils.DataFormat;

import java.util.ArrayList;

/**
 * 消息*/
public class MessagesAdapter extends MyBaseAdapter<MessageBean> {

	/**
	 * -1 means no message is expanded; any other value is the position of the open row.
	 */
	int mOpen = -1;

	public MessagesAdapter(Context context, ArrayList<MessageBean> arrayList) {
		super(context, arrayList);
	}

	@Override
	View myView(final int position, View view, ViewGroup parent) {

		final MessageBean bean = mArrayList.get(position);

		ViewGroup item ;
		if (mOpen != position) {
			item = (ViewGroup) mInflater.inflate(R.layout.item_message, null);
		} else {
			item = (ViewGroup) mInflater.inflate(R.layout.item_message_read, null);
		}
		item.setClickable(true);

		TextView title = (TextView) item.findViewById(R.id.tv_message_title);
		TextView time = (TextView) item.findViewById(R.id.tv_message_time);
		TextView content = (TextView) item.findViewById(R.id.tv_message_content);

		// Read messages are drawn in gray and unread ones in black.
		if (bean.isRead()) {
			title.setTextColor(mContext.getResources().getColor(R.color.gray));
			time.setTextColor(mContext.getResources().getColor(R.color.gray));
			content.setTextColor(mContext.getResources().getColor(R.color.gray));
		} else {
			title.setTextColor(mContext.getResources().getColor(R.color.black));
			time.setTextColor(mContext.getResources().getColor(R.color.black));
			content.setTextColor(mContext.getResources().getColor(R.color.black));
		}

		title.setText(bean.getTitle());
		time.setText(DataFormat.timeFormat(bean.getCreateAt()));
		content.setText(bean.getContent());
		item.setOnClickListener(new MyClickListener() {

			@Override
			public void doClick(View v) {
				// The bean is fetched again by the captured final position when the tap happens.
				MessageBean bean = mArrayList.get(position);
				if (!bean.isRead()) {
					// IsReadTask is called before the bean is flagged, so the next rebuild paints
					// the row gray.
					new IsReadTask(bean.getInboxId(), null).get();
					bean.setRead(true);
				}
				// Tapping the open message closes it. Tapping another one opens it and closes the
				// previous one, because mOpen holds a single position.
				if (mOpen == position) {
					mOpen = -1;
				} else {
					mOpen = position;
				}
				// Rebuilds all rows so the layout choice and the read colors reflect the new
				// state.
				notifyDataSetChanged();
			}
		});
		return item;
	}

}
