package com.weldera.jincaopan.net;

import HttpMd5.HttpMd5Demo;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.AccountLogBean;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实盘记录
 * <p>method: jin.accounts.logs (sent with post())</p>
 * <p>params: auth_token, page (from the map, from 1), per_page ("20"), api_sig =
 * HttpMd5Demo.getMd5 of the map, which then holds auth_token, method, page and per_page.</p>
 * <p>answer: result.logs[], each with the strings id, init_money, unfrozen_money, extra_money,
 * back_margin, create_date and close_date (money as decimal text). The listener gets an
 * ArrayList of AccountLogBean; an empty page is an empty list.</p>
 */
public class GetAccountLogsTask extends BaseTask {
	HashMap<String, String> data;

	public GetAccountLogsTask(HashMap<String, String> data, Listener listener) {
		this.data = data;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		// Written into the map first, so the sent per_page and the signed one are both "20",
		// whatever the caller put there.
		data.put("per_page", "20");
		param.put("auth_token", MyApp.auth_token);
		param.put("page", data.get("page"));
		param.put("per_page", data.get("per_page"));
		// Every key in the map is signed but only these are sent, so on entry the map should hold
		// only page.
		param.put("api_sig", getMd5());
	}

	String getMd5() {
		data.put("auth_token", MyApp.auth_token);
		data.put("method", getMethod());
		return HttpMd5Demo.getMd5(data);
	}

	@Override
	String getMethod() {
		return "jin.accounts.logs";
	}

	@Override
	void doSuccess(JSONObject obj) throws Exception {
		ArrayList<AccountLogBean> list = new ArrayList<AccountLogBean>();
		// A missing result or logs throws out of doSuccess. An empty logs array gives an empty
		// list.
		JSONArray array = obj.getJSONObject("result").getJSONArray("logs");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			AccountLogBean bean = new AccountLogBean();
			bean.setId(json.getString("id"));
			// Money stays decimal text; it is not parsed here.
			bean.setInitMoney(json.getString("init_money"));
			bean.setUnfrozenMoney(json.getString("unfrozen_money"));
			bean.setExtraMoney(json.getString("extra_money"));
			bean.setBackMargin(json.getString("back_margin"));
			bean.setCreateDate(json.getString("create_date"));
			bean.setCloseDate(json.getString("close_date"));
			list.add(bean);
		}
		if (mListener != null)
			mListener.doSuccess(list);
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
