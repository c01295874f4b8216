package nl.velrevan.android.ndt.demo.util;

import android.content.Context;

/**
 * Image helpers.
 */
public class ImageUtilities {

	/**
	 * Converts dp to pixels by the display's density: 25 dp at 2.0 density gives 50 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		// There is no rounding: 25 dp at 1.5 density gives 37.5 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

}
