package nl.velrevan.android.ndt.demo.xml.tracks.beatport;

import nl.velrevan.android.ndt.demo.xml.ParserType;

/**
 * Static factory only; it is abstract so it is not instantiated.
 */
public abstract class TracksBeatPortResultParserFactory {

	private static final String feedUrl = "http://www.musicfeed.example/";

	/**
	 * Get an Android SAX parser
	 */
	public static TracksBeatPortResultParser getParserAndroid() {
		// The SAX parser is built on the platform's own SAX parser, which on Android is Android's.
		return TracksBeatPortResultParserFactory.getParser(ParserType.SAX);
	}
	

    /**
     * Get a parser.
     *
     * @param parserType The type of the parser.
     */
    public static TracksBeatPortResultParser getParser(ParserType parserType) {
        TracksBeatPortResultParser parser = null;

        // Any type other than SAX leaves the parser null, so callers must check the result.
        switch (parserType) {
        	// Using straightforward SAX for this.
	        case SAX:
	            parser = new SaxTracksBeatPortResultParser(feedUrl);
	            break;
        }

        return parser;
    }
}
