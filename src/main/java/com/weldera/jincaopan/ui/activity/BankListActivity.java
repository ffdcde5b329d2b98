/*
 * Lists the bank names from the bank_name_list string array and, on a tap, returns the chosen name
 * with RESULT_OK; the back arrow finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.weldera.jincaopan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.ui.adapter.BankListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 描述：选择开户银行，选中的银行名称以"bankName"返回
 */
public class BankListActivity extends BaseActivity {
	private ArrayList<String> mBanks;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_bank);
		((TextView) findViewById(R.id.tv_second_title)).setText("选择开户银行");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		// The adapter and the click handler share this list, so a tapped position indexes the same
		// name that is shown.
		mBanks = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.bank_name_list)));
		ListView listView = (ListView) findViewById(R.id.lv_bank_list);
		listView.setAdapter(new BankListAdapter(this, mBanks));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("bankName", mBanks.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	void click(View v) {
		// Only the back arrow is registered here; any other id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.iv_second_return:
			finish();
			break;
		default:
			break;
		}
	}
}
