/*
 * Lists pending orders with a checkbox each, so orders can be picked for withdrawal. The check
 * state lives on each WithdrawBean, not in the views: the checkbox listener, setBeanCheck for a
 * row tap and setAllCheck all write to the beans, and isCheck reports whether any bean is
 * selected. Rows are rebuilt from the beans on every call, so the bean state is what survives
 * scrolling.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.WithdrawBean;
import com.weldera.jincaopan.utils.DataFormat;

import java.util.ArrayList;

/**
 * 当前委托
 *
 */
public class CancellationAdapter extends MyBaseAdapter<WithdrawBean>{

	public CancellationAdapter(Context context, ArrayList<WithdrawBean> arrayList) {
		super(context, arrayList);
	}

	@Override
	View myView(int position, View content, ViewGroup parent) {
		
		final WithdrawBean bean = mArrayList.get(position);
		
		ViewGroup item = (ViewGroup) mInflater.inflate(R.layout.item_cancellaction_list, null);
		TextView tvType = (TextView) item.findViewById(R.id.tv_transaction_item_inout);
		TextView name = (TextView) item.findViewById(R.id.tv_transaction_item_name);
		TextView time = (TextView) item.findViewById(R.id.tv_transaction_time);
		TextView gu = (TextView) item.findViewById(R.id.tv_transaction_gu);
		TextView pirce = (TextView) item.findViewById(R.id.tv_transaction_item_data);
		time.setText(bean.getCreateTS());
		gu.setText(bean.getEntrustAmount()+"股");
		name.setText(bean.getName());
		pirce.setText(DataFormat.format(bean.getEntrustPrice()));
		CheckBox delete = (CheckBox) item.findViewById(R.id.cb_transaction_item_rate);
		// The checked state is restored before the listener is attached, so this call does not
		// write back to the bean.
		delete.setChecked(bean.isCheck());
		// Direction 0 shows a blue "sell" tag; any other value shows a red "buy" tag.
		if (bean.getDirection() == 0) {
			tvType.setBackgroundResource(R.drawable.button_blue);
			tvType.setText("卖");
		} else {
			tvType.setBackgroundResource(R.drawable.button_red);
			tvType.setText("买");
		}
		delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bean.setCheck(isChecked);
			}
		});
		return item;
	}
	
	/**
	 * Toggles the bean at position and mirrors the new value onto the checkbox inside the passed
	 * row. setChecked then fires that row's listener, which writes the same value to the bean
	 * again.
	 */
	public void setBeanCheck(int position,View item){
		WithdrawBean bean = mArrayList.get(position);
		bean.setCheck(!bean.isCheck());
		CheckBox delete = (CheckBox) item.findViewById(R.id.cb_transaction_item_rate);
		delete.setChecked(bean.isCheck());
	}
	
	/**
	 * Returns true as soon as one bean is checked; an empty list gives false.
	 */
	public boolean isCheck(){
		
		for (WithdrawBean withdrawBean : mArrayList) {
			if (withdrawBean.isCheck()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Changes only the beans; visible checkboxes show the new state once the rows are rebuilt.
	 */
	public void setAllCheck(boolean checked){
		for (WithdrawBean withdrawBean : mArrayList) {
			withdrawBean.setCheck(checked);
		}
	}

}
