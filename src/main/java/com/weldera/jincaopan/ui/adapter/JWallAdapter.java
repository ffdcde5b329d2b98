/*
 * Renders fund-flow records. Each row shows the formatted creation time, the description, the
 * balance after the entry and the signed amount. The amount is colored by its sign.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.JWallBean;
import com.weldera.jincaopan.utils.DataFormat;

import java.util.ArrayList;

/**
 * 资金流水*/
public class JWallAdapter extends MyBaseAdapter<JWallBean> {
	
	private Typeface typeFace;

	public JWallAdapter(Context context, ArrayList<JWallBean> arrayList) {
		super(context, arrayList);
		typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/ARCHITEN.TTF");
	}

	@Override
	View myView(int position, View content, ViewGroup parent) {
		
		JWallBean bean = mArrayList.get(position);
		
		ViewGroup item = (ViewGroup) mInflater.inflate(R.layout.item_jwall_logs, null);
		TextView time = (TextView) item.findViewById(R.id.tv_jwalllogs_time);
		TextView io = (TextView) item.findViewById(R.id.tv_jwalllogs_io);
		TextView balance = (TextView) item.findViewById(R.id.tv_jwalllogs_balance);
		TextView operate = (TextView) item.findViewById(R.id.tv_jwalllogs_operate);
		time.setText(DataFormat.timeFormat(bean.getCreatedAt()));
		// The operate string is parsed only to choose the color: above zero is red, zero or below
		// is green. A non-numeric value makes parseDouble throw NumberFormatException.
		if (Double.parseDouble(bean.getOperate()) > 0) {
			operate.setTextColor(mContext.getResources().getColor(R.color.red)) ;
		} else {
			operate.setTextColor(mContext.getResources().getColor(R.color.green));
		}
		// The balance and the amount both go through DataFormat.format, so they share its number
		// formatting.
		balance.setText("余额："+DataFormat.format(bean.getAmount()));
		io.setText(bean.getDesc());
		operate.setText(DataFormat.format(bean.getOperate()));
		return item;
	}

}
