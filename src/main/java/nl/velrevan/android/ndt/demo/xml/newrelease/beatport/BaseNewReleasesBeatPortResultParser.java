/*
 * Shares the element and attribute names of the BeatPort release feed, and a parsed feed URL, with
 * the concrete parsers of that feed. The names are package-private, so classes in this package can
 * match parsed tags and attributes against them.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease.beatport;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseNewReleasesBeatPortResultParser implements NewReleasesBeatPortResultParser  {
	
	static final String DOCUMENT = "document";
	static final String RESULT = "result";
	
	static final String NAME = "name";
	
	static final String IMAGE = "image"; 
	static final String STATUS= "status";
	static final String TYPE= "type"; 
	static final String ATTR_REF= "ref"; 
	static final String ATTR_WIDTH= "width"; 
	static final String ATTR_HEIGHT= "height";
	static final String DESCRIPTION = "description";
	
	static final String LABEL = "label";
	static final String CATALOG_NR = "catalogNumber";
	
	static final String ATTR_ID = "id";
	static final String ATTR_URL = "url";
	static final String ATTR_COUNT = "count";
	
	static final String PERFORMER = "performer";
	
	static final String GENRE = "genre";
	/**
	 * Holds the same text as ATTR_ID, under its own name for genre lookups.
	 */
	static final String ATTR_GENRE_ID = "id";
	
	static final String DATE_RELEASED = "dateReleased";
	static final String DATE_ADDED = "dateAdded";
	
	static final String PRICE_EUR = "priceEUR";
	static final String PRICE_GBP = "priceGBP";
	static final String PRICE_USD = "priceUSD";
	
	static final String RELEASE = "release";
	
	final URL feedUrl;

	protected BaseNewReleasesBeatPortResultParser(final String feedUrl) {
		try {
			// A malformed URL is rethrown unchecked, so a bad address fails when the parser is
			// built rather than at parse time.
			this.feedUrl = new URL(feedUrl);
		} catch (final MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

}
