/*
 * A full-screen popup that shows an account's auto-defer setting as a checkbox with a status line,
 * plus buttons to close it or to open the tools screen. Toggling the checkbox sends the new value
 * through DeferAccountTask while a progress dialog shows. On success the shared account object is
 * updated in place and the status text changes. On failure the error is shown and the box is
 * flipped back. Because the account is changed in place, the listener compares each new check
 * state with the last confirmed value.
 */
package com.weldera.jincaopan.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.AccountBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.DeferAccountTask;
import com.weldera.jincaopan.ui.activity.ToolsActivity;

public class FillBZJWindow extends BasePopuWindow {

	View mApplyDelay;
	CheckBox mAuto;
	TextView mOpenClose;//当前状态
	TextView mTVcardCount;
	/**
	 * 当前合约账号
	 */
	String mCombineId;
	
	public  FillBZJWindow(Context context,final  AccountBean account){
		super(context);
		// The account id sent with every toggle request.
		mCombineId = account.getLog_id();
		mLayout = (ViewGroup)mInflater.inflate(R.layout.window_sp_fill_bzj_auto, null);
		mApplyDelay = mLayout.findViewById(R.id.btn_apply_delay);
		mAuto = (CheckBox)mLayout.findViewById(R.id.cb_auto);
		mOpenClose = (TextView)mLayout.findViewById(R.id.tv_delay_open_close);
		mTVcardCount = (TextView)mLayout.findViewById(R.id.tv_card_count);
		
		mLayout.findViewById(R.id.iv_delay_close).setOnClickListener(this);
		
		// Only 1 counts as on; any other value is shown as off.
		if (account.getAutoDefer() == 1) {
			mAuto.setChecked(true);
			mOpenClose.setText("当前实盘延期功能已开启");
		} else {
			mOpenClose.setText("当前实盘延期功能已关闭");
			mAuto.setChecked(false);
		}
		
		mApplyDelay.setOnClickListener(this);
		
		mAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A box put back to the account's state, as after a failure, sends nothing.
				if (isChecked == (account.getAutoDefer() == 1))
					return;
				// Sent as the string "1" or "0"; doSuccess parses the same string back into the
				// account.
				final String defer = isChecked ? "1" : "0";
				final ProgressDialog dialog = new ProgressDialog(mContext);
				dialog.setMessage("正在提交...");
				dialog.show();
				new DeferAccountTask(mCombineId, defer, new BaseTask.Listener() {
					@Override
					public void doSuccess(Object obj) {
						account.setAutoDefer(Integer.parseInt(defer));
						if (account.getAutoDefer() == 1) {
							mOpenClose.setText("当前实盘延期功能已开启");
							Toast.makeText(mContext, "开启成功", Toast.LENGTH_SHORT).show();
						} else {
							mOpenClose.setText("当前实盘延期功能已关闭");
							Toast.makeText(mContext, "关闭成功", Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}

					@Override
					public void doFail(Object obj) {
						// On failure the checkbox goes back to the account's unchanged value;
						// obj is cast to String.
						Toast.makeText(mContext, (String) obj, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						mAuto.setChecked(!isChecked);
					}
				}).get();
				
			}
		});
			
		setContentView(mLayout);
		//设置全屏
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Being focusable lets the popup take focus, so the back key closes it.
		setFocusable(true);
		
	}
	
	public void setCount(String count){
		// The count string is shown as given, after a fixed label.
		mTVcardCount.setText("当前剩余剩余延期卡："+count);
	}
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.iv_delay_close:
			dismiss();
			break;
		case R.id.btn_apply_delay:
			// mContext must be an Activity here, since no new-task flag is set on the intent.
			Intent intent = new Intent();
			intent.setClass(mContext, ToolsActivity.class);
			mContext.startActivity(intent);
			dismiss();
			break;
		}
	}
}
