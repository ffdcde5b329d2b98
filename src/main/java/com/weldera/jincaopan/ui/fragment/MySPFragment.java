/*
 * Shows the user's accounts in a list that refreshes on a timer while the fragment is resumed,
 * with two summed amounts shown above the list. onResume calls loopGetAccount, whose TimerTask
 * runs on the Timer's thread and only posts message 1 to mHandler, so getAccounts and its view
 * updates run on the handler's thread; onPause cancels the task. The inflated layout is kept in
 * mLayout and reused when the view is recreated. When MyApp.auto_defers is empty or "-1", a dialog
 * asks for the auto_defers choice and posts it through T1YanQiTask.
 */
package com.weldera.jincaopan.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.AccountBean;
import com.weldera.jincaopan.net.AccountsTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.T1YanQiTask;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.activity.AccountLogsActivity;
import com.weldera.jincaopan.ui.activity.BaseActivity;
import com.weldera.jincaopan.ui.activity.ChouseAccountActivity;
import com.weldera.jincaopan.ui.activity.MySPActivity;
import com.weldera.jincaopan.ui.adapter.MySPAdapter;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MySPFragment extends BaseFragment {

	private ListView mListView;

	private TextView mTVIncome;

	private TextView mTVDealTimes;

	private View mProgress;

	private ArrayList<AccountBean> mArrayList;

	private ImageView mIVFresh;

	private DecimalFormat df;

	private TextView mTVnull;

	/**
	 * First visible row, recorded only when scrolling stops and passed to setSelectionFromTop
	 * after every refresh, so replacing the adapter keeps the list where the user left it.
	 */
	protected int scrollPos;

	/**
	 * Pixel offset of the top child at the last scroll state change; 0 when the list has no
	 * children.
	 */
	protected int scrollTop;

	TimerTask timerTask;

	/**
	 * Receives what 1 from the timer task and fetches on the Looper of the thread that created the
	 * fragment, because the TimerTask itself runs on the Timer's background thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getAccounts();
				break;
			}
		}
	};

	/**
	 * One Timer for the fragment's life; each loopGetAccount cancels the previous task before
	 * scheduling a new one on it.
	 */
	Timer timer = new Timer();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The pattern gives at least one integer digit and exactly two decimals, so 0 formats as
		// 0.00 and 1234.5 as 1234.50.
		df=new DecimalFormat("######0.00");
		
		// Checked on every onCreateView, including when the cached layout is reused, so the
		// question comes back until a post succeeds.
		if(MyApp.auto_defers.equals("")||MyApp.auto_defers.equals("-1")){
			showDilog();
		}
		
		// A View can have only one parent; detaching the cached layout lets the container add it
		// again instead of throwing IllegalStateException.
		if (mLayout != null) {
			ViewGroup parent = (ViewGroup) mLayout.getParent();
			parent.removeView(mLayout);
		} else {

			mContext = inflater.getContext();
			mLayout = inflater.inflate(R.layout.first_my_sp_layout, container,
					false);

			TextView tvApply = (TextView) mLayout
					.findViewById(R.id.tv_apply_sp);

			mIVFresh = (ImageView) mLayout.findViewById(R.id.iv_first_right);
			mIVFresh.setOnClickListener(this);

			mProgress = mLayout.findViewById(R.id.mp_first_right);
			mProgress.setVisibility(View.VISIBLE);

			mListView = (ListView) mLayout.findViewById(R.id.lv_sp);

			mLayout.findViewById(R.id.tv_sp_logs).setOnClickListener(this);
			setTitle("我的实盘");

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// When doLock returns true, the account detail is not opened.
					if (BaseActivity.doLock(mContext)) {
						return;
					}
					Intent intent = new Intent();
					// The position is also the index into mArrayList, which is replaced as a whole
					// with each new adapter, so it matches the rows on screen.
					intent.putExtra("account",
							mArrayList.get(position));
					intent.putExtra("position", position);
					intent.setClass(mContext, MySPActivity.class);
					startActivity(intent);
				}
			});

			tvApply.setOnClickListener(this);

			mTVDealTimes = (TextView) mLayout
					.findViewById(R.id.tv_mysp_deal_times);
			mTVnull = (TextView) mLayout.findViewById(R.id.tv_sp_null);

			mTVIncome = (TextView) mLayout
					.findViewById(R.id.tv_mysp_total_profit);
			Typeface typeFace = Typeface.createFromAsset(
					mContext.getAssets(), "fonts/ARCHITEN.TTF");
			mTVIncome.setTypeface(typeFace, Typeface.NORMAL);

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
		}
		return mLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		loopGetAccount();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		if (null != timerTask) {
			timerTask.cancel();
		}
	}

	private void getAccounts() {

		new AccountsTask(new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {

				// The color follows MyApp.myTotalProfit, not the sums computed below; zero counts
				// as non-negative and shows red.
				if (MyApp.myTotalProfit >= 0.0d) {
					mTVIncome.setTextColor(mContext.getResources().getColor(R.color.red));
				} else {
					mTVIncome.setTextColor(mContext.getResources().getColor(R.color.green));
				}

				// A new adapter on each refresh resets the scroll position, so the saved one is
				// reapplied right after.
				mArrayList = (ArrayList<AccountBean>) obj;
				mListView.setAdapter(new MySPAdapter(mContext, mArrayList));
				mListView.setSelectionFromTop(scrollPos,scrollTop);

				mProgress.setVisibility(View.GONE);
				mIVFresh.setVisibility(View.VISIBLE);

				double sum = 0.0;
				double yanqi = 0.0;
				// Example: two accounts with total money 1000 and 2500.5 and deal money 10 and
				// 0.25 put 3500.50 in the deal-times view and 10.25 in the income view. An empty
				// list shows the empty notice and 0.00 in both.
				if (mArrayList.size() > 0) {
					mTVnull.setVisibility(View.GONE);
					for (int i = 0; i < mArrayList.size(); i++) {
						sum += mArrayList.get(i).getTotalMoney();
						yanqi += mArrayList.get(i).getDeal_money();
					}
				} else {
					mTVnull.setVisibility(View.VISIBLE);
				}
				mTVDealTimes.setText(df.format(sum));
				mTVIncome.setText(df.format(yanqi));
			}

			@Override
			public void doFail(Object obj) {
				// Only the spinner is reset; the timer keeps running, so the next tick fetches
				// again.
				Toast.makeText(mContext, "获取实盘失败", Toast.LENGTH_SHORT).show();
				mProgress.setVisibility(View.GONE);
				mIVFresh.setVisibility(View.VISIBLE);
			}
		}).get();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void click(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_apply_sp:
			startChouseApplyActivity();
			break;
		case R.id.tv_sp_logs:
			intent.setClass(mContext, AccountLogsActivity.class);
			startActivity(intent);
			break;
		// The spinner stays until one of getAccounts' callbacks swaps the refresh icon back.
		case R.id.iv_first_right:
			mIVFresh.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			getAccounts();
			break;

		}
	}

	/**
	 * Called from onResume; it fetches once directly, and the task scheduled with delay 0 then
	 * fetches again at once.
	 */
	void loopGetAccount() {
		getAccounts();
		if (null != timerTask) {
			timerTask.cancel();
		}
		// Example: a refresh setting of 5 gives a period of 5 * 1000 + 1000 = 6000 ms.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		// 立即开始获取数据,之后按用户设置的时间间隔加1s获取
		timer.schedule(timerTask, 0,
				UserSetting.getPirceRefreshTime() * 1000 + 1000);

	}

	/**
	 * Request code 0; onActivityResult only passes the result to super, so nothing here reacts to
	 * the chosen account.
	 */
	public void startChouseApplyActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, ChouseAccountActivity.class);
		startActivityForResult(intent, 0);
	}

	private void dial(String number) {

		Class<TelephonyManager> c = TelephonyManager.class;

		Method getITelephonyMethod = null;

		try {

			getITelephonyMethod = c.getDeclaredMethod("getITelephony"); // 获取声明的方法

			getITelephonyMethod.setAccessible(true);

		} catch (SecurityException e) {

			e.printStackTrace();

		} catch (NoSuchMethodException e) {

			e.printStackTrace();

		}

		try {

			TelephonyManager tManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);

			Object iTelephony = null;

			iTelephony = getITelephonyMethod.invoke(tManager); // 获取实例

			Method dial = iTelephony.getClass().getDeclaredMethod("dial",
					String.class);

			dial.invoke(iTelephony, number);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must pick on or off, and either choice sends
	 * auto_defers to the server. Once the server has it, MyApp.auto_defers holds the choice, so
	 * the list does not ask again.
	 */
	public void showDilog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.auto_yanqi_layout,
				null);
		String yan = "<!DOCTYPE html><html><body><font color=\"#000\">如开启T+1自动延期功能，系统将在结算日</font><font color=\"#AC0100\">14点50分</font><font color=\"#000\">时，自动从</font><font color=\"#000\" >账户中扣取</font><font color=\"#000\">延期费为符合要求的T+1实盘延期（延期费用为实盘额度的0.136%/交易日）。</font></body></html>";
		builder.setCancelable(false);
		builder.setView(view);
		TextView count = (TextView) view.findViewById(R.id.auto_yanqi_count);
		count.setText(Html.fromHtml(yan));
		Button sure=(Button) view.findViewById(R.id.open_yanqi);
		Button cacle=(Button) view.findViewById(R.id.close_yanqi);
		// show() builds and displays the dialog; the returned instance is kept so the layout's own
		// buttons can dismiss it, since no builder buttons are set.
		final AlertDialog dialogs=builder.show();
		// A fresh map per dialog; each button puts its single auto_defers entry before posting.
		final HashMap<String, String> maps=new HashMap<String, String>();
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maps.put("auto_defers", "1");
				t1YanqiTask(maps);
				dialogs.dismiss();
			}
		});
		cacle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maps.put("auto_defers", "0");
				t1YanqiTask(maps);
				dialogs.dismiss();
			}
		});
	}
	
	/**
	 * Success stores the requested value rather than the server reply and does not save it; on
	 * failure the flag stays as it was, so the dialog appears again on the next view creation.
	 */
	public void t1YanqiTask(HashMap<String, String> map) {
		new T1YanQiTask(map, new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				Log.e("obj", obj.toString());
				MyApp.auto_defers = map.get("auto_defers");
			}

			@Override
			public void doFail(Object obj) {
				Log.e("obj", obj.toString());
				Toast.makeText(mContext, "自动延期功能设置失败", Toast.LENGTH_SHORT).show();
			}
		}).post();
	}

}
