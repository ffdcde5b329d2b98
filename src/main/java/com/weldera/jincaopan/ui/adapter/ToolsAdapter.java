/*
 * Lists purchasable tools and runs the purchase flow for each one. Tapping a row's exchange button
 * opens a disclaimer dialog, and agreeing opens a purchase dialog. There, quantity and day buttons
 * set the shared number and days fields, clearButton recomputes the count and price shown, and
 * confirming sends the request through BuyTools. The purchase dialog also loads the wallet balance
 * via GetWalletTask, and a successful purchase calls Listener.doRefesh so the host can reload. The
 * log link opens ToolsLogsActivity with the row's ToolBean.
 */
package com.weldera.jincaopan.ui.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.Utils;
import com.weldera.jincaopan.bean.ToolBean;
import com.weldera.jincaopan.bean.WalletBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.BuyTools;
import com.weldera.jincaopan.net.GetWalletTask;
import com.weldera.jincaopan.ui.MyClickListener;
import com.weldera.jincaopan.ui.activity.ToolsLogsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ToolsAdapter extends MyBaseAdapter<ToolBean> {

	FinalBitmap finalBitmap;
	public Listener mListener;
	/**
	 * Implemented by the host. doRefesh is called after each successful purchase so the list can
	 * be reloaded with updated totals.
	 */
	public interface Listener {
		void doRefesh();
	}
	/**
	 * number and days belong to the adapter, not to one dialog. They start at 1 and keep the last
	 * choice across dialogs and rows, while a newly opened dialog takes its button look and count
	 * text from its layout.
	 */
	double number = 1;
	double days = 1;
	/**
	 * One decimal place, used for both the price and the wallet balance: 122.4 stays "122.4" and 3
	 * becomes "3.0".
	 */
	DecimalFormat fnum = new DecimalFormat("##0.0");

	public ToolsAdapter(Listener listener, Context context,
			ArrayList<ToolBean> arrayList) {
		super(context, arrayList);
		finalBitmap = FinalBitmap.create(context);
		mListener = listener;
	}

	@Override
	View myView(int position, View content, ViewGroup parent) {
		ViewGroup layout = (ViewGroup) mInflater
				.inflate(R.layout.item_tools, null);
		// Declared final so the listeners built below can capture this row's tool.
		final ToolBean tool = mArrayList.get(position);
		TextView tvName = (TextView) layout.findViewById(R.id.tv_tools_name);
		TextView tvBuy = (TextView) layout.findViewById(R.id.tv_tool_exchange);
		TextView tvPrice = (TextView) layout.findViewById(R.id.tv_tools_price);
		TextView tvLogs = (TextView) layout.findViewById(R.id.tv_tool_item_log);
		TextView tvSummary = (TextView) layout.findViewById(R.id.tv_tool_summary);
		TextView tvExplain = (TextView) layout.findViewById(R.id.tv_tool_explain);
		TextView tvTotal = (TextView) layout.findViewById(R.id.tv_tool_total);
		tvLogs.setOnClickListener(new MyClickListener() {
			@Override
			public void doClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ToolsLogsActivity.class);
				// The whole ToolBean travels in the intent under the key "bean".
				intent.putExtra("bean", tool);
				mContext.startActivity(intent);
			}
		});
		tvBuy.setOnClickListener(new MyClickListener() {
			@Override
			public void doClick(View v) {
				// 弹出免责声明，同意之后再进入兑换
				dialogtishi(tool);
			}
			// The disclaimer cannot be dismissed with back or an outside touch; only its two
			// buttons close it. The content view is set after show() because the dialog installs
			// its own content when it is first shown.
			private void dialogtishi(final ToolBean tool) {
				final AlertDialog dlg = new AlertDialog.Builder(mContext)
						.create();
				dlg.setCancelable(false);
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.tools_tishi_layout);
				Button give_up = (Button) window.findViewById(R.id.give_up);// 放弃
				Button go_on = (Button) window.findViewById(R.id.go_on);// 同意
				give_up.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
				go_on.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog(tool);
						dlg.cancel();
					}
				});
			}
			// Builds the purchase dialog. The quantity buttons and the day buttons go into
			// separate lists so clearButton can reset one group at a time. The wallet balance is
			// requested as soon as the dialog opens.
			private void dialog(final ToolBean tool) {
				final AlertDialog dlg = new AlertDialog.Builder(mContext)
						.create();
				dlg.setCancelable(false);
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.buy_yqk_layout);
				final TextView numbertext = (TextView) window.findViewById(R.id.number_text);
				final TextView moneytext = (TextView) window.findViewById(R.id.money_text);
				final TextView can_user = (TextView) window.findViewById(R.id.can_use_jyb);//可用
				final Button number1 = (Button) window.findViewById(R.id.number1);//1
				final Button number2 = (Button) window.findViewById(R.id.number2);//2
				final Button number3 = (Button) window.findViewById(R.id.number3);//6
				final Button number4 = (Button) window.findViewById(R.id.number4);//10
				final Button day1 = (Button) window.findViewById(R.id.days1);//1
				final Button day2 = (Button) window.findViewById(R.id.days2);//2
				final Button day3 = (Button) window.findViewById(R.id.days3);//3
				final Button day4 = (Button) window.findViewById(R.id.days4);//4
				final Button day5 = (Button) window.findViewById(R.id.days5);//5
				Button app_yqk_sure = (Button) window.findViewById(R.id.app_yqk_sure);//确定
				Button  app_yqk_ceacl = (Button) window.findViewById(R.id.app_yqk_ceacl);//取消
				final CheckBox jyb_is_check = (CheckBox) window.findViewById(R.id.jyb_is_check);
				final List<Button> numberlist = new ArrayList<Button>();
				final List<Button> daylist = new ArrayList<Button>();
				numberlist.add(number1);
				numberlist.add(number2);
				numberlist.add(number3);
				numberlist.add(number4);
				daylist.add(day1);
				daylist.add(day2);
				daylist.add(day3);
				daylist.add(day4);
				daylist.add(day5);
				//获取金元宝可用数量
				getJQBmn(can_user);
				app_yqk_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", tool.getId());
						// The count sent is whatever the count text shows. If no button was
						// tapped, that is the layout's initial text rather than number times days.
						map.put("num", numbertext.getText().toString());
						if(jyb_is_check.isChecked()){
							map.put("merge","1");
						}else {
							map.put("merge","0");
						}
						getTools(dlg,map);
						
					}
				});
				app_yqk_ceacl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
				//按钮颜色切换 
				number1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each handler sets its field first, then lets clearButton reset the group
						// and recompute the totals, and only then highlights its own button. A
						// highlight applied before clearButton would be undone by the reset.
						number = 1;
						clearButton(numberlist,numbertext,moneytext);
						// The outer buttons use the left and right drawables and the inner ones
						// the plain selected drawable, matching their place in the group.
						number1.setBackgroundResource(R.drawable.tools_left);
						number1.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				});
				number2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						number = 2;
						clearButton(numberlist,numbertext,moneytext);
						number2.setBackgroundResource(R.drawable.tools_select);
						number2.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				});
				number3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						number = 6;
						clearButton(numberlist,numbertext,moneytext);
						number3.setBackgroundResource(R.drawable.tools_select);
						number3.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				});
				number4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						number = 10;
						clearButton(numberlist,numbertext,moneytext);
						number4.setBackgroundResource(R.drawable.tools_right);
						number4.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				});
				day1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						days = 1;
						clearButton(daylist,numbertext,moneytext);
						day1.setBackgroundResource(R.drawable.tools_left);
						day1.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				});
				day2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						days = 2;
						clearButton(daylist,numbertext,moneytext);
						day2.setBackgroundResource(R.drawable.tools_select);
						day2.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				});
				day3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						days = 3;
						clearButton(daylist,numbertext,moneytext);
						day3.setBackgroundResource(R.drawable.tools_select);
						day3.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				});
				day4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						days = 4;
						clearButton(daylist,numbertext,moneytext);
						day4.setBackgroundResource(R.drawable.tools_select);
						day4.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				});
				day5.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						days = 5;
						clearButton(daylist,numbertext,moneytext);
						day5.setBackgroundResource(R.drawable.tools_right);
						day5.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				});
			}
		});
		ImageView view = (ImageView) layout.findViewById(R.id.iv_tool_card);
		tvName.setText(tool.getName());
		tvPrice.setText(tool.getPrice() + "元");
		tvSummary.setText(tool.getSummary());
		tvExplain.setText("使用说明：\n"+Html.fromHtml(tool.getExplain()));
		tvTotal.setText("当前拥有 " + tool.getTotal()+" 个");
		return layout;
	}
	/**
	 * Resets every button in one group to unselected: the first gets the left shape, the last the
	 * right shape and the rest the middle one, all with black text. It then writes the count as
	 * number times days, truncated to an int, and the price at 6.8 per unit. For example, number 6
	 * and days 3 give a count of 18 and a price of 122.4.
	 */
	public void  clearButton(List<Button> list,TextView numbertext,TextView moneyText){
		for(int i=0 ; i<list.size();i++){
			if(i!=0&&i!=(list.size()-1)){
				list.get(i).setBackgroundResource(R.drawable.tools_no_select);
			}else if(i==0){
				list.get(i).setBackgroundResource(R.drawable.select_left);
			}else{
				list.get(i).setBackgroundResource(R.drawable.select_right);
			}
			list.get(i).setTextColor(mContext.getResources().getColor(R.color.black));
		}
		int numbers = (int) (number*days);
		numbertext.setText(String.valueOf(numbers));
		double money_no=numbers*6.8;
		moneyText.setText(fnum.format(money_no));
	}
	/**
	 * Shows a progress dialog, then sends the request map through BuyTools; the outcome is
	 * delivered to the listener below.
	 */
	void getTools(final AlertDialog dlg,HashMap<String, String> map){
		final ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在兑换...");
		dialog.show();
		new BuyTools(map,new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {
				// mListener is called without a null check, so the adapter must be given a
				// listener.
				dialog.dismiss();
				Toast.makeText(mContext, "兑换成功", Toast.LENGTH_SHORT).show();
				mListener.doRefesh();
				dlg.cancel();
			}

			@Override
			public void doFail(Object obj) {
				// A failure message containing the insufficient-balance text closes both dialogs
				// and hands over to Utils.showDig. Any other failure keeps the purchase dialog
				// open for another try and shows the message, which the cast requires to be a
				// String.
				if(obj.toString().contains("余额不足")){
					Utils.showDig(mContext, "");
					dialog.dismiss();
					dlg.cancel();
				}else{
					dialog.dismiss();
					Toast.makeText(mContext, (String)obj, Toast.LENGTH_SHORT).show();	
				}
				
			}
		}).get();
		
	}
	/**
	 * Shows the sum of jpay and jwallet, both parsed from strings; for example, 12.5 and 3 give
	 * "可用15.5金元宝支付". A failed request leaves the label as the layout set it.
	 */
	void getJQBmn(final TextView can_user){
		new GetWalletTask(new BaseTask.Listener() {
			
			@Override
			public void doSuccess(Object obj) {
				WalletBean wallet = (WalletBean)obj;
				double jpay = Double.valueOf(wallet.getJpay());
				double jwallet = Double.valueOf(wallet.getJwallet());
				double total = jpay+jwallet;
				can_user.setText("可用"+fnum.format(total)+"金元宝支付");
			}
			
			@Override
			public void doFail(Object obj) {
			}
		}).get();
	}
}
