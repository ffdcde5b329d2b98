/*
 * Asks for an SMS login code for a phone number, sending the number with the device's ANDROID_ID
 * as token. Unlike the account tasks it sends no auth token or signature, and the raw reply goes
 * to the listener.
 */
package com.weldera.jincaopan.net;

import android.content.Context;
import android.provider.Settings;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 手机登录短信验证码
 *
 */
public class AuthCodeTask extends BaseTask {

    String mPhone;

    public AuthCodeTask(String phone, Context context, Listener listener) {
        super();
        mPhone = phone;
        mListener=listener;
        mContext=context;
    }

    @Override
    void setParams(AjaxParams param) {
        param.put("phone", mPhone);
        // Needs the Context set in the constructor, because the ID is read through its content
        // resolver when the request is built.
        param.put("token", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    
    @Override
    String getMethod() {
        return "jin.auth.code";
    }

    @Override
    void doSuccess(JSONObject result) throws Exception {
    	if(mListener!=null){
    		mListener.doSuccess(result);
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
