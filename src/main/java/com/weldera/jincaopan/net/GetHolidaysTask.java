/*
 * Calls the holidays method without any parameters or signature; on success the reply is discarded
 * and the listener receives null, so it serves only as a completion signal.
 */
package com.weldera.jincaopan.net;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @description 获取节假日
 */
public class GetHolidaysTask extends BaseTask {

    public GetHolidaysTask(Listener l) {
        mListener = l;
    }

    @Override
    void setParams(AjaxParams param) {
    }

    @Override
    String getMethod() {
        return "jcp.auth.getHolidays";
    }

    @Override
    void doSuccess(JSONObject result) throws Exception {
        // No field of result is read here.
        if (mListener != null)
            mListener.doSuccess(null);
    }

    @Override
    void doFailure(Throwable t, String strMsg) {
        if (mListener != null)
            mListener.doFail(strMsg);
    }

    @Override
    void updateUI(long count, long current) {

    }

    @Override
    void doCancel() {

    }
}
