/*
 * Base for dance-tunes genre feed parsers: holds the tag names the SAX handler matches and parses
 * the feed address into a URL.
 */
package nl.velrevan.android.ndt.demo.xml.genres.dancetunes;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseGenresDanceTunesResultParser implements GenresDanceTunesResultParser {

	static final String GENRES = "genres";
	static final String GENRE = "genre";
	static final String GENRE_ID = "sge_id";
	static final String GENRE_NAME = "sge_name";
	
	@SuppressWarnings("PMD.UnusedPrivateField")
	final URL feedUrl;

	protected BaseGenresDanceTunesResultParser(String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			// A malformed address fails construction as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
