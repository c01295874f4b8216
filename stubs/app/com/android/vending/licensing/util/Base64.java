// Stand-in for the licensing library's Base64 (no registry serves it). It decodes nothing: the
// owner keeps the key that the app stores encoded unreadable, so its argument's bytes come back as
// they are and the shop stand-in only checks that a key is sent.
package com.android.vending.licensing.util;

public class Base64 {

	/**
	 * Returns the string's bytes undecoded, unlike the library's Base64, which decodes them.
	 */
	public static byte[] decode(String s) {
		return s.getBytes();
	}

}
