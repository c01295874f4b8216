package nl.velrevan.android.util;

/**
 * Wraps the virtual keyboard API, which older platforms lack.
 */
public class WrapVirtualKeyboard {

	static {
		// Runs when the class is first used, so calling checkAvailable is enough to run it. If the
		// class is missing, that call fails with ExceptionInInitializerError.
		try {
			Class.forName("android.view.inputmethod.InputMethodManager");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Throws where the platform lacks the virtual keyboard API.
	 */
	public static void checkAvailable() {
	}

}
