/*
 * Parses the session answer with a new namespace-aware SAX parser and handler for each call. Any
 * failure is rethrown as a RuntimeException that wraps the cause.
 */
package nl.velrevan.android.ndt.demo.xml.apiauth;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SaxApiAuthResultParser implements ApiAuthResultParser {

	@Override
	public ApiAuthResult parse(InputStream is) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handlers match on local names, which only a namespace-aware parser reports
		factory.setNamespaceAware(true);
		try {
			SAXParser parser = factory.newSAXParser();
			ApiAuthResultHandler handler = new ApiAuthResultHandler();
			parser.parse(is, handler);
			return handler.getApiAuthResult();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
