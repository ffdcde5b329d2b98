/*
 * Lets the user pick the province and city of a bank account from lists read out of the asset
 * space.txt, and returns both to the caller. onCreate decodes the asset as GBK and parses its
 * "province" array into an ordered province list plus a map from each province name to its cities.
 * Tapping a province fills the city list from the map; tapping a city puts both names into the
 * result intent and finishes. Every tap first goes through doLock, which may open the lock screen
 * instead.
 */
package com.weldera.jincaopan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.ui.adapter.BankListAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择银行开户地
 * */
public class BankLocationActivity extends BaseActivity {

	/**
	 * Charset used to decode the space.txt asset.
	 */
	public static final String ENCODING = "GBK";
	private ListView mLVprivence, mLVcites;
	/**
	 * Province names in file order, so a list position maps directly to its name.
	 */
	private ArrayList<String> arrayProvine = new ArrayList<String>();;
	/**
	 * City lists keyed by province name; a duplicate name in the file replaces the earlier entry.
	 */
	private HashMap<String, ArrayList<String>> citiesMap = new HashMap<String, ArrayList<String>>();
	private String province;
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_location);
		((TextView) findViewById(R.id.tv_second_title)).setText("选择银行开户地");
		findViewById(R.id.iv_second_right).setVisibility(View.GONE);
		findViewById(R.id.iv_second_return).setOnClickListener(this);
		mLVprivence = (ListView) findViewById(R.id.lv_location_privence);
		mLVcites = (ListView) findViewById(R.id.lv_location_cites);
		// If the asset can't be read, the parse below throws and is caught, and both lists stay
		// empty.
		String text = getFromAssets("space.txt");
		try {
			JSONObject object = new JSONObject(text);
			JSONArray array = object.getJSONArray("province");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object2 = array.getJSONObject(i);
				String name = object2.getString("name");
				arrayProvine.add(name);
				ArrayList<String> arrayCities = new ArrayList<String>();
				JSONArray cites = object2.getJSONArray("cities");
				for (int j = 0; j < cites.length(); j++) {
					// Each city entry is cast to String, so every "cities" array must hold plain
					// strings.
					String city = (String) cites.get(j);
					arrayCities.add(city);
				}
				citiesMap.put(name, arrayCities);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		mLVprivence.setAdapter(new BankListAdapter(this, arrayProvine));
		mLVprivence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (doLock(BankLocationActivity.this))
					return;
				province = arrayProvine.get(position);
				mLVcites.setAdapter(new BankListAdapter(BankLocationActivity.this, citiesMap.get(province)));
			}
		});
		mLVcites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (doLock(BankLocationActivity.this))
					return;
				// province is set by the province tap that also filled this list, so it names the
				// cities shown here.
				city = citiesMap.get(province).get(position);
				Intent intent = new Intent();
				intent.putExtra("province", province);
				intent.putExtra("city", city);
				// The result code is RESULT_CANCELED, so the caller must read the extras and not the
				// code.
				BankLocationActivity.this.setResult(RESULT_CANCELED, intent);
				BankLocationActivity.this.finish();
			}
		});
	}

	/**
	 * Reads the whole asset with a single read into a buffer sized by available(), then decodes it
	 * with ENCODING. Any exception is printed and yields the empty result.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try (InputStream in = getResources().getAssets().open(fileName)) {
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	void click(View v) {
		switch (v.getId()) {
		case R.id.iv_second_return:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		// Overrides BaseActivity.onResume; the super call still runs doLock after the statistics
		// hook.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
