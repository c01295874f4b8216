package nl.velrevan.android.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows a recent date relative to now ("5 minutes ago"), and an older one, or one in the future,
 * in the date format that was set.
 */
public class RelativeDate {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long WEEK = 7 * DAY;

	private static DateFormat dateFormat = new SimpleDateFormat("HH:mm dd MMM yyyy");

	/**
	 * The format is static, so it applies to every later call from anywhere.
	 */
	public static void setDateFormat(SimpleDateFormat format) {
		dateFormat = format;
	}

	public static String getRelativeDate(Calendar date) {
		long ago = System.currentTimeMillis() - date.getTimeInMillis();
		// A future date (negative ago) or one a week or more old is shown in the date format.
		if (ago < 0 || ago >= WEEK)
			return dateFormat.format(date.getTime());
		if (ago < MINUTE)
			return "just now";
		// Counts round down: 119 seconds gives "1 minute ago", and 90 minutes gives "1 hour ago".
		if (ago < HOUR)
			return plural(ago / MINUTE, "minute");
		if (ago < DAY)
			return plural(ago / HOUR, "hour");
		return plural(ago / DAY, "day");
	}

	private static String plural(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s") + " ago";
	}

}
