// Stand-in for the ISO8601DateParser utility the app imports as com.apache.util (not served by any
// registry), written from its one caller, EpisodeParser.parse.
package com.apache.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses ISO 8601 date-times to the second with a zone: Z, +hh:mm or +hhmm, as in
 * 2010-07-07T22:00:00-07:00.
 */
public final class ISO8601DateParser {
	private static final Pattern FORMAT = Pattern.compile(
		"(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:Z|([+-]\\d{2}):?(\\d{2}))");

	private ISO8601DateParser() {
	}

	/**
	 * @throws ParseException if text is not such a date-time
	 */
	public static Date parse(String text) throws ParseException {
		Matcher matcher = FORMAT.matcher(text == null ? "" : text);
		if (!matcher.matches()) {
			throw new ParseException("not an ISO 8601 date-time: " + text, 0);
		}
		String zone = matcher.group(2) == null ? "+0000" : matcher.group(2) + matcher.group(3);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setLenient(false);
		Date date = format.parse(matcher.group(1) + zone, new ParsePosition(0));
		if (date == null) {
			throw new ParseException("not a valid date-time: " + text, 0);
		}
		return date;
	}
}
