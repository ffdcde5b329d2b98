/*
 * Shows the terms for a free live trading account with a fixed balance of 2000. On confirmation it
 * posts the application, then queries the account list until the new account appears. Tapping
 * apply opens a confirm dialog whose wallet lines are filled by GetWalletTask. Confirming calls
 * pushMessage, which on status "ok" stores combine_id and signals mHandler three seconds later.
 * mHandler switches MainActivity to the MySP menu and starts getAccounts, which looks for the
 * account with that combine_id and opens MySPActivity. The ProgressDialog in dialog and combine_id
 * are shared by these steps, so pushMessage must run before mHandler or getAccounts.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.Utils;
import com.weldera.jincaopan.bean.AccountBean;
import com.weldera.jincaopan.bean.WalletBean;
import com.weldera.jincaopan.net.AccountsTask;
import com.weldera.jincaopan.net.AppMFSPTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.GetWalletTask;
import com.weldera.jincaopan.ui.fragment.MenuFragment;
import com.weldera.jincaopan.utils.DataFormat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyMFSPActivity extends Activity {
	private TextView tvApply;
	private TextView tvText;
	/**
	 * Balance requested in the application, kept as a string; it feeds the terms text, the dialog
	 * title and the "balance" request parameter.
	 */
	String mBalance = "2000";
	/**
	 * Caps on what the wallet can cover for margin (BZ_MN) and for the management fee (GL_MN).
	 * setUserMessage shows the wallet amount when it is at or below the cap, and otherwise shows
	 * the cap itself.
	 */
	private double BZ_MN = 0;
	private double GL_MN = 0;
	private String SPQ_BZ;
	private String JYB_GL;
	/**
	 * Two-decimal format used for the wallet amount shown in the dialog.
	 */
	DecimalFormat fnum = new DecimalFormat("#0.00");
	/**
	 * Id of the account created by the last successful application; getAccounts matches the
	 * fetched accounts against it.
	 */
	private String combine_id;
	/**
	 * Runs after the success delay: closes the progress dialog, switches MainActivity's menu to
	 * MENU_MYSP, starts the account lookup and finishes this activity. The lookup's callbacks
	 * still use dialog and combine_id after finish.
	 */
	private  Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			dialog.dismiss();
			((MainActivity)MainActivity.ac).switchMySpFragment(MenuFragment.MENU_MYSP);
			getAccounts();
			finish();
		};
	};
	private TextView tv_sp_rule;
	ProgressDialog dialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_mianfei_sp);
		TextView tv_second_title = (TextView) findViewById(R.id.tv_second_title);
		tv_second_title.setText("申请免费实盘");
		init();
	}

	private void init() {
		DecimalFormat df = new DecimalFormat("#0.0");
		tvApply = (TextView) findViewById(R.id.tv_apply_sp_apply);
		tvText = (TextView) findViewById(R.id.tv_apply_text);
		ImageView ivReturn = (ImageView) findViewById(R.id.iv_second_return);
		tv_sp_rule = (TextView) findViewById(R.id.tv_sp_rule);
		tv_sp_rule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	Intent intent =new Intent();
	        	intent.setClass(ApplyMFSPActivity.this, RuleActivity.class);
	        	intent.putExtra("type", 0);
	        	intent.putExtra("Sp_type", 1);
	        	startActivity(intent);
			}
		});
		ivReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Terms built from mBalance with one decimal. For 2000 the margin is 2000*0.1 = 200.0 and
		// the stop-loss is 2000*0.025 = 50.0. Both the fee (0/5000*9.8) and the frozen margin come
		// out as 0.0, with the waived amounts in brackets.
		tvText.setText("买卖范围：沪深A股" + "\n使用时间：截至"+DataFormat.getWeekAndDay(2)+"下午14:54:59" + "\n仓位要求：无"
				+ "\n收益分配：操盘方获得全部利润" + "\n风险保证金："+df.format((Double.valueOf(mBalance)* 0.1))
				+ "（10%）\n亏损止损：保证金剩余≤"+df.format(Double.valueOf(mBalance)* 0.025) + "\n\n需支付：账户管理费 "+df.format(Double.valueOf(0)/5000*9.8)+"元(免4.8)"
				+ "\n需冻结：风险保证金 "+df.format(Double.valueOf(0)* 0.1)+"元(免"+df.format((Double.valueOf(mBalance)* 0.1)) +")");

		tvApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is not cancelable, so it closes only through its cancel button or the
				// request callbacks in pushMessage.
				final AlertDialog dlg = new AlertDialog.Builder(ApplyMFSPActivity.this).create();
				dlg.setCancelable(false);
				dlg.show();
				final Window window = dlg.getWindow();
				window.setContentView(R.layout.app_mysp_layout);
				Button button = (Button) window.findViewById(R.id.app_sure);
				Button button2 = (Button) window.findViewById(R.id.app_cancel);
				TextView title = (TextView) window.findViewById(R.id.tv_second_title);
				TextView guanli = (TextView) window.findViewById(R.id.guanli);
				TextView baozheng = (TextView) window.findViewById(R.id.baozhengjin);
				TextView user_jyb_mn = (TextView) window.findViewById(R.id.user_jyb_mn);
				TextView baozhengjin_id = (TextView) window.findViewById(R.id.baozhengjin_id);
				ImageView returnView = (ImageView) window.findViewById(R.id.iv_second_return);
				returnView.setVisibility(View.INVISIBLE);
				// Drops every '0' from mBalance to name the amount in thousands: "2000" becomes
				// "2", giving the title 申请2千T+1实盘.
				String title_text = "申请"+mBalance.replace("0", "")+"千T+1实盘";
				title.setText(title_text);
				baozheng.setText("0元(免200)");
				guanli.setText("0元(免4.8)");
				setUserMessage(user_jyb_mn, baozhengjin_id);//设置玩家余额
				
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the balance is sent; pushMessage posts it and closes dlg on
						// failure.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("balance", mBalance);
						pushMessage(map,dlg);
					}
				});
				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
			}
		});
	}
	
	
	/**
	 * 设置玩家余额
	 * 
	 * @param jinyuanbao
	 *            :金元宝
	 * 
	 * */
	private void setUserMessage(final TextView jinyuanbao,final TextView shiwuquan) {
		
		// Fetches the wallet asynchronously, so both TextViews keep their layout text until a
		// callback fills them.
		new GetWalletTask(new BaseTask.Listener() {
		
			@Override
			public void doSuccess(Object obj) {
				WalletBean user = (WalletBean) obj;
				//账户金额
				double s1 = Double.valueOf(user.getJpay());
				//夹币钱包
				Double.valueOf(user.getJwallet());
				//实盘券保证金
				SPQ_BZ = user.getJcoupon();
				// Parsed only to compare against BZ_MN; the unformatted string is what gets shown.
				double s3 = Double.valueOf(SPQ_BZ);
				JYB_GL = fnum.format(s1);
				// With GL_MN at 0, a Jpay of 12.5 fails s1 <= 0 and the line shows the cap 0.0.
				// Only a zero or negative balance shows JYB_GL.
				if (s1 <= GL_MN) {
					jinyuanbao.setText("可用金元宝抵管理费："+JYB_GL  + "元");
				} else {
					jinyuanbao.setText("可用金元宝抵管理费："+GL_MN  + "元");
				}
				// Same rule for the coupon: SPQ_BZ is shown only when it does not exceed BZ_MN.
				if (s3 <= BZ_MN) {
					shiwuquan.setText("可用实盘券抵保证金："+SPQ_BZ  + "元");
				} else {
					shiwuquan.setText("可用实盘券抵保证金："+BZ_MN  + "元");
				}
			}
			
			@Override
			public void doFail(Object obj) {
				jinyuanbao.setText("获取数据失败");
				shiwuquan.setText("获取数据失败");
				
			}
		}).get();
		
	}
	
	/**
	 * 申请实盘
	 * 
	 * @param map集合
	 * @param dlg
	 *            :弹出对话框
	 * 
	 * */
	private void pushMessage(HashMap<String, String> map,final AlertDialog dlg) {
		// Kept in a field so mHandler and getAccounts can dismiss it later.
		dialog = new ProgressDialog(ApplyMFSPActivity.this);
		dialog.setMessage("正在申请实盘...");
		dialog.show();
		new AppMFSPTask(map, new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				try {
					JSONObject oj = new JSONObject(obj.toString());
					Log.e("申请成功obj", obj.toString());
					// A response that fails to parse as JSON is only logged, and both dialogs stay
					// open.
					if (oj.opt("status").equals("ok")) {
						combine_id = oj.optString("combine_id");
						// Holds the success message for 3 seconds before mHandler moves on. If
						// status is not "ok", both dialogs close and the failure is shown.
						dialog.setMessage("申请成功，正在跳转实盘列表！");
						new Handler().postDelayed(new Runnable() {
							public void run() {
								mHandler.sendEmptyMessage(0);
							};
						}, 3000);
					}else {
						dlg.cancel();
						dialog.dismiss();
						Utils.showDig(ApplyMFSPActivity.this, "申请实盘失败！");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void doFail(Object obj) {
				// Errors starting with "1115" go to a dialog through Utils.showDig, and others go
				// to a short toast. Both paths close the confirm and progress dialogs.
				if (obj.toString().startsWith("1115")) {
					Utils.showDig(ApplyMFSPActivity.this, obj.toString());
					dlg.cancel();
					dialog.dismiss();
				}else {
					Toast.makeText(ApplyMFSPActivity.this, obj.toString(), Toast.LENGTH_SHORT).show();
					dlg.cancel();
					dialog.dismiss();
				}
			}
		}).post();
	}
	/**
	 * Fetches the user's accounts and opens MySPActivity for the one whose combine id equals
	 * combine_id. When none matches, or the fetch fails, it calls itself again, so it keeps
	 * querying until the new account is listed.
	 */
	private void getAccounts() {
		new AccountsTask(new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
	            ArrayList<AccountBean> list = (ArrayList<AccountBean>) obj;
	            int i = 0;
	            while (i < list.size()) {
	                if (list.get(i).getCombineId().equals(combine_id)) {
	                	// On a match the account is passed with position 1, and both
	                	// ChouseAccountActivity.ac and this activity are finished.
	                	dialog.dismiss();
	                	Intent intent = new Intent();
	    				intent.putExtra("account", list.get(i));
	    				intent.putExtra("position", 1);
	    				intent.setClass(ApplyMFSPActivity.this, MySPActivity.class);
	    				startActivity(intent);
	                	ChouseAccountActivity.ac.finish();
	                	finish();
	                    return;
	                }
	                i++;
	            }
	            // 未找到新实盘,继续查询
	            getAccounts();
			}

			@Override
			public void doFail(Object obj) {
				// Each failure shows a toast and starts another request at once.
				Toast.makeText(getApplicationContext(), "获取新实盘失败", Toast.LENGTH_SHORT).show();
				getAccounts();
			}
		}).get();
	}
}
