/*
 * Shows one trading account's holdings screen inside MySPActivity: the account's money and margin
 * figures, plus a list of held stocks that is refreshed on a timer while the fragment is resumed.
 * A Timer posts message 1 to mHandler, which calls getAccount and getStocks. Their callbacks store
 * the fetched AccountBean in activity.mAccount, redraw the figures through setAccount, and swap in
 * a new StocksAdapter. The account's flag picks a "t1" layout with an auto-defer checkbox or a T+9
 * layout with buttons to extend or settle early. Adding margin, extending, settling and sharing
 * each go through a dialog and a server task, and their callbacks restore the button and progress
 * state.
 */
package com.weldera.jincaopan.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.Utils;
import com.weldera.jincaopan.bean.AccountBean;
import com.weldera.jincaopan.bean.StockBean;
import com.weldera.jincaopan.net.AccountTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.DeferAccountTask;
import com.weldera.jincaopan.net.ExtraAccountTask;
import com.weldera.jincaopan.net.GetT9yanqi;
import com.weldera.jincaopan.net.StocksTask;
import com.weldera.jincaopan.net.T9jiesuanTask;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.activity.MySPActivity;
import com.weldera.jincaopan.ui.adapter.StocksAdapter;
import com.weldera.jincaopan.ui.view.BaseDialog;
import com.weldera.jincaopan.utils.BitMapDemo;
import com.weldera.jincaopan.utils.DataFormat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HoldingFragment extends BaseFragment{
	
	/**
	 * Mirrors activity.mAccount; setAccount re-reads it on every refresh, and the listeners built
	 * in onCreateView read it for the auto-defer state and the combine id.
	 */
	AccountBean account;
	private MySPActivity activity;
	private ImageView tv_second_right_img;
	private TextView 	tvCurrentMargin, tvMaxMargin, tvMoney,tvMoneyUse, tvMoneyYK,tvMargin,tvRate,tvCloseDate;
	private ProgressBar	pbar;
	/**
	 * Set only by setAccount and read again by the share text in mHandler case 2; they stay 0
	 * until the first account refresh succeeds.
	 */
	private double init,total,unfrozon,extraMoney;
	private ListView mListView;
	private CheckBox btnHoldApplyTime;
	private Button btnHoldBZJ;
	private Context context;
	private View mProgress,mRefresh;
	/**
	 * sRate holds the formatted return rate without its sign; log_id is captured once in
	 * onCreateView and sent by the add-margin request.
	 */
	private String sRate,log_id;
	private Button btn_sp_holding_jiesuan;
	private Button btnHoldApplyTime_t9;
	private RelativeLayout t1_layout,t9_layout;
	/**
	 * Shared by the image capture, extension and settlement flows; each flow replaces the
	 * reference, so a callback dismisses whichever dialog was assigned last.
	 */
	private ProgressDialog progress;
	private View t9_view;
	private TextView yanqi;
	private HashMap<String, String> maps;
	/**
	 * onCreateView treats any flag other than "t1" as T+9, while init and setAccount test for "t9"
	 * exactly.
	 */
	private String flag;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (MySPActivity) getActivity();
		account = activity.mAccount;
		log_id = activity.mAccount.getLog_id();
		maps = new HashMap<String, String>();
		flag = account.getFlag();
		// When the view survives from an earlier onCreateView, it is detached from its old parent
		// so it can be returned again, because a view may have only one parent; its views and
		// listeners are not rebuilt, although the account fields above are re-read.
		if (mLayout != null) {
			ViewGroup parent = (ViewGroup) mLayout.getParent();
			parent.removeView(mLayout);
		} else {
			mLayout = inflater.inflate(R.layout.sp_holding_layout, container,
					false);
			TextView title = (TextView) mLayout
					.findViewById(R.id.tv_second_title);
			tv_second_right_img = (ImageView) mLayout.findViewById(R.id.tv_second_right_img);
			tv_second_right_img.setVisibility(View.VISIBLE);
			tv_second_right_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The capture runs when mHandler handles message 2, after this click returns;
					// case 2 dismisses this dialog.
					progress = new ProgressDialog(mContext);					
					progress.setMessage("正在截图...");
					progress.show();
					mHandler.sendEmptyMessage(2);
				}
			});

			btnHoldApplyTime= (CheckBox)mLayout.findViewById(R.id.btn_sp_holding_apply_time);
			btnHoldApplyTime_t9 = (Button) mLayout.findViewById(R.id.btn_sp_holding_apply_time_t9);
			View left = mLayout.findViewById(R.id.iv_second_return);			
			 t1_layout = (RelativeLayout) mLayout.findViewById(R.id.relativelayout_t1);
			 t9_layout = (RelativeLayout) mLayout.findViewById(R.id.relativelayout_t9);
			// mContext is assigned only here, and the click listener above reads it only when
			// tapped, which happens after this line has run.
			mContext = inflater.getContext();			
			context = mContext;
			left.setOnClickListener(this);
			mListView = (ListView)mLayout.findViewById(R.id.lv_holding);
			btnHoldBZJ = (Button) mLayout.findViewById(R.id.btn_sp_hold_bzj);
			btn_sp_holding_jiesuan = (Button) mLayout.findViewById(R.id.btn_sp_holding_jiesuan);
			btnHoldBZJ.setOnClickListener(this);
			btn_sp_holding_jiesuan.setOnClickListener(this);
			btnHoldApplyTime_t9.setOnClickListener(this);
			mRefresh = mLayout.findViewById(R.id.iv_second_right);
			mProgress = mLayout.findViewById(R.id.mp_second_right);
			mRefresh.setOnClickListener(this);
			// The initial state is set before the change listener is attached, so restoring it
			// does not send a request to the server.
			if(account.getAutoDefer() == 1){
				btnHoldApplyTime.setChecked(true);
			}else{
				btnHoldApplyTime.setChecked(false);
			}
			btnHoldApplyTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buton, boolean ischeck){
					// A box put back to the account's state, as after a failure, sends nothing.
					if (ischeck == (account.getAutoDefer() == 1))
						return;
					// The same "1" or "0" string is parsed back in doSuccess to become the
					// account's autoDefer value.
					String defer;
					if(ischeck){
						defer = "1";
					}else{
						defer = "0";
					}
					final ProgressDialog dialog = new ProgressDialog(mContext);
					dialog.setMessage("正在提交...");
					dialog.show();
					new DeferAccountTask(account.getLog_id(), defer, new BaseTask.Listener() {
						
						@Override
						public void doSuccess(Object obj) {
							// The account field is updated only after the server accepts the
							// change. If the request fails, the checkbox goes back to the account's
							// state.
							account.setAutoDefer(Integer.parseInt(defer));
							dialog.dismiss();
							// Turning auto-defer on shows the fee explanation dialog, and turning
							// it off only shows a toast.
							if(account.getAutoDefer() == 1){
								showDilg();
							}else{
								Toast.makeText(mContext, "关闭成功", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void doFail(Object obj) {
							Toast.makeText(mContext, (String)obj, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							// Example: with autoDefer 0 the user ticks the box and the request
							// fails, so setChecked(false) runs. The listener then fires with
							// false, which matches autoDefer 0, and the guard at the top returns
							// without sending anything.
							buton.setChecked(!ischeck);
						}
					}).get();
				}
			});
			
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(final AbsListView view, final int scrollState) {
					// scrollPos changes only when scrolling settles, while scrollTop is refreshed
					// on every state change; getStocks uses both to restore the position after it
					// replaces the adapter.
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						scrollPos = mListView.getFirstVisiblePosition();						
					}
					View v = mListView.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
			// Shows the T+1 title and layout and hides the settle button; every other flag gets
			// the T+9 title, layout and settle button.
			if (flag.equals("t1")) {
				title.setText("T+1实盘(编号：" + account.getCombineId() + ")");
				btn_sp_holding_jiesuan.setVisibility(View.INVISIBLE);
				t1_layout.setVisibility(View.VISIBLE);
				t9_layout.setVisibility(View.GONE);
			} else {
				title.setText("T+9实盘(编号：" + account.getCombineId() + ")");
				// t9_view is looked up only in this branch, so it stays null for T+1 accounts.
				t9_view = mLayout.findViewById(R.id.T9_view);
				t9_view.setVisibility(View.INVISIBLE);
				t9_layout.setVisibility(View.VISIBLE);
				t1_layout.setVisibility(View.GONE);
				btn_sp_holding_jiesuan.setVisibility(View.VISIBLE);
			}
			
			// Runs only on a fresh inflate, because the text views it caches belong to mLayout,
			// which is reused on later calls.
			init();			
		}

		return mLayout;
	}

	/**
	 * Caches the text views that setAccount fills; the close-date view is taken from the T+9 or
	 * T+1 block depending on flag.
	 */
	private void init(){	
		tvMoney = (TextView)mLayout.findViewById(R.id.tv_hold_money);
		tvMoneyUse = (TextView)mLayout.findViewById(R.id.tv_hold_money_use);
		tvMoneyYK = (TextView)mLayout.findViewById(R.id.tv_hold_money_yk);
		tvMargin = (TextView)mLayout.findViewById(R.id.tv_hold_margin);						
		tvRate = (TextView)mLayout.findViewById(R.id.tv_hold_rate);
		tvCurrentMargin = (TextView)mLayout.findViewById(R.id.tv_hoding_current_margin);
		tvMaxMargin = (TextView)mLayout.findViewById(R.id.tv_holding_max_margin);
		if (flag.equals("t9")) {
			tvCloseDate = (TextView) mLayout
					.findViewById(R.id.tv_holding_close_date_t9);
		} else {
			tvCloseDate = (TextView) mLayout
					.findViewById(R.id.tv_holding_close_date_t1);
		}
		pbar = (ProgressBar)mLayout.findViewById(R.id.pb_hoding_margin);
		yanqi = (TextView) mLayout.findViewById(R.id.yanqi_id);
	}
	
	/**
	 * Example: with margin 1000 and remainMargin 600, marginRate is 60, so the bar shows 60. For a
	 * T+1 account the warning level shows 250 and the maximum shows 500. The int cast truncates,
	 * so 59.9 becomes 59.
	 */
	private void setAccount(){
		account = activity.mAccount;
		double margin = account.getMargin();
		double remainMargin = account.getRemainMargin();
		extraMoney = account.getExtraMoney();
		// The "#" pattern prints whole numbers with no fraction digits.
		DecimalFormat df=new DecimalFormat("#");
		int marginRate = (int) (remainMargin / margin * 100);		
		tvCloseDate.setText("操盘期至" + account.getCloseDate());
		double marginMaintain;	//维持预警保证金
		if (flag.equals("t9")) {
			yanqi.setVisibility(View.INVISIBLE);
			tvMaxMargin.setText("");
			// The maintenance level is 37.5% of margin for T+9 and 25% for other flags; only
			// non-T+9 accounts also show 50% of margin as the maximum.
			marginMaintain = margin * 0.375;
		} else {
			marginMaintain = margin * 0.25;
			yanqi.setVisibility(View.VISIBLE);
			tvMaxMargin.setText(df.format(margin * 0.5));
		}
		tvMargin.setText(df.format(remainMargin));
		pbar.setProgress(marginRate);
		tvCurrentMargin.setText(df.format(marginMaintain));
		
		init = account.getInitMoney(); 															//初始资金
		unfrozon = account.getUnfrozenMoney();												// 可用
		total = account.getTotalMoney(); 													//总资产		
		// Added margin counts as capital. Example: init 10000, extraMoney 500 and total 11550 give
		// (11550-10000-500)/10500*100 = 10.
		double rate = ((total - init - extraMoney)/(init + extraMoney))*100;										//收益率
		sRate = DataFormat.format(rate) +"%";
		// Negative returns are shown in green; zero or positive returns are shown in red with a
		// leading "+".
		if(rate < 0){
			tvRate.setTextColor(mContext.getResources().getColor(R.color.green));
			tvRate.setText(sRate);
		}else{
			tvRate.setTextColor(mContext.getResources().getColor(R.color.red));
			tvRate.setText("+" + sRate);
		}
		tvMoney.setText("总资产：" + DataFormat.format(total));
		tvMoneyUse.setText("    可用：" + DataFormat.format(unfrozon));
		tvMoneyYK.setText("    盈亏：" + DataFormat.format(total - init - extraMoney));
		// The font is loaded from assets again on each refresh.
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),"fonts/ARCHITEN.TTF");
		tvRate.setTypeface(typeFace, Typeface.NORMAL);
	}		
	
	TimerTask timerTask;
	Timer timer = new Timer();
	
	/**
	 * The first run is immediate, and the period is the refresh setting in seconds times 1000 plus
	 * 1000 ms, so a setting of 5 gives 6000 ms. run executes on the Timer's own thread, so it only
	 * posts message 1, and mHandler does the network calls and view updates on its looper thread.
	 */
	void loopStocksAndAccount(){
		if(timerTask != null)
			timerTask.cancel();
		// A cancelled TimerTask cannot be scheduled again, so each resume builds a new task on the
		// new Timer that replaces the one cancelled at pause.
		timer.cancel();
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		
		timer.schedule(timerTask,0, (UserSetting.getPirceRefreshTime() * 1000)+1000);
	}
	
	/**
	 * Scroll position saved by the scroll listener and restored in getStocks after each adapter
	 * swap.
	 */
	protected int scrollPos,scrollTop;	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Polling starts on resume and is cancelled in onPause, so refreshes happen only while the
		// fragment is resumed.
		loopStocksAndAccount();
	}		
	
	/**
	 * Latest stock list, which stays null until the first successful fetch; the share text treats
	 * null and empty alike as holding no stocks.
	 */
	private ArrayList<StockBean> list;
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		if(timerTask != null)
			timerTask.cancel();
		timer.cancel();
	}
	
	/**
	 * Message 1 refreshes the account and the stocks together. Message 2 captures an image,
	 * dismisses the progress dialog, and builds the share text from the current list and profit.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getAccount();
				getStocks();
				break;
			case 2:
				BitMapDemo bit = new BitMapDemo(activity);
	            // The path returned here is passed to showShare as the image to share.
	            String img_path = bit.GetandSaveCurrentImage();
	            progress.dismiss();
	                if(null == list || list.size() == 0){
	                	showShare(getActivity().getApplicationContext(),
		                		"当前金操盘账户空仓，各位大牛，求好票，求推荐!", img_path);
	                }else{
	                	// Joins the entries as name(code) separated by "、"; for example, two
	                	// stocks A with code 1 and B with code 2 give "A(1)、B(2)".
	                	String GPDM = "";
	                	for(int i = 0; i < list.size(); i++){
	    	        		if(i == 0){
	    	        			GPDM = list.get(i).getName()+"("+list.get(i).getCode()+")";
	    	        		}else {
	    	        			GPDM += "、"+ list.get(i).getName()+"("+list.get(i).getCode()+")";
	    	        		} 
	    	        	}
	                	// The profit sign, computed with the same formula as the P/L text in
	                	// setAccount, chooses between the loss wording and the gain wording.
	                	if(total-init-extraMoney < 0){
							showShare(getActivity().getApplicationContext(),
			                		"当前金操盘实盘持仓" + GPDM + "，账户收益率"+sRate+"！亏钱了不开心，谁来弥补下我受伤的心灵哟~!", img_path);
						}
	                	if(total-init-extraMoney > 0){
							showShare(getActivity().getApplicationContext(),
			                		"当前金操盘实盘持仓" + GPDM + "，账户收益率"+sRate+"哦！赚钱真开心，感觉自己棒棒哒~~!", img_path);
						}
	                }			            	
			            break;
			default:
				break;
			}
		};
	};
		
	/**
	 * On success it stores the list, restores the refresh and share icons, hides the spinner, and
	 * installs a new adapter.
	 */
	void getStocks() {
		new StocksTask(activity.mAccount.getLog_id(),1, new BaseTask.Listener() {

			@SuppressWarnings("unchecked")
			@Override
			public void doSuccess(Object obj) {
				list = (ArrayList<StockBean>) obj;
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				tv_second_right_img.setVisibility(View.VISIBLE);
				mListView.setAdapter(new StocksAdapter(activity, list));
				//设置listview自适应
				ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, list.size()*activity.getResources().getDimensionPixelOffset(R.dimen.stock_itme_heght));
				mListView.setLayoutParams(lp);
				// Restores the position recorded by the scroll listener, because a new adapter
				// would otherwise start at the top.
				mListView.setSelectionFromTop(scrollPos,scrollTop);
			}

			@Override
			public void doFail(Object obj) {
				Toast.makeText(activity, obj.toString(),
						Toast.LENGTH_LONG).show();
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);

			}
		}).get();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
	}
	
	@Override
	public void click(View v){
		
		switch (v.getId()) {
		case R.id.iv_second_return:
			getActivity().finish();
			break;
		// Manual refresh hides the refresh and share icons and shows the spinner; the getStocks
		// callbacks restore the refresh icon.
		case R.id.iv_second_right:
			mRefresh.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			tv_second_right_img.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(1);
			break;
		case R.id.btn_sp_hold_bzj:
			// Example: initial money 100000 gives a margin top-up of 2500 (2.5%); both casts
			// truncate toward zero.
			int init_bzj =  (int)activity.mAccount.getInitMoney();
			int bzj = (int)(init_bzj * 0.025);
			String message ="        为"+ init_bzj +"实盘补充2.5%的保证金,需冻结资金账户金额"+ bzj +",是否确定补充保证金？";
			new BaseDialog.Builder(mContext)
			.setMessage(message)
			.setMessageGravity(Gravity.LEFT)
			.setCancelListener("取消", new BaseDialog.CancelListener() {
				
				@Override
				public void doCancel() {
					
				}
			})
			.setYesListener("补充保证金", new BaseDialog.YesListener() {
				
				@Override
				public boolean doYes() {
					 final ProgressDialog dialog = new ProgressDialog(activity);
					 dialog.setMessage("正在提交...");
					 dialog.show();
					 new ExtraAccountTask(log_id, new BaseTask.Listener() {
						
						@Override
						public void doSuccess(Object obj) {
							dialog.dismiss();
							Toast.makeText(activity, "补充成功", Toast.LENGTH_SHORT).show();
							getAccount();
						}
						
						@Override
						public void doFail(Object obj) {
							dialog.dismiss();
							// Failure messages that begin with "1115" open a dialog through
							// Utils.showDig, and all others are shown as a toast.
							if (obj.toString().startsWith("1115")) {
								Utils.showDig(mContext, obj.toString());
							} else {
								Toast.makeText(activity, (String)obj, Toast.LENGTH_SHORT).show();
							}
						}
					}).post();
					return true;
				}
			})
			.show();
		break;
		case R.id.btn_sp_holding_apply_time_t9://延期
			// Made unclickable so the dialog cannot be opened twice; cancel and both request
			// callbacks in showDig make it clickable again.
			btnHoldApplyTime_t9.setClickable(false);
			showDig();
		break;
		case R.id.btn_sp_holding_jiesuan://结算
			// Disabled for the same reason; cancel and both callbacks in showjiesuandlg re-enable
			// it.
			btn_sp_holding_jiesuan.setClickable(false);
			showjiesuandlg();
			break;
		default:
			break;
		}
	}
		
	/**
	 * Replaces activity.mAccount with the fetched account and redraws through setAccount; a
	 * failure is ignored, and the next timer tick tries again.
	 */
	void getAccount() {
		new AccountTask(activity.mAccount.getLog_id(), new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {
					activity.mAccount = (AccountBean) obj;
					setAccount();
			}

			@Override
			public void doFail(Object obj) {
				
			}
		}).get();
	}
	
	/**
	 * Used after a successful extension; it stores the fetched account but updates only the close
	 * date text.
	 */
	void getAccountmsg() {
		new AccountTask(activity.mAccount.getLog_id(), new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {
					activity.mAccount = (AccountBean) obj;
					tvCloseDate.setText("操盘期至" + activity.mAccount.getCloseDate());
			}

			@Override
			public void doFail(Object obj) {
				
			}
		}).get();
	}
	// 点击弹出延期弹窗
	void showDig() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.t9yanqika, null);
		builder.setView(view);
		final Button sure = (Button) view.findViewById(R.id.sure_add_t9_yanqi);
		Button cancel = (Button) view.findViewById(R.id.quxiao_t9_yanqi);
		TextView text = (TextView) view.findViewById(R.id.set_t9_yanqi_msg);
		TextView title = (TextView) view.findViewById(R.id.message_title);
		title.setText("延期实盘(编号：" + account.getCombineId() + ")");
		sure.setText("确认延期");
		builder.setCancelable(false);
		final AlertDialog dialogs = builder.show();
		// The fee is 0.98% of the initial money, for example about 980 for 100000, and it is
		// concatenated as a raw double.
		text.setText("  缴纳延期费" + account.getInitMoney()*0.0098 + "元，延期当前实盘9交易日？");
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progress = new ProgressDialog(mContext);
				progress.setMessage("正在提交服务器");
				progress.show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("log_id", activity.mAccount.getLog_id());
				new GetT9yanqi(map, new BaseTask.Listener() {
					
					@Override
					public void doSuccess(Object obj) {
						Toast.makeText(mContext, "延期成功", Toast.LENGTH_SHORT)
								.show();
						btnHoldApplyTime_t9.setClickable(true);
						progress.dismiss();	
						getAccountmsg();
					}

					@Override
					public void doFail(Object obj) {
						if(obj == null){
							Toast.makeText(mContext, "延期失败", Toast.LENGTH_SHORT)
							.show();
						}else{
							Toast.makeText(mContext, obj.toString(), Toast.LENGTH_SHORT)
							.show();
							if (obj.toString().startsWith("1115")) {
								Utils.showDig(mContext, obj.toString());
							} 
						}
						btnHoldApplyTime_t9.setClickable(true);
						progress.dismiss();
					}
				}).get();
				// The choice dialog closes right after the request starts, while the progress
				// dialog stays up until a callback dismisses it.
				dialogs.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnHoldApplyTime_t9.setClickable(true);
				dialogs.dismiss();
			}
		});
	}
	// 点击弹出结算弹窗
	void showjiesuandlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.t9yanqika, null);
		builder.setView(view);
		final Button sure = (Button) view.findViewById(R.id.sure_add_t9_yanqi);
		Button cancel = (Button) view.findViewById(R.id.quxiao_t9_yanqi);
		TextView text = (TextView) view.findViewById(R.id.set_t9_yanqi_msg);
		TextView title = (TextView) view.findViewById(R.id.message_title);
		title.setText("结算实盘(编号：" + account.getCombineId() + ")");
		sure.setText("确认结算");
		cancel.setText("取消");
		builder.setCancelable(false);
		final AlertDialog dialogs = builder.show();
		text.setText("   该T9实盘还未到结算日，放弃继续操作实盘并提前结算么？");
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progress = new ProgressDialog(mContext);
				progress.setMessage("正在结算");
				progress.show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("log_id", account.getLog_id());
				new T9jiesuanTask(map, new BaseTask.Listener() {
					
					@Override
					public void doSuccess(Object obj) {
						Log.e("obj", "obj" + obj.toString());
						btn_sp_holding_jiesuan.setClickable(true);
						progress.dismiss();
						MySPActivity.ac.finish();
						Toast.makeText(mContext, "结算成功", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void doFail(Object obj) {
						progress.dismiss();
						btn_sp_holding_jiesuan.setClickable(true);
						if(obj == null){
							Toast.makeText(mContext, "结算失败,请重试", Toast.LENGTH_SHORT)
							.show();
						}else{
							Toast.makeText(mContext, obj.toString(), Toast.LENGTH_SHORT)
							.show();
						}
					}
				}).get();
				dialogs.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_sp_holding_jiesuan.setClickable(true);
				dialogs.dismiss();
			}
		});
	}
	
	/**
	 * Uses the context field, which onCreateView sets to the same value as mContext; the dialog
	 * cannot be cancelled and closes only through its button.
	 */
	public void showDilg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_t1_auto_yanqi, null);
		builder.setView(view);
		builder.setCancelable(false);
		String message = "系统将自动为账户延期（延期费9.8元/交易日），请保持剩余保证金金额在实盘初始资金5%以上且拥有足够的账户余额，否则自动延期将失败。";
		TextView count = (TextView) view.findViewById(R.id.activity_t1_auto_yanqi_text);
		count.setText(message);
		Button sure = (Button) view.findViewById(R.id.activity_t1_auto_yanqi_sure);
		final AlertDialog dialog = builder.show();
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Starts the one-key share screen, with msg as both the text and the comment and img_path as
	 * the image; SSO authorization is turned off first.
	 */
	private void showShare(Context context, String msg, String img_path) {
	    ShareSDK.initSDK(context);
	    OnekeyShare oks = new OnekeyShare();
	    //关闭sso授权
	    oks.disableSSOWhenAuthorize(); 

	    // 分享时Notification的图标和文字
	    oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
	    // title标题
	    oks.setTitle(getString(R.string.share));
	    // titleUrl是标题的网络链接
	    oks.setTitleUrl("http://www.share-site.example/");
	    // text是分享文本
	    oks.setText(msg);
	    // img_path是本地的图片路径
	    oks.setImagePath(img_path);
	    oks.setUrl("http://www.share-site.example/");
	    // comment是对这条分享的评论
	    oks.setComment(msg);
	    // site是分享此内容的网站名称
	    oks.setSite(getString(R.string.app_name));
	    // siteUrl是分享此内容的网站地址
	    oks.setSiteUrl("http://www.share-site.example/");
	 // 启动分享GUI
	    oks.show(context);
	}

}
