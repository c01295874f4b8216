/*
 * Parses a BeatPort release stream with the platform SAX parser, passing its events to a handler
 * built for the requested data type and returning what the handler collected. Each call makes a
 * fresh factory, parser and handler, so calls share no parse state.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease.beatport;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.velrevan.android.ndt.demo.DataType;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;

public class SaxNewReleasesBeatPortResultParser extends BaseNewReleasesBeatPortResultParser {

	protected SaxNewReleasesBeatPortResultParser(final String feedUrl) {
		super(feedUrl);
	}

	public NewReleasesResult parse(final InputStream inputStream, final DataType dataType) {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handlers match on local names, which only a namespace-aware parser reports
		factory.setNamespaceAware(true);
		try {
			// External general and parameter entities are turned off so the document cannot pull
			// in outside content while it is parsed.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final Exception e) {
			// parser does not support these features; keep its defaults
		}
		NewReleasesResult result = null;
		try {
			final SAXParser parser = factory.newSAXParser();
			final NewReleasesBeatPortResultHandler handler = new NewReleasesBeatPortResultHandler(dataType);
			parser.parse(inputStream, handler);
			result = handler.getNewReleasesResult();
		} catch (final Exception e) {
			// Any setup, I/O or SAX failure surfaces as an unchecked exception that wraps the
			// cause.
			throw new RuntimeException(e);
		}
		return result;

	}

}
