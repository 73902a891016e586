// Stand-in for the Easemob chat SDK 2.x class DateUtils: readable message times.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/** "HH:mm" for a time of today, else "yyyy-MM-dd HH:mm". */
	public static String getTimestampString(Date date) {
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		return day.equals(today) ? time : day + " " + time;
	}
}
