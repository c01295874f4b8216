package nl.velrevan.android.ndt.demo.xml.newrelease.juno;

import nl.velrevan.android.ndt.demo.xml.ParserType;

/**
 * Static-only factory, never instantiated.
 */
public abstract class NewReleasesJunoResultParserFactory {

    /** The url of the juno webservice. */
    private static final String feedUrl = "http://www.feedhost.example/";

    /**
     * Get an instance of a NewReleasesJunoResultParser.
     *
     * @return a valid implementation of {@link NewReleasesJunoResultParser} valid for the Android platform,
     *         or null if no implementation exists.
     */
    public static NewReleasesJunoResultParser getParserAndroid(){
        // The SAX parser is built on the platform's own SAX parser, which on Android is Android's.
        return getParser(ParserType.SAX);
    }

    /**
     * Get an instance of a NewReleasesJunoResultParser.
     *
     * @param type the ParserType of the parser to be used.
     * @return a valid implementation of {@link NewReleasesJunoResultParser} based on the ParserType,
     *         or null if no implementation exists.
     */
    public static NewReleasesJunoResultParser getParser(ParserType type){

        NewReleasesJunoResultParser result = null;

        // Only SAX builds a parser; any other type gives null.
        switch (type) {
            case SAX:
                result = new SaxNewReleasesJunoResultParser(feedUrl);
                break;
            default:
                break;
        }

        return result;
    }
}
