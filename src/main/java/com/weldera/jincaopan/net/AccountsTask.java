/*
 * Lists the user's accounts: the request carries only the auth token and a signature over the
 * token and method name. doSuccess turns each element of result.accounts into an AccountBean and
 * hands the whole ArrayList to the listener. On error the message goes to the listener and is also
 * logged.
 */
package com.weldera.jincaopan.net;

import android.util.Log;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.AccountBean;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountsTask extends BaseTask {

	public AccountsTask(Listener listener) {
		mListener=listener;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("api_sig", getMd5());
		
	}

	@Override
	String getMethod() {
		return "jin.accounts.accounts";
	}
	
	String getMd5() {
		// Same layout as the single-account signature (secret first, then pairs in alphabetical
		// key order), without log_id.
		String md5 = "YOUR_API_SECRET" + "api_key" + "YOUR_API_KEY" + "auth_token"
				+ MyApp.auth_token + "method"
				+ getMethod();
		return MD5(md5);
	}

	@Override
	void doSuccess(JSONObject obj) throws Exception {
		Log.e("obj", obj.toString());
		ArrayList<AccountBean> list = new ArrayList<>();
		// Unlike the single-account reply, the accounts sit under a "result" object; an empty
		// array yields an empty list, which is still delivered to the listener.
		JSONObject result = obj.getJSONObject("result");
		JSONArray array = result.getJSONArray("accounts");

		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			AccountBean bean = new AccountBean();
			bean.setCombineId(object.getString("combine_id"));
			bean.setUserId(object.getString("user_id"));
			bean.setInitMoney(object.getDouble("init_money"));
			bean.setUnfrozenMoney(object.getDouble("unfrozen_money"));
			bean.setFrozen_money(object.getDouble("frozen_money"));
			bean.setDeal_money(object.getDouble("deal_money"));
			bean.setTotalMoney(object.getDouble("total_money"));
			bean.setMargin(object.getDouble("margin"));
			bean.setRemainMargin(object.getDouble("remain_margin"));
			bean.setExtraMoney(object.getDouble("extra_money"));
			bean.setAutoDefer(object.getInt("auto_defer"));
			bean.setCloseDate(object.getString("close_date"));
			bean.setFlag(object.getString("flag"));
			// match_name and log_id are read with optString, so an entry that lacks them still
			// parses; any other missing field throws and aborts the whole list.
			bean.setMatch_name(object.optString("match_name"));
			bean.setLog_id(object.optString("log_id"));
			Log.e("e.....",object.optString("match_name")+"===");
			list.add(bean);

		}

		if (mListener != null) {
			mListener.doSuccess(list);
		}
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if (mListener != null) {
			mListener.doFail(strMsg);
		}
		Log.e("str", strMsg);
	}

	@Override
	void doCancel() {

	}

	@Override
	void updateUI(long count, long current) {

	}

}
