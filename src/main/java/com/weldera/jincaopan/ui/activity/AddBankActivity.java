/*
 * Collects a real name, ID number, card number, bank, bank location and branch, then posts them as
 * a new bank card through AddCardTask. onCreate wires the click handlers and fills and locks the
 * name and ID fields when MyApp already holds those values. The bank and location come back from
 * BankListActivity and BankLocationActivity into onActivityResult, keyed by request code. click
 * checks the inputs, shows a progress dialog, writes any missing name or ID into MyApp and sends
 * the request. Each callback closes the dialog.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.AddCardTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.utils.GetBank;

public class AddBankActivity extends BaseActivity{
	
	/**
	 * Request codes passed to startActivityForResult in click and matched in onActivityResult.
	 */
	static final int GET_BANK_NAME = 0;
	static final int GET_BANK_LOCATION = 1;
	static final int GET_BANK_OPEN_BRANCH = 2;
	private EditText mETtureName,mETidentity;
	private TextView mTVbankName;
	private TextView mTVbankLocation;
	private EditText mETbankCard;
	private EditText mETbankOpenBranch;
	/**
	 * bankName and province stay null until a picker returns, so the submit checks read null as
	 * "nothing chosen yet".
	 */
	private String bankName;
	private String province,city;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
		((TextView) findViewById(R.id.tv_second_title)).setText("添加银行卡");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		findViewById(R.id.rl_add_bank_bank).setOnClickListener(this);
		findViewById(R.id.rl_add_bank_location).setOnClickListener(this);
		findViewById(R.id.tv_add_bank_add).setOnClickListener(this);
		mTVbankName = (TextView) findViewById(R.id.tv_add_bankname);
		mTVbankLocation = (TextView) findViewById(R.id.tv_add_bank_location);
		
		mETtureName = (EditText) findViewById(R.id.et_add_bank_turename);
		mETidentity = (EditText) findViewById(R.id.et_add_bank_identity_card);
		mETbankCard = (EditText) findViewById(R.id.et_add_bank_card);
		mETbankOpenBranch = (EditText) findViewById(R.id.et_add_bank_open_branch);
		// A non-empty MyApp.truename fills the field with GetBank.getName of it and disables the
		// field. The enabled state later tells doFail whether this form supplied the value.
		if (!MyApp.truename.equals("")) {
			mETtureName.setText(GetBank.getName(MyApp.truename));
			mETtureName.setEnabled(false);
		}
		Log.e("GetBank.getName(MyApp.truename)", "truename==" + "=" + GetBank.getName(MyApp.truename));
		if (!MyApp.idcard.equals("")) {
			mETidentity.setText(GetBank.getPeopleNO(MyApp.idcard));
			mETidentity.setEnabled(false);
		}
		Log.e("GetBank.getName(MyApp.truename)", "MyApp.idcard==" + "=" + GetBank.getPeopleNO(MyApp.idcard));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the picker closes without setting a result, which keeps the previous
		// choice. resultCode is not checked.
		if(data != null){
			switch (requestCode) {
			case GET_BANK_NAME:
				bankName = data.getStringExtra("bankName");
				mTVbankName.setText(bankName);
				break;
			case GET_BANK_LOCATION:
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				// For example, province "A" and city "B" display as "A,B". Only province is sent
				// with the request.
				mTVbankLocation.setText(province + "," + city);
				break;
			default:
				break;
			}
		}
		
	}
	@Override
	void click(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_second_return:
			finish();
			break;
		case R.id.rl_add_bank_bank:
			intent.setClass(this, BankListActivity.class);
			startActivityForResult(intent,GET_BANK_NAME);
			break;
		case R.id.rl_add_bank_location:
			intent.setClass(this, BankLocationActivity.class);
			startActivityForResult(intent,GET_BANK_LOCATION);
			break;
		case R.id.tv_add_bank_add:
			// The checks run in order, and the first one that fails shows a toast and stops.
			// Lengths are raw character counts, so a 14-character ID is rejected and any 15 or
			// more pass.
			if(mETtureName.getText().length() < 2){
				Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if(mETidentity.getText().length() < 15){
				Toast.makeText(this, "身份证号长度不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			if(mETbankCard.getText().length() < 15){
				Toast.makeText(this, "银行卡号长度不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			if(bankName == null){
				Toast.makeText(this, "请选择开户银行", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only province is checked, because city is never sent.
			if(province == null){
				Toast.makeText(this, "请选择开户银行所在地", Toast.LENGTH_SHORT).show();
				return;
			}
			if(mETbankOpenBranch.getText().length() < 1){
				Toast.makeText(this, "请输入支行名称", Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog is dismissed in both doSuccess and doFail, so it stays up until the
			// request answers.
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在添加银行卡...");
			dialog.show();
			// MyApp values are only filled when empty and are set before the request runs; a failed
			// request empties again those this form filled (its fields still enabled).
			if(MyApp.truename.equals("")){
				MyApp.truename = mETtureName.getText().toString();
			}
			if(MyApp.idcard.equals("")){
				MyApp.idcard = mETidentity.getText().toString();
			}
			// the branch is sent prefixed with the selected province
			new AddCardTask(MyApp.truename, MyApp.idcard,bankName,province+mETbankOpenBranch.getText().toString(),mETbankCard.getText().toString(),new BaseTask.Listener(){

				@Override
				public void doSuccess(Object obj) {
					dialog.dismiss();
					Toast.makeText(AddBankActivity.this, "添加银行卡成功", Toast.LENGTH_SHORT).show();
					// The activity closes only on success. On failure the form stays open with its
					// input kept and no message shown.
					AddBankActivity.this.finish();
				}

				@Override
				public void doFail(Object obj) {
					dialog.dismiss();
					if(mETtureName.isEnabled()){
						MyApp.truename = "";
					}
					if(mETidentity.isEnabled()){
						MyApp.idcard = "";
					}
				}
				
			}).post();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		// The StatService calls run before the super calls, both on resume and on pause.
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
