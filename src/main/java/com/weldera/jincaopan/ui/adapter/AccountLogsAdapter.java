/*
 * Renders one row per account log entry. Each call inflates a fresh row showing the starting
 * capital as a short label, the operating period, and the profit amount and percentage colored by
 * sign. The typeface is loaded once in the constructor and reused for every row's starting-capital
 * label, and all money fields arrive as strings that are parsed to double here.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.AccountLogBean;
import com.weldera.jincaopan.utils.DataFormat;

import java.util.ArrayList;

/**
 * 账户记录*/
public class AccountLogsAdapter extends MyBaseAdapter<AccountLogBean> {
	private Typeface typeFace;
	public AccountLogsAdapter(Context context, ArrayList<AccountLogBean> arrayList) {
		super(context, arrayList);
		// Loaded once per adapter, so rows reuse the same Typeface instead of reading the asset
		// file for each row.
		typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/ARCHITEN.TTF");
	}

	@Override
	View myView(int position, View content, ViewGroup parent) {
		
		AccountLogBean bean = mArrayList.get(position);
		
		ViewGroup item = (ViewGroup) mInflater.inflate(R.layout.item_account_logs, null);
		TextView init = (TextView) item.findViewById(R.id.tv_item_account_log_init);
		TextView time = (TextView) item.findViewById(R.id.tv_item_accountlogs_time);
		TextView rate = (TextView) item.findViewById(R.id.tv_item_accountlogs_rate);
		TextView count = (TextView) item.findViewById(R.id.tv_item_accountlogs_count);
		init.setTypeface(typeFace,Typeface.BOLD);
		String initMoney = bean.getInitMoney();
		// Only the exact strings 5000, 10000, 30000 and 50000 get a short Chinese label; any other
		// value, for example "20000", is shown as received.
		if (bean.getInitMoney().equals("5000")) {
			initMoney = "5千";
		}else if (bean.getInitMoney().equals("10000")) {
			initMoney = "1万";
		}else if (bean.getInitMoney().equals("30000")) {
			initMoney = "3万";
		}else if (bean.getInitMoney().equals("50000")) {
			initMoney = "5万";
		}
		init.setText(initMoney);
		time.setText("操作时间："+bean.getCreateDate()+" 至 "+bean.getCloseDate());
		double dInit = Double.parseDouble(bean.getInitMoney());
		double dUnfrozen = Double.parseDouble(bean.getUnfrozenMoney());
		double dExtra = Double.parseDouble(bean.getExtraMoney());
		// Profit is unfrozen minus initial minus extra money; for example, init 10000, extra 2000
		// and unfrozen 12600 give a count of 600.
		double dCount = dUnfrozen-dInit-dExtra;
		// Rate is profit over total capital: continuing the example, 600 / 12000 * 100 = 5, shown
		// as "5%". If init plus extra is zero, double division yields NaN or Infinity rather than
		// throwing.
		double dRate = dCount/(dInit+dExtra)*100;
		// A positive profit is red, a loss is green, and exactly zero is black.
		if (dCount > 0) {
			count.setTextColor(mContext.getResources().getColor(R.color.red));
			rate.setTextColor(mContext.getResources().getColor(R.color.red));
		}else if(dCount<0){
			count.setTextColor(mContext.getResources().getColor(R.color.green));
			rate.setTextColor(mContext.getResources().getColor(R.color.green));
		}else{
			count.setTextColor(mContext.getResources().getColor(R.color.black));
			rate.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		count.setText(DataFormat.format(dCount)+"");
		rate.setText(DataFormat.format(dRate)+"%");
		return item;
	}

}
