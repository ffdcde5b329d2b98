/*
 * Shows the signed-in user's profile page: name, balances, security state, unread count and number
 * of accounts. The views are wired once in onCreateView. Each onResume starts GetWalletTask and
 * AccountsTask, and their callbacks fill those views. The wallet callback also stores preover,
 * which is later passed to JpayListActivity. Clicks open activities or ask MainActivity to switch
 * fragments, and the logout dialog signs out of QQ and the server, clears stored user data and
 * returns to the index menu.
 */
package com.weldera.jincaopan.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.AccountBean;
import com.weldera.jincaopan.bean.WalletBean;
import com.weldera.jincaopan.net.AccountsTask;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.GetWalletTask;
import com.weldera.jincaopan.net.LogoutTask;
import com.weldera.jincaopan.stroe.Settings;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.activity.CashListActivity;
import com.weldera.jincaopan.ui.activity.JWallListActivity;
import com.weldera.jincaopan.ui.activity.JpayListActivity;
import com.weldera.jincaopan.ui.activity.JpayYeListActivity;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.MessagesActivity;
import com.weldera.jincaopan.ui.activity.SafeCenterActivity;
import com.weldera.jincaopan.ui.activity.TextActivity;
import com.weldera.jincaopan.ui.activity.UserActivity;
import com.tencent.tauth.Tencent;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserFragment extends BaseFragment {

	private TextView mTVnickname, mTVcontent, mTVsafe, mTVnewMessage,
			jyb_ye, spq_ye, mTVSPcount, mTVuserId;
	private ImageView mIVmessage;
	/**
	 * Formatted balances and preover from the last successful wallet request; preover stays null
	 * until one succeeds.
	 */
	String preover, SPQ_YE, JYB_YE, JQB_YE;
	/**
	 * Created once from the application context and used only by the logout dialog.
	 */
	Tencent mTencent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = inflater.getContext();
		// A kept layout is reused without rewiring, so the QQ client and listeners from first
		// creation stay in use.
		if (mLayout != null) {
			ViewGroup parent = (ViewGroup) mLayout.getParent();
			parent.removeView(mLayout);
			return mLayout;
		}
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
		mLayout = inflater.inflate(R.layout.first_user_layout, container,
				false);
		mLayout.findViewById(R.id.rl_user_open_user).setOnClickListener(this);
		mLayout.findViewById(R.id.rl_user_open_safe_center).setOnClickListener(
				this);
		mLayout.findViewById(R.id.rl_user_open_yue_center)
				.setOnClickListener(this);
		mLayout.findViewById(R.id.rl_user_mysp).setOnClickListener(this);
		mLayout.findViewById(R.id.tv_logout).setOnClickListener(this);
		mLayout.findViewById(R.id.rl_user_jyb).setOnClickListener(this);
		mLayout.findViewById(R.id.rl_user_jqb).setOnClickListener(this);
		mLayout.findViewById(R.id.chongzhi_layout).setOnClickListener(this);
		mLayout.findViewById(R.id.tixian_layout).setOnClickListener(this);
		jyb_ye = (TextView) mLayout.findViewById(R.id.mn_user_jyb);
		spq_ye = (TextView) mLayout.findViewById(R.id.mn_user_spq);
		mTVnickname = (TextView) mLayout.findViewById(R.id.tv_user_name);
		mTVuserId = (TextView) mLayout.findViewById(R.id.tv_user_id);
		// Shows the names cached in MyApp until the wallet request replaces them.
		mTVnickname.setText(MyApp.nickName);
		mTVuserId.setText(MyApp.userName);
		mTVsafe = (TextView) mLayout.findViewById(R.id.tv_user_safe_text);

		mIVmessage = (ImageView) mLayout.findViewById(R.id.iv_first_right);
		mTVnewMessage = (TextView) mLayout.findViewById(R.id.tv_first_new);
		mTVcontent = (TextView) mLayout.findViewById(R.id.text_ye);
		mTVSPcount = (TextView) mLayout.findViewById(R.id.tv_user_sp_count);
		mTVcontent.getPaint().setAntiAlias(true);
		mIVmessage.setOnClickListener(this);

		// The shared title bar's right icon becomes the message button on this page.
		mIVmessage.setVisibility(View.VISIBLE);
		mIVmessage.setImageResource(R.drawable.user_message);
		setTitle("个人中心");

		return mLayout;
	}

	/**
	 * Fills the balance, security and unread-message views from the wallet response.
	 */
	private void getUserInfo() {
		new GetWalletTask(new BaseTask.Listener() {
			@Override
			public void doSuccess(Object t) {
				WalletBean user = (WalletBean) t;
				mTVnickname.setText(user.getNickName());
				mTVuserId.setText("账号：" + user.getUserName());
				// The wallet fields are parsed with Double.valueOf, which throws
				// NumberFormatException on a non-numeric string.
				double JQB = Double.valueOf(user.getJpay());
				double JYB = Double.valueOf(user.getJwallet());
				double JCP = Double.valueOf(user.getJcoupon());
				double FROZEN = Double.valueOf(user.getFrozen());

				// The pattern "##0.00" keeps exactly two decimals and at least one integer digit:
				// 1234.5 becomes 1234.50 and 0.5 becomes 0.50.
				DecimalFormat fnum = new DecimalFormat("##0.00");// 格式化，所要保留的位数
				SPQ_YE = fnum.format(JCP);
				JYB_YE = fnum.format(JYB);
				JQB_YE = fnum.format(JQB);
				String dongjie = fnum.format(FROZEN);
				// The available amount is the wallet minus the frozen amount: a jwallet of 100 and
				// a frozen amount of 30.25 give 69.75.
				String yue = fnum.format(JYB - FROZEN);
				// jyb_ye gets the formatted jpay value and spq_ye the coupon value, while the
				// wallet figures go to mTVcontent.
				jyb_ye.setText(JQB_YE);
				spq_ye.setText(SPQ_YE);
				mTVcontent.setText(JYB_YE + "(可用：" + yue + "\t    冻结：" + dongjie
						+ ")");

				// A non-empty MyApp.userPhone marks the account as safe in green; otherwise it
				// shows as at risk in red.
				if (MyApp.userPhone.length() > 0) {
					mTVsafe.setText("安全");
					mTVsafe.setTextColor(getResources().getColor(R.color.green));
				} else {
					mTVsafe.setText("危险");
					mTVsafe.setTextColor(getResources().getColor(R.color.red));
				}
				// The badge shows the unread count and is hidden when the count is zero.
				if (user.getNewCount() != 0) {
					mTVnewMessage.setText("" + user.getNewCount());
					mTVnewMessage.setVisibility(View.VISIBLE);
				} else {
					mTVnewMessage.setVisibility(View.GONE);
				}
				preover = user.getPreover();
			}

			@Override
			public void doFail(Object t) {
				Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_LONG).show();
			}
		}).get();
		// Runs as soon as get() returns, separately from the callbacks, so a bound phone shows as
		// safe even when the wallet request fails. Only the callback sets the at-risk state.
		if (MyApp.userPhone.length() > 0) {
			mTVsafe.setText("安全");
			mTVsafe.setTextColor(getResources().getColor(R.color.green));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mColorRes", 1);

	}

	@Override
	public void click(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_first_right:
			intent = new Intent(mContext, MessagesActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_user_open_user:
			intent = new Intent(mContext, UserActivity.class);
			// Passes the name currently shown, which is either the MyApp value or the latest
			// wallet value.
			intent.putExtra("nickname", mTVnickname.getText());
			startActivity(intent);
			break;
		case R.id.rl_user_mysp:
			((MainActivity) getActivity()).switchMySpFragment(MenuFragment.MENU_MYSP);
			break;
		case R.id.rl_user_open_safe_center:
			intent = new Intent(mContext, SafeCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_user_open_yue_center:
			intent = new Intent(mContext, JpayYeListActivity.class);
			startActivity(intent);
			break;
		case R.id.chongzhi_layout:
			//充值
			intent = new Intent(mContext, TextActivity.class);
			startActivity(intent);
			break;
		case R.id.tixian_layout:
			//提现功能
			intent = new Intent(mContext, CashListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_user_jyb:
			intent = new Intent(mContext, JWallListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_user_jqb:
			intent = new Intent(mContext, JpayListActivity.class);
			// preover is still null if no wallet request has succeeded yet.
			intent.putExtra("preover", preover);
			startActivity(intent);
			break;
		case R.id.tv_logout:
			dialog();
			break;
		}
	}

	@Override
	public void onResume() {
		// Both requests run on every resume, so the balances and account count refresh when
		// returning from any of the opened activities.
		super.onResume();
		getUserInfo();
		getAccounts();
		/** 统计页面(仅有Activity的应用中SDK自动调用，不需要单独写) */
		StatService.onResume(this);
	}

	/**
	 * Logout happens only after the user confirms; cancel just dismisses the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确认注销登出账号吗？");
		// 提示对话框标题
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 这个方法是Logout
						mTencent.logout(mContext);
						// Steps run in order: QQ logout, the server logout request, clearing
						// stored user data, then resetting the login-type flag. The flag's key is
						// built from the login name read after clearData, and the index menu is
						// shown last.
						new LogoutTask().post();
						dialog.dismiss();
						// 清空缓存
						UserSetting.clearData();
						// 重置参数
						Settings.putBoolean("draw_login_type"
								+ UserSetting.getLoginName(), false);

						((MainActivity) getActivity()).switchMySpFragment(MenuFragment.MENU_INDEX);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * Shows how many accounts the response lists; on failure the previous text stays.
	 */
	private void getAccounts() {
		new AccountsTask(new BaseTask.Listener() {
			@Override
			public void doSuccess(Object t) {
				ArrayList<AccountBean> accounts = (ArrayList<AccountBean>) t;
				mTVSPcount.setText("当前持有" + accounts.size() + "个实盘");
			}

			@Override
			public void doFail(Object t) {
			}
		}).get();
	}

	/** fragment从resume到pause，可统计在此时间段的界面时间 */
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
