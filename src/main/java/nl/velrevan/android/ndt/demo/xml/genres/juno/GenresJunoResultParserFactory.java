package nl.velrevan.android.ndt.demo.xml.genres.juno;

import nl.velrevan.android.ndt.demo.xml.ParserType;

/**
 * Builds genre parsers that all share the fixed feed URL.
 */
public abstract class GenresJunoResultParserFactory {

	private static final String feedUrl = "http://www.music-catalog.example/";

	/**
	 * Get a parser of the Android SAX type
	 */
	public static GenresJunoResultParser getParserAndroid() {
		// The SAX parser is built on the platform's own SAX parser, which on Android is Android's.
		return getParser(ParserType.SAX);
	}

	/**
	 * Get a parser of the given type; only SAX is supported, other types
	 * give null
	 */
	public static GenresJunoResultParser getParser(ParserType type) {
		BaseGenresJunoResultParser parser = null;
		switch (type) {
		case SAX:
			parser = new SaxGenresJunoResultParser(feedUrl);
			break;
		}
		return parser;
	}

}
