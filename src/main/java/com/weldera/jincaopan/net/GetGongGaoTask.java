/*
 * Requests the startup notices with the auth token and an MD5 signature, logs the raw reply and
 * hands the whole JSON object to the listener without parsing it.
 */
package com.weldera.jincaopan.net;

import android.util.Log;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class GetGongGaoTask extends BaseTask {

    public GetGongGaoTask(Listener l) {
        mListener = l;
    }

    @Override
    void setParams(AjaxParams param) {
        param.put("auth_token", MyApp.auth_token);
        param.put("api_sig", getMd5());
    }

    /**
     * Key/value pairs follow ascending key order after the constant prefix: auth_token, then
     * method.
     */
    String getMd5() {
        return MD5("YOUR_API_SECRETapi_keyYOUR_API_KEYauth_token" + MyApp.auth_token + "method" + getMethod());
    }

    @Override
    String getMethod() {
        return "jin.startup.notices";
    }

    @Override
    void doSuccess(JSONObject result) throws Exception {
        Log.e("e", result.toString());
        if (mListener != null) {
            // The listener receives the raw JSONObject, so the caller has to read the notice
            // fields itself.
            mListener.doSuccess(result);
        }
    }

    @Override
    void doFailure(Throwable t, String strMsg) {
        if (mListener != null) {
            mListener.doSuccess(strMsg);
        }
    }

    @Override
    void updateUI(long count, long current) {

    }

    @Override
    void doCancel() {

    }
}
