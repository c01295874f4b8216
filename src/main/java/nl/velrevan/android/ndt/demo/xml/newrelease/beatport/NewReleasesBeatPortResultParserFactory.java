package nl.velrevan.android.ndt.demo.xml.newrelease.beatport;

import nl.velrevan.android.ndt.demo.xml.ParserType;

public abstract class NewReleasesBeatPortResultParserFactory {

	/**
	 * Every parser built here gets this feed URL.
	 */
	private static final String feedUrl = "http://www.release-feed.example/";

	public static NewReleasesBeatPortResultParser getParserAndroid() {
		// The SAX parser is built on the platform's own SAX parser, which on Android is Android's.
		return NewReleasesBeatPortResultParserFactory
				.getParser(ParserType.SAX);
	}

	public static NewReleasesBeatPortResultParser getParser(
			final ParserType parserType) {
		NewReleasesBeatPortResultParser parser = null;
		switch (parserType) {
			case SAX:
				parser = new SaxNewReleasesBeatPortResultParser(
						NewReleasesBeatPortResultParserFactory.feedUrl);
				break;
			// Only SAX yields a parser; every other type returns null, so callers must check for
			// null.
			default:
				// only the SAX parser is available
				parser = null;
				break;
		}
		return parser;

	}

}
