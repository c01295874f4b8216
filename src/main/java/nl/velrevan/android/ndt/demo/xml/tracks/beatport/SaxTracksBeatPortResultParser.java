package nl.velrevan.android.ndt.demo.xml.tracks.beatport;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Public class with a protected constructor; subclasses or same-package code create it with a feed
 * url.
 */
public class SaxTracksBeatPortResultParser extends BaseTracksBeatPortResultParser {

  /**
   * Create a new instance of SaxTracksBeatPortResultParser.
   *
   * @param feedUrl The url of the feed.
   */
  protected SaxTracksBeatPortResultParser(String feedUrl) {
    super(feedUrl);
  }

  @Override
  public TracksBeatPortResult parse(final InputStream is) {

      // get the factory
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // The handlers match on local names, which only a namespace-aware parser reports
      factory.setNamespaceAware(true);

      try {

          // do not load external entities or DTDs
          disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
          // Each feature is turned off separately so a missing one does not block the rest.
          disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
          disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

          // get a new SAXParser from the factory
          SAXParser parser = factory.newSAXParser();

          TracksBeatPortResultHandler tracksBeatPortResultHandler = new TracksBeatPortResultHandler();

          // parse the data
          parser.parse(is, tracksBeatPortResultHandler);

          // get the results
          return tracksBeatPortResultHandler.getTracksBeatPortResult();

      } catch (Exception e) {
          // Any parse or configuration failure reaches the caller unchecked; null is never
          // returned for a failure.
          throw new RuntimeException(e);
      }
  }

  /**
   * Unknown or unsupported features are skipped; ParserConfigurationException propagates to parse.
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
