/*
 * Turns Unix timestamps in seconds into short display labels relative to the current moment, using
 * Calendar's default time zone. Both methods walk the same ladder: they move one Calendar from now
 * to today's midnight, then to yesterday's midnight, then to January 1. The first boundary that
 * lies strictly before the input picks the format. getTimeStr gives a time, a yesterday word or a
 * date, while getChatTimeStr adds hour and minute to the older labels; the words come from string
 * resources through App.getContext().
 */
package com.ralvoza.babyhey.utils;

import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	private TimeUtil() {
		
	}

	/**
	 * A timestamp of zero means no time and yields an empty string.
	 */
	public static String getTimeStr(long timeStamp) {
		String timeStr = "";
		if (timeStamp == 0) {
			return timeStr;
		}
		
		Calendar inputCalendar = Calendar.getInstance();
		// The input is in seconds, so 1700000000 becomes 1700000000000 milliseconds.
		inputCalendar.setTimeInMillis(timeStamp * 1000);
		Date inputDate = inputCalendar.getTime();

		Calendar limitCalendar = Calendar.getInstance();
		// Only hour and minute are set, so seconds and milliseconds keep the current clock's
		// values, making this a moment in today's last minute; any input after it shows as a full
		// date.
		limitCalendar.set(Calendar.HOUR_OF_DAY,23);
		limitCalendar.set(Calendar.MINUTE,59);
		if (limitCalendar.before(inputCalendar)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy"+App.getContext().getResources().getString(R.string.time_year)+"MM"+App.getContext().getResources().getString(R.string.time_month)+"dd"+App.getContext().getResources().getString(R.string.time_day));
			timeStr = sdf.format(inputDate);
			return timeStr;
		}
		
		// Clearing all four fields lands exactly on today's midnight. Because before is strict, an
		// input exactly at midnight does not count as today and falls through to the yesterday
		// check.
		limitCalendar.set(Calendar.HOUR_OF_DAY,0);
		limitCalendar.set(Calendar.MINUTE,0);
		limitCalendar.set(Calendar.SECOND,0);
		limitCalendar.set(Calendar.MILLISECOND,0);
		
		if (limitCalendar.before(inputCalendar)) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			timeStr = sdf.format(inputDate);
		} else {
			limitCalendar.add(Calendar.DATE,-1);
			if (limitCalendar.before(inputCalendar)) {//昨天
				timeStr = App.getContext().getResources().getString(R.string.time_yesterday);
			} else {
				// Day 1 of month 0 is January 1 of yesterday's year. An input after it but before
				// yesterday shows only month and day, such as 03-02.
				limitCalendar.set(Calendar.DAY_OF_MONTH,1);
				limitCalendar.set(Calendar.MONTH,0);
				if (limitCalendar.before(inputCalendar)) {
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
					timeStr = sdf.format(inputDate);
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy"+App.getContext().getResources().getString(R.string.time_year)+"MM"+App.getContext().getResources().getString(R.string.time_month)+"dd"+App.getContext().getResources().getString(R.string.time_day));
					timeStr = sdf.format(inputDate);
				}
			}
		}
		
		return timeStr;
	}

	/**
	 * Any input not earlier than the current instant shows as yyyy-MM-dd. Older labels carry
	 * HH:mm, for example the yesterday word followed by 20:15.
	 */
	public static String getChatTimeStr(long timeStamp) {
		String timeStr = "";
		if (timeStamp == 0) {
			return timeStr;
		}
		
		Calendar inputCalendar = Calendar.getInstance();
		inputCalendar.setTimeInMillis(timeStamp * 1000);
		Date inputDate = inputCalendar.getTime();

		Calendar limitCalendar = Calendar.getInstance();
		if (!limitCalendar.after(inputCalendar)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			timeStr = sdf.format(inputDate);
			return timeStr;
		}
		
		limitCalendar.set(Calendar.HOUR_OF_DAY,0);
		limitCalendar.set(Calendar.MINUTE,0);
		limitCalendar.set(Calendar.SECOND,0);
		limitCalendar.set(Calendar.MILLISECOND,0);
		
		if (limitCalendar.before(inputCalendar)) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			timeStr = sdf.format(inputDate);
		} else {
			limitCalendar.add(Calendar.DATE,-1);
			if (limitCalendar.before(inputCalendar)) {//昨天
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				timeStr = App.getContext().getResources().getString(R.string.time_yesterday) + " "+sdf.format(inputDate);
			} else {
				limitCalendar.set(Calendar.DAY_OF_MONTH,1);
				limitCalendar.set(Calendar.MONTH,0);
				if (limitCalendar.before(inputCalendar)) {
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					timeStr = sdf.format(inputDate);
				} else {
					// Inputs before January 1 get the resource-based year, month and day pattern
					// followed by the time.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy"+App.getContext().getResources().getString(R.string.time_year)+"MM"+App.getContext().getResources().getString(R.string.time_month)+"dd"+App.getContext().getResources().getString(R.string.time_day)+" HH:mm");
					timeStr = sdf.format(inputDate);
				}
			}
		}
		
		return timeStr;
	}
}
