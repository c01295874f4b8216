package nl.velrevan.android.ndt.demo.xml.apiauth;

import java.io.InputStream;

/**
 * Turns the session service's XML answer into an ApiAuthResult.
 */
public interface ApiAuthResultParser {

	/**
	 * Reads the whole answer; the SAX version throws unchecked on any failure.
	 */
	public ApiAuthResult parse(InputStream is);

}
