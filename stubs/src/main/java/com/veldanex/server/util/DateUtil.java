// Stand-in for the maker's com.veldanex.server.util.DateUtil: dates as "yyyy-MM-dd HH:mm:ss" text.
package com.veldanex.server.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** Reads "yyyy-MM-dd HH:mm:ss" text; null for null or text in another form. */
	public static Date getDefaultDate(String text) {
		if (text == null)
			return null;
		String s = text.trim();
		SimpleDateFormat format = new SimpleDateFormat(PATTERN);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(s, position);
		// the whole text must be the date
		return position.getIndex() == s.length() ? date : null;
	}

	/** Writes a date as "yyyy-MM-dd HH:mm:ss"; "" for null. */
	public static String getStringDateFormat(Date date) {
		if (date == null)
			return "";
		return new SimpleDateFormat(PATTERN).format(date);
	}
}
