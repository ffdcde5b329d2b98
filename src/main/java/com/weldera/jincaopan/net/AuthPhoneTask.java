/*
 * Completes phone login: the id and password are sent with the Baidu channel and user ids and the
 * device id. The reply's token and user fields are written into MyApp's static fields, saved, and
 * announced by a broadcast, and then the listener gets null.
 */
package com.weldera.jincaopan.net;

import android.content.Context;
import android.content.Intent;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.stroe.UserSetting;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 *  短信验证登录
 *
 */
public class AuthPhoneTask extends BaseTask {

    String mPassword;
    String mId;

    public AuthPhoneTask(String password, String id, Context context, Listener listener) {
        super();
        mContext = context;
        mPassword = password;
        mId = id;
        mListener = listener;
    }

    @Override
    void setParams(AjaxParams param) {
     
        param.put("password", mPassword);
        param.put("id", mId);
        param.put("channel_id", UserSetting.getBaiduChannelId());
        param.put("baidu_id", UserSetting.getBaiduUserId());
        param.put("device", MyApp.deviceId);
        param.put("device_type", "3");
        
    }

    
    @Override
    String getMethod() {
        return "jin.auth.phone";
    }

    @Override
    void doSuccess(JSONObject result) throws Exception {
        // The token is assigned before the user object is read, so a reply missing any user field
        // throws with auth_token already replaced, and nothing is saved or broadcast.
        MyApp.auth_token = result.getString("auth_token");
        JSONObject userObj = result.getJSONObject("user");
        MyApp.nickName = userObj.getString("nickname");
        MyApp.userPhone = userObj.getString("phone");
        MyApp.userId = userObj.getString("user_id");
        MyApp.userName = userObj.getString("username");
        MyApp.idcard=userObj.getString("idcard");
        MyApp.truename=userObj.getString("truename");
        MyApp.login = MyApp.userName;
        UserSetting.putUserPhoto(userObj.getString("avatar"));
        
        MyApp.loginType = 0;
        // Runs only after every field is set, so the saved values all belong to this login; the
        // broadcast is sent after saving.
        MyApp.saveUserInfo();

        Intent intent = new Intent();
        intent.setAction("com.weldera.jincaopan.login_sucess");
        mContext.sendBroadcast(intent);
        
        if (mListener != null) {
            mListener.doSuccess(null);
        }
        
    }

    @Override
    void doFailure(Throwable t, String strMsg) {
        if (mListener != null) {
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
