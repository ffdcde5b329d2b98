/*
 * Lets the user pick an account type to apply for. Three rows open ApplyMySPActivity with Sp_Type
 * 1, 2 or 3, a free row opens ApplyMFSPActivity, and one link switches MainActivity to another
 * fragment. Users with no bound phone are sent to RegisterPhoneActivity with type 1, and this
 * activity finishes. MFSPHaveNot decides whether the free row is shown.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.MFSPHaveNot;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.fragment.MenuFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ChouseAccountActivity extends Activity {

	private LinearLayout T1Layout;
	private LinearLayout T9Layout;
	private LinearLayout newUserLayout;
	private LinearLayout mianfeiLayout;

	private TextView tv_second_title;
	private ImageView iv_second_return;

	private TextView enter_bisai_layout;

	/**
	 * Set in onCreate to the latest instance, so that code holding only the static field can
	 * finish this screen.
	 */
	public static Activity ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chouse_account_layout);
		ac = this;

		// finish() does not end onCreate, so init still runs for users without a phone before the
		// activity closes.
		if (UserSetting.getUserPhone().length() == 0) {
			Toast.makeText(ChouseAccountActivity.this, "需要绑定手机才能申请实盘",
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.setClass(ChouseAccountActivity.this,
					RegisterPhoneActivity.class);
			startActivity(intent);
			finish();
		}

		init();
	}

	private void init() {
		T1Layout = (LinearLayout) findViewById(R.id.T1Layout);
		T9Layout = (LinearLayout) findViewById(R.id.T9Layout);
		mianfeiLayout = (LinearLayout) findViewById(R.id.mianfei_Layout);
		newUserLayout = (LinearLayout) findViewById(R.id.new_user_ayout);
		tv_second_title = (TextView) findViewById(R.id.tv_second_title);
		iv_second_return = (ImageView) findViewById(R.id.iv_second_return);
		enter_bisai_layout = (TextView) findViewById(R.id.enter_bisai_layout);
		enter_bisai_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity) MainActivity.ac).switchMySpFragment(MenuFragment.MENU_SPDS);
				ChouseAccountActivity.ac.finish();
			}
		});

		mianfeiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showApplyMFSpActivity();
			}
		});
		newUserLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showApplyMySpActivity(3);
			}
		});
		iv_second_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_second_title.setText("申请实盘");
		T1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The Sp_Type values are 1 for this row, 2 for the T9 row and 3 for the new-user
				// row.
				showApplyMySpActivity(1);
			}
		});

		T9Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showApplyMySpActivity(2);
			}
		});

		// show the free account entry only while it is still available
		new MFSPHaveNot(new BaseTask.Listener() {
			@Override
			public void doSuccess(Object obj) {
				try {
					JSONObject oj = new JSONObject(obj.toString());
					// Only a status of "ok" changes anything. If free.fund_2000 is 0 the free row
					// is hidden, and any other number, such as 1, shows it. Any other status, or a
					// JSONException, leaves the row as the layout defines it.
					if (oj.getString("status").equals("ok")){
						JSONObject jao = oj.getJSONObject("free");
						int MFSP_t1_TYPE = jao.getInt("fund_2000");
						if (MFSP_t1_TYPE == 0) {
							mianfeiLayout.setVisibility(View.GONE);
						} else {
							mianfeiLayout.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doFail(Object obj) {
				// A failure is only logged, and the free row keeps its layout visibility.
				Log.e("obj访问失败", obj.toString());
			}
		}).post();
	}

	/**
	 * The type travels under the extra key "Sp_Type".
	 */
	private void showApplyMySpActivity(int type) {
		Intent intent = new Intent();
		intent.setClass(this, ApplyMySPActivity.class);
		intent.putExtra("Sp_Type", type);
		startActivity(intent);
	}

	private void showApplyMFSpActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ApplyMFSPActivity.class);
		startActivity(intent);
	}
}
