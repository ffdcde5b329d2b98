/*
 * Formats numbers to fixed decimal places, masks parts of strings with '*', and does date
 * arithmetic over weekdays and the dates held in MyApp.list. getDay fills that shared list from a
 * cache in UserSetting keyed by date. getWeekAndDay and getworkday call getDay first when the list
 * is empty, so listed dates can be left out of their counts. The day loops map Calendar's
 * Sunday-first numbering to Monday=1 through Sunday=7, and treat 6 and 7 as the weekend.
 */
package com.weldera.jincaopan.utils;

import android.util.Log;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.VersionBean;
import com.weldera.jincaopan.net.ApplyGetDay;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.VersionTask;
import com.weldera.jincaopan.stroe.UserSetting;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class DataFormat {
	/**
	 * new BigDecimal(d) takes the exact binary value before half-up rounding, so 3 gives "3.00",
	 * and 1.005, stored just below 1.005, gives "1.00".
	 */
	public static String format(double d) {

		BigDecimal bd = new BigDecimal(d);
		bd =bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.toString();
	}

	public static String format(float d) {

		BigDecimal bd = new BigDecimal(d);

		bd =bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.toString();
	}

	public static String format(String s) {

		// Rounds to three places, not two. Any parse failure, null included, is caught and the
		// input is returned unchanged, so "abc" returns "abc".
		try {
			double d = Double.parseDouble(s);
			BigDecimal bd = new BigDecimal(d);
			bd =bd.setScale(3, BigDecimal.ROUND_HALF_UP);
			return bd.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;

	}

	/**
	 * Stars the characters from start up to end, not including end: "13812345678" with 3 and 7
	 * gives "138****5678". A reversed range, or an end past the length, returns the input as is.
	 */
	public static String phoneFormatPwd(String str, int start, int end) {
		if (str == null){
			return null;
		}
		if (start > end || end>str.length()){
			return str;
		}
		String a = str.substring(0, start);
		String b = str.substring(start,end);
		String c = str.substring(end, str.length());
		String d = "";
		for (int i = 0; i < b.length(); i++) {
			d = d + "*";
		}
		return a + d + c;
	}
	/**
	 * Here end counts the characters kept at the tail: the first start and last end characters
	 * stay, and the middle is starred. If start exceeds end, or the two kept parts exceed the
	 * length, the input is returned unchanged.
	 */
	public static String cardFormatPwd(String str, int start, int end) {
		if (str == null){
			return null;
		}
		if (start > end || start+end>str.length()){
			return str;
		}
		String a = str.substring(0, start);
		String b = str.substring(start,str.length()-end);
		String c = str.substring(str.length()-end, str.length());
		String d = "";
		for (int i = 0; i < b.length(); i++) {
			d = d + "*";
		}
		return a + d + c;
	}

	/***
	 * 日期为今天时返回时间部分，否则返回日期部分
	 */
	public static String timeFormat(String time) {
		// Expects the date and the time separated by a space, with the date as yyyy-MM-dd so it
		// can be compared as text.
		String[] s = time.split(" ");
		//获取当前时间
		Date d = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String da = sf.format(d); // new Date()为获取当前系统时间

		if (da.equals(s[0])) {
			return s[1];
		} else {
			return s[0];
		}
	}

	/**
	 * Seconds since local midnight, set when the VersionTask callback succeeds.
	 */
	private static int times = 0;
	/**
	 * Parsed from the VersionBean time string in that same callback.
	 */
	private static int serverSeconds = 0;

	/**
	 * The task's callback runs later, so the result is computed from times and serverSeconds left by
	 * an earlier callback; the first call returns 0.
	 */
	public static int gettime() {
		new VersionTask(new BaseTask.Listener() {

			@Override
			public void doSuccess(Object mess) {

				VersionBean bean = (VersionBean) mess;
				serverSeconds = Integer.parseInt(bean.getTime());

				Calendar c = Calendar.getInstance();
				int mHour = c.get(Calendar.HOUR_OF_DAY);//时
				int mMinute = c.get(Calendar.MINUTE);//分
				int mSecound = c.get(Calendar.SECOND);//秒

				times = mHour * 3600 + mMinute * 60 + mSecound;

			}

			@Override
			public void doFail(Object mess) {

			}
		});

		return times - serverSeconds;
	}

	/**
	 * Starts today, or tomorrow once 15:00 has passed, and returns the first date at which the
	 * count of days reaches k. Saturdays, Sundays and weekdays listed in MyApp.list add nothing to
	 * the count. With an empty list and k of 1, a Friday-morning call returns Friday. After 15:00
	 * the count stays 0 through Sunday, and Monday is returned.
	 */
	public static String getWeekAndDay(int k) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendar =
				Calendar.getInstance();
		int week = calendar.get(Calendar.WEEK_OF_MONTH);
		int times = 0;
		Date nowDate = new Date();
		String limitime = dateFormat.format(nowDate) + " 15:00";
		SimpleDateFormat limiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date limitDate = limiFormat.parse(limitime);
			if (nowDate.after(limitDate)) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (MyApp.list.size() == 0) {
			getDay();
		}

		while (true) {

			int day = calendar.get(Calendar.DAY_OF_WEEK);
			if (day == 1) {
				week--;
				day = 7;
			} else {
				day = day - 1;
			}
			times++;
			for (int i = 0; i < MyApp.list.size(); i++) {
				// A listed weekday cancels its own increment. A listed weekend day is decremented
				// and restored here, so the weekend check below removes it only once.
				if (dateFormat.format(calendar.getTime()).equals(MyApp.list.get(i))) {
					times--;
					if (day == 6 || day == 7) {
						times++;
					}
				}
			}
			if (day == 6 || day == 7) {
				times--;
			}

			System.out.println(times);
			if (times == k) {

				return dateFormat.format(calendar.getTime());

			} else {
				calendar.add(Calendar.DAY_OF_MONTH, 1);//当前日期天加一
			}
		}
	}

	/**
	 * A parse failure here returns null instead of throwing. The result is the last day of the
	 * month after the given date.
	 */
	public static String getMonth(String data) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(data, pos);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(strtodate);
		Date monthEnd = getNextMonthEnd(calendar);
		return formatter.format(monthEnd);

	}

	//得到下个月的月末日期
	public static Date getNextMonthEnd(Calendar lastDate) {
		// Mutates the caller's Calendar. Rolling DAY_OF_MONTH back from 1 wraps to the last day
		// without changing the month, so a January date ends on the last day of February.
		lastDate.add(Calendar.MONTH, 1);//加一个月
		lastDate.set(Calendar.DAY_OF_MONTH, 1);//设置为该月第一天
		lastDate.roll(Calendar.DAY_OF_MONTH, -1);//在该月内回滚一天即为该月最后一天
		return lastDate.getTime();
	}

	/**
	 * Counts from beginTime: the value drops by one for each weekend day met before that many
	 * weekdays have passed; a span of zero days or less gives the span itself.
	 */
	public static String getdays(String beginTime, String endTime, String dataformt) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dataformt);
		Date date1 = null, date2 = null;
		try {
			date1 = simpleDateFormat.parse(beginTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			date2 = simpleDateFormat.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		//计算相隔时间
		double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (24 * 3600 * 1000);//求出天数

		// dayCount uses integer millisecond division, so partial days are dropped. From a Friday
		// to the next Monday it is 3. Friday sets i to 1, and the weekend leaves i at 1 while k
		// falls to 1. Monday and Tuesday bring i to 3, and "1" is returned.
		double i = 0;
		double k = dayCount;

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date1);
		while (dayCount > 0) {
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			if (day == 1) {
				day = 7;
			} else {
				day = day - 1;
			}
			i++;
			if (day == 6 || day == 7) {
				i--;
				k--;
			}

			System.out.println(i);
			if (i == dayCount) {
				DecimalFormat df = new DecimalFormat("#");
				String dayNum = df.format(k);
				return dayNum;
			} else {

				calendar.add(Calendar.DAY_OF_MONTH, 1);//当前日期天加一
			}
		}
		return new DecimalFormat("#").format(k);

	}

	/**
	 * Walks dayCount days from beginTime; unlike getdays, i is never decremented. It subtracts
	 * each weekend day and each listed weekday, then adds 2. Dates match list entries only when
	 * both use the dataformt pattern. From a Friday to the next Monday, k falls from 3 to 1 and
	 * "3" is returned. A span of zero days or less returns the span plus 2.
	 */
	public static String getworkday(String beginTime, String endTime, String dataformt) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dataformt);
		Date date1 = null, date2 = null;
		try {
			date1 = simpleDateFormat.parse(beginTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			date2 = simpleDateFormat.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);

		double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (24 * 3600 * 1000);//求出天数

		double i = 0;
		double k = dayCount;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date1);
		if (MyApp.list.size() == 0) {
			getDay();
		}

		while (dayCount > 0) {
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			if (day == 1) {
				day = 7;
			} else {
				day = day - 1;
			}
			i++;
			for (int j = 0; j < MyApp.list.size(); j++) {

				if (simpleDateFormat.format(calendar.getTime()).equals(MyApp.list.get(j))) {
					k--;
					if (day == 6 || day == 7) {
						k++;
					}
				}
			}
			if (day == 6 || day == 7) {
				k--;
			}

			if (i == dayCount) {
				DecimalFormat df = new DecimalFormat("#");
				double v = k + 2;
				String dayNum = df.format(v);
				return dayNum;
			} else {

				calendar.add(Calendar.DAY_OF_MONTH, 1);//当前日期天加一
			}
		}
		return new DecimalFormat("#").format(k + 2);
	}

	/**
	 * An empty cache value starts an ApplyGetDay request whose listeners do nothing, so this
	 * method adds no dates in that branch. Otherwise each JSON element is appended without
	 * clearing the list. A parse failure keeps whatever was appended before it.
	 */
	public static void getDay() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String date = formatter.format(curDate);
		String jslist = UserSetting.getDay(date);
		if (jslist.equals("")) {
			new ApplyGetDay(new BaseTask.Listener() {
				@Override
				public void doSuccess(Object messge) {

				}

				@Override
				public void doFail(Object messge) {

				}
			}).post();
		} else {
			try {
				JSONArray jsliss = new JSONArray(jslist);
				for (int i = 0; i < jsliss.length(); i++) {
					Log.e("从缓存中取出", jsliss.get(i).toString());
					MyApp.list.add(jsliss.get(i).toString());
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
