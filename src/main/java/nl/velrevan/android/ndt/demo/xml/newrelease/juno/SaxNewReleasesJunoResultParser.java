package nl.velrevan.android.ndt.demo.xml.newrelease.juno;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;

public class SaxNewReleasesJunoResultParser extends BaseNewReleasesJunoResultParser {

  /**
   * Create a new instance of SaxNewReleasesJunoResultParser.
   *
   * @param feedUrl The url of the feed.
   */
  protected SaxNewReleasesJunoResultParser(String feedUrl) {
    super(feedUrl);
  }

  @Override
  public NewReleasesResult parse(final InputStream is) {

    NewReleasesResult result = null;

    // get the factory
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // The handlers match on local names, which only a namespace-aware parser reports
    factory.setNamespaceAware(true);

    try {

      // do not load external entities or DTDs
      disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
      // Disabled one by one so a missing feature does not stop the rest from being turned off.
      disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
      disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

      // get a new SAXParser from the factory
      SAXParser parser = factory.newSAXParser();

      // create a new ContentHandler
      NewReleasesJunoResultHandler newReleasesJunoResultHandler = new NewReleasesJunoResultHandler();

      // parse the data
      parser.parse(is, newReleasesJunoResultHandler);

      // get the results
      result = newReleasesJunoResultHandler.getNewReleasesResult();

      return result;

    } catch (Exception e) {
      // Failures surface as RuntimeException; a failed parse never yields null.
      throw new RuntimeException(e);
    }
  }

  /**
   * Ignores features the parser does not know or support; a ParserConfigurationException
   * propagates to parse.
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
