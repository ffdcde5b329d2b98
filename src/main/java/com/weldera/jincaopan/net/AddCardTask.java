/*
 * Registers a bank card for the logged-in user: the five card fields given to the constructor are
 * sent with the auth token and a signature over all of them. Success is reported only by passing
 * null to the listener.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AddCardTask extends BaseTask{
	private String truename;
	private String idcard;
	private String bank_name;
	private String bank_open;
	private String card_no;
	final int PER_PAGE = 20;
	public AddCardTask(String truename,String idcard,String bank_name,String bank_open,String card_no,Listener listener){
		this.mListener = listener;
		this.truename = truename;
		this.idcard = idcard;
		this.bank_name = bank_name;
		this.bank_open = bank_open;
		this.card_no = card_no;
	}
	@Override
	void setParams(AjaxParams param) {
		/**
		 * auth_token	授权码，登录获得
	truename	真实姓名
	idcard	身份证号
	bank_name	银行名称
	bank_open	开户行
	card_no	银行卡号
	api_sig	请求签名 
		 * */
		param.put("auth_token", MyApp.auth_token);
		param.put("truename", truename);
		param.put("idcard", idcard);
		param.put("bank_name", bank_name);
		param.put("bank_open", bank_open);
		param.put("card_no", card_no);
		
		param.put("api_sig",getMd5());
		
	}
	String getMd5(){
		// After the secret, the pairs follow alphabetical key order, which puts method between
		// idcard and truename.
		String md5="YOUR_API_SECRET"+"api_key"+"YOUR_API_KEY"+"auth_token"+MyApp.auth_token+"bank_name"+bank_name+"bank_open"+bank_open+"card_no"+card_no+"idcard"+idcard+"method"+getMethod()+"truename"+truename;
		return MD5(md5);
	}
	@Override
	String getMethod() {
		return "jin.users.addCard";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		// The reply body is not read and the listener gets null, so callers can only tell success
		// from failure.
		if (mListener!=null) {
			mListener.doSuccess(null);
		}
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if (mListener!=null) {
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
