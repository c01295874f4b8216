// Stand-in for the Google Analytics tracker (an analytics service, not rebuilt): it takes the
// app's page views and events and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * All arguments are ignored, unlike the real tracker, which dispatches its hits every
	 * dispatchPeriod seconds.
	 */
	public void start(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackPageView(String pageUrl) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void stop() {
	}

}
