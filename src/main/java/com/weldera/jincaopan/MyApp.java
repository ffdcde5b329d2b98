/*
 * Keeps the signed-in user's details in static fields for the whole process. onCreate fills them
 * from UserSetting, saveUserInfo writes them back, and clear blanks them in memory only. Other
 * code reads and assigns the fields directly, so they reflect the last assignment and nothing
 * else.
 */
package com.weldera.jincaopan;

import android.app.Activity;
import android.app.Application;

import com.weldera.jincaopan.stroe.AssetsDatabaseManager;
import com.weldera.jincaopan.stroe.Settings;
import com.weldera.jincaopan.stroe.UserSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the logged-in user in static fields, restored from UserSetting at start.
 */
public class MyApp extends Application {

	/**
	 * Assigned in onCreate and null before that, so static callers such as BaseTask.send need
	 * onCreate to have run first.
	 */
	public static MyApp app;

	public static String auth_token = "";
	public static String nickName = "";
	public static String userName = "";
	public static String userPhone = "";
	public static String userId = "";
	public static String idcard = "";
	public static String truename = "";
	public static String login = "";
	public static int loginType;
	public static String auto_defers = "";
	public static String deviceId = "";
	/**
	 * Neither saved by saveUserInfo nor restored in onCreate; only clear resets it to 0. The same
	 * holds for isLock.
	 */
	public static double myTotalProfit;
	public static boolean isLock;
	/** Holiday dates, "yyyy-MM-dd". */
	public static List<String> list = new ArrayList<String>();
	public static List<Activity> payActivity = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// Settings and the asset database are set up before any UserSetting value is read below.
		Settings.init(this);
		AssetsDatabaseManager.initManager(this);
		auth_token = UserSetting.getAuthToken();
		nickName = UserSetting.getNickname();
		userName = UserSetting.getUserName();
		userPhone = UserSetting.getUserPhone();
		userId = UserSetting.getUserId();
		idcard = UserSetting.getCard_id();
		truename = UserSetting.getTrueName();
		login = UserSetting.getLoginName();
		loginType = UserSetting.getLoginType();
		auto_defers = UserSetting.getAUTO_DEFERS();
		// Comes from the platform's ANDROID_ID rather than UserSetting; saveUserInfo does not
		// store it and clear leaves it alone.
		deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	public static void saveUserInfo() {
		UserSetting.putAuthToken(auth_token);
		UserSetting.putNickname(nickName);
		UserSetting.putUserName(userName);
		UserSetting.putUserPhone(userPhone);
		UserSetting.putUserId(userId);
		UserSetting.putCard_id(idcard);
		UserSetting.putTrueName(truename);
		UserSetting.putLoginName(login);
		UserSetting.putLoginType(loginType);
		UserSetting.putAUTO_DEFERS(auto_defers);
	}

	/**
	 * Blanks memory only; the stored values remain until saveUserInfo runs, which would then store
	 * the blanks. deviceId, list and payActivity are left untouched.
	 */
	public static void clear() {
		auth_token = "";
		nickName = "";
		userName = "";
		userPhone = "";
		userId = "";
		idcard = "";
		truename = "";
		login = "";
		loginType = 0;
		auto_defers = "";
		myTotalProfit = 0;
		isLock = false;
	}
}
