/*
 * Lists a trading account's pending orders and lets the user cancel the selected ones. onResume
 * and the refresh icon load orders with WithdrawsTask into the static mArrayList and a new
 * CancellationAdapter; tapping a row toggles its check through the adapter. The cancel button
 * summarises the checked orders in a confirm dialog. Confirming sends one WithdrawTask per checked
 * order, removes an order as its request succeeds, and closes the progress dialog once every
 * request has answered. Account and title data come from the host MySPActivity.
 */
package com.weldera.jincaopan.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.AccountBean;
import com.weldera.jincaopan.bean.WithdrawBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.WithdrawTask;
import com.weldera.jincaopan.net.WithdrawsTask;
import com.weldera.jincaopan.ui.activity.MySPActivity;
import com.weldera.jincaopan.ui.adapter.CancellationAdapter;
import com.weldera.jincaopan.ui.view.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class CancellationFragment extends BaseFragment {
	private Button mBtnCancel;
	private ListView mListView;
	private View mRefresh, mProgress;
	private TextView mTVnodata;
	private CancellationAdapter mCancellationAdapter;
	/**
	 * Static and replaced wholesale on each load, so it always holds the latest server result.
	 */
	public static ArrayList<WithdrawBean> mArrayList;
	AccountBean account;
	MySPActivity activity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View left;
		// Taken on every call, because the cached layout skips the setup branch; the host must be
		// a MySPActivity.
		activity = (MySPActivity) getActivity();
		if (mLayout != null) {
			((ViewGroup) mLayout.getParent()).removeView(mLayout);
		} else {
			mContext = inflater.getContext();
			mLayout = inflater.inflate(R.layout.sp_cancellation_layout, container, false);

			mRefresh = mLayout.findViewById(R.id.iv_second_right);
			mRefresh.setOnClickListener(this);
			mProgress = mLayout.findViewById(R.id.mp_second_right);
			mTVnodata = (TextView) mLayout.findViewById(R.id.tv_cancleation_nodata);
			TextView title = (TextView) mLayout.findViewById(R.id.tv_second_title);
			// Flag "t1" picks the T+1 title; any other value gives T+9.
			if (activity.Flag.equals("t1"))
				title.setText("T+1实盘(编号：" + activity.CombineId + ")");
			else
				title.setText("T+9实盘(编号：" + activity.CombineId + ")");
			left = mLayout.findViewById(R.id.iv_second_return);
			left.setOnClickListener(this);
			mBtnCancel = (Button) mLayout.findViewById(R.id.btn_sp_cancel_button);
			mListView = (ListView) mLayout.findViewById(R.id.lv_cancellation);
			mArrayList = new ArrayList<WithdrawBean>();
			mBtnCancel.setOnClickListener(this);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Check state lives in the beans; the adapter toggles the one at this position
					// and updates the tapped row view.
					mCancellationAdapter.setBeanCheck(position, view);
				}
			});
		}
		return mLayout;
	}

	/**
	 * Reloading on every resume keeps the list current after the user returns to this screen.
	 */
	public void onResume() {
		super.onResume();
		getWithdraws();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 获取未成委托
	 */
	void getWithdraws() {
		// The refresh icon is hidden behind a spinner until either callback restores it, which
		// also stops a second tap meanwhile.
		mRefresh.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		new WithdrawsTask(activity.mAccount.getLog_id(), 1, new BaseTask.Listener() {
			@Override
			public void doSuccess(Object list) {
				// A new adapter is built in both branches; the empty case also shows the no-data
				// text and hides the list.
				mArrayList = (ArrayList<WithdrawBean>) list;
				if (mArrayList.size() == 0) {
					mCancellationAdapter = new CancellationAdapter(mContext, mArrayList);
					mListView.setAdapter(mCancellationAdapter);
					mTVnodata.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mTVnodata.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mCancellationAdapter = new CancellationAdapter(mContext, mArrayList);
					mListView.setAdapter(mCancellationAdapter);
				}
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}

			@Override
			public void doFail(Object obj) {
				Toast.makeText(activity, (String) obj, Toast.LENGTH_SHORT).show();
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
		}).post();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.iv_second_return:
			getActivity().finish();
			break;
		case R.id.iv_second_right:
			getWithdraws();
			break;
		case R.id.btn_sp_cancel_button:
			// Nothing happens until a load has created the adapter and it reports at least one
			// checked order.
			if (mCancellationAdapter != null && mCancellationAdapter.isCheck()) {
				final TextView tv = new TextView(mContext);
				String text = "操作类别：撤单\n";
				for (WithdrawBean bean : mArrayList) {
					if (bean.isCheck()) {
						// Direction 0 maps to the sell label here, and any other value to buy.
						if (bean.getDirection() == 0) {
							text += "买卖方向：卖\n";} 
						else {
							text += "买卖方向：买\n";
							}
						text += "股票代码：" + bean.getCode() + "\n\n";
					}
				}
				new BaseDialog.Builder(mContext).setMessage(text).setYesListener(new BaseDialog.YesListener() {
					@Override
					public boolean doYes() {
						final ProgressDialog pd = new ProgressDialog(activity);
						pd.setMessage("正在提交数据...");
						pd.show();
						// Holds the requests still waiting for an answer. Each callback removes
						// its bean, and the one that empties the list closes pd. With three
						// checked orders, pd closes after the third answer, whether it is a
						// success or a failure.
						final ArrayList<WithdrawBean> list = new ArrayList<WithdrawBean>();
						for (WithdrawBean bean : mArrayList) {
							if (bean.isCheck()) {
								list.add(bean);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("log_id", activity.mAccount.getLog_id());
								map.put("combineId", activity.mAccount.getCombineId());
								map.put("entrust_id", bean.getId());
								new WithdrawTask(map, new BaseTask.Listener() {
									@Override
									public void doSuccess(Object obj) {
										// Only an order the server cancelled leaves the list.
										mArrayList.remove(bean);
										// The adapter referenced here is the one assigned below,
										// since the callback runs after the requests are sent.
										mCancellationAdapter.notifyDataSetChanged();
										list.remove(bean);
										if (list.isEmpty()) {
											pd.dismiss();
										}
										Toast.makeText(mContext, "撤单成功", Toast.LENGTH_SHORT).show();
									}

									@Override
									public void doFail(Object obj) {
										Toast.makeText(activity, (String) obj, Toast.LENGTH_LONG).show();
										list.remove(bean);
										if (list.isEmpty()) {
											pd.dismiss();
										}
									}
								}).post();
							}
						}
						// Runs as soon as the requests are sent, not after they answer. The new
						// adapter wraps the same mArrayList, so later removals in the callbacks
						// show through it.
						mCancellationAdapter = new CancellationAdapter(mContext, mArrayList);
						mListView.setAdapter(mCancellationAdapter);
						mCancellationAdapter.notifyDataSetChanged();
						return true;
					}
				}).show();
			}

			break;
		default:
			break;

		}
	}

	/**
	 * Does nothing before the first load; afterwards it checks every row and redraws.
	 */
	public void setAllCheck() {
		if (mCancellationAdapter != null) {
			mCancellationAdapter.setAllCheck(true);
			mCancellationAdapter.notifyDataSetChanged();
		}
	}
}
