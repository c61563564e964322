/*
 * Turns stored date and time strings into the device locale's short format. Input is parsed with
 * fixed US-locale patterns; text that does not parse is returned unchanged instead of failing.
 */
package com.jallevo.educatednumbers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
	public static String formatDate(String date) {
		return format(date, "yyyy-MM-dd", DateFormat.getDateInstance(DateFormat.SHORT));
	}

	public static String formatTime(String time) {
		return format(time, "HH:mm", DateFormat.getTimeInstance(DateFormat.SHORT));
	}

	/**
	 * parse(String) reads only from the start and ignores trailing text, so a date followed by a
	 * space and a time still formats as the date.
	 */
	private static String format(String text, String pattern, DateFormat out) {
		try {
			return out.format(new SimpleDateFormat(pattern, Locale.US).parse(text));
		} catch (ParseException e) {
			return text;
		}
	}
}
