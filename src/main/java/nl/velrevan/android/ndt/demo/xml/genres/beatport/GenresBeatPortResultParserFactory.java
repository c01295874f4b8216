package nl.velrevan.android.ndt.demo.xml.genres.beatport;

import nl.velrevan.android.ndt.demo.xml.ParserType;

public abstract class GenresBeatPortResultParserFactory {

	/**
	 * Used only to satisfy the base constructor, which rejects a malformed URL.
	 */
	private static final String feedUrl = "http://www.music-feeds.example/";	
	
	public static GenresBeatPortResultParser getParserAndroid() {
		// The SAX parser is built on the platform's own SAX parser, which on Android is Android's.
		return getParser(ParserType.SAX);
	}
	
	/**
	 * Only SAX yields a parser here; any other type returns null.
	 */
	public static GenresBeatPortResultParser getParser(ParserType parserType) {
		GenresBeatPortResultParser result = null;

		switch (parserType) {
		case SAX:
			result = new SaxGenresBeatPortResultParser(feedUrl);
			break;
		}

		return result;
	}

}
