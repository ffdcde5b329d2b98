/*
 * Fetches one page of cancellation records for an account log_id and delivers them as WithdrawBean
 * objects. setParams sends the token, log_id, page and page size plus api_sig. getMd5 builds
 * api_sig from those same values in sorted key order, so the order of the params.put calls does
 * not affect it. doSuccess reads result.withdraws and maps each entry field by field.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.WithdrawBean;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取撤单纪录
 * 
 */
public class WithdrawsTask extends BaseTask {
	String log_id;
	int mPage;
	/**
	 * Page size is sent as per_page and signed as the same number. For page 3 the signed text ends
	 * with page3per_page20.
	 */
	int mPerPage = 20;

	public WithdrawsTask(String log_id, int page, Listener mListener) {
		this.log_id = log_id;
		this.mPage = page;
		this.mListener = mListener;
	}

	@Override
	void setParams(AjaxParams params) {
		params.put("auth_token", MyApp.auth_token);
		params.put("api_sig", getMd5());
		params.put("log_id", log_id);
		params.put("page", mPage + "");
		params.put("per_page", mPerPage + "");
	}

	/**
	 * Keys are appended in sorted order, each name directly followed by its value with no
	 * separator, after the secret and key prefix.
	 */
	String getMd5() {
		StringBuilder str = new StringBuilder();
		str.append("YOUR_API_SECRET").append("api_key").append("YOUR_API_KEY");
		str.append("auth_token").append(MyApp.auth_token);
		str.append("log_id").append(log_id);
		str.append("method").append(getMethod());
		str.append("page").append(mPage);
		str.append("per_page").append(mPerPage);
		return MD5(str.toString());
	}

	@Override
	String getMethod() {
		StringBuilder str = new StringBuilder();
		str.append("jin.accounts").append(".")
				.append("withdraws");
		return str.toString();
	}

	@Override
	void doSuccess(JSONObject obj) throws Exception {
		ArrayList<WithdrawBean> array = new ArrayList<WithdrawBean>();
		JSONObject jsonresult = obj.getJSONObject("result");
		JSONArray jsonArray = jsonresult.getJSONArray("withdraws");
		// An empty withdraws array gives the listener an empty list. A missing key throws
		// JSONException before any list is delivered.
		for (int i = 0; i < jsonArray.length(); i++) {
			WithdrawBean withdarw = new WithdrawBean();
			JSONObject json = jsonArray.getJSONObject(i);
			withdarw.setId(json.getString("entrust_id"));
			withdarw.setBusinessAmount(json.getString("business_amount"));
			withdarw.setBusinessPrice(json.getString("business_balance"));
			withdarw.setCode(json.getString("stock_code"));
			withdarw.setCreateTS(json.getString("create_date"));
			// Direction becomes an int: a value equal to the 买入 literal maps to 1, and any other
			// text, including an empty string, maps to 0.
			if (json.getString("entrust_direction").equals("买入")) {
				withdarw.setDirection(1);
			} else {
				withdarw.setDirection(0);
			}
			withdarw.setEntrustAmount(json.getString("entrust_amount"));
			withdarw.setEntrustPrice(json.getString("entrust_price"));
			withdarw.setForzen_money(json.getString("frozen_money"));
			withdarw.setName(json.getString("stock_name"));
			withdarw.setWithdrawAmount(json.getString("withdraw_amount"));
			array.add(withdarw);
		}
		if(mListener != null)
			mListener.doSuccess(array);
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if(mListener != null)
			mListener.doFail(strMsg);
	}

	@Override
	void doCancel() {
		
	}

	@Override
	void updateUI(long count, long current) {

	}

}
