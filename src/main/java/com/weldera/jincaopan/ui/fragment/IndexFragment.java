/*
 * Shows the home screen: a total profit figure, three notice titles, and buttons for the rules,
 * applying, a lottery page, a menu section and a phone call. Cached values from UserSetting fill
 * the views as soon as they are built. Each onResume then sends InfoTask and GetGongGaoTask, whose
 * listeners overwrite those views and refresh the cache. The notice request also stores the raw
 * JSON of each notice in fields that click later passes to the detail screens, so notice taps do
 * nothing until a load has succeeded. When the app type is 1, constructing the fragment also
 * starts a forced-update check.
 */
package com.weldera.jincaopan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.VersionBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.GetGongGaoTask;
import com.weldera.jincaopan.net.InfoTask;
import com.weldera.jincaopan.net.VersionTask;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.activity.ChoujiangWebView;
import com.weldera.jincaopan.ui.activity.ChouseAccountActivity;
import com.weldera.jincaopan.ui.activity.GonggaoActivity;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.MoreGonggaoActivity;
import com.weldera.jincaopan.ui.activity.RegisterPhoneActivity;
import com.weldera.jincaopan.ui.activity.RuleActivity;
import com.weldera.jincaopan.utils.DataFormat;
import com.weldera.jincaopan.utils.VersionUtil;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class IndexFragment extends BaseFragment {
	private TextView mApply;
	private ImageView mTvLogin;
	private TextView mTVMoney;
	private TextView tv_index_rule;
	private ImageView spds_img;
	/**
	 * Request code for starting ChouseAccountActivity from click; onActivityResult only forwards
	 * to the superclass.
	 */
	public static final int START_LOGIN = 1;
	private TextView first_index_layout_textview, index_gonggao_2, index_gonggao_3, more_gonggao;
	/**
	 * JSON text of the first three notices and of the whole notice array. All four are set
	 * together, only after a notice response parses fully, and are null until then.
	 */
	protected String notice;
	protected String notice2;
	protected String notice3;
	protected String noticeslist;

	/**
	 * The version request starts here, before any view exists; its listeners use mContext, which
	 * onCreateView assigns.
	 */
	public IndexFragment() {
		if (UserSetting.getAppType() == 1){
			getVersion();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is cached and reused when the view is recreated. It must first be
		// detached from its old parent, because a view that already has a parent cannot be
		// returned and added again.
		if (mLayout != null) {
			((ViewGroup) mLayout.getParent()).removeView(mLayout);
		} else {
			mContext = inflater.getContext();
			mLayout = inflater.inflate(R.layout.first_index_layout, container, false);
			mApply = (TextView) mLayout.findViewById(R.id.tv_index_sp_apply);
			mTvLogin = (ImageView) mLayout.findViewById(R.id.iv_first_right);
			tv_index_rule = (TextView)mLayout.findViewById(R.id.tv_index_rule);
			tv_index_rule.setOnClickListener(this);
			ImageView to_zhuce=(ImageView)mLayout.findViewById(R.id.tv_index_sp_choujiang);
			spds_img=(ImageView)mLayout.findViewById(R.id.spds_img);
			spds_img.setOnClickListener(this);
			mTvLogin.setImageResource(R.drawable.menu_sp);
			mTvLogin.setVisibility(View.VISIBLE);
			mTvLogin.setOnClickListener(this);
			mApply.setOnClickListener(this);


			// For app type 1 the lottery button is hidden, but its click listener is still
			// attached.
			if(UserSetting.getAppType() == 1){
				to_zhuce.setVisibility(View.GONE);

			}
			to_zhuce.setOnClickListener(this);

			setTitle("金操盘");
			mTVMoney = (TextView) mLayout.findViewById(R.id.tv_index_money);
			first_index_layout_textview = (TextView) mLayout.findViewById(R.id.first_index_layout_textview);

			// 设置Views的显示字体
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/ARCHITEN.TTF");
			mTVMoney.setTypeface(typeFace, Typeface.NORMAL);
			// The cached notice title and money string show at once; getStat replaces them when
			// the responses arrive.
			first_index_layout_textview.setText(UserSetting.getGONG_GAO());
			TextView tvServiceCall = (TextView) mLayout.findViewById(R.id.tv_index_service_call);
			tvServiceCall.setOnClickListener(this);
			first_index_layout_textview.setOnClickListener(this);
			mTVMoney.setText(UserSetting.getIndexMoney());

			index_gonggao_2 = (TextView) mLayout.findViewById(R.id.index_gonggao_2);
			index_gonggao_3 = (TextView) mLayout.findViewById(R.id.index_gonggao_3);
			View more_gonggao = mLayout.findViewById(R.id.more_gonggao);
			more_gonggao.setOnClickListener(this);
			index_gonggao_2.setOnClickListener(this);
			index_gonggao_3.setOnClickListener(this);
		}
		return mLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		getStat();
	}

	private void getVersion() {
		VersionTask task = new VersionTask(new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {
				VersionBean bean = (VersionBean) obj;
				String lastVer = bean.getVersion();
				String currVer = "";
				// Only forced updates are checked. If the installed package info cannot be read,
				// currVer stays empty and is compared as an empty string.
				if (bean.isIsforce()) {
					try {
						currVer = mContext.getPackageManager().getPackageInfo("com.weldera.jincaopan", 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					AboutFragment af = new AboutFragment();
					// A negative result means the installed version is older than the server's, so
					// AboutFragment's dialog offers the download url.
					if (VersionUtil.compare(currVer, lastVer) < 0) {
						af.dialog(mContext, bean.getUrl(), getActivity());
					}

				}
			}

			@Override
			public void doFail(Object obj) {
				Toast.makeText(mContext, (String) obj, Toast.LENGTH_SHORT).show();

			}
		});
		task.get();
	}

	/**
	 * Called from every onResume, so the figures and notices refresh each time the screen comes
	 * back.
	 */
	private void getStat() {
		InfoTask task = new InfoTask(new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {
				VersionBean bean = (VersionBean) obj;
				// 设置money
				String profit = DataFormat.format(bean.getProfit());
				// The profit is formatted, comma-grouped and cached, so the next onCreateView can
				// show it before the network answers.
				profit = match(profit);

				UserSetting.putIndexPeople(bean.getApply());
				UserSetting.putIndexMoney(profit);
				mTVMoney.setText(profit);
			}

			@Override
			public void doFail(Object obj) {

			}
		});
		task.get();

		new GetGongGaoTask(new BaseTask.Listener() {

			@Override
			public void doSuccess(Object obj) {
				JSONObject oj = null;
				String result = obj.toString();
				try {
					oj = new JSONObject(result);
					String status = oj.optString("status");
					if (status.equals("ok")) {
						// Indexes 0, 1 and 2 are read one after another. With only two notices,
						// the first two titles are shown and the first is saved; then
						// getJSONObject(2) throws, the catch logs it, and the notice fields keep
						// their previous values.
						String title = oj.getJSONObject("result").getJSONArray("notices").getJSONObject(0).optString("title");
						Log.e("title", title);
						UserSetting.putGONG_GAO(title);
						first_index_layout_textview.setText(title);
						
						String title2 = oj.getJSONObject("result").getJSONArray("notices").getJSONObject(1).optString("title");
						index_gonggao_2.setText(title2);
						
						String title3 = oj.getJSONObject("result").getJSONArray("notices").getJSONObject(2).optString("title");
						index_gonggao_3.setText(title3);
						
						// These are assigned only after all three titles succeeded, so they all
						// come from this response or all stay unchanged.
						notice = oj.getJSONObject("result").getJSONArray("notices").getJSONObject(0)
								.toString();
						notice2 = oj.getJSONObject("result").getJSONArray("notices").getJSONObject(1)
								.toString();
						notice3 = oj.getJSONObject("result").getJSONArray("notices").getJSONObject(2)
								.toString();
						noticeslist = oj.getJSONObject("result").getJSONArray("notices").toString();
					} else {
						Log.e("title", "解析错误");

					}

				} catch (JSONException e) {
					Log.e("title", e.toString());
					e.printStackTrace();

				}

			}

			@Override
			public void doFail(Object obj) {

			}
		}).get();
	}

	/**
	 * Splits on a literal dot (escaped, since split takes a regex) and groups only the integer
	 * part: "1234567.89" becomes "1,234,567.89". A string without a dot comes back unchanged, with
	 * no commas.
	 */
	protected String match(String profit) {
		String str[] = profit.split("\\.");
		if (str.length >= 2) {
			String s = addComma(str[0]);
			profit = new StringBuilder(String.valueOf(s)).append(".").append(str[1]).toString();
		}

		return profit;
	}

	/**
	 * 千分分割数据
	 */
	public static String addComma(String str) {
		boolean neg = false;
		if (str.startsWith("-")) {// 数字为负数时，首位是负号
			str = str.substring(1);// 去掉负号
			neg = true;
		}
		String tail = null;
		if (str.indexOf('.') != -1) {// 判断是否为小数
			tail = str.substring(str.indexOf('.'));
			str = str.substring(0, str.indexOf('.'));// 取到小数点
		}
		// Reversing lets the groups be counted from the units digit. The step is 4 because each
		// inserted comma makes the builder one longer. "1234567" reversed is "7654321"; a comma at
		// 3 gives "765,4321", a comma at 7 gives "765,432,1", and reversing back yields
		// "1,234,567". Three digits or fewer get no comma.
		StringBuilder sb = new StringBuilder(str);
		sb.reverse();// 将字符串逆序
		for (int i = 3; i < sb.length(); i += 4) {
			sb.insert(i, ',');// 在指定的位置插入分隔符
		}
		sb.reverse();
		// The sign was removed first so it is not counted as a digit; "-1234.5" becomes
		// "-1,234.5".
		if (neg) {
			sb.insert(0, '-');
		}
		if (tail != null) {
			sb.append(tail);
		}
		return sb.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void click(View v) {
		// One Intent is shared by all cases; each case sets the target class it needs.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_index_service_call:
			this.dial("4000123456");
			break;
		case R.id.spds_img:
			((MainActivity) getActivity()).switchMySpFragment(MenuFragment.MENU_SPDS);


			break;
		case R.id.tv_index_rule:
			intent.setClass(mContext, RuleActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_index_sp_apply:
			// An empty auth token is treated as logged out, and the user is sent to phone
			// registration instead.
			if(MyApp.auth_token.length()==0) {
				Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
				intent.setClass(mContext, RegisterPhoneActivity.class);
				startActivity(intent);
			}else {
				intent.setClass(mContext, ChouseAccountActivity.class);
				startActivityForResult(intent, START_LOGIN);
			}
			break;
		case R.id.more_gonggao:
			// Opens the full notice list only once a notice response has been parsed; the list
			// itself is not attached to the intent.
			if(!(noticeslist == null || noticeslist.equals(""))){
				intent.setClass(mContext, MoreGonggaoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.first_index_layout_textview:
			// Each notice title passes the JSON text of its own notice as the "notice" extra.
			if (!(notice == null)) {
				intent.setClass(mContext, GonggaoActivity.class);
				intent.putExtra("notice", notice);
				startActivity(intent);
			}
			break;
		case R.id.index_gonggao_2:
			if (!(notice2 == null)) {
				intent.setClass(mContext, GonggaoActivity.class);
				intent.putExtra("notice", notice2);
				startActivity(intent);
			}
			break;
		case R.id.index_gonggao_3:
			if (!(notice3 == null)) {
				intent.setClass(mContext, GonggaoActivity.class);
				intent.putExtra("notice", notice3);
				startActivity(intent);
			}
			break;
		case R.id.tv_index_sp_choujiang:
			if(MyApp.auth_token.length()==0) {
				Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
				intent.setClass(mContext, RegisterPhoneActivity.class);
				startActivity(intent);
			}else {
				intent.setClass(mContext, ChoujiangWebView.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_first_right:
			// Without a token the menu icon opens registration; with one it switches the host
			// MainActivity to the MENU_MYSP section.
			if (MyApp.auth_token.length() == 0) {
				intent.setClass(mContext, RegisterPhoneActivity.class);
				startActivity(intent);
			} else {
				((MainActivity) getActivity()).switchMySpFragment(MenuFragment.MENU_MYSP);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 调用系统拨打电话
	 *
	 * @param number
	 */
	private void dial(String number) {
		// The hidden getITelephony method is looked up by reflection. If the lookup fails, method
		// stays null, the invoke below throws, and control lands in the catch.
		Method method = null;
		try {
			method = TelephonyManager.class.getDeclaredMethod("getITelephony");
			method.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		try {
			TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			Object args[] = null;
			Object retObj = method.invoke(tManager);
			// The dial(String) method is looked up on the runtime class of the returned telephony
			// object and called with the number.
			method = retObj.getClass().getDeclaredMethod("dial", String.class);
			args = new Object[] { number };
			method.invoke(retObj, args);
		} catch (Exception e) {
			e.printStackTrace();
			// Without the hidden telephony call, the dialer opens with the number.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with StatService.onResume so that the page visit is recorded.
		StatService.onPause(this);
	}
}
