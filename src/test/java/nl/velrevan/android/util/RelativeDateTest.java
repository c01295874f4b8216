package nl.velrevan.android.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/** A favourite's saved date: relative while recent, else in the set format. */
public class RelativeDateTest {

	private static String ago(long millis) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(System.currentTimeMillis() - millis);
		return RelativeDate.getRelativeDate(date);
	}

	@Test
	public void recentDatesAreRelativeAndOlderOnesFormatted() {
		RelativeDate.setDateFormat(new SimpleDateFormat("yyyy"));
		assertEquals("just now", ago(30 * 1000L));
		assertEquals("1 minute ago", ago(90 * 1000L));
		assertEquals("5 hours ago", ago(5 * 3600 * 1000L + 1000));
		assertEquals("6 days ago", ago(6 * 86400 * 1000L + 1000));
		Calendar old = Calendar.getInstance();
		old.set(2001, Calendar.MAY, 1);
		assertEquals("2001", RelativeDate.getRelativeDate(old));
		assertEquals(new SimpleDateFormat("yyyy").format(System.currentTimeMillis() + 86400 * 1000L), ago(-86400 * 1000L));
	}

}
