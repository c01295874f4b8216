/*
 * Base for genre feed parsers: holds the tag names the SAX handler matches and parses the feed
 * address into a URL.
 */
package nl.velrevan.android.ndt.demo.xml.genres.beatport;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseGenresBeatPortResultParser implements GenresBeatPortResultParser {

	static final String RESULT = "result";
	static final String GENRE = "genre";
	static final String ATTR_ID = "id";
	
	static final String NAME = "name";

	@SuppressWarnings("PMD.UnusedPrivateField")
	final URL feedUrl;

	protected BaseGenresBeatPortResultParser(String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			// A malformed address fails construction as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
