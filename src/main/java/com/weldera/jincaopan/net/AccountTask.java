/*
 * Fetches one account by its log id: setParams sends the auth token, the log id and a signature
 * built by getMd5, and doSuccess copies the reply's "account" object into an AccountBean for the
 * listener. Failures pass only the message string on; cancel and progress are ignored.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.AccountBean;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 获取单独账户信息
* <p>Title: AccountTask.java</p> 
 */
public class AccountTask extends BaseTask{
	/**
	 * Log id given to the constructor; setParams sends this same field and getMd5 signs it, so the
	 * sent and signed values match.
	 */
	String log_id;
	
	public AccountTask(String log_ids,Listener listener){
		this.log_id=log_ids;
		mListener=listener;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("log_id", log_id);
		
		param.put("api_sig", getMd5());
	}
	
	String getMd5(){
		// The secret comes first, then key-value pairs in alphabetical key order (api_key,
		// auth_token, log_id, method); api_key and method are signed here although setParams does
		// not add them.
		String md5="YOUR_API_SECRET"+"api_key"+"YOUR_API_KEY"+"auth_token"+MyApp.auth_token+"log_id"+log_id+"method"+getMethod();
		return MD5(md5);
		
	}

	@Override
	String getMethod() {
		return "jin.accounts.account";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		AccountBean bean=new AccountBean();
		// If any field read below is missing, its getter throws, so the listener is never called
		// with a partly filled bean.
		JSONObject obj=result.getJSONObject("account");
		bean.setCombineId(obj.getString("combine_id"));
		bean.setLog_id(obj.getString("log_id"));
		bean.setUserId(obj.getString("user_id"));
		bean.setInitMoney(obj.getDouble("init_money"));
		bean.setUnfrozenMoney(obj.getDouble("unfrozen_money"));
		bean.setFrozen_money(obj.getDouble("frozen_money"));
		bean.setDeal_money(obj.getDouble("deal_money"));
		bean.setTotalMoney(obj.getDouble("total_money"));
		bean.setMargin(obj.getDouble("margin"));
		bean.setRemainMargin(obj.getDouble("remain_margin"));
		bean.setExtraMoney(obj.getDouble("extra_money"));
		bean.setAutoDefer(obj.getInt("auto_defer"));
		bean.setCloseDate(obj.getString("close_date"));
		bean.setFlag(obj.getString("flag"));
		if(mListener!=null){
			mListener.doSuccess(bean);
		}
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if(mListener!=null){
			mListener.doFail(strMsg);
		}
		
	}

	@Override
	void doCancel() {
		
	}

	@Override
	void updateUI(long count, long current) {
		
	}

}
