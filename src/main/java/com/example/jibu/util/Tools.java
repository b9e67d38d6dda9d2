/*
 * Formats the current time, yesterday's date, millisecond durations and doubles as strings, and
 * rewrites "yyyy-MM-dd HH:mm:ss" timestamps into shorter patterns. Each call builds fresh
 * SimpleDateFormat instances with the China locale, so no formatter is shared between threads. The
 * getFormatDate methods all go through reformat, which parses with DATE_TIME and then formats with
 * the target pattern.
 */
package com.example.jibu.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*
 * 日期、时间与数字的格式化
 */
public class Tools {
	/**
	 * The only input pattern the parsing code accepts; reformat and getTimeMillis both rely on it.
	 */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * A string not in DATE_TIME form, such as "2020/01/02", comes back unchanged instead of
	 * raising an error.
	 */
	private static String reformat(String dateTime, String pattern) {
		try {
			return format(pattern, new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(dateTime));
		} catch (ParseException e) {
			return dateTime;
		}
	}

	/** 刷新时间，如 12-10 21:30 */
	public static String getTime() {
		return format("MM-dd HH:mm", new Date());
	}

	/** 今天，yyyy-MM-dd */
	public static String getDate() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 昨天，yyyy-MM-dd */
	public static String getDatePre() {
		// Calendar.add rolls the month and year as needed, so on the 1st of a month this gives the
		// last day of the previous month.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return format("yyyy-MM-dd", calendar.getTime());
	}

	/** 当前时刻，HH:mm:ss */
	public static String getCurrentTime() {
		return format("HH:mm:ss", new Date());
	}

	/** 当前日期时间，yyyy-MM-dd HH:mm:ss */
	public static String getDate1() {
		return format(DATE_TIME, new Date());
	}

	/** 把 yyyy-MM-dd HH:mm:ss 转为毫秒 */
	public static long getTimeMillis(String dateTime) {
		// A string that does not parse yields 0.
		try {
			return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(dateTime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** yyyy.MM.dd */
	public static String getFormatDate1(String dateTime) {
		return reformat(dateTime, "yyyy.MM.dd");
	}

	/** yyyy-MM-dd */
	public static String getFormatDate2(String dateTime) {
		return reformat(dateTime, "yyyy-MM-dd");
	}

	/** MM-dd HH:mm */
	public static String getFormatDate3(String dateTime) {
		return reformat(dateTime, "MM-dd HH:mm");
	}

	/** HH:mm */
	public static String getFormatDate4(String dateTime) {
		return reformat(dateTime, "HH:mm");
	}

	/** 保留两位小数 */
	public static String formatDouble(double d) {
		// Always keeps two decimals and rounds with DecimalFormat's default HALF_EVEN mode, so 3
		// gives "3.00" and 0.125 gives "0.12"; the decimal separator follows the default locale.
		return new DecimalFormat("0.00").format(d);
	}

	/** 把毫秒时长转为 HH:mm:ss */
	public static String getFormatTime(long millis) {
		// Integer division drops the sub-second part and hours do not wrap at 24, e.g. 3,725,000
		// ms gives 3725 s and "01:02:05", while 90,000,000 ms gives "25:00:00".
		long seconds = millis / 1000;
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** 不重复的文件名 */
	public static String GetcutnameString() {
		// Seventeen digits down to the millisecond, so two calls in the same millisecond return
		// the same name.
		return format("yyyyMMddHHmmssSSS", new Date());
	}

	public static double floatToDouble(float f) {
		// Going through String.valueOf keeps the float's short decimal text, so 0.1f becomes 0.1
		// rather than the widened 0.10000000149011612.
		return Double.parseDouble(String.valueOf(f));
	}
}
