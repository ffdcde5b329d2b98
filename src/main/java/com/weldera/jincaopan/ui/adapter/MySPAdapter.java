/*
 * Fills one list row per AccountBean. Each row shows the close date, combination number, total
 * money, an optional match label, an extendable or not-extendable badge and a signed return
 * percentage. myView inflates a fresh mysp_list_item row on every call and reads everything from
 * the bean at that position. The flag picks both the background image and the margin share that
 * decides the badge, and the sign of the return picks its color.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.AccountBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MySPAdapter extends MyBaseAdapter<AccountBean> {
	String mCurrent;

	public MySPAdapter(Context context, ArrayList<AccountBean> arrayList) {
		super(context, arrayList);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		mCurrent = formatter.format(curDate);
	}

	@Override
	View myView(int position, View content, ViewGroup parent) {
		ViewGroup layout = (ViewGroup) mInflater.inflate(
				R.layout.mysp_list_item, null);

		AccountBean account = mArrayList.get(position);
		TextView tvCloseDate = (TextView) layout
				.findViewById(R.id.tv_sp_close_date);
		TextView tvCen = (TextView) layout.findViewById(R.id.tv_sp_cen);
		TextView tvMoney = (TextView) layout.findViewById(R.id.tv_sp_money);
		ImageView t1_or_t9_layout = (ImageView) layout
				.findViewById(R.id.t1_or_t9);
		TextView closeTip = (TextView) layout
				.findViewById(R.id.iv_sp_close_tip);
		TextView sp_number = (TextView) layout.findViewById(R.id.sp_number);
		TextView match_name= (TextView) layout.findViewById(R.id.match_name_id);
		double total = account.getTotalMoney();
		double extraMoney = account.getExtraMoney();
		tvCloseDate.setText(account.getCloseDate());
		// The label is set only for a non-null, non-empty match name; otherwise the row keeps the
		// text from its layout.
		if(account.getMatch_name()!=null&&!account.getMatch_name().equals("")){
			match_name.setText("本实盘参加【"+account.getMatch_name()+"】");
		}
		
		// Only the exact flag "t1" takes this branch; any other value uses the t9 image and the
		// 7.5% rule. With initMoney 100000, a t1 row needs a remainMargin of at least 5000 and any
		// other row at least 7500.
		if (account.getFlag().equals("t1")) {
			t1_or_t9_layout.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.t1bj));
			// 判断是否可以延期：剩余保证金不低于初始资金的5%
			if (account.getRemainMargin() >= account.getInitMoney() * 0.05) {
				closeTip.setTextColor(mContext.getResources().getColor(
						R.color.sp_item_color));
				closeTip.setText("可延期");
			} else {
				closeTip.setTextColor(mContext.getResources().getColor(
						R.color.red));
				closeTip.setText("不可延期");
			}
		} else {
			t1_or_t9_layout.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.t9bj));
			// 判断是否可以延期：剩余保证金不低于初始资金的7.5%
			if (account.getRemainMargin() >= account.getInitMoney() * 0.075) {
				closeTip.setTextColor(mContext.getResources().getColor(
						R.color.sp_item_color));
				closeTip.setText("可延期");
			} else {
				closeTip.setTextColor(mContext.getResources().getColor(
						R.color.red));
				closeTip.setText("不可延期");
			}
		}

		tvMoney.setText(total + "");
		sp_number.setText(account.getCombineId() + "");
		double init = account.getInitMoney();
		// A zero initial amount skips the return entirely, which avoids a division by zero and
		// leaves the cell with its layout text.
		if (init != 0) {
			// Profit is measured against initial plus extra money: total 10500, init 10000 and
			// extra 0 give 500 / 10000 * 100 = 5.0.
			double rate = (total - init - extraMoney) / (init + extraMoney)
					* 100;
			DecimalFormat fnum = new DecimalFormat("##0.00");
			String sRate = fnum.format(rate) + "%";
			// Negative returns are green and already carry the minus sign from DecimalFormat, so
			// -3.5 becomes "-3.50%". Zero or positive returns are red and get an explicit "+", so
			// 0 shows "+0.00%".
			if (rate < 0) {
				tvCen.setTextColor(mContext.getResources().getColor(
						R.color.green));
			} else {
				tvCen.setTextColor(mContext.getResources().getColor(
						R.color.red));
				sRate = "+" + sRate;
			}
			// The cell shows the signed return, +5.00% in the example above.
			tvCen.setText(sRate);
		}

		return layout;
	}

}
