/*
 * Loads the first page of prop card log entries for the given id and delivers them as JWallBean
 * objects. setParams sends a fixed page 1 with 20 entries and an api_sig that getMd5 builds from
 * those same values. doSuccess reads result.logs and copies each entry's fields in as strings.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.JWallBean;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取道具卡记录
 * 
 */
public class ToolsLogTask extends BaseTask {

	String mId;

	public ToolsLogTask(String id, Listener mListener) {
		this.mListener = mListener;
		mId = id;
	}

	@Override
	void setParams(AjaxParams params) {
		params.put("auth_token", MyApp.auth_token);
		params.put("id", mId);
		// Page and page size are literals here and are repeated in getMd5. Changing one without
		// the other makes the signature cover different values than the request sends.
		params.put("page", "1");
		params.put("per_page", "20");
		params.put("api_sig", getMd5());
	}

	String getMd5() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("YOUR_API_SECRET").append("api_key").append("YOUR_API_KEY");
		strBuilder.append("auth_token").append(MyApp.auth_token);
		strBuilder.append("id").append(mId);
		strBuilder.append("method").append(getMethod());
		// Page is appended as the string 1 and page size as the int 20, so the signed tail reads
		// page1per_page20, matching the literals sent in setParams.
		strBuilder.append("page").append("1");
		strBuilder.append("per_page").append(20);
		return MD5(strBuilder.toString());
	}

	@Override
	String getMethod() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("jin.malls").append(".")
				.append("getPropLogs");
		return strBuilder.toString();
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		ArrayList<JWallBean> array = new ArrayList<JWallBean>();
		JSONObject jsonObject = result.getJSONObject("result");
		JSONArray jsonArray = jsonObject.getJSONArray("logs");
		// An empty logs array gives the listener an empty list. A missing field throws
		// JSONException before the listener runs.
		for (int i = 0; i < jsonArray.length(); i++) {
			JWallBean bean = new JWallBean();
			JSONObject json = jsonArray.getJSONObject(i);
			bean.setCreatedAt(json.getString("created_at"));
			bean.setOperate(json.getString("operate"));
			bean.setDesc(json.getString("desc"));
			bean.setAmount(json.getString("amount"));
			bean.setAction(json.getString("action"));
			array.add(bean);
		}
		if (mListener != null)
			mListener.doSuccess(array);
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if (mListener != null)
			mListener.doFail(strMsg);
	}

	@Override
	void doCancel() {

	}

	@Override
	void updateUI(long count, long current) {

	}
}
