package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nl.velrevan.android.ndt.demo.util.BaseActivity;

/**
 * Displays more information about the app: build up, help, ratings, disclaimers etc.
 */
public class AboutActivity
    extends BaseActivity
    implements OnGesturePerformedListener
{  
    /**
     * Application context used by the listeners to build toasts, read strings and get the package
     * name; assigned in onCreate and set back to null in onDestroy.
     */
    private Context     appContextRef    = null;
    /**
     * This activity, kept so the anonymous listeners can cast it to BaseActivity for trackEvent
     * and pass it as the owner of the log dialog and the EULA dialog.
     */
    private Activity    activityRef      = null;

    /**
     * The one toast this screen manages at a time; it stays null until a listener first assigns
     * it. Each listener cancels it before making a new one, so a fast series of taps replaces the
     * message instead of queueing several.
     */
    private Toast       theToast    = null;
    /**
     * The Application object, cast to NDTApplication wherever the analytics tracker or the gesture
     * library is needed.
     */
    private Application appRef = null;
    /**
     * Created in onCreate with the no-argument Handler constructor, which binds it to the looper
     * of the thread running onCreate, the UI thread.
     */
    private Handler mHandler = null;

    /** Unique GoogleAnalytics page url for this screen (class). */
    private static final String THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL = "/AboutActivity";
    
    /**
     * Order matters here: the base class gets the application before the tracker starts and the
     * page view is recorded, and setContentView must run before any findViewById, because lookups
     * return null until a layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        appContextRef = getApplicationContext();
        activityRef   = this;
        appRef = this.getApplication();
        // Hands the application to BaseActivity before this method calls the base class's
        // trackPageView below.
        super.setApplication(appRef);
        // Start the analytics tracker.
        ((NDTApplication)appRef).getTracker().start( "UA-XXXXXXX-X", NDTApplication.GOOGLE_ANALYTICS_DISPATCH_FREQUENCY, getApplicationContext() );
        // Records one page view under this screen's fixed page path every time onCreate runs.
        super.trackPageView( AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL );
        // Every findViewById that follows depends on this layout; moving a lookup above this line
        // would return null and crash on the setText that follows it.
        setContentView(R.layout.about_activity);
        appContextRef = getApplicationContext();
        activityRef   = this;
        appRef = this.getApplication();

        // handle the title bar
        String activityTitle = getString(R.string.activityTitle) + " DEMO " + getString(R.string.aboutActivityTitle) ;
        // The title is three parts joined with spaces around the word DEMO; for example, with
        // activityTitle "X" and aboutActivityTitle "About", the bar shows "X DEMO About".
        setTitle(activityTitle);

        // handle the footer
        TextView horizontalTextViewBeatport = (TextView) findViewById(R.id.horizontalTextViewBeatport);
        TextView horizontalTextViewJuno = (TextView) findViewById(R.id.horizontalTextViewJuno);
        TextView horizontalTextViewDanceTunes = (TextView) findViewById(R.id.horizontalTextViewDanceTunes);
        TextView commaJunoTextView = (TextView) findViewById(R.id.commaJuno);
        TextView commaDanceTunesTextView = (TextView) findViewById(R.id.commaDanceTunes);
        // Lets the base class wire the shared footer from the three store labels and two comma
        // separators. theToast is passed by value and is still null here, so a toast made inside
        // fillFooter is never stored back into this field and is not cancelled by onStop or
        // onDestroy.
        super.fillFooter(appContextRef, theToast, horizontalTextViewBeatport, commaJunoTextView, horizontalTextViewJuno, commaDanceTunesTextView, horizontalTextViewDanceTunes, DashboardMainActivity.class.getSimpleName());

        // Made after the layout is set; the Handler constructor needs a looper, which the UI
        // thread running onCreate already has.
        mHandler = new Handler();
    
        ///////////////////////////////////////////////////////////////////////////////////////////

        // Create the help rows.

        View helpView = this.findViewById(R.id.helpInfo);

        // Main help text.
        View helpRow = helpView.findViewById(R.id.helpRow);
        // The main help block is a single TextView; all of its paragraphs come from createHelpText
        // as one spanned string.
        TextView helpText = (TextView)helpRow.findViewById(R.id.helpText); 
        // setText with a spanned CharSequence keeps the bold, italic and color spans that
        // createHelpText attached.
        helpText.setText(createHelpText(helpRow, helpText));
        
        // Add the demo/full app version info.
        View demoFullRow = helpView.findViewById(R.id.demoFullRow);
        TextView demoFullText1 = (TextView)demoFullRow.findViewById(R.id.demoFullText1); 
        // First part of the demo-versus-full notice, with red bold highlights, built by
        // createDemoFullText1.
        demoFullText1.setText(createDemoFullText1(demoFullRow, demoFullText1));

        TextView demoFullText3 = (TextView)demoFullRow.findViewById(R.id.demoFullText3); 
        ImageView view = (ImageView)demoFullRow.findViewById(R.id.arrowRight); 
        // Second part of the notice; its text begins with a newline, so it sits one line below
        // whatever comes before it.
        demoFullText3.setText(createDemoFullText3(demoFullRow, demoFullText3));
        // The listener sits on the whole row rather than on a single text view, so a tap anywhere
        // in the notice opens the upgrade listing.
        demoFullRow.setOnClickListener(upgradeOnClickListener);
        
        // Add a rate row to help screen.
        View rateRow = helpView.findViewById(R.id.rateRow);
        TextView rateText = (TextView)rateRow.findViewById(R.id.rateText);
        // Wrapping the resource string in a SpannableString adds no styling; the row shows the
        // string unchanged.
        Spannable rateTextSpannable = new SpannableString(getString(R.string.rateText));
        rateText.setText(rateTextSpannable);
        // Clicking starts a market intent for this app's own package; see rateOnClickListener.
        rateRow.setOnClickListener(rateOnClickListener);
        // If we don't have the Google Market app, hide the entry for it (and the separator next to it).
        if (!((NDTApplication)getApplication()).isGoogleMarketOrPlayInstalled())
        {
            // When no market app is installed, the row and its separator are both set to GONE.
            // GONE also removes their layout space, so no empty gap or orphan divider is left, and
            // the rate action cannot be reached at all.
            rateRow.setVisibility(View.GONE);
            ImageView rateSeparator = (ImageView)helpView.findViewById(R.id.helpRateSeparator);
            rateSeparator.setVisibility(View.GONE);
        }

        // Share NDT app with friends.
        View shareRow = helpView.findViewById(R.id.shareRow);
        TextView shareText = (TextView)shareRow.findViewById(R.id.shareText);
        Spannable shareTextSpannable = new SpannableString(getString(R.string.shareAppText));
        shareText.setText(shareTextSpannable);
        // Opens a system chooser with a plain-text store link; see shareOnClickListener.
        shareRow.setOnClickListener(shareOnClickListener);

        // Send UX feedback to developer.
        View feedbackRow = helpView.findViewById(R.id.feedbackRow);
        TextView feedbackText = (TextView)feedbackRow.findViewById(R.id.feedbackText);
        Spannable feedbackTextSpannable = new SpannableString(getString(R.string.feedbackText));
        feedbackText.setText(feedbackTextSpannable);
        // Starts an email intent addressed to the feedback address from resources.
        feedbackRow.setOnClickListener(feedbackOnClickListener);

        // Go to NDT Twitter pages.
        View ndtTweetsRow = helpView.findViewById(R.id.tweetsByNDTRow);
        TextView ndtTweetsText = (TextView)ndtTweetsRow.findViewById(R.id.tweetsByNDTText);
        Spannable ndtTweetsTextSpannable = new SpannableString(getString(R.string.tweetsByNDTText));
        ndtTweetsText.setText(ndtTweetsTextSpannable);
        // Opens the app's Twitter page in a browser.
        ndtTweetsRow.setOnClickListener(tweetsByNDTOnClickListener);

        // Go to NDT Facebook page.
        View ndtOnFacebookRow = helpView.findViewById(R.id.ndtOnFacebookRow);
        TextView ndtOnFacebookText = (TextView)ndtOnFacebookRow.findViewById(R.id.ndtOnFacebookText);
        Spannable ndtOnFacebookTextSpannable = new SpannableString(getString(R.string.ndtOnFacebookText));
        ndtOnFacebookText.setText(ndtOnFacebookTextSpannable);
        // Opens the app's Facebook page in a browser.
        ndtOnFacebookRow.setOnClickListener(ndtOnFacebookOnClickListener);

        View clearCacheRow = helpView.findViewById(R.id.clearCacheRow);
        TextView clearCacheText = (TextView)clearCacheRow.findViewById(R.id.clearCacheText);
        Spannable clearCacheTextSpannable = new SpannableString(getString(R.string.clearCacheText));
        clearCacheText.setText(clearCacheTextSpannable);
        // A tap has a side effect without a confirmation step: every app cache is cleared and the
        // preferences file is emptied; see clearCacheOnClickListener.
        clearCacheRow.setOnClickListener(clearCacheOnClickListener);

        // Show the device dimensions.
        View dimensionsRow = helpView.findViewById(R.id.dimensionsRow);
        TextView dimensionsText = (TextView)dimensionsRow.findViewById(R.id.dimensionsText);
        // Reports the widest layout bucket whose flag is true, worked out by getMinimalLayoutText.
        String minimalLayoutText = getMinimalLayoutText();
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the passed DisplayMetrics in place; densityDpi is read right after.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The resource string takes two format arguments, the bucket text and the dpi. For
        // example, "at least layout-sw600" and 320 are inserted into the dimensionsText pattern.
        // The row has no click listener and only displays these values.
        Spannable dimensionsTextSpannable = new SpannableString(getString(R.string.dimensionsText, minimalLayoutText, metrics.densityDpi));
        dimensionsText.setText(dimensionsTextSpannable);

        View emailLogsRow = helpView.findViewById(R.id.emailLogsRow);
        TextView emailLogsText = (TextView)emailLogsRow.findViewById(R.id.emailLogsText);
        Spannable emailLogsTextSpannable = new SpannableString(getString(R.string.emailLogsText));
        emailLogsText.setText(emailLogsTextSpannable);
        // Opens a confirmation dialog first and only then sends the log-collection intent; see
        // emailLogsOnClickListener.
        emailLogsRow.setOnClickListener(emailLogsOnClickListener);

        // Show the app version nr: <major>.<minor>.<build> as the main version text, with it's changes in the details.
        View versionRow = helpView.findViewById(R.id.versionRow);
        TextView versionText = (TextView)versionRow.findViewById(R.id.version100Text);
        // Shows the label followed by the number NDTApplication reports, joined by a single space.
        versionText.setText(getString(R.string.versionText) + " " + ((NDTApplication)getApplication()).getVersionNr());

        // Version history.
        TextView versionFix = (TextView)versionRow.findViewById(R.id.version100Fix01);
        // The history is hard-coded in this method and not read from resources. The newest entry
        // comes first, each entry ends with a newline, and the last one has none, so the block
        // carries no trailing blank line.
        SpannableStringBuilder versionMessage = new SpannableStringBuilder();
        versionMessage.append("5.0.1 - disabled Dance-Tunes, suddenly offline :(");  versionMessage.append("\n");
        versionMessage.append("5.0.0 - added search, charts, removed BeatPort :("); versionMessage.append("\n");
        versionMessage.append("4.1.1 - bunch of small UI changes"); versionMessage.append("\n");
        versionMessage.append("4.1.0 - genres filter settings added"); versionMessage.append("\n");
        versionMessage.append("4.0.2 - fixed long-press bug"); versionMessage.append("\n");
        versionMessage.append("4.0.1 - added play track via spotify etc"); versionMessage.append("\n");
        versionMessage.append("4.0.0 - introduced landscape look and feel"); versionMessage.append("\n");
        versionMessage.append("3.2.0 - removed phone state permission"); versionMessage.append("\n");
        versionMessage.append("3.1.0 - removed splash, fixed cancel genres"); versionMessage.append("\n");
        versionMessage.append("3.0.7 - fixed player not always stopping"); versionMessage.append("\n");
        versionMessage.append("3.0.6 - bugfixes, changed sharing"); versionMessage.append("\n");
        versionMessage.append("3.0.5 - showing label for releases and tracks, bugfix"); versionMessage.append("\n");
        versionMessage.append("3.0.4 - swipe for prev/next/pause now visible"); versionMessage.append("\n");
        versionMessage.append("3.0.3 - added swipe for prev/next/pause track, bugfix"); versionMessage.append("\n");
        versionMessage.append("3.0.2 - only play first track setting added"); versionMessage.append("\n");
        versionMessage.append("3.0.1 - favorites list now keeps position"); versionMessage.append("\n");
        versionMessage.append("3.0.0 - music can now play in background"); versionMessage.append("\n");
        versionMessage.append("2.0.3 - fixed FC in tracks"); versionMessage.append("\n");
        versionMessage.append("2.0.2 - fixed FB wallpost"); versionMessage.append("\n");
        versionMessage.append("2.0.0 - added Juno store"); versionMessage.append("\n");
        versionMessage.append("1.0.4 - fixed rotation bug"); versionMessage.append("\n");
        versionMessage.append("1.0.3 - fixed rare bug"); versionMessage.append("\n");
        versionMessage.append("1.0.2 - fixed contact info"); versionMessage.append("\n");
        versionMessage.append("1.0.1 - first release"); versionMessage.append("\n");
        versionMessage.append("1.0.0 - test release");
        // A SpannableStringBuilder is a CharSequence, so it can be set straight onto the TextView.
        versionFix.setText(versionMessage);
 
        ///////////////////////////////////////////////////////////////////////////////////////////

        // Create the about rows.

        View appWebsiteRow = helpView.findViewById(R.id.appWebsiteRow);
        TextView appWebsiteTitleText = (TextView)appWebsiteRow.findViewById(R.id.appWebsiteTitle);
        // Unlike most rows, this title is a literal string and not a string resource, so
        // translations do not reach it.
        Spannable appWebsiteTitleTextSpannable = new SpannableString("New Dance Tracks website");
        appWebsiteTitleText.setText(appWebsiteTitleTextSpannable);
        // Opens the app's website in a browser.
        appWebsiteRow.setOnClickListener(ndtOnClickListener);

        ///////////////////////////////////////////////////////////////////////////////////////////

        // Create the 'copyright' rows.

        View createdByView = this.findViewById(R.id.createdByInfo);

        View dedicadoRow = createdByView.findViewById(R.id.dedicadoRow);
        TextView dedicadoTitleText = (TextView)dedicadoRow.findViewById(R.id.dedicadoTitle);
        // The row text is the creator name taken from the appCreator string resource.
        Spannable dedicadoTitleTextSpannable = new SpannableString(getString(R.string.appCreator));
        dedicadoTitleText.setText(dedicadoTitleTextSpannable);
        dedicadoRow.setOnClickListener(dedicadoOnClickListener);

        View disclaimerRow = createdByView.findViewById(R.id.disclaimerRow);
        TextView disclaimerTitleText = (TextView)disclaimerRow.findViewById(R.id.disclaimerText);
        Spannable disclaimerTitleTextSpannable = new SpannableString(getString(R.string.eula_title));
        disclaimerTitleText.setText(disclaimerTitleTextSpannable);
        // Opens the EULA dialog through Eula.show rather than a browser.
        disclaimerRow.setOnClickListener(disclaimerOnClickListener);

        View otherAppsRow = createdByView.findViewById(R.id.otherAppsRow);
        TextView otherAppsTitleText = (TextView)otherAppsRow.findViewById(R.id.otherAppsText);
        // Prefixes the same appCreator string used by the creator row, so both rows change when
        // that resource changes.
        Spannable otherAppsTitleTextSpannable = new SpannableString("Other apps by "+getString(R.string.appCreator));
        otherAppsTitleText.setText(otherAppsTitleTextSpannable);
        otherAppsRow.setOnClickListener(otherAppsOnClickListener);

        ///////////////////////////////////////////////////////////////////////////////////////////

        // Create the 'powered by' rows.

        View poweredByView = this.findViewById(R.id.poweredByInfo);

        View danceTunesRow = poweredByView.findViewById(R.id.danceTunesRow);
        TextView danceTunesTitleText = (TextView)danceTunesRow.findViewById(R.id.danceTunesTitle);
        Spannable danceTunesTitleTextSpannable = new SpannableString("Dance-Tunes");
        danceTunesTitleText.setText(danceTunesTitleTextSpannable);
        // The listener is attached even though the next line hides the row; a GONE view takes no
        // space and cannot be tapped, so making the row visible again is enough to reactivate it.
        danceTunesRow.setOnClickListener(danceTunesOnClickListener);
        // Hide row + separator for now.
        danceTunesRow.setVisibility(View.GONE);
        View danceTunesBeatPortSeparator = poweredByView.findViewById(R.id.danceTunesBeatPortSeparator);
        // The separator is hidden together with the row so that no divider is left dangling
        // between the visible rows.
        danceTunesBeatPortSeparator.setVisibility(View.GONE);

        View beatPortRow = poweredByView.findViewById(R.id.beatPortRow);
        TextView beatPortTitleText = (TextView)beatPortRow.findViewById(R.id.beatPortTitle);
        Spannable beatPortTitleTextSpannable = new SpannableString("BeatPort");
        beatPortTitleText.setText(beatPortTitleTextSpannable);
        // Like the row above, it is wired but then hidden along with its separator to the next
        // row.
        beatPortRow.setOnClickListener(beatPortOnClickListener);
        // Hide row + separator for now.
        beatPortRow.setVisibility(View.GONE);
        View beatPortJunoSeparator = poweredByView.findViewById(R.id.beatPortJunoSeparator);
        // Hiding this separator as well leaves the next visible row directly under the rows above
        // it, with no stray divider.
        beatPortJunoSeparator.setVisibility(View.GONE);

        View junoRow = poweredByView.findViewById(R.id.junoRow);
        TextView junoTitleText = (TextView)junoRow.findViewById(R.id.junoTitle);
        Spannable junoTitleTextSpannable = new SpannableString("Juno");
        junoTitleText.setText(junoTitleTextSpannable);
        // The only store row in this block that stays visible.
        junoRow.setOnClickListener(junoOnClickListener);

        View twitterRow = poweredByView.findViewById(R.id.twitterRow);
        TextView twitterTitleText = (TextView)twitterRow.findViewById(R.id.twitterTitle);
        Spannable twitterTitleTextSpannable = new SpannableString(getString(R.string.twitterPoweredByText));
        twitterTitleText.setText(twitterTitleTextSpannable);
        // Credits the Twitter service and opens its home page.
        twitterRow.setOnClickListener(twitterOnClickListener);

        View facebookRow = poweredByView.findViewById(R.id.facebookRow);
        TextView facebookTitleText = (TextView)facebookRow.findViewById(R.id.facebookTitle);
        SpannableString facebookTitleTextSpannable = new SpannableString(getString(R.string.facebookPoweredByText));
        facebookTitleText.setText(facebookTitleTextSpannable);
        // Credits the Facebook service and opens its home page.
        facebookRow.setOnClickListener(facebookOnClickListener);

        View analyticsRow = poweredByView.findViewById(R.id.analyticsRow);
        TextView analyticsTitleText = (TextView)analyticsRow.findViewById(R.id.analyticsTitle);
        Spannable analyticsTitleTextSpannable = new SpannableString(getString(R.string.analyticsPoweredByText));
        analyticsTitleText.setText(analyticsTitleTextSpannable);
        // Credits the analytics service and opens its site.
        analyticsRow.setOnClickListener(analyticsOnClickListener);

        View licensingRow = poweredByView.findViewById(R.id.licensingRow);
        TextView licensingTitleText = (TextView)licensingRow.findViewById(R.id.licensingTitle);
        Spannable licensingTitleTextSpannable = new SpannableString(getString(R.string.licensingPoweredByText));
        licensingTitleText.setText(licensingTitleTextSpannable);
        // Links to the Android licensing guide page.
        licensingRow.setOnClickListener(licensingOnClickListener);

        ///////////////////////////////////////////////////////////////////////////////////////////

        // Create the 'credits' rows.

        View creditsView = this.findViewById(R.id.creditsInfo);

        View commonswareRow = creditsView.findViewById(R.id.commonswareRow);
        TextView commonswareTitleText = (TextView)commonswareRow.findViewById(R.id.commonswareTitle);
        Spannable commonswareTitleTextSpannable = new SpannableString(getString(R.string.commonswareText));
        commonswareTitleText.setText(commonswareTitleTextSpannable);
        // Credit row whose listener opens the library's web page in a browser.
        commonswareRow.setOnClickListener(commonswareOnClickListener);

        View signPostRow = creditsView.findViewById(R.id.signPostRow);
        TextView signPostTitleText = (TextView)signPostRow.findViewById(R.id.signPostTitle);
        Spannable signPostTitleTextSpannable = new SpannableString(getString(R.string.signPostText));
        signPostTitleText.setText(signPostTitleTextSpannable);
        // Credit row for the OAuth signing library; the listener opens its repository page.
        signPostRow.setOnClickListener(signPostOnClickListener);

        View logCollectorRow = creditsView.findViewById(R.id.logCollectorRow);
        TextView logCollectorTitleText = (TextView)logCollectorRow.findViewById(R.id.logCollectorTitle);
        Spannable logCollectorTitleTextSpannable = new SpannableString(getString(R.string.logCollectorText));
        logCollectorTitleText.setText(logCollectorTitleTextSpannable);
        // Credit row for the log collector used by the email-logs row.
        logCollectorRow.setOnClickListener(logCollectorOnClickListener);

        View famFamFamRow = creditsView.findViewById(R.id.famFamFamRow);
        TextView famFamFamTitleText = (TextView)famFamFamRow.findViewById(R.id.famFamFamTitle);
        Spannable famFamFamTitleTextSpannable = new SpannableString(getString(R.string.famFamFamText));
        famFamFamTitleText.setText(famFamFamTitleTextSpannable);
        // Credit row for the icon set.
        famFamFamRow.setOnClickListener(famFamFamOnClickListener);

        View logoRow = creditsView.findViewById(R.id.logoRow);
        TextView logoTitleText = (TextView)logoRow.findViewById(R.id.logoTitle);
        Spannable logoTitleTextSpannable = new SpannableString(getString(R.string.logoText));
        // This row gets no click listener, so the logo credit is text only and does nothing when
        // tapped.
        logoTitleText.setText(logoTitleTextSpannable);

        View fareehazRow = creditsView.findViewById(R.id.fareehazRow);
        TextView fareehazTitleText = (TextView)fareehazRow.findViewById(R.id.fareehazTitle);
        Spannable fareehazTitleTextSpannable = new SpannableString(getString(R.string.fareehazText));
        fareehazTitleText.setText(fareehazTitleTextSpannable);
        // Credit row for the logo designer; the listener opens the designer's site.
        fareehazRow.setOnClickListener(fareehazOnClickListener);

        ///////////////////////////////////////////////////////////////////////////////////////////

		// Enable gesture functionality.
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		// The activity itself is the listener, so recognised strokes over the overlay reach
		// onGesturePerformed.
		gestures.addOnGesturePerformedListener(this);

    }// end onCreate()

	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a description of the minimal layout bucket in use.
	 */
	private String getMinimalLayoutText()
	{
		// The boolean flags come from resource files chosen by configuration qualifiers. They are
		// tested from the largest bucket down and the first true one wins; for example, with
		// is_at_least_600dp true and is_at_least_720dp false, the result is "at least
		// layout-sw600". When none is true, the last fallback string is returned.
		Resources resources = this.getResources();
        return (resources.getBoolean(R.bool.is_at_least_television)) ? "at least layout-television" :
            (resources.getBoolean(R.bool.is_at_least_720dp)) ? "at least layout-sw720" :
            (resources.getBoolean(R.bool.is_at_least_600dp)) ? "at least layout-sw600" :
            (resources.getBoolean(R.bool.is_at_least_480dp)) ? "at least layout-sw480" :
            (resources.getBoolean(R.bool.is_at_least_320dp)) ? "at least layout-sw320" :
            "less than layout-sw320";
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

    /** Call this to put all help text together. */
    private CharSequence createHelpText(View helpRow, TextView textViewInRow)
    {
        // Builds the help text as a sequence of paragraphs. Inside a paragraph, pieces are joined
        // with single spaces; paragraphs are separated by one or two newlines. Some pieces are
        // first wrapped in a bold, italic or green span over their full length.
        SpannableStringBuilder demoFullBody = new SpannableStringBuilder();

        // The trailing //\n and //\n\n notes on the lines below mark the breaks that the append
        // calls put after those pieces.
        String line0 = getString(R.string.helpText0);
        String line1  = getString(R.string.helpText1);//\n\n
        String line2  = getString(R.string.helpText2);//\n\n
        String line3  = getString(R.string.helpText3);//\n
        String line4  = getString(R.string.helpText4);
        String line5  = getString(R.string.helpText5);
        String line6  = getString(R.string.helpText6);//\n\n
        String line7  = getString(R.string.helpText7);
        String line8  = getString(R.string.helpText8);
        String line8a = getString(R.string.helpText8a);
        String line8b = getString(R.string.helpText8b);//\n
        String line9  = getString(R.string.helpText9);
        String line10 = getString(R.string.helpText10);
        String line11 = getString(R.string.helpText11);
        String line12 = getString(R.string.helpText12);
        String line13 = getString(R.string.helpText13);
        String line14 = getString(R.string.helpText14);
        String line15 = getString(R.string.helpText15);
        String line16 = getString(R.string.helpText16);//\n
        String line17 = getString(R.string.helpText17);
        String line18 = getString(R.string.helpText18);
        String line19 = getString(R.string.helpText19);
        String line20 = getString(R.string.helpText20);//\n
        String line21 = getString(R.string.helpText21);
        String line22 = getString(R.string.helpText22); 
        String line23 = getString(R.string.helpText23); 
        String line24 = getString(R.string.helpText24);//\n
        String line25 = getString(R.string.helpText25);
        String line26 = getString(R.string.helpText26);
        String line27 = getString(R.string.helpText27);
        String line28 = getString(R.string.helpText28);//\n
        String line29 = getString(R.string.helpText29); 
        String line30 = getString(R.string.helpText30); 
        String line31 = getString(R.string.helpText31); 
        String line32 = getString(R.string.helpText32);//\n\n
        String line33 = getString(R.string.helpText33); 
        
        // Each span covers 0 to length, so the whole piece is styled. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge from inheriting the style. When the builder appends
        // this string it copies the span at shifted offsets: with 10 characters already in the
        // builder, a 5-character bold piece ends up bold over 10 to 15.
        SpannableString ssLine0Bold          = new SpannableString(line0); ssLine0Bold.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssLine0Bold.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine4Italics       = new SpannableString(line4); ssLine4Italics.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, ssLine4Italics.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine7Bold          = new SpannableString(line7); ssLine7Bold.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssLine7Bold.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The only colored piece in the help text; ForegroundColorSpan changes the text color, not
        // the background.
        SpannableString ssLine8aGreen        = new SpannableString(line8a); ssLine8aGreen.setSpan(new ForegroundColorSpan(Color.GREEN), 0, ssLine8aGreen.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine9Bold          = new SpannableString(line9); ssLine9Bold.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssLine9Bold.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine11Italics      = new SpannableString(line11); ssLine11Italics.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, ssLine11Italics.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine13Italics      = new SpannableString(line13); ssLine13Italics.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, ssLine13Italics.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine15Italics      = new SpannableString(line15); ssLine15Italics.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, ssLine15Italics.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine17Bold         = new SpannableString(line17); ssLine17Bold.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssLine17Bold.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine19Italics      = new SpannableString(line19); ssLine19Italics.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, ssLine19Italics.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine21Bold         = new SpannableString(line21); ssLine21Bold.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssLine21Bold.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine23Italics      = new SpannableString(line23); ssLine23Italics.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, ssLine23Italics.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine25Bold         = new SpannableString(line25); ssLine25Bold.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssLine25Bold.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine27Italics      = new SpannableString(line27); ssLine27Italics.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, ssLine27Italics.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine29Bold         = new SpannableString(line29); ssLine29Bold.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssLine29Bold.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine31Italics      = new SpannableString(line31); ssLine31Italics.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, ssLine31Italics.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // First paragraph: bold line0 and plain line1 on one line, then a blank line.
        demoFullBody.append(ssLine0Bold); demoFullBody.append(" ");demoFullBody.append(line1); demoFullBody.append("\n"); demoFullBody.append("\n");
        demoFullBody.append(line2); demoFullBody.append("\n"); demoFullBody.append("\n");
        demoFullBody.append(line3); demoFullBody.append("\n");
        // The separator before line5 and line6 is a space, so line4 through line6 read as one
        // sentence with only line4 in italics.
        demoFullBody.append(ssLine4Italics); demoFullBody.append(" ");demoFullBody.append(line5);demoFullBody.append(" ");demoFullBody.append(line6);demoFullBody.append("\n");demoFullBody.append("\n");
        // Ends with a single newline, so this row and the five that follow form one block without
        // blank lines.
        demoFullBody.append(ssLine7Bold);  demoFullBody.append(" ");demoFullBody.append(line8);demoFullBody.append(" ");demoFullBody.append(ssLine8aGreen);demoFullBody.append(" ");demoFullBody.append(line8b);demoFullBody.append("\n");
        // The longest row alternates plain and italic pieces after the bold label: line10, italic
        // 11, 12, italic 13, 14, italic 15, 16.
        demoFullBody.append(ssLine9Bold); demoFullBody.append(" ");demoFullBody.append(line10);demoFullBody.append(" ");demoFullBody.append(ssLine11Italics);demoFullBody.append(" ");demoFullBody.append(line12);demoFullBody.append(" ");demoFullBody.append(ssLine13Italics);demoFullBody.append(" ");demoFullBody.append(line14);demoFullBody.append(" ");demoFullBody.append(ssLine15Italics);demoFullBody.append(" ");demoFullBody.append(line16);demoFullBody.append("\n");
        demoFullBody.append(ssLine17Bold); demoFullBody.append(" ");demoFullBody.append(line18);demoFullBody.append(" ");demoFullBody.append(ssLine19Italics);demoFullBody.append(" ");demoFullBody.append(line20);demoFullBody.append("\n");
        demoFullBody.append(ssLine21Bold); demoFullBody.append(" ");demoFullBody.append(line22);demoFullBody.append(" ");demoFullBody.append(ssLine23Italics);demoFullBody.append(" ");demoFullBody.append(line24);demoFullBody.append("\n");
        demoFullBody.append(ssLine25Bold); demoFullBody.append(" ");demoFullBody.append(line26);demoFullBody.append(" ");demoFullBody.append(ssLine27Italics);demoFullBody.append(" ");demoFullBody.append(line28);demoFullBody.append("\n");
        // Ends with two newlines, so the closing line33 stands apart as its own paragraph.
        demoFullBody.append(ssLine29Bold); demoFullBody.append(" ");demoFullBody.append(line30);demoFullBody.append(" ");demoFullBody.append(ssLine31Italics);demoFullBody.append(" ");demoFullBody.append(line32);demoFullBody.append("\n\n");
        demoFullBody.append(line33);

        // Returned as a CharSequence so that setText receives the spans and not a flattened
        // String.
        return demoFullBody;
    }

    /**
     * Builds the first part of the demo notice. Pieces go on one line separated by spaces, then
     * line3d on the next line, then a blank line, then a bold line4 followed by line5.
     */
    private CharSequence createDemoFullText1(View demoFullRow, TextView textViewInRow)
    {
        SpannableStringBuilder demoFullBody = new SpannableStringBuilder();
        String line1  = getString(R.string.demoTextLine1);
        String line2  = getString(R.string.demoTextLine2);
        String line3  = getString(R.string.demoTextLine3);
        String line3b = getString(R.string.demoTextLine3b);
        // getString with a format argument inserts the integer 3 into the placeholder of the
        // demoTextLine3c resource.
        String line3c = getString(R.string.demoTextLine3c, 3);
        String line3d = getString(R.string.demoTextLine3d);
        String line4  = getString(R.string.demoTextLine4);
        String line5  = getString(R.string.demoTextLine5);
        
        // Two spans are set over the same full range, and both apply, so the text is both bold and
        // red.
        SpannableString ssLine2BoldRed          = new SpannableString(line2); ssLine2BoldRed.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssLine2BoldRed.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);ssLine2BoldRed.setSpan(new ForegroundColorSpan(Color.RED), 0, ssLine2BoldRed.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine3bBoldRed         = new SpannableString(line3b); ssLine3bBoldRed.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssLine3bBoldRed.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);ssLine3bBoldRed.setSpan(new ForegroundColorSpan(Color.RED), 0, ssLine3bBoldRed.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssLine4Bold             = new SpannableString(line4); ssLine4Bold.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssLine4Bold.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // The single newline puts line3d directly below the first sentence, with no blank line in
        // between.
        demoFullBody.append(line1);demoFullBody.append(" ");demoFullBody.append(ssLine2BoldRed);demoFullBody.append(" ");demoFullBody.append(line3);demoFullBody.append(" ");demoFullBody.append(ssLine3bBoldRed);demoFullBody.append(" ");demoFullBody.append(line3c);demoFullBody.append("\n");demoFullBody.append(line3d);
        // The two newlines leave a blank line before the bold line4 piece.
        demoFullBody.append("\n");demoFullBody.append("\n");demoFullBody.append(ssLine4Bold); demoFullBody.append(" ");demoFullBody.append(line5);

        return demoFullBody;
    }

    /**
     * Builds the second part of the demo notice. The leading newline separates it from the text
     * view above, and only line13 is bold green.
     */
    private CharSequence createDemoFullText3(View demoFullRow, TextView textViewInRow)
    {
        SpannableStringBuilder demoFullBody = new SpannableStringBuilder();
        String line12 = getString(R.string.demoTextLine12);
        String line13 = getString(R.string.demoTextLine13);
        String line14 = getString(R.string.demoTextLine14GoogleMarket);
        
        // Bold and green spans share one range, so both styles show on line13.
        SpannableString ssLine13BoldGreen = new SpannableString(line13); ssLine13BoldGreen.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssLine13BoldGreen.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); ssLine13BoldGreen.setSpan(new ForegroundColorSpan(Color.GREEN), 0, ssLine13BoldGreen.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        demoFullBody.append("\n");demoFullBody.append(line12);demoFullBody.append(" ");demoFullBody.append(ssLine13BoldGreen);demoFullBody.append(" ");demoFullBody.append(line14);
        
        return demoFullBody;
    }

    @Override
    public void onStart()
    {
        // Only passes the call to the base class; nothing is added here.
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // The base class runs first; the toast is then cancelled so it does not stay on screen
        // after this activity is hidden.
        super.onStop();
        // theToast is null until some listener has shown a toast, so the null check prevents a
        // NullPointerException.
        if (theToast != null)
        {
            theToast.cancel();
        }
    }

    @Override
    public void onDestroy()
    {
        // The toast is cancelled again here as well, in case onDestroy runs without a preceding
        // onStop.
        super.onDestroy();
        if (theToast != null)
        {
            theToast.cancel();
        }
        // After these lines, the listeners' casts and toast calls would meet null references; they
        // are only expected to run while the activity is alive.
        activityRef = null;
        appContextRef = null;
        appRef = null;
    }

    // #############################################################
    // # click listeners
    // #############################################################
    
    /** Called for row which opens the full app in the market. */
    private OnClickListener upgradeOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The debug line is built only when the static debug flag is on, which the gesture
            // handler can switch on and off at runtime.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "upgrade row clicked event");
            // The try covers tracking, the toast and startActivity. When no app handles the market
            // scheme, startActivity throws ActivityNotFoundException, and the catch shows the
            // failure toast.
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "upgradeButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                // Replaces the shared toast. Because the cancel above has already run, at most one
                // of this screen's toasts is showing.
                theToast = Toast.makeText( appContextRef, getString(R.string.openingGoogleMarket), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the market intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("market://details?id=nl.velrevan.android.ndt"));
                // The URI holds a fixed package id and not getPackageName, unlike the rate row, so
                // it opens the listing named in the URI and not this app's own.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open market for upgrade, exception: ", e);
                // On failure a new toast replaces any toast shown in the try block.
                theToast = Toast.makeText( appContextRef, getString(R.string.openingGoogleMarketFailed), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
            }
        }
    };

    /** Called for row which prompts user to Rate.*/
    private OnClickListener rateOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "rate this app row clicked event");

            try {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "rateButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingGoogleMarket), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Built from this app's own package name, so the demo build opens its own listing.
                Uri uri = Uri.parse("market://details?id=" + appContextRef.getPackageName()); 
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Fails with ActivityNotFoundException when no market app exists; the rate row is
                // normally hidden in that case by the check in onCreate.
                AboutActivity.this.startActivity(goToMarket);
            } catch (Exception e) {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to start Google Play, probably not installed, exception: ", e);
                // Uses LENGTH_LONG, unlike the other failure toasts, and a rating-specific
                // message.
                theToast = Toast.makeText(appContextRef, getString(R.string.openingGoogleMarketFailedForRating), Toast.LENGTH_LONG);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
            }
        }
    };

    /** Called for row which shares the app with others. */
    private OnClickListener shareOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "share app row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "shareAppButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts.
                try{theToast.cancel();}catch(Throwable t){}

                // No toast is shown for sharing; the chooser itself is the visible response.
                Intent shareIntent = new Intent();            
                shareIntent.setAction(Intent.ACTION_SEND); 
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Check out this New Dance Tracks app on Google Play Store");
                // The shared link is built from the running package, so the demo shares the demo
                // listing; for example, with package p the text ends in "?id=p".
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+appContextRef.getPackageName()); 
                shareIntent.setType("text/plain");
                // createChooser asks the user to pick a target each time and shows the chooser
                // title from resources; without it, a default handler might open directly.
                AboutActivity.this.startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.shareAppViaChooserText)));
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to create share app, exception: ", e);
            }
        }
    };

    /** Called for row which gives feedback to developer. */
    private OnClickListener feedbackOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "feedback row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "feedbackButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts.
                try{theToast.cancel();}catch(Throwable t){}

                // Setting the type to message/rfc822 limits the handlers to apps that claim email
                // messages.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
                // EXTRA_EMAIL must be a String array; a single String here would not be read as a
                // recipient.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.feedbackEmailAddress) });
                // The subject is the formatted feedbackEmailSubject resource, with the app name
                // inserted, followed by " DEMO " and the version number.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackEmailSubject, getString(R.string.app_name))+" DEMO "+((NDTApplication)getApplication()).getVersionNr());
                SpannableStringBuilder emailBody = new SpannableStringBuilder();
                // The body is an empty builder, so the email starts blank for the user to fill in.
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                emailIntent.setType("message/rfc822"); 
                AboutActivity.this.startActivity(emailIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to create feedback email, exception: ", e);
            }
        }
    };

    /** Called for row which opens website of the app. */
    private OnClickListener ndtOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The log text and tracked event name differ from the website opened below; a search
            // of the logs should use both.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "songdna row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "ndtWebsiteButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                // Opening-browser toast shown before the intent fires.
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://www.app-site.example/"));
                // A device with no browser makes this throw; the catch only logs and shows no
                // failure toast.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open songdna website, exception: ", e);
            }
        }
    };

    /** Go to NDT Twitter pages. */
    private OnClickListener tweetsByNDTOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Same pattern as the website row: track, replace toast, open URL, log on failure.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "tweetsByNDT row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "tweetsByNDTButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://twitter.com/example_account"));
                // Browser intent for the Twitter account page; on failure the exception is only
                // logged.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to create tweetsByNDT, exception: ", e);
            }
        }
    };

    /** Go to NDT Facebook page. */
    private OnClickListener ndtOnFacebookOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Same pattern as the Twitter row, aimed at the Facebook page.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "ndtOnFacebook row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "ndtOnFacebookButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://www.facebook.com/pages/example-page/0"));
                // Any exception from startActivity is caught below and only logged.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to create ndtOnFacebook, exception: ", e);
            }
        }
    };

    /** Clears the app caches and the preferences file. */
    private OnClickListener clearCacheOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Unlike the link rows, this listener changes stored state, and it does so without
            // asking the user first.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "clearCache row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "clearCacheButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                String toastText = null;
                // Cancels the old toast; the cleared message is shown only after both clears
                // succeed.
                try{theToast.cancel();}catch(Throwable t){}
                ((NDTApplication)getApplication()).clearAllCaches();
                
                // Clear prefs file.
                SharedPreferences prefs = getSharedPreferences("NDTPrefsFile", MODE_PRIVATE);
                // Edits the private preferences file named NDTPrefsFile, the name under which this
                // code reads and writes it.
                Editor editer = prefs.edit();
                // Clear all entries.
                editer.clear();
                // commit writes synchronously and returns only when done, so the file is already
                // empty before the toast appears. clear() on its own changes nothing until commit
                // runs.
                editer.commit();

                // If either clear throws, the catch only logs, and no cleared message is shown.
                toastText = appContextRef.getString(R.string.cacheCleared);
                theToast = Toast.makeText( appContextRef, toastText, Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to clearCache, exception: ", e);
            }
        }
    };

    /** Attempt to send logging information to developer. */
    private OnClickListener emailLogsOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A two-step flow: this tap only shows a confirmation dialog, and the intent is sent
            // from that dialog's OK button.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "emailLogs row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "emailLogsButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts.
                try{theToast.cancel();}catch(Throwable t){}
                
                // The Intent is made final so the anonymous dialog listener can capture it; its
                // extras are added only when OK is pressed.
                final Intent intent = new Intent ("com.xtralogic.logcollector.intent.action.SEND_LOG");

                // The dialog needs an activity as owner, not the application context, which is why
                // activityRef is used here.
                new AlertDialog.Builder( AboutActivity.this.activityRef )
                    .setTitle( AboutActivity.this.getString( R.string.app_name ) )
                    .setIconAttribute( android.R.attr.alertDialogIcon )
                    .setMessage( AboutActivity.this.getString( R.string.emailLogsDialogText, AboutActivity.this.getString( R.string.supportEmailAddress)) )
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            // FLAG_ACTIVITY_NEW_TASK starts the collector in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // These extras tell the log collector app to send the gathered log
                            // with ACTION_SENDTO to the mailto URI built below.
                            intent.putExtra ("com.xtralogic.logcollector.intent.extra.SEND_INTENT_ACTION", Intent.ACTION_SENDTO);
                            String email = AboutActivity.this.getString(R.string.supportEmailAddress);
                            intent.putExtra ("com.xtralogic.logcollector.intent.extra.DATA", Uri.parse( "mailto:" + email ));
                            intent.putExtra ("com.xtralogic.logcollector.intent.extra.ADDITIONAL_INFO", AboutActivity.this.getString( R.string.emailLogsIntroEmailText) );
                            // The subject is the applicationFailureReport resource formatted with
                            // the app name plus " DEMO" and the version number.
                            intent.putExtra (Intent.EXTRA_SUBJECT, AboutActivity.this.getString( R.string.applicationFailureReport, AboutActivity.this.getString( R.string.app_name )+" DEMO", ((NDTApplication)AboutActivity.this.getApplication()).getVersionNr()) );
                            intent.putExtra ("com.xtralogic.logcollector.intent.extra.FORMAT", "time"); 
                            // Logcat filter specs: AndroidRuntime at error level only, every level
                            // for the NDTDemo tag used by this file, and *:S silences all other
                            // tags.
                            String [] filterSpecs = new String [3];
                            filterSpecs[0] = "AndroidRuntime:E"; // errors only
                            filterSpecs[1] = "NDTDemo:V"; 
                            filterSpecs[2] = "*:S"; // filter silently by default
                            intent.putExtra ("com.xtralogic.logcollector.intent.extra.FILTER_SPECS", filterSpecs);
                            // A separate try is needed because the outer try has already finished
                            // by the time the user taps OK; without it, a missing collector app
                            // would throw out of the dialog callback.
                            try
                            {
                                AboutActivity.this.startActivity (intent);
                            }
                            catch( Exception ex )
                            {
                                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to start email activity, exception: ", ex);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            }
            catch (Exception e)
            {
                // Reached only when building or showing the dialog fails, not when the collector
                // app is missing.
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to emailLogs, exception: ", e);
            }
        }
    };

    /** Allows this user to enable debugging on the device. */
    private OnClickListener enableDebuggingOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Switches all four logging levels on at once for the whole process, since the flags
            // are static on NDTApplication.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "enableDebugging row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "enableDebuggingButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                String toastText = null;
                try{theToast.cancel();}catch(Throwable t){}
                // These are static fields; they stay set until the process ends or the gesture
                // handler changes them.
                NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED = true; 
                NDTApplication.LOGGING_ERROR_LEVEL_ENABLED = true; 
                
                NDTApplication.LOGGING_WARN_LEVEL_ENABLED = true; 
                NDTApplication.LOGGING_INFO_LEVEL_ENABLED = true;
                
                // Confirms with a toast built from the application context.
                toastText = appContextRef.getString(R.string.enableDebuggingEnabled);
                theToast = Toast.makeText( appContextRef, toastText, Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to enableDebuggingn, exception: ", e);
            }
        }
    };

    /** Go to the app creator website. */
    private OnClickListener dedicadoOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Same link pattern: track, replace toast, open the creator website.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "creator row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "dedicadoWebsiteButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
                
                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://maker.example/"));
                // A failure here is logged only; no failure toast is shown.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open creator website, exception: ", e);
            }
        }
    };

    private OnClickListener disclaimerOnClickListener = new OnClickListener(){
        @Override
        public void onClick(View v)
        {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "disclaimer row clicked event");
            // No toast is shown on success; the EULA dialog is the visible response.
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "disclaimerEulaButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts.
                try{theToast.cancel();}catch(Throwable t){}
                
                // show the EULA dialog.
                Eula.show(activityRef, true);
            }
            catch (Exception e)
            {
                // Unlike the plain link rows, a failure shows a toast so the user knows the EULA
                // could not open.
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open disclaimer activity, exception: ", e);
                theToast = Toast.makeText( appContextRef, getString(R.string.unableToOpenEula), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
            }
        }
    };
    
    /** Show the other apps of the publisher in the market. */
    private OnClickListener otherAppsOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Opens a market search for the publisher name taken from resources.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "other apps row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "otherAppsButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingGoogleMarket), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
                
                // Open the market intent.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("market://search?q=pub:"+getString(R.string.publisher)));
                // The query is "pub:" followed by the publisher resource; a publisher name with
                // spaces goes into the URI as it stands, since nothing encodes it.
                AboutActivity.this.startActivity(marketIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open other apps market, exception: ", e);
                // The failure toast is specific to the other-apps search.
                theToast = Toast.makeText( appContextRef, getString(R.string.unableToOpenOtherAppsGoogleMarket), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
            }
        }
    };
    
    /** Go to the Dance-Tunes website. */
    private OnClickListener danceTunesOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Reachable only if the hidden row in onCreate is made visible again.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "danceTunes row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "danceTunesButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://dance-tunes.com/"));
                // Opens the store site in a browser; any failure is only logged.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open danceTunes website, exception: ", e);
            }
        }
    };

    /** Go to the beatport website. */
    private OnClickListener beatPortOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Also attached to a row that onCreate hides, so it does not run while that row stays
            // GONE.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "beatPort row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "beatPortButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://beatport.com/"));
                // Browser intent for the store home page; any failure is only logged.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open beatport website, exception: ", e);
            }
        }
    };

    /** Go to the juno website. */
    private OnClickListener junoOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Listener for the one store row left visible in the powered-by block.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "juno row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "junoButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://www.junodownload.com//"));
                // Any exception from startActivity is caught below and only logged.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open juno website, exception: ", e);
            }
        }
    };

    /** Go to the twitter website. */
    private OnClickListener twitterOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Credit link for the Twitter service, same pattern as the other link rows.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "twitter row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "twitterButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://twitter.com/"));
                // Opens the service home page in a browser.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open twitter website, exception: ", e);
            }
        }
    };

    /** Go to the facebook website. */
    private OnClickListener facebookOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Credit link for the Facebook service.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "facebook row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "facebookButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://facebook.com/"));
                // Opens the service home page in a browser.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open facebook website, exception: ", e);
            }
        }
    };

    /** Go to the analytics website. */
    private OnClickListener analyticsOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Credit link for the analytics service used by trackEvent and trackPageView.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "analytics row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "analyticsButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://google.com/analytics"));
                // Opens the analytics site in a browser.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open analytics website, exception: ", e);
            }
        }
    };

    /** Go to the LVL information page. */
    private OnClickListener licensingOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Credit link for Android licensing; the tracked event name is marketLicensingButton.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "markt licensing row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "marketLicensingButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://developer.android.com/guide/publishing/licensing.html"));
                // Opens the developer guide page in a browser.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open market licensing website, exception: ", e);
            }
        }
    };

    /** Go to the commonsware website. */
    private OnClickListener commonswareOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Same browser-link pattern as the rows above, for the library credit.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "commonsware row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "commonswareButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
                
                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://commonsware.com/cwac"));
                // Opens the library page in a browser; any failure is only logged.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open commonsware website, exception: ", e);
            }
        }
    };

    /** Go to the signpost website. */
    private OnClickListener signPostOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Same browser-link pattern, for the signing library credit.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "signpost row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "signPostButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://github.com/kaeppler/signpost"));
                // Opens the repository page in a browser.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open signpost website, exception: ", e);
            }
        }
    };

    /** Go to the log collector website. */
    private OnClickListener logCollectorOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Credit link for the log collector; the email-logs row sends its intent to that app.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "logCollector row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "logCollectorButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://code.google.com/p/android-log-collector/"));
                // Opens the project page in a browser.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open logCollector website, exception: ", e);
            }
        }
    };

    /** Go to the famfamfam website. */
    private OnClickListener famFamFamOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Same browser-link pattern, for the icon set credit.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "famFamFam row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "famFamFamButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://www.famfamfam.com/lab/icons/silk/"));
                // Opens the icon set page in a browser.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open famFamFam website, exception: ", e);
            }
        }
    };

    /** Go to the logo designer website. */
    private OnClickListener fareehazOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Credit link for the logo designer; the logo row itself has no listener.
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "designer row clicked event");
            try
            {
                // tell GoogleAnalytics about the click event.
                ((BaseActivity)activityRef).trackEvent("Clicks", "designerButton", AboutActivity.THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // Close previous toasts, open new one.
                try{theToast.cancel();}catch(Throwable t){}
                theToast = Toast.makeText( appContextRef, getString(R.string.openingBrowser), Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
                // Open the browser intent.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://www.designer.example"));
                // Opens the designer site in a browser; any failure is only logged.
                AboutActivity.this.startActivity(urlIntent);
            }
            catch (Exception e)
            {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " + "Unable to open designer website, exception: ", e);
            }
        }
    };

    //##################################################

    /* Handling gestures */
	@Override
	public void onGesturePerformed(		
		GestureOverlayView overlay, 
		Gesture gesture) 
	{
		// Called by the overlay once a stroke ends. Only the top prediction is considered, and
		// only above a fixed score.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " +"onGesturePerformed(): entering");

		// The library comes from the application and may be null; in that case the gesture is
		// ignored without a message.
		GestureLibrary gestureLib = ((NDTApplication)appRef).getGestureLibrary(); 
		if( gestureLib != null )
		{
			// recognize returns the predictions sorted best first, so index 0 is the closest
			// match. The list is empty when the library has no entries to compare against.
			ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
			if( predictions.size() > 0 )
			{
	            // Only a top score above 2.2 acts; for example, 3.1 passes while 2.0 is ignored
	            // and logs nothing.
	            if( predictions.get(0).score > 2.2)
	            {
	            	String action = predictions.get(0).name;
			        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " +"onGesturePerformed(): name = "+action+", score = "+predictions.get(0).score );
	            	// Compared with the constant first, so a null name simply fails to match
	            	// instead of throwing.
	            	if 		("test1".equals(action) ) 
	            	{
	            		// Acts only when debug logging is off, so repeating the gesture does not
	            		// show the toast again.
	            		if( !NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
	            		{
	            			Toast.makeText(this, "Mary had a little lamb.", Toast.LENGTH_SHORT).show();
	            			NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED = true;
	            			// Info logging follows the new debug value, so both are on after this
	            			// gesture.
	            			NDTApplication.LOGGING_INFO_LEVEL_ENABLED = NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED ;
	            			NDTApplication.LOGGING_ERROR_LEVEL_ENABLED = true;
	            			NDTApplication.LOGGING_WARN_LEVEL_ENABLED = true;
	            		}
	            	}
		            else if ("test2".equals(action) ) 
		            {
	            		// Acts only when debug logging is on. It turns debug and info off but
	            		// leaves error and warn on, so error logs keep appearing.
	            		if( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
	            		{
		            		Toast.makeText(this, "The wolf ate it.", Toast.LENGTH_SHORT).show();
		            		NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED = false;
		            		// Copies the new false value, so info logging turns off together with
		            		// debug.
		            		NDTApplication.LOGGING_INFO_LEVEL_ENABLED = NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED ;
		            		NDTApplication.LOGGING_ERROR_LEVEL_ENABLED = true;
		            		NDTApplication.LOGGING_WARN_LEVEL_ENABLED = true;
	            		}
		            }
	            	else 
	            	{
				        // Names other than the two handled above are only logged, and only while
				        // debug logging is on.
				        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ""+ AboutActivity.class.getSimpleName() + ": " +"onGesturePerformed(): gesture not recognised.");
	            	}
	            }
			}
		}
	}
	

}
