package nl.velrevan.android.ndt.demo.xml.apiauth;

import nl.velrevan.android.ndt.demo.xml.ParserType;

/**
 * Builds session answer parsers; only SAX is supported, other types give null.
 */
public abstract class ApiAuthResultParserFactory {

	public static ApiAuthResultParser getParser(ParserType type) {
		ApiAuthResultParser parser = null;
		// A null type throws NullPointerException at the switch instead of returning null.
		switch (type) {
		case SAX:
			parser = new SaxApiAuthResultParser();
			break;
		}
		return parser;
	}

}
