/*
 * Downloads the holiday list: the request is signed over just the auth token and method. On
 * success the holidays array is stored through UserSetting under today's formatted date and copied
 * entry by entry into the shared MyApp.list. The result is not passed to any listener, and a
 * failure is only logged.
 */
package com.weldera.jincaopan.net;

import HttpMd5.HttpMd5Demo;

import android.util.Log;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.stroe.UserSetting;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取配资时间
* <p>Title: ApplyGetDay.java</p> 
 */
public class ApplyGetDay extends BaseTask {
	
	/**
	 * Starts empty, so the signature covers only the two entries getMd5 adds.
	 */
	HashMap<String, String> data = new HashMap<>();;
	Listener listeners;
	//当前的系统时间
	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");
	Date curDate = new Date(System.currentTimeMillis());//获取当前时间

	/**
	 * Formatted once, when the task object is built, as year, two-digit month and two-digit day
	 * with Chinese unit characters. A task created before midnight that finishes after it stores
	 * the holidays under the earlier day.
	 */
	String date = formatter.format(curDate);
	public ApplyGetDay(Listener listener) {
		listeners = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("api_sig", getMd5());
		param.put("auth_token", MyApp.auth_token);
		param.put("method", getMethod());

	}

	String getMd5() {
		data.put("auth_token", MyApp.auth_token);
		data.put("method", getMethod());
		return HttpMd5Demo.getMd5(data);
	}

	@Override
	String getMethod() {
		return "jin.accounts.getHolidays";
	}

	/**
	 * The raw holidays array is stored under today's formatted date, then MyApp.list is refilled
	 * with its entries, so runs that overlap leave no duplicates.
	 */
	@Override
	void doSuccess(JSONObject obj) throws Exception {
		Log.e("result", obj.toString());
		JSONArray jslist;
		try {
			// If "holidays" is missing, the JSONException is caught below, so neither the stored
			// value nor MyApp.list changes.
			jslist = obj.getJSONArray("holidays");
			UserSetting.putDay(date, jslist.toString());
			MyApp.list.clear();
			for(int i=0;i<jslist.length();i++){
				MyApp.list.add(jslist.get(i).toString());
				
			}
		} catch (JSONException e1) {
			Log.e("result", e1.toString());
			e1.printStackTrace();
		}
		
		
		

	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		Log.e("错误result", strMsg);
		

	}

	@Override
	void doCancel() {

	}

	@Override
	void updateUI(long count, long current) {

	}

}
