package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

import nl.velrevan.android.ndt.demo.util.BaseActivity;

/**
 * Displays End User License Agreement (EULA) to the user and asks him to
 * accept/refuse it. Can also show it for information only.
 */
class Eula
{

	/**
	 * This is the text file which will be shown in a dialog with an Accept
	 * button.
	 */
	private static final String ASSET_EULA = "EULA";

	/**
	 * This is the <code>SharedPreferences</code> file where the Accept/Refuse
	 * values will be stored.
	 */
	private static final String PREFERENCES_EULA = "eula";

	/**
	 * This key is the actual stored value in <code>SharedPreferences</code>.
	 * Accepted is stored as "true"; an absent value counts as "false".
	 */
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	
	/**
	 * The page URL for this view, used for Google Analytics tracking of
	 * navigation.
	 */
	private final static String THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL = "/Eula";

	
	/**
	 * Interface definition for a callback to be invoked when the user agreed
	 * to the EULA.
	 */
	interface OnEulaAgreedTo
	{
		
		/**
		 * Will be called when the user clicked on the agree to EULA button.
		 */
		void onEulaAgreedTo();
		
	} // interface OnEulaAgreedTo
	
	
	/**
	 * Indicates if the user already accepted the EULA.
	 * 
	 * @param activity Calling activity, used to access
	 *        <code>SharedPreferences</code>.
	 * @return <code>true</code> if the user has previously accepted the EULA.
	 */
	static boolean hasBeenAccepted(Activity activity)
	{
		SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA,
				Activity.MODE_PRIVATE);
		// An absent key reads as false, so a fresh install or cleared app data counts as not
		// accepted.
		return preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false);
	}

	/**
	 * Displays a dialog with the EULA text. If the user accepts the EULA, it
	 * will never be shown again. If refused, <code>activity</code> is finished.
	 * <p>
	 * Note: if the EULA has previously been accepted, this method shows nothing.
	 * 
	 * @param activity Activity that creates the dialog.
	 * @param infoOnly If <code>true</code>, this dialog just shows the EULA
	 *        (for informational purposes, does not ask for acceptance and
	 *        has no effect on whether the EULA has been accepted).
	 *        If <code>false</code>, this dialog will ask the user for acceptance
	 *        unless it has already been accepted.
	 * @return Whether the EULA has been accepted (or already was accepted
	 *         in an earlier run of this application).
	 */
	static boolean show(final Activity activity, boolean infoOnly)
	{
		// Log method entry.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
		{
			Log.d("NDTDemo",
					Eula.class.getSimpleName() + ": " +
					"Eula.show(): entering");
		}

		// Prepare return value.
		boolean returnValue = false;

		// Get the EULA SharedPreferences.
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA,
				Activity.MODE_PRIVATE);

		// Run 3 different logic branches:
		// 1. EULA has been accepted (always return true)
		// 2. the infoOnly version of the EULA dialog (always returns true)
		// 3. not accepted yet and not infoOnly (always return false).
		
		if (!infoOnly)
		{
			// Evaluate whether the EULA has been accepted during an earlier run.
			if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false))
			{
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				{
					Log.d("NDTDemo",
							Eula.class.getSimpleName() + ": " +
							"Eula.show(): not accepted yet");
				}
				
				// Prepare the dialog box.
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.eula_title);
				// The activity must extend BaseActivity; otherwise the cast in each listener
				// throws on click, before the choice is stored or the activity finished.
				builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() 
				{
					// Order matters: the acceptance is committed before the callback, so
					// hasBeenAccepted() already returns true inside onEulaAgreedTo().
					public void onClick(DialogInterface dialog, int which)
					{
						// Track user wanting to accept the EULA.
						((BaseActivity) activity).trackEvent("Clicks",
								"acceptEulaButton",
								THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL,
								0);
						
						// Accept the user.
						accept(preferences);
						
						// Call back if the activity implements the
						// OnEulaAgreedTo interface. 
						if (activity instanceof OnEulaAgreedTo)
						{
							((OnEulaAgreedTo) activity).onEulaAgreedTo();
						}
					}

				});
				builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Track user wanting to refuse the EULA.
						((BaseActivity) activity).trackEvent("Clicks",
								"refuseEulaButton",
								THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL,
								0);
						
						// Refuse the user.
						refuse(activity);
					}

				});
				
				// Cancelling should be the same as "No",
				// i.e. we finish the activity right away.
				builder.setCancelable(true);
				// With setCancelable(true) the back key cancels the dialog; this listener turns
				// that into a refusal, so the activity is finished just as with the refuse button.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						// Track user wanting to cancel the EULA
						// (same as refuse the EULA).
						((BaseActivity) activity).trackEvent("Clicks",
								"cancelEulaButton",
								THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL,
								0);
						
						// Refuse the user.
						refuse(activity);
					}

				});
				
				// Capture the search key so it doesn't affect the dialog.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
				
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						// Log method entry.
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						{
							Log.d("NDTDemo",
									Eula.class.getSimpleName() + ": " +
									"onKey(): dialog entering");
						}

						// Prepare return value.
						boolean returnValue = false;
						
						// Only the first search key event is consumed; auto-repeat events (repeat
						// count above 0) return false and go on to default handling.
						if ((keyCode == KeyEvent.KEYCODE_SEARCH) &&
							(event.getRepeatCount() == 0))
						{
							if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
							{
								Log.d("NDTDemo",
										Eula.class.getSimpleName() + ": " +
										"onKey(): search key pressed.");
							}
							
							// Consume the event, without refusing the EULA.
							returnValue = true;
						}
						
						return returnValue;
					}
				
				});
						
				// If the asset can't be read, the message is empty and the dialog still shows with
				// both buttons.
				builder.setMessage(readEula(activity));
				// show() does not wait for the user, so this path returns false right away;
				// acceptance is reported later through OnEulaAgreedTo.
				builder.create().show();
				
				// User has not agreed to EULA yet.
				returnValue = false;
			}
			else
			{
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				{
					Log.d("NDTDemo",
							Eula.class.getSimpleName() + ": " +
							"Eula.show(): accepted, no popup to show");
				}
				
				// Eula has been accepted earlier.
				returnValue = true;
			}
		}
		else
		{
			// Show information dialog only.
			// Prepare the dialog box.
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.eula_title);
			
			// Just show a Close button; no Close event is tracked.
			builder.setCancelable(true);
			// A null listener makes Close just dismiss the dialog; this branch never reads or
			// writes the preference.
			builder.setNegativeButton(R.string.eula_close, null);
			
			builder.setMessage(readEula(activity));
			builder.create().show();
			
			// An info-only version of the Eula shows, it doesn't have any relevance
			// as to the contents of |preferences|, so |true| can be returned.
			returnValue = true;
		}
		
		// Return value.
		return returnValue;
	}

	/**
	 * Stores the acceptance of the EULA inside the SharedPreferences entry for
	 * later use.
	 * 
	 * @param preferences
	 *            Private <code>SharedPreferences</code> used by
	 *            <code>Eula</code>.
	 */
	private static void accept(SharedPreferences preferences)
	{
		// commit() writes synchronously on the calling thread, so the value is stored before the
		// accept callback runs.
		preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
	}

	/**
	 * Finishes the Activity since the user refused the EULA.
	 * 
	 * @param activity The Activity to finish.
	 */
	private static void refuse(Activity activity)
	{
		// Finish the activity now since the EULA has been refused.
		activity.finish();
	}

	/**
	 * Reads the EULA from an asset and returns it as a {@link CharSequence}.
	 * 
	 * @param activity
	 *            Activity used to read assets from.
	 * @return The EULA text.
	 */
	private static CharSequence readEula(Activity activity)
	{
		BufferedReader in = null;
		// InputStreamReader without a charset decodes the asset with the platform default charset.
		try {
			in = new BufferedReader(new InputStreamReader(
					activity.getAssets().open(ASSET_EULA)));
			String line;
			StringBuilder buffer = new StringBuilder();
			// readLine() drops line terminators and each line gets '\n' back, so "a\r\nb" becomes
			// "a\nb\n", with a trailing newline even if the file has none.
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			// The builder itself is returned as the CharSequence, without a toString() copy.
			return buffer;
		} catch (IOException e) {
			// A missing or unreadable asset yields an empty message instead of an exception
			// reaching show().
			return "";
		} finally {
			// Runs on both return paths; in is still null when open() threw.
			closeStream(in);
		}
	}

	/**
	 * Closes the specified stream.
	 * 
	 * @param stream
	 *            The stream to close.
	 */
	private static void closeStream(Closeable stream)
	{
		try {
			// Null when the asset could not be opened; close() failures are swallowed so they
			// can't replace the return value.
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			// Ignore
		}
	}
	
}
