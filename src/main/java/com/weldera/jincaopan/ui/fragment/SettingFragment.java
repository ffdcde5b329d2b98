/*
 * Builds the settings screen: a list of refresh-frequency entries from a string-array resource,
 * and an image toggle for the auto_defers flag held in MyApp. The icon shows off only when the
 * flag is something other than "1", "-1" or empty, and onStart redraws it because MySPFragment can
 * change the flag too. Tapping the toggle when the flag is "1" posts "0" at once; any other value
 * opens the confirmation dialog, whose buttons post "1" or "0". t1YanqiTask shows a progress
 * dialog, then applies, saves and displays the flag the server returns.
 */
package com.weldera.jincaopan.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.T1YanQiTask;
import com.weldera.jincaopan.ui.adapter.SettingAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment {

	ImageButton cb;
	private ProgressDialog pro;
	
	/**
	 * Shared by toggle taps; put replaces the single auto_defers entry each time.
	 */
	HashMap<String, String> maps = new HashMap<String, String>();
	private Context mcontext = mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Same cached-layout reuse as the account list: the layout is detached from its old parent
		// before it is returned again.
		if (mLayout != null) {
			ViewGroup parent = (ViewGroup) mLayout.getParent();
			parent.removeView(mLayout);
		} else {
			mcontext = inflater.getContext();
			mLayout = inflater
					.inflate(R.layout.first_setting_layout, container, false);
			setTitle("设置");
			ListView listview = (ListView) mLayout
					.findViewById(R.id.lv_setting);
			String[] arr = getResources().getStringArray(
					R.array.setting_frequency);
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(arr));
			listview.setAdapter(new SettingAdapter(mcontext, list));

			cb = (ImageButton) mLayout
					.findViewById(R.id.auto_open);
			// Example: "0" shows the off icon, while "1", "-1" and "" all show the on icon.
			if (!MyApp.auto_defers.equals("1")
					&& !MyApp.auto_defers.equals("-1")
					&& !MyApp.auto_defers.equals("")) {
				cb.setImageResource(R.drawable.auto_close);
			} else {
				cb.setImageResource(R.drawable.auto_open);
			}
			
			
			
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only exactly "1" counts as on here, so a flag of "-1" or "" shows the on
					// icon, yet a tap opens the dialog instead of turning it off.
					if(MyApp.auto_defers.equals("1")){
							maps.put("auto_defers", "0");
							t1YanqiTask(maps);
					}else{
							showDilog();
					}
				}
			});
		}
		return mLayout;
	}

	public void t1YanqiTask(HashMap<String, String> map) {
		 // Each call opens a new spinner dialog, which both callbacks close.
		 pro = new ProgressDialog(
				mcontext);
		pro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pro.setMessage("正在设置自动延期");
		pro.show();
		new T1YanQiTask(map, new BaseTask.Listener() {
			
			@Override
			public void doSuccess(Object obj) {
					try {
						// The server reply is the source of truth. The stored flag and the icon
						// follow profile.auto_defers, not the requested value. On a JSON error the
						// progress dialog closes, the failure is shown and nothing changes.
						MyApp.auto_defers = new JSONObject(obj.toString()).getJSONObject("profile").getString("auto_defers");
						MyApp.saveUserInfo();
						 pro.dismiss();
						if(MyApp.auto_defers.equals("0")){
							Toast.makeText(mcontext, "自动延期功能已关闭", Toast.LENGTH_SHORT).show();
							cb.setImageDrawable(getResources().getDrawable(R.drawable.auto_close));
						}else{
							Toast.makeText(mcontext, "自动延期功能已开启", Toast.LENGTH_SHORT).show();
							cb.setImageDrawable(getResources().getDrawable(R.drawable.auto_open));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						pro.dismiss();
						Toast.makeText(mcontext, "自动延期功能设置失败", Toast.LENGTH_SHORT).show();
					}

			}
			@Override
			public void doFail(Object obj) {
				// The flag and the icon keep their previous state.
				pro.dismiss();
				Toast.makeText(mcontext, "自动延期功能设置失败", Toast.LENGTH_SHORT).show();
			}
		}).post();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void click(View v) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Repeats the onCreateView icon rule each time the fragment starts, picking up changes
		// made while it was not shown.
		if (!MyApp.auto_defers.equals("1")
				&& !MyApp.auto_defers.equals("-1")
				&& !MyApp.auto_defers.equals("")) {
			cb.setImageResource(R.drawable.auto_close);
		} else {
			cb.setImageResource(R.drawable.auto_open);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	public void showDilog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		View view = LayoutInflater.from(mcontext).inflate(R.layout.auto_yanqi_layout,
				null);
		String yan = "<!DOCTYPE html><html><body><font color=\"#000\">如开启T+1自动延期功能，系统将在结算日</font><font color=\"#AC0100\">14点50分</font><font color=\"#000\">时，自动从</font><font color=\"#000\" >账户中扣取</font><font color=\"#000\">延期费为符合要求的T+1实盘延期（延期费用为实盘额度的0.136%/交易日）。</font></body></html>";
		builder.setCancelable(false);
		builder.setView(view);
		TextView count = (TextView) view.findViewById(R.id.auto_yanqi_count);
		count.setText(Html.fromHtml(yan));
		Button sure=(Button) view.findViewById(R.id.open_yanqi);
		Button cacle=(Button) view.findViewById(R.id.close_yanqi);
		final AlertDialog dialogs=builder.show();
		// A local map, separate from the field of the same name.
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
				// Switches the icon to off before the reply arrives; a successful reply then sets
				// the icon from the server's value.
				cb.setImageDrawable(getResources().getDrawable(R.drawable.auto_close));
				dialogs.dismiss();
			}
		});
	}
}
