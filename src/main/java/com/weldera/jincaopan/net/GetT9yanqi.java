/*
 * Renews the account named by "log_id" in the caller's map, signs the request through HttpMd5Demo
 * over that map, and passes the raw reply or the failure message to the listener.
 */
package com.weldera.jincaopan.net;

import HttpMd5.HttpMd5Demo;

import com.weldera.jincaopan.MyApp;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @描述 延期
 */
public class GetT9yanqi extends BaseTask {
    /**
     * Must hold "log_id"; getMd5 adds "auth_token" and "method" to this same map, so the caller's
     * map is changed.
     */
    HashMap<String, String> data;

    public GetT9yanqi(HashMap<String, String> data, Listener l) {
        this.data = data;
        mListener = l;
    }

    @Override
    void setParams(AjaxParams param) {
        param.put("auth_token", MyApp.auth_token);
        param.put("log_id", data.get("log_id"));
        param.put("api_sig", getMd5());
    }

    /**
     * Called inside setParams after log_id has been read, so the hashed map carries log_id
     * together with the auth_token and method values that are also sent.
     */
    String getMd5() {
        data.put("auth_token", MyApp.auth_token);
        data.put("method", getMethod());
        return HttpMd5Demo.getMd5(data);
    }

    @Override
    String getMethod() {
        return "jin.accounts.renewAccount";
    }

    @Override
    void doSuccess(JSONObject result) throws Exception {
        if (mListener != null) {
            mListener.doSuccess(result);
        }
    }

    @Override
    void doFailure(Throwable t, String strMsg) {
        if (mListener != null) {
            mListener.doFail(strMsg);
        }
    }

    @Override
    void updateUI(long count, long current) {

    }

    @Override
    void doCancel() {

    }
}
