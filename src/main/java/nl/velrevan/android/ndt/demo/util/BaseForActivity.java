package nl.velrevan.android.ndt.demo.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import nl.velrevan.android.ndt.demo.DashboardMainActivity;
import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.R;

/**
 * Shared logic for the base activities: Google Analytics tracking, button hiding and the footer.
 */
public class BaseForActivity {

	public static final String GOOGLE_ANALYTICS_CATEGORY_CLICKS = "Clicks";
	/**
	 * Every page view and event action sent to the tracker starts with this prefix, e.g. page
	 * "home" is reported as "/demo.landscape/home".
	 */
	private static final String ANALYTICS_DEMO_PREFIX = "/demo.landscape/";
	@SuppressWarnings("unused")
	private static final String ANALYTICS_FULL_PREFIX = "/full.landscape/";

	/**
	 * This field and tag are never read here; logging checks the NDTApplication flags instead.
	 */
	private boolean loggingErrorLevelEnabled = true;

	private String tag = "BaseForActivity";

	private Application application = null;

	public BaseForActivity() {
	}

	public void setApplication(Application app) {
		this.application = app;
	}

	/**
	 * Only works if {@link #setApplication(Application)} has been called
	 * @param pageURL
	 */
	public void trackPageView(String pageURL) {
		// Requires setApplication with an NDTApplication first: a null application throws
		// NullPointerException, another Application type throws ClassCastException.
		String trackPageURL = ANALYTICS_DEMO_PREFIX + pageURL;
		((NDTApplication)application).getTracker().trackPageView(trackPageURL);
	}

	public void trackEvent(String category, String action, String label, int value) {
		// Only the action gets the prefix; category and label are sent unchanged.
		String eventAction = ANALYTICS_DEMO_PREFIX + action;
		((NDTApplication)application).getTracker().trackEvent(category, eventAction, label, value);
	}

	/**
	 * Keep button display state based on user's last choice
	 * @param relLayoutToSearch
	 * @param relLayoutToHideId
	 * @param prefsName
	 * @param prefKey
	 */
	public void checkHideShowRelativeLayout(RelativeLayout relLayoutToSearch, int relLayoutToHideId, String prefsName, String prefKey) {
		// A null layout is only logged and leaves visibility untouched; callers cannot tell this
		// case from success.
		if (relLayoutToSearch == null) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.w("NDTDemo", BaseActivity.class.getSimpleName() + ": " + "No layout to search provided, it is null. NOT hiding/showing back+menu buttons!!");
		}
		else {
			// Also needs setApplication first, since the preferences are read through the stored
			// application.
			SharedPreferences prefs = application.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			// A missing key counts as false, so buttons are shown until the user has chosen to
			// hide them.
			Boolean hidingButtons = prefs.getBoolean(prefKey, new Boolean(false));
			if (hidingButtons) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", BaseActivity.class.getSimpleName() + ": " + "Hiding buttons currently.");
				//hide back + menu buttons
				RelativeLayout toHide = ((RelativeLayout)relLayoutToSearch.findViewById(relLayoutToHideId));
				// findViewById returns null if the id is not under the given layout, which makes
				// this line throw.
				toHide.setVisibility(View.GONE);
			}
			else {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", BaseActivity.class.getSimpleName() + ": " + "Showing buttons currently.");
				//show back + menu buttons
				RelativeLayout toHide = ((RelativeLayout)relLayoutToSearch.findViewById(relLayoutToHideId));
				toHide.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fills the footer: Beatport and Dance-Tunes are hidden, Juno is shown as a link that opens the browser.
	 *
	 * @param appContextRef			Our application context, required for Toast display to user
	 * @param activity				Our activity, used to start the browser
	 * @param theToast				Present toast, cancelled before a new one is shown (may be null)
	 * @param horizontalTextViewBeatport 	Beatport text view (hidden)
	 * @param commaJunoTextView       		Comma before Juno (hidden)
	 * @param horizontalTextViewJuno		Juno text view, filled with the link
	 * @param commaDanceTunesTextView		Comma before Dance-Tunes (hidden)
	 * @param horizontalTextViewDanceTunes	Dance-Tunes text view (hidden)
	 * @param classNameForTracking
	 */
	public void fillFooter(final Context appContextRef, final Activity activity, final Toast theToast, TextView horizontalTextViewBeatport,
			TextView commaJunoTextView, TextView horizontalTextViewJuno,
			TextView commaDanceTunesTextView, TextView horizontalTextViewDanceTunes, final String classNameForTracking) {

		// Beatport and its following comma are hidden, leaving Juno as the only visible link
		// besides the hidden Dance-Tunes entry.
		horizontalTextViewBeatport.setVisibility(TextView.GONE);
		commaJunoTextView.setVisibility(TextView.GONE);

		SpannableString junoAsLink = new SpannableString("JunoDownload");
		int urlStartPos = 0;
		int urlEndPos = junoAsLink.length();
		// The span covers the whole text, from 0 to 12 for "JunoDownload"; the click listener
		// below opens the site, not this span's URL.
		junoAsLink.setSpan(new URLSpan("Juno"), urlStartPos, urlEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder fullTextJuno = new SpannableStringBuilder();
		fullTextJuno.append(junoAsLink);
		horizontalTextViewJuno.setText(fullTextJuno);
		horizontalTextViewJuno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", DashboardMainActivity.class.getSimpleName() + ": " + "Horo Juno link clicked");
				// The toast passed in at fill time is captured here, so every click refers to that
				// same instance, not to toasts made by earlier clicks.
				handlePoweredByClick(appContextRef, activity, theToast, "http://www.junodownload.com/", classNameForTracking, "poweredByJuno");
			}
		});
		commaDanceTunesTextView.setVisibility(TextView.GONE);
		horizontalTextViewDanceTunes.setVisibility(TextView.GONE);
	}

	/**
	 * When user clicks "Powered by" link we must open a browser and send the user to the webpage they expect
	 * @param appContextRef			Our application context, required for Toast display to user
	 * @param activity				Our activity, used to start the browser
	 * @param theToast				Present toast, cancelled before a new one is shown (may be null)
	 * @param url					Url to navigate browser to
	 * @param className				Name of the class performing the click action (for logging)
	 * @param trackEventName		Name of the event
	 */
	private void handlePoweredByClick(Context appContextRef, Activity activity, Toast theToast, String url, String className, String trackEventName) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", BaseForActivity.class.getSimpleName() + ": " + className + ": " + "On screen " + className + " powered by " + url + " row clicked event");
		try {
			// if previous toast is present cancel it currently
			try { theToast.cancel(); } catch (Throwable t) { }

			// This only replaces the local reference; the caller's toast stays the old one, so
			// later clicks cannot cancel this toast.
			theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
			theToast.setGravity(Gravity.BOTTOM, 0, 0);
			theToast.show();

			//with below function we are navigated to the page requested
			final Intent urlIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
			// Throws ActivityNotFoundException when no app can handle the URL, which leads to the
			// error toast below.
			activity.startActivity(urlIntent);
		}
		catch (Exception ex) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", BaseForActivity.class.getSimpleName() + ": " + className + ": " + "Unable to open browser to " + url + ", exception: ", ex);
			// Passes the new toast if it was created before the failure, though the method below
			// never uses it.
			showUserUnableToOpenBrowser(appContextRef, theToast);
		}
	}

	private void showUserUnableToOpenBrowser(Context appContextRef, Toast theToast) {
		try {
			// Any failure showing the error toast is ignored, so a click never crashes the
			// activity.
			Toast toast = Toast.makeText(appContextRef, appContextRef.getString(R.string.unableToOpenBrowser), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		}
		catch (Exception e) {
		}
	}
}
