package nl.velrevan.android.ndt.demo.xml.newrelease.dancetunes;

import nl.velrevan.android.ndt.demo.xml.ParserType;

/**
 * Static-only factory; the class is abstract so it is never instantiated.
 */
public abstract class NewReleasesDancetunesResultParserFactory {

  /** The url of the dancetunes webservice. */
  private static final String feedUrl = "http://www.feedhost.example/";

  /**
   * Get an instance of a NewReleasesDancetunesResultParser.
   *
   * @return A valid implementation of {@link NewReleasesDancetunesResultParser} valid for the Android platform,
   *         or null if no implementation exists.
   */
  public static NewReleasesDancetunesResultParser getParserAndroid() {
    // The SAX parser is built on the platform's own SAX parser, which on Android is Android's.
    return getParser(ParserType.SAX);
  }

  /**
   * Get an instance of a NewReleasesDancetunesResultParser.
   *
   * @param type The ParserType of the parser to be used.
   * @return A valid implementation of {@link NewReleasesDancetunesResultParser} based on the ParserType,
   *         or null if no implementation exists.
   */
  public static NewReleasesDancetunesResultParser getParser(ParserType type) {

    NewReleasesDancetunesResultParser result = null;

    // Only SAX is mapped to a parser; any other ParserType falls through and leaves the result
    // null.
    switch (type) {
      case SAX:
        result = new SaxNewReleasesDancetunesResultParser(feedUrl);
        break;
      default:
        break;
    }

    return result;
  }
}
