package nl.velrevan.android.ndt.demo.xml;

/** The kinds of XML parser the parser factories can build. */
public enum ParserType {
	/**
	 * SAX is the only constant; the factories' switches cover every value.
	 */
	SAX
}
