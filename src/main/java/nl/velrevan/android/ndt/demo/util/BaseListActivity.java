/*
 * Gives a ListActivity the same helpers as BaseActivity by forwarding each call to one
 * BaseForActivity made in the constructor. The Application must be stored through setApplication
 * before tracking or reading preferences, as both use it.
 */
package nl.velrevan.android.ndt.demo.util;

import android.app.Application;
import android.app.ListActivity;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base list activity that delegates Google Analytics tracking and shared logic to one place.
 */
public class BaseListActivity extends ListActivity {

	private BaseForActivity baseBaseActivity = null;
	
	public BaseListActivity() {
		baseBaseActivity = new BaseBaseActivity();
	}

	public void setApplication(Application app) {
		baseBaseActivity.setApplication(app);
	}

	public void checkHideShowRelativeLayout(RelativeLayout relLayoutToSearch, int relLayoutToHideId, String prefsName, String prefKey) {
		baseBaseActivity.checkHideShowRelativeLayout(relLayoutToSearch, relLayoutToHideId, prefsName, prefKey);
	}

	public void trackPageView(String pageURL) {
		baseBaseActivity.trackPageView(pageURL);
	}

	/**
	 * The action is sent with the "/demo.landscape/" prefix, so action "play" becomes
	 * "/demo.landscape/play"; category, label and value pass unchanged.
	 */
	public void trackEvent(String category, String action, String label, int value) {
		baseBaseActivity.trackEvent(category, action, label, value);
	}

	public void fillFooter(final Context appContextRef, Toast theToast, TextView horizontalTextViewBeatport,
			TextView commaJunoTextView, TextView horizontalTextViewJuno,
			TextView commaDanceTunesTextView, TextView horizontalTextViewDanceTunes, String classNameForTracking) {
		// This list activity is passed on so that clicking the footer's Juno link starts the
		// browser from it.
		baseBaseActivity.fillFooter(appContextRef, this, theToast, horizontalTextViewBeatport,
				commaJunoTextView, horizontalTextViewJuno, commaDanceTunesTextView, horizontalTextViewDanceTunes, classNameForTracking);
	}

	private class BaseBaseActivity extends BaseForActivity {

		public BaseBaseActivity() {
			super();
		}

	}


}
