/*
 * Keeps the user's account fields, session token, lock flags and app options as key-value entries
 * through Settings, with a get and put pair for each key. Each getter falls back to a default when
 * nothing is stored: mostly the empty string, false or 0, but 5 for the price refresh time and 1
 * for the app type. clearData calls MyApp.clear() and then writes defaults over the account keys
 * only. putDay and getDay let the caller supply the key itself.
 */
package com.weldera.jincaopan.stroe;

import com.weldera.jincaopan.MyApp;

public class UserSetting
{
    // 默认值定义
    public static final boolean booleanDefault = false;
    public static final int intDefault = 0;
    public static final long longDefault = 0;
    public static final String StringDefault = "";

    // 存储变量定义
    public static final String IDENTITY_NAME = "identity_name";
    /**
     * Each string below is the stored key itself, so renaming one leaves values saved under the
     * old key unreachable through these getters.
     */
    public static final String IDENTITY_ID = "identity_id";
    public static final String FIRST_GUIDE = "first_guide";
    public static final String USER_ID = "user_id";
    public static final String USER_TRUE_NAME = "user_true_name";
    public static final String USER_NICKNAME = "user_nickname";
    public static final String AUTH_TOKEN = "auth_token";
    public static final String USER_USERNAME = "user_username";
    public static final String LAST_ACTION_TIME = "last_action_time";
    public static final String IS_LOCK = "is_lock";
    public static final String USER_LOGIN_NAME = "user_login_name";
    public static final String USER_PHONE = "user_phone";
    public static final String GET_PRICE_REFRESH_TIME = "get_price_refresh_time";
    /**
     * The constant is spelled INDEX_PEOPEL, but the stored key is index_people; getIndexPeople and
     * putIndexPeople both go through it.
     */
    public static final String INDEX_PEOPEL = "index_people";
    public static final String INDEX_MONEY = "index_money";
    public static final String LOGIN_TYPE = "login_type";
    public static final String USER_PHOTO = "user_photo";

    public static final String BAIDU_USERID = "baidu_userid";
    public static final String BAIDU_CHANNELID = "baidu_channelid";

    public static final String DRAW_LOCK = "draw_lock";

    public static final String GONG_GAO = "gonggao";
    public static final String AUTO_DEFERS = "auto_defers";

    public static final String App_type = "app_type";

    public static final String USER_ID_CARD = "user_idcard";

    public static final String USER_EMIAL = "user_email";


    // clear data

    public static void clearData()
    {
        // Only the twelve account keys below are reset. Identity name and ID, guide, last action
        // time, refresh time, index values, Baidu ids, notice, auto-defers and app type keep their
        // stored values.
        MyApp.clear();
        putAuthToken(StringDefault);
        putUserName(StringDefault);
        putNickname(StringDefault);
        putTrueName(StringDefault);
        putUserId(StringDefault);
        putUserPhone(StringDefault);
        putLoginName(StringDefault);
        putLock(booleanDefault);
        putLoginType(intDefault);
        putUserPhoto(StringDefault);
        putDrawLock(booleanDefault);
        putCard_id(StringDefault);
    }

    public static void putGONG_GAO(String s)
    {
        // The notice text is stored as given and is not reset by clearData.
        Settings.putString(GONG_GAO, s);
    }

    public static String getGONG_GAO()
    {
        return Settings.getString(GONG_GAO, StringDefault);
    }

    public static void putAUTO_DEFERS(String s)
    {
        Settings.putString(AUTO_DEFERS, s);
    }

    public static String getAUTO_DEFERS()
    {
        return Settings.getString(AUTO_DEFERS, StringDefault);
    }

    public static void putCard_id(String s)
    {
        Settings.putString(USER_ID_CARD, s);
    }

    public static String getCard_id()
    {
        return Settings.getString(USER_ID_CARD, StringDefault);
    }

    // login token

    public static String getAuthToken()
    {
        // An empty string here means no token is stored, either because none was saved or because
        // clearData wrote the default.
        return Settings.getString(AUTH_TOKEN, StringDefault);
    }

    public static void putAuthToken(String token)
    {
        Settings.putString(AUTH_TOKEN, token);
    }

    // user name

    public static String getUserName()
    {
        return Settings.getString(USER_USERNAME, StringDefault);
    }

    public static void putUserName(String name)
    {
        Settings.putString(USER_USERNAME, name);
    }

    // Nickname

    public static String getNickname()
    {
        return Settings.getString(USER_NICKNAME, StringDefault);
    }

    public static void putNickname(String nickname)
    {
        Settings.putString(USER_NICKNAME, nickname);
    }

    public static String getTrueName()
    {
        return Settings.getString(USER_TRUE_NAME, StringDefault);
    }

    public static void putTrueName(String trueName)
    {
        Settings.putString(USER_TRUE_NAME, trueName);
    }

    // login name

    public static String getLoginName()
    {
        return Settings.getString(USER_LOGIN_NAME, StringDefault);
    }

    public static void putLoginName(String loginName)
    {
        Settings.putString(USER_LOGIN_NAME, loginName);
    }

    // userPhone

    public static String getUserPhone()
    {
        // The literal "" is the same value as StringDefault, so this getter behaves like the
        // others.
        return Settings.getString(USER_PHONE, "");
    }

    public static void putUserPhone(String phone)
    {
        Settings.putString(USER_PHONE, phone);
    }

    // userId

    public static String getUserId()
    {
        return Settings.getString(USER_ID, StringDefault);
    }

    public static void putUserId(String id)
    {
        Settings.putString(USER_ID, id);
    }

    // 刷新时间

    public static int getPirceRefreshTime()
    {
        // Unlike the other int getters this one falls back to 5, not intDefault, until
        // putPirceRefreshTime stores a value.
        return Settings.getInt(GET_PRICE_REFRESH_TIME, 5);// 默认为5

    }

    public static void putPirceRefreshTime(int time)
    {
        Settings.putInt(GET_PRICE_REFRESH_TIME, time);
    }

    // lastActionTime

    public static void putLastActionTime(long time)
    {
        // The time is stored as a long. getLasstActionTime reads 0 until the first put, and
        // clearData leaves it in place.
        Settings.putLong(LAST_ACTION_TIME, time);
    }

    public static long getLasstActionTime()
    {
        return Settings.getLong(LAST_ACTION_TIME, longDefault);
    }

    public static void putLock(boolean lock)
    {
        // IS_LOCK is one of the flags clearData resets to false.
        Settings.putBoolean(IS_LOCK, lock);
    }

    public static boolean getLock()
    {
        return Settings.getBoolean(IS_LOCK, booleanDefault);
    }

    // guide

    public static int getFirstGuide()
    {
        // The guide value is 0 until something is stored and survives clearData.
        return Settings.getInt(FIRST_GUIDE, intDefault);
    }

    public static void putFirstGuide(int guide)
    {
        Settings.putInt(FIRST_GUIDE, guide);
    }

    // index_people
    public static String getIndexPeople()
    {
        return Settings.getString(INDEX_PEOPEL, StringDefault);
    }

    public static void putIndexPeople(String people)
    {
        Settings.putString(INDEX_PEOPEL, people);
    }

    // index_money
    public static String getIndexMoney()
    {
        return Settings.getString(INDEX_MONEY, StringDefault);
    }

    public static void putIndexMoney(String money)
    {
        Settings.putString(INDEX_MONEY, money);
    }

    // login_type
    public static int getLoginType()
    {
        return Settings.getInt(LOGIN_TYPE, intDefault);
    }

    public static void putLoginType(int logintype)
    {
        Settings.putInt(LOGIN_TYPE, logintype);
    }

    // 身份人名 identity_name
    public static void setIdentityName(String name)
    {
        // This uses a set- prefix, unlike its neighbours, but writes to the same store as every
        // put method.
        Settings.putString(IDENTITY_NAME, name);
    }

    public static String getIdentityName()
    {
        return Settings.getString(IDENTITY_NAME, StringDefault);
    }

    // 身份证号 identity_id
    public static void setIdentityID(String ID)
    {
        Settings.putString(IDENTITY_ID, ID);
    }

    public static String getIdentityID()
    {
        return Settings.getString(IDENTITY_ID, StringDefault);
    }

    // 头像 user_photo
    public static String getUserPhto()
    {
        return Settings.getString(USER_PHOTO, StringDefault);
    }

    public static void putUserPhoto(String pho)
    {
        Settings.putString(USER_PHOTO, pho);
    }

    // 百度 userID channelid
    public static String getBaiduChannelId()
    {
        // The Baidu ids default to an empty string and are kept across clearData.
        return Settings.getString(BAIDU_CHANNELID, "");
    }

    public static void putBaiduChannelId(String channelid)
    {
        Settings.putString(BAIDU_CHANNELID, channelid);
    }

    public static String getBaiduUserId()
    {
        return Settings.getString(BAIDU_USERID, "");
    }

    public static void putBaiduUserId(String userid)
    {
        Settings.putString(BAIDU_USERID, userid);
    }

    public static void putDrawLock(boolean able)
    {
        Settings.putBoolean(DRAW_LOCK, able);
    }

    public static boolean getDrawLock()
    {
        return Settings.getBoolean(DRAW_LOCK, booleanDefault);
    }

    public static int getAppType()
    {
        // Without a stored value the app type reads 1, not intDefault.
        return Settings.getInt(App_type, 1);
    }

    public static void putAppType(int appType)
    {
        Settings.putInt(App_type, appType);
    }

    public static void putDay(String day, String json)
    {
        // The day string is the key itself, in the same store as the named keys above. Each
        // distinct day gets its own entry, and putting the same day again replaces the earlier
        // json.
        Settings.putString(day, json);
    }

    public static String getDay(String date)
    {
        // This returns an empty string for any date that was never put.
        return Settings.getString(date, "");
    }

}
