package nl.velrevan.android.ndt.demo.xml.genres.juno;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SaxGenresJunoResultParser extends BaseGenresJunoResultParser {

	protected SaxGenresJunoResultParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public GenresJunoResult parse(InputStream is) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handlers match on local names, which only a namespace-aware parser reports
		factory.setNamespaceAware(true);
		try {
			// External entities are turned off where the parser allows it; a parser that rejects
			// the feature is used as is.
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (Exception e) {
			// Parser does not support these features, continue without them
		}
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			GenresJunoResultHandler handler = new GenresJunoResultHandler();
			parser.parse(is, handler);
			return handler.getGenresJunoResult();
		} catch (Exception e) {
			// Any parse or setup failure is rethrown unchecked, so callers never get a partial
			// result.
			throw new RuntimeException(e);
		}
	}

}
