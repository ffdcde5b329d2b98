/*
 * Shows one stock holding per row: name, code, profit or loss, cost price, latest price, held and
 * sellable quantities, and market value. The buy and sell buttons on each row pass the stock code
 * to the hosting MySPActivity through changeTab, with true for buy and false for sell. Each call
 * inflates a new item_hold row and fills it from the StockBean at that position.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.StockBean;
import com.weldera.jincaopan.ui.MyClickListener;
import com.weldera.jincaopan.ui.activity.MySPActivity;
import com.weldera.jincaopan.utils.DataFormat;

import java.util.ArrayList;

public class StocksAdapter extends MyBaseAdapter<StockBean> {

	public StocksAdapter(Context context, ArrayList<StockBean> arrayList) {
		super(context, arrayList);
	}

	@Override
	View myView(int position, View content, ViewGroup parent) {

		// Declared final so the click listeners below can capture the row's bean.
		final StockBean bean = mArrayList.get(position);
		ViewGroup layout = (ViewGroup) mInflater
				.inflate(R.layout.item_hold, null);
		TextView tvCost = (TextView) layout
				.findViewById(R.id.tv_holding_cost_balance);
		TextView tvYK = (TextView) layout.findViewById(R.id.tv_holding_yk);
		TextView tvCurrent = (TextView) layout.findViewById(R.id.tv_holding_new);
		TextView tvCurrentAmount = (TextView) layout
				.findViewById(R.id.tv_holding_curren_amount);
		TextView tvName = (TextView) layout.findViewById(R.id.tv_holding_name);
		TextView tvCode = (TextView) layout.findViewById(R.id.tv_holding_code);
		TextView tvEnableAmount = (TextView) layout
				.findViewById(R.id.tv_holding_enable_amount);
		TextView tvMarkValue = (TextView) layout
				.findViewById(R.id.tv_holding_markvalue);
		TextView tvBuy = (TextView) layout.findViewById(R.id.tv_holding_in);
		TextView tvSell = (TextView) layout.findViewById(R.id.tv_holding_out);
		tvBuy.setOnClickListener(new MyClickListener() {
			@Override
			public void doClick(View v) {
				((MySPActivity) mContext).changeTab(true, bean.getCode());
			}
		});
		tvSell.setOnClickListener(new MyClickListener() {

			@Override
			public void doClick(View v) {
				((MySPActivity) mContext).changeTab(false, bean.getCode());
			}
		});
		tvName.setText(bean.getName());
		tvCode.setText(bean.getCode());
		String strYk = DataFormat.format(bean.getProfit());
		// The color is decided from the formatted string parsed back to a double, so DataFormat's
		// output must be numeric. A value of exactly zero is shown green.
		if (Double.parseDouble(strYk) > 0) {
			tvYK.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			tvYK.setTextColor(mContext.getResources().getColor(R.color.green));
		}
		tvYK.setText(strYk);
		// The newline puts each label and its value on separate lines.
		tvCost.setText("成本价\n" + DataFormat.format(bean.getCostPrice()));
		tvCurrent.setText("最新价\n" + DataFormat.format(bean.getCurrent()));
		tvCurrentAmount.setText("持仓数量\n" + bean.getCurrentAmount());
		tvEnableAmount.setText("可卖数量\n" + bean.getEnableAmount());
		tvMarkValue.setText("最新市值\n" + DataFormat.format(bean.getMarketValue()));

		return layout;
	}
}
