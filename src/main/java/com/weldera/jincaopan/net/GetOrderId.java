/*
 * Requests a payment order for the "id" and "num" values in the caller's map, signs the request
 * through HttpMd5Demo over that map, and passes the raw reply or the failure message to the
 * listener.
 */
package com.weldera.jincaopan.net;

import HttpMd5.HttpMd5Demo;

import android.util.Log;

import com.weldera.jincaopan.MyApp;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @description 获取订单
 */
public class GetOrderId extends BaseTask {
    /**
     * Caller-supplied values; it must hold "id" and "num", and getMd5 writes "auth_token" and
     * "method" into this same map, so the caller's map is changed.
     */
    HashMap<String, String> data;

    public GetOrderId(HashMap<String, String> data, Listener l) {
        mListener = l;
        this.data = data;
    }

    @Override
    void setParams(AjaxParams param) {
        Log.e("运行", "运行了");
        param.put("auth_token", MyApp.auth_token);
        param.put("method", getMethod());
        param.put("id", data.get("id"));

        param.put("num", data.get("num"));
        param.put("api_sig", getMd5());
    }

    @Override
    String getMethod() {
        return "jin.pays.baofoo";
    }

    @Override
    void doSuccess(JSONObject result) throws Exception {
        if (mListener != null) {
            mListener.doSuccess(result);
        }
    }

    @Override
    void updateUI(long count, long current) {
    }

    @Override
    void doCancel() {
    }

    /**
     * Runs inside setParams after id and num are read; the map handed to HttpMd5Demo then carries
     * the same auth_token and method values that setParams sends.
     */
    String getMd5() {
        data.put("auth_token", MyApp.auth_token);
        data.put("method", getMethod());
        return HttpMd5Demo.getMd5(data);
    }

    @Override
    void doFailure(Throwable t, String strMsg) {
        if (mListener != null) {
            mListener.doFail(strMsg);
        }
    }
}
