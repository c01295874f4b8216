package nl.velrevan.android.ndt.demo.xml.newrelease.dancetunes;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import nl.velrevan.android.ndt.demo.DataType;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;

/**
 * Package-private; callers get it only through the factory, which passes the feed url.
 */
class SaxNewReleasesDancetunesResultParser extends BaseNewReleasesDancetunesResultParser {

  /**
   * Create a new instance of SaxNewReleasesDancetunesResultParser.
   *
   * @param feedUrl The url of the feed.
   */
  protected SaxNewReleasesDancetunesResultParser(String feedUrl) {
    super(feedUrl);
  }

  @Override
  public NewReleasesResult parse(final InputStream is, final DataType dataType) {

    NewReleasesResult result = null;

    // get the factory
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // The handlers match on local names, which only a namespace-aware parser reports
    factory.setNamespaceAware(true);

    try {

      // do not load external entities or DTDs
      disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
      // Each feature is switched off on its own, so a parser that lacks one still gets the others
      // disabled.
      disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
      disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

      // get a new SAXParser from the factory
      SAXParser parser = factory.newSAXParser();

      // create a new ContentHandler
      NewReleasesDancetunesResultHandler newReleasesDancetunesResultHandler = new NewReleasesDancetunesResultHandler(dataType);

      // parse the data
      parser.parse(is, newReleasesDancetunesResultHandler);

      // get the results
      result = newReleasesDancetunesResultHandler.getNewReleasesResult();

      return result;

    } catch (Exception e) {
      // Every failure, including a parse error or a missing parser configuration, reaches the
      // caller unchecked, so this method never returns null from a failed parse.
      throw new RuntimeException(e);
    }
  }

  /**
   * Unknown or unsupported features are ignored so that parsers without them still work;
   * ParserConfigurationException is not caught here and ends in the RuntimeException of parse.
   */
  private static void disableFeature(SAXParserFactory factory, String name) throws ParserConfigurationException {
    try {
      factory.setFeature(name, false);
    } catch (SAXNotRecognizedException e) {
      // feature not offered by this parser
    } catch (SAXNotSupportedException e) {
      // feature not offered by this parser
    }
  }
}
