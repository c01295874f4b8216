package nl.velrevan.android.util;

import java.security.MessageDigest;

/**
 * Helpers shared by the apps.
 */
public class DedicadoUtils {

	/**
	 * The request signature sent as the X-Sig header: the SHA-1 digest of the URL, in lower case hex.
	 */
	public static String computeSignature(String url) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
		StringBuilder signature = new StringBuilder();
		for (byte b : digest) {
			// %02x keeps each byte's leading zero, so a SHA-1 digest always gives 40 hex
			// characters.
			signature.append(String.format("%02x", b));
		}
		return signature.toString();
	}

}
