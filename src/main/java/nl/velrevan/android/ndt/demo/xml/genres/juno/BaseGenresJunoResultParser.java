/*
 * Shared base for the genre parsers; it holds the feed address, turning a malformed one into an
 * unchecked exception when the parser is built, and it holds the element names the SAX handler
 * matches on.
 */
package nl.velrevan.android.ndt.demo.xml.genres.juno;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseGenresJunoResultParser implements
		GenresJunoResultParser {

	// URL of the feed to process
	final URL feedUrl;

	static final String GENRES = "genres";
	static final String GENRE = "genre";
	static final String GENRE_ID = "id";
	static final String GENRE_NAME = "name";

	protected BaseGenresJunoResultParser(String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

}
