/*
 * Collects a session answer through SAX callbacks. startDocument makes a fresh ApiAuthResult. Each
 * element start resets the text buffer, characters append to it, and endElement trims the text and
 * stores it by local name. Other elements are ignored, and getApiAuthResult holds the outcome once
 * parsing ends.
 */
package nl.velrevan.android.ndt.demo.xml.apiauth;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads {@code <session><id>…</id><validMinutes>…</validMinutes><error>…</error></session>}.
 */
public class ApiAuthResultHandler extends DefaultHandler {

	static final String SESSION_ID = "id";
	static final String VALID_MINUTES = "validMinutes";
	static final String ERROR = "error";

	private ApiAuthResult apiAuthResult;
	private StringBuilder builder;

	public ApiAuthResult getApiAuthResult() {
		return apiAuthResult;
	}

	@Override
	public void startDocument() {
		apiAuthResult = new ApiAuthResult();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		builder = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (builder != null)
			builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String text = builder.toString().trim();
		if (SESSION_ID.equals(localName)) {
			apiAuthResult.setSessionId(text);
		} else if (VALID_MINUTES.equals(localName)) {
			// A value that is not a whole number makes Long.parseLong throw, which ends the parse.
			apiAuthResult.setSessionValidMinutes(Long.parseLong(text));
		} else if (ERROR.equals(localName)) {
			apiAuthResult.setErrorMessage(text);
		}
		// The reset keeps a parent's trailing text from joining a child's already-read text.
		builder = new StringBuilder();
	}

}
