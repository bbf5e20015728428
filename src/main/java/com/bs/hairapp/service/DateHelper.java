/*
 * Converts between Date and strings in fixed patterns, returning null when a string cannot be
 * parsed.
 */
package com.bs.hairapp.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
	/**
	 * Each method creates its own SimpleDateFormat, so no formatter is shared between threads; all
	 * of them use the default time zone and locale.
	 */
	public static Date strToDateRaceDateTime(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// parse reads from the start of the string and ignores trailing text, so a longer
			// string with a matching prefix still parses.
			return sdf.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
	public static Date strToDate_yyyymmdd(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return sdf.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
	/**
	 * A round trip through dateToStr and this method drops the time of day, giving midnight of the
	 * same day.
	 */
	public static Date strToDate(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			return sdf.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date strToDate_yyyyMMddHHmmss(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			return sdf.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String dateToStrLastUpdate(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	public static String dateToStr_yyyymmdd(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	public static String dateToStr(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}
	
	/**
	 * Day and month names follow the device's default locale.
	 */
	public static String dateToStrRaceDate(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");
		return sdf.format(date);
	}

	public static String dateToStrRaceDateChinese(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy'年'M'月'd'日'");
		return sdf.format(date);
	}
}
