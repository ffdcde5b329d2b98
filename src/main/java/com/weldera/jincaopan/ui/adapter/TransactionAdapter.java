/*
 * Renders each DealBean as one trade row. Every call inflates a new row layout and fills it with
 * name, business date, formatted price, amount and formatted profit. It then colours the profit by
 * its sign and sets a direction badge from the entrust direction.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.DealBean;
import com.weldera.jincaopan.utils.DataFormat;

import java.util.ArrayList;

public class TransactionAdapter extends MyBaseAdapter<DealBean> {
	
	public TransactionAdapter(Context context, ArrayList<DealBean> arrayList) {
		super(context, arrayList);
	}

	@Override
	View myView(int position, View content, ViewGroup parent) {
		// The recycled view passed in as content is ignored, so each row gets its own freshly
		// inflated layout.
		ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.item_transaction_list, null);
		TextView tv_direct,tv_name,tv_time,tv_pice,tv_gu,tv_profit;
		tv_direct = (TextView) layout.findViewById(R.id.tv_transaction_item_inout);
		tv_name = (TextView) layout.findViewById(R.id.tv_transaction_item_name);
		tv_time = (TextView) layout.findViewById(R.id.tv_transaction_time);
		tv_pice = (TextView) layout.findViewById(R.id.tv_transaction_item_price);
		tv_gu = (TextView) layout.findViewById(R.id.tv_transaction_gu);
		tv_profit = (TextView) layout.findViewById(R.id.tv_transaction_item_rate);
		
		DealBean bean = mArrayList.get(position);
		tv_name.setText(bean.getName());
		tv_time.setText(bean.getBusinessDate());
		tv_pice.setText(DataFormat.format(bean.getBusinessPrice()));
		tv_gu.setText(bean.getBusinessAmount());
		// Profit is parsed only to choose a colour: above zero is red, zero or below is green. If
		// the text does not parse, the exception is caught and the layout's own colour stays, but
		// the text is still set below.
		try {
			double d = Double.parseDouble(bean.getProfit());
			if(d>0){
				tv_profit.setTextColor(mContext.getResources().getColor(R.color.red));
			}else{
				tv_profit.setTextColor(mContext.getResources().getColor(R.color.green));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_profit.setText(DataFormat.format(bean.getProfit()));
		// Direction 0 shows the buy label on a red background; any other value shows the sell
		// label on a blue one.
		if(bean.getEntrust_direction() == 0){
			tv_direct.setText("买");
			tv_direct.setBackgroundResource(R.drawable.button_red);
		}else{
			tv_direct.setText("卖");
			tv_direct.setBackgroundResource(R.drawable.button_blue);
		}
		
		return layout;
	}

}
