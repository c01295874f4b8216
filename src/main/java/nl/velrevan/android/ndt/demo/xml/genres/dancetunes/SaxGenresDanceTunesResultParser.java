package nl.velrevan.android.ndt.demo.xml.genres.dancetunes;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses with the platform SAX parser and the genre handler.
 */
public class SaxGenresDanceTunesResultParser extends BaseGenresDanceTunesResultParser {

	protected SaxGenresDanceTunesResultParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public GenresDanceTunesResult parse(InputStream inputStream) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handlers match on local names, which only a namespace-aware parser reports
		factory.setNamespaceAware(true);
		SAXParser parser;
		
		try {
			parser = factory.newSAXParser();
			// Must run before parse, because features can't be changed once parsing has begun.
			disableExternalEntities(parser.getXMLReader());
			GenresDanceTunesResultHandler handler = new GenresDanceTunesResultHandler();
			
	        parser.parse(inputStream, handler);
	         
			// Null only if parsing never reached the document start.
			return handler.getGenresDanceTunesResult();

	    } catch (Exception e) {
	         throw new RuntimeException(e);
	    }

	}

	// Keeps the feed from pulling in external entities; parsers lacking these features are left as they are.
	private static void disableExternalEntities(XMLReader reader) {
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
	}

}
