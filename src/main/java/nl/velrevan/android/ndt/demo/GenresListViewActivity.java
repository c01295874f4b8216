/*
 * Shows a list of music genres under a header that differs between the charts and browse modes,
 * and passes a tapped genre on to ReleasesTracksDetailsActivity. onCreate builds the header and a
 * cancelable progress dialog, then getGenresData starts a worker thread. In browse mode the worker
 * either reuses the genres this instance already holds, reads them from the local database when
 * the stored copy is fresh enough, or deletes the stored genres and fetches a new set over HTTP.
 * Every path of the worker then posts one runnable to the UI thread, which builds the adapter,
 * dismisses the dialog and sets the status line. The worker and the UI thread share the genre
 * results and the cancelled, no-network and back-from-preferences flags. Cancelling the dialog
 * aborts the current request, and a changed genre choice in the preferences screen makes onResume
 * run the load again.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Application;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.util.Base64;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import nl.velrevan.android.ndt.demo.util.BaseListActivity;
import nl.velrevan.android.ndt.demo.work.mgmt.ChildProcess;
import nl.velrevan.android.ndt.demo.work.mgmt.QueueException;
import nl.velrevan.android.ndt.demo.xml.ParserType;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResult;
import nl.velrevan.android.ndt.demo.xml.genre.Genre;
import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;
import nl.velrevan.android.ndt.demo.xml.genre.GenresResult;
import nl.velrevan.android.ndt.demo.xml.genres.dancetunes.GenresDanceTunesResult;
import nl.velrevan.android.ndt.demo.xml.genres.dancetunes.GenresDanceTunesResultParser;
import nl.velrevan.android.ndt.demo.xml.genres.dancetunes.GenresDanceTunesResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.genres.juno.GenresJunoResult;
import nl.velrevan.android.ndt.demo.xml.genres.juno.GenresJunoResultParser;
import nl.velrevan.android.ndt.demo.xml.genres.juno.GenresJunoResultParserFactory;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * List Activity that displays a list of genres to choose from.
 * The genres are retrieved again when the stored set is older than a week.
 */
public class GenresListViewActivity extends BaseListActivity {

	private HttpGet genresGet = null;
	/**
	 * Holds the request most recently built by a fetch method, so that cancelling the progress
	 * dialog or destroying the activity can abort it; each fetch overwrites it with its own
	 * request.
	 */
	private HttpPost genresPost = null;
	/**
	 * Genres shown in the list. The worker thread writes it and the UI runnable, the click
	 * handler, the options menu and onSaveInstanceState read it; it stays null in charts mode and
	 * until the first browse load ends.
	 */
	private GenresResult genresResult = null;
	/**
	 * Every genre gathered during a fresh fetch, or read back from the database, as opposed to the
	 * preferred subset in genresResult; it is handed to the preferences screen so the user can
	 * choose among all of them.
	 */
	private GenresResult allGenresResult = null;
	/**
	 * Last toast shown by this activity, kept so onStop and onDestroy can cancel it before it
	 * outlives the screen.
	 */
	private Toast theToast = null;
	/**
	 * onDestroy sets these references to null. After that, work that still uses them, such as the
	 * UI runnable calling activityRef, throws, and the callers' catch blocks absorb the exception.
	 */
	private Context appContextRef = null;
	private ListActivity activityRef = null;
	private Application appRef = null;
	/**
	 * Rebuilt by each run of the UI runnable from a fresh copy of the genre set, and cleared in
	 * onDestroy.
	 */
	private GenresListAdapter genresAdapter = null;

	/** Length of a genre id */
	public static final int GENRE_ID_LENGTH = 4;

	/** Bundle key for the clicked genre */
	public static final String CLICKED_GENRE_ENTRY = "clicked_genre_entry";

	/** Bundle key for the index of the clicked genre */
	public static final String CLICKED_GENRE_INDEX_ENTRY = "clicked_genre_index_entry";

	/** Bundle key for the list of all genres */
	public static final String ALL_GENRES_ENTRY = "all_genres_entry";

	/** Bundle key for the selected period index */
	public static final String SELECTED_PERIOD_INDEX_ENTRY = "selected_period_index_entry";


	/** The Google Analytics page url of this page */
	private static final String THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL = "/GenresListViewActivity";

	/**
	 * Bundle key under which the genres currently shown are passed to the preferences screen, next
	 * to the full list under ALL_GENRES_ENTRY.
	 */
	public static final String GENRES_PREFERENCES_SELECTED = "genres_selected_preferences";
	/**
	 * Both timeouts are in milliseconds: 30000 gives 30 seconds to connect and 30 seconds of
	 * silence while reading, per request.
	 */
	private static final int GENRES_CONNECT_TIMEOUT = 30000;
	private static final int GENRES_DATA_TIMEOUT = 30000;
	/**
	 * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in an int (maximum about
	 * 2,147,000,000), so the product does not overflow.
	 */
	private static final int GENRES_DELAY_BEFORE_REFRESH = 1000 * 60 * 60 * 24 * 7; // 1 week in milliseconds.
	/**
	 * 30,000 ms. Within this age a stored set is reused even when fewer services than are active
	 * answered, so reopening the screen quickly does not refetch at once.
	 */
	private static final int GENRES_DELAY_BEFORE_REFRESH_NOT_ALL_SERVICES = 1000 * 30; // 30 seconds after a shop was unable to retrieve, should check again

	/**
	 * Shown in onCreate before the load starts. The UI runnable dismisses it, and worker-thread
	 * code only reaches it through mHandler posts.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set by the dialog's cancel listener and cleared in onStart. The worker checks it before
	 * fetching, and the UI runnable uses it to show an empty list with the cancelled status.
	 */
	private boolean cancelledByUser = false;
	/**
	 * Set by doInBackgroundGetGenresData when no usable network is found, and reset only in
	 * onCreate, so a later reload from onResume in the same instance still sees an earlier true
	 * value.
	 */
	private boolean noNetworkAvailable = false;
	/**
	 * Index of the period spinner item. It is restored from and saved to the
	 * selectedPeriodIndexPref preference and passed on when a genre is tapped.
	 */
	private int periodSelectedIndex = 0;
	/**
	 * Status line inside the list header. Both header layouts provide R.id.status; charts mode
	 * hides it once loading ends.
	 */
	private TextView status = null;

	/**
	 * Set in onActivityResult when the genre choice changed, read by onResume and by the worker to
	 * force a fresh load, and cleared in the UI runnable's finally block.
	 */
	private boolean comingBackFromPreferences = false;

	/**
	 * Created in onCreate on the UI thread, so runnables posted to it from the worker thread run
	 * on the UI thread.
	 */
	private Handler mHandler;
	/**
	 * Chosen once in onCreate from the incoming extras; it decides the header, whether any genres
	 * are loaded, and is passed on with a tapped genre.
	 */
	private DataType dataType;

	/**
	 * These three runnables each replace the progress dialog's message. They are posted through
	 * mHandler because only the UI thread may touch the dialog, and each swallows exceptions in
	 * case the activity has already gone.
	 */
	private Runnable updateGenresDialogBeatPort = new Runnable() {

		public void run() {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "updateGenresDialogBeatPort(): ************* run entering.");
			if (mProgressDialog != null) {
				try {
					mProgressDialog.setMessage("Checking Beatport genres...");
				} catch (Exception ex) {
					// ignore, the activity may already have ended
				}
			}
		}
	};
	/**
	 * Posted by doInBackgroundGetGenresDanceTunes at its start.
	 */
	private Runnable updateGenresDialogDanceTunes = new Runnable() {

		public void run() {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "updateGenresDialogDanceTunes(): ************* run entering.");
			if (mProgressDialog != null) {
				try {
					mProgressDialog.setMessage("Checking Dance-Tunes genres...");
				} catch (Exception ex) {
					// ignore, the activity may already have ended
				}
			}
		}
	};
	/**
	 * Posted by doInBackgroundGetGenresJuno at its start, so the dialog names the service being
	 * queried.
	 */
	private Runnable updateGenresDialogJuno = new Runnable() {

		public void run() {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "updateGenresDialogJuno(): ************* run entering.");
			if (mProgressDialog != null) {
				try {
					mProgressDialog.setMessage("Checking Juno genres...");
				} catch (Exception ex) {
					// ignore, the activity may already have ended
				}
			}
		}
	};
	private ChildProcess mChecker;
	private QueueException mGenresBuild;

	/**
	 * The order of steps matters. The dialog, the header with its status view and mHandler must
	 * all exist before getGenresData runs, because the worker posts to mHandler and the UI
	 * runnable dismisses the dialog and writes to the status view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onCreate(): entering.");
		super.onCreate(savedInstanceState);
		appContextRef = this.getApplicationContext();
		activityRef = this;
		appRef = this.getApplication();
		super.setApplication(appRef);
		((NDTApplication) appRef).getTracker().start("UA-00000000-0", NDTApplication.GOOGLE_ANALYTICS_DISPATCH_FREQUENCY, this.getApplicationContext());
		// Records one page view for this screen per creation, so a rotation records another.
		super.trackPageView(THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL);
		setContentView(R.layout.genres_list_view_activity);
    	TextView horizontalTextViewBeatport = (TextView) findViewById(R.id.horizontalTextViewBeatport);
    	TextView horizontalTextViewJuno = (TextView) findViewById(R.id.horizontalTextViewJuno);
    	TextView horizontalTextViewDanceTunes = (TextView) findViewById(R.id.horizontalTextViewDanceTunes);
    	TextView commaJunoTextView = (TextView) findViewById(R.id.commaJuno);
    	TextView commaDanceTunesTextView = (TextView) findViewById(R.id.commaDanceTunes);
    	fillFooter(appContextRef, theToast, 
    			   horizontalTextViewBeatport, commaJunoTextView, horizontalTextViewJuno, commaDanceTunesTextView, horizontalTextViewDanceTunes, DashboardMainActivity.class.getSimpleName());
		// The arguments are no title, an indeterminate bar and cancelable true. With cancelable
		// true the back key cancels the dialog and triggers onCancelProgressListener, which aborts
		// the running request.
		mProgressDialog = ProgressDialog.show(this, null, "Checking for new genres...", true, true, onCancelProgressListener);
		mProgressDialog.setOnDismissListener(onDismissProgressListener);
		// determine the data type (CHARTS or BROWSE) from the incoming extras
		Bundle b = getIntent().getExtras();

		dataType = DataType.BROWSE;   // default to BROWSE when there are no extras
	    if (b == null) {
			if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onCreate(): apparently it is possible that in some situation the user can start this activity without it either being for browsing or charts... hmmm default to browse");
	    } else {
	    	// The extra is an ordinal, written as dataType.ordinal() by onListItemClick. A missing
	    	// key yields 0, the first DataType constant, and a value outside the enum's range
	    	// would throw here.
	    	dataType = DataType.values()[b.getInt("data_type", 0)];
	    	if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onCreate(): data type = " + dataType);
	    }

    	View v = null;
    	// Every mode other than CHARTS is treated as browse, which gets the period spinner; charts
    	// gets a fixed welcome text instead.
    	if (dataType != DataType.CHARTS) {
    		setTitle(getString(R.string.activityTitle) + " DEMO " + getString(R.string.genresListViewActivityTitle) + " - Browse");
    		v = LayoutInflater.from(this).inflate(R.layout.browse_genres_header_box, null);
    		// The header is added with isSelectable false, so it cannot be clicked but still takes
    		// list position 0, which is why onListItemClick subtracts one. It is added here,
    		// before the UI runnable sets the adapter.
    		getListView().addHeaderView(v, null, false);
    		// add combobox for period
        	Spinner sPeriod = (Spinner) findViewById(R.id.period);
        	ArrayAdapter<CharSequence> adapterPeriod = ArrayAdapter.createFromResource(this, R.array.periods, android.R.layout.simple_spinner_item);
        	adapterPeriod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	sPeriod.setAdapter(adapterPeriod);
        	sPeriod.setOnItemSelectedListener(periodOnItemSelectedListener);
        	// Restores the period chosen last time from the same preference key the spinner
        	// listener writes, defaulting to the first period.
        	SharedPreferences prefs = getSharedPreferences("NDTPrefsFile", Context.MODE_PRIVATE);
        	periodSelectedIndex = prefs.getInt("selectedPeriodIndexPref", 0);
        	sPeriod.setSelection(periodSelectedIndex);
    	} else {
    		setTitle(getString(R.string.activityTitle) + " DEMO " + getString(R.string.genresListViewActivityTitle) + " - Charts");
    		v = LayoutInflater.from(this).inflate(R.layout.charts_genres_header_box, null);
    		TextView welcomeText = (TextView) v.findViewById(R.id.welcomeText);
    		String welcomeTextString = getString(R.string.chartsGenresIntroTextNoStoresSupportingSearch);
    		welcomeText.setText(welcomeTextString);
    		getListView().addHeaderView(v, null, false);
    	}
    	// Looked up in whichever header was inflated, so status always refers to the visible
    	// header.
    	status = (TextView) v.findViewById(R.id.status);
    	noNetworkAvailable = false;
		// Must be created before getGenresData, since the fetch methods post dialog updates to it
		// from the worker thread.
		mHandler = new Handler();
    	getGenresData();
	}

	/**
	 * Clears a cancel from an earlier visit so it no longer makes the next result look cancelled.
	 * In debug builds it also shows a toast naming the first width bucket that matches, tested
	 * from widest to narrowest.
	 */
	@Override
	public void onStart() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onStart(): entering.");
		super.onStart();
		cancelledByUser = false;

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			// Log/display current screen size width in case of DEBUG
			Resources resources = getResources();
			if (resources.getBoolean(R.bool.is_at_least_television)) {
				theToast = Toast.makeText(appContextRef, "At least Television width -television", Toast.LENGTH_SHORT);
			} else if (resources.getBoolean(R.bool.is_at_least_720dp)) {
				theToast = Toast.makeText(appContextRef, "At least 720dp width -sw720dp", Toast.LENGTH_SHORT);
			} else if (resources.getBoolean(R.bool.is_at_least_600dp)) {
				theToast = Toast.makeText(appContextRef, "At least 600dp width -sw600dp", Toast.LENGTH_SHORT);
			} else if (resources.getBoolean(R.bool.is_at_least_480dp)) {
				theToast = Toast.makeText(appContextRef, "At least 480dp width -sw480dp", Toast.LENGTH_SHORT);
			} else if (resources.getBoolean(R.bool.is_at_least_320dp)) {
				theToast = Toast.makeText(appContextRef, "At least 320dp (hdpi or mdpi) width -sw320dp", Toast.LENGTH_SHORT);
			} else {
				theToast = Toast.makeText(appContextRef, "Some phone width less than 320dpi mdpi", Toast.LENGTH_SHORT);
			}
			theToast.setGravity(Gravity.BOTTOM, 0, 0);
			theToast.show();
		} // end if
}

	/**
	 * onActivityResult runs before onResume when the preferences screen returns, so a flag set
	 * there is already visible here; getGenresData then takes the refetch branch even though
	 * genres are already held.
	 */
	@Override
	public void onResume() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onResume(): entering.");
		super.onResume();

		// comingBackFromPreferences is set in onActivityResult, which runs after onStart and
		// before onResume when returning. This is where the reload is triggered.
		if (comingBackFromPreferences) {
			getGenresData();
		}
	}

	/**
	 * Cancels a pending toast so it does not stay on screen after the activity is hidden.
	 */
	@Override
	public void onStop() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onStop(): entering.");
		super.onStop();
		if (theToast != null) {
			theToast.cancel();
		}
	}

	/**
	 * Aborting the request makes a blocked execute call on the worker fail quickly. Any UI
	 * runnable that arrives later hits the nulled references and ends in its own catch block,
	 * which only dismisses the dialog.
	 */
	@Override
	public void onDestroy() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onDestroy(): entering.");
		super.onDestroy();
		if (theToast != null) {
			theToast.cancel();
			theToast = null;
		}
		if (genresGet != null) {
			genresGet.abort();
			genresGet = null;
		}
		if (genresPost != null) {
			genresPost.abort();
			genresPost = null;
		}
		genresResult = null;
		if (genresAdapter != null) {
			genresAdapter.clear();
			genresAdapter = null;
		}
		appContextRef = null;
		activityRef = null;
		appRef = null;
	}

	/**
	 * Called from onCreate and onResume, so its Handler binds to the UI thread. runInUIThread is
	 * built here and every path through the worker thread below posts it exactly once: after
	 * charts mode, after going offline, after a normal browse load, or after an exception.
	 */
	private void getGenresData() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "getGenresData(): entering.");
		
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {

		    @Override
		    public void run() {
		    	if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Done retrieving, update the genres data on the screen.");
				try {
					SortedSet<GenreMixed> genres;
					// An empty set is used when loading was cancelled, no network was found, or
					// the result is missing, invalid or has no genre set. The list is then cleared
					// and the status text explains why.
					if (cancelledByUser || noNetworkAvailable || genresResult == null || !genresResult.isValid() || genresResult.getGenres() == null) {
						genres = new TreeSet<GenreMixed>();
					} else {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.i("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Found genresResult info = " + genresResult.toString());
						genres = genresResult.getGenres();
					}
					// Copies the sorted set into a list in its iteration order; onListItemClick
					// makes the same copy, so positions in both lists match while genresResult is
					// unchanged.
					List<GenreMixed> listOfGenres = new ArrayList<GenreMixed>(genres);
					genresAdapter = new GenresListAdapter(GenresListViewActivity.this, listOfGenres, getListView());
					activityRef.setListAdapter(genresAdapter);
					// Dismissing here also covers the onResume reload, where the dialog is already
					// dismissed and the call has no visible effect.
					mProgressDialog.dismiss();

					// only update the status when this activity is not finishing
					if (!isFinishing()) {
						String toastText="Found ";
						int size = genres.size();
						toastText+=" " + size;
						if (size == 1) {
							toastText +="  genre.";
						} else {
							toastText +="  genres.";
						}
						String statusText = "";
						// Priority order of the status text: a user cancel first, then a missing
						// network, then an empty result, then success; with 0 genres and no cancel
						// or network problem the no-genres text is shown.
						if (cancelledByUser) {
							statusText = getString(R.string.loadingGenresCancelledByUser);
						} else if (noNetworkAvailable) {
							statusText = getString(R.string.noNetworkAvailableError);
						} else if (size == 0) {
							statusText = getString(R.string.loadingGenresNoGenresFound);
						} else {
							statusText = getString(R.string.loadingGenresLoaded);
						}
						// Charts mode loads no genres, so a status line would only ever report an
						// empty result there.
						if (dataType == DataType.CHARTS) {
							status.setVisibility(View.GONE); // this message is only needed in Browse mode
						} else {
							status.setText(statusText);
						}
					}

					// force a layout of the list view
					activityRef.getListView().requestLayout();

				} catch (Exception ex) {
					if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED)   Log.w("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Exception during processing genres data, probably because onDestroy() has been called in the mean time, ignoring. Exception = ", ex);
					try {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					} catch (Exception ex2) {
						// ignore
					}
				} finally {
					// Clearing the flag in finally means a later onResume reloads only after
					// another preferences change.
					comingBackFromPreferences=false;
				}
		    }
		};

		// Network and database work runs here, off the UI thread; anything that touches views is
		// left to runInUIThread.
		new Thread() {

			@Override
			public void run() {
				try {
					// Charts mode skips all loading; genresResult stays null, so the UI runnable
					// shows an empty list and hides the status.
					if (dataType == DataType.CHARTS) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "getGenresData(): only Juno shop, so no need to get genres, since that means no shop supports charts...");
						boolean postResult = uiThreadCallback.post(runInUIThread);
						if (!postResult) {
							if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Unable to add thread to UI thread-queue!");
						}
						return;
					}
					// else BROWSE

					if ((genresResult != null) && (genresResult.getGenres().size() > 0)) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.i("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "already retrieved genres from previous instantation, rotation probably, or coming back to screen, only need to get the data again if from preferences");
						
						if (comingBackFromPreferences) {
							if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.i("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "yes coming from preferences, so do retrieve genres again");
							doInBackgroundGetGenresData();
						} else {
							if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.i("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "no not coming from preferences, so do DONT retrieve genres again");
						}
					} else {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.i("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "no genres saved from before, so go get them");
						doInBackgroundGetGenresData();
					}
					// Runs on every browse load, whether or not genres were fetched and even when
					// no network was found.
					int result = cleanupOldAccessStatusData(); // delete old access status data
					if (NDTApplication.LOGGING_INFO_LEVEL_ENABLED)   Log.i("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "deleted " + result + " access status records");
				    // Offline exits early with its own post and return, so the post at the end of
				    // run is not reached a second time.
				    if (noNetworkAvailable) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "no network detected, so not even going to do a license check");
						boolean postResult = uiThreadCallback.post(runInUIThread);
						if (!postResult) {
							if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Unable to add thread to UI thread-queue!");
						}
						return;
					}
				} catch (Exception ex) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Unexpected Exception during genres http GET = ", ex);
				}
				// Reached after a normal browse load or after any exception above, so the dialog
				// is dismissed and the list updated even when loading throws.
				boolean postResult = uiThreadCallback.post(runInUIThread);
				if (!postResult) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Unable to add thread to UI thread-queue!");
				}
			}
		}.start();
	}

	/**
	 * TODO: put this in another class, much code duplicated between the list activities
	 */
	private void retrieveGenresFromDB() {
		// Reads both the preferred subset shown in the list and the full set offered in
		// preferences from the database helper; it runs on the worker thread.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "retrieveGenresFromDB(): genres all background task - start");
		genresResult = ((NDTApplication) appRef).getDbHelper().getPreferedGenres();
		allGenresResult = ((NDTApplication) appRef).getDbHelper().getAllGenres();
	}

	/**
	 * TODO: put this in another class, much code duplicated between the list activities
	 * deletes old releases/track access statuses
	 * @return number of deleted records
	 */
	private int cleanupOldAccessStatusData() {
		int result = ((NDTApplication) appRef).getDbHelper().deleteOldAccessStatusData();
		return result;
	}

	/**
	 * TODO: put this in another class, much code duplicated between the list activities
	 * Retrieves genres data in the background.
	 * - First checks if genres data still valid and younger than X amount of time. If yes,
	 * then the data is taken from the local Db. If no, then a fresh set is retrieved.
	 *
	 */
	private void doInBackgroundGetGenresData()  throws Exception   {
		// Decides between the database copy and a fresh fetch, and writes genresResult,
		// allGenresResult and the two related preferences. When the network check fails it returns
		// early with noNetworkAvailable set and the results left as they were.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "doInBackgroundGetGenresData(): genres all background task - start");
		// Any failure while checking connectivity, including a missing service or inactive
		// network, counts as no network and skips the rest of the load.
		ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			if (connectivity == null) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "No connectivity manager available.");
				noNetworkAvailable = true;
				return;
			}
			// else
			if (connectivity.getActiveNetworkInfo() == null || !connectivity.getActiveNetworkInfo().isAvailable()) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "No active network available.");
				noNetworkAvailable = true;
				return;
			}
		} catch (Exception ex) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Exception detecting network: ", ex);
			noNetworkAvailable = true;
			return;
		}
		SharedPreferences prefs = getSharedPreferences("NDTPrefsFile", Context.MODE_PRIVATE);
		// The -1 defaults mean nothing was stored yet. A timestamp of -1 fails the
		// greater-than-zero test below and forces a fetch, and a count of -1 is lower than any
		// service total.
		long genresLastRetrievedTimestamp = prefs.getLong("genreLastRetrievedTimestampPref", -1L);
		int genresNrServicesSuccessful = prefs.getInt("genreNrServicesSuccessfulPref", -1);

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "doInBackgroundGetGenresData(): genresLastRetrievedtimestamp = " + genresLastRetrievedTimestamp + ".");
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "doInBackgroundGetGenresData(): genresNrServicesSuccessful = " + genresNrServicesSuccessful + ".");
		// The cache is considered only when the database holds genres and a fetch was recorded;
		// either missing leads straight to a fresh fetch.
		if ((((NDTApplication) appRef).getDbHelper().getGenresCount() > 0) && (genresLastRetrievedTimestamp > 0)) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "doInBackgroundGetGenresData(): genres last retrieved timestamp found, so need to validate if timestamp longer than day ago");
			long now = System.currentTimeMillis();
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "doInBackgroundGetGenresData(): now timestamp = " + now + ".");
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "doInBackgroundGetGenresData(): (now - genresLastRetrievedTimestamp) = " + (now - genresLastRetrievedTimestamp) + ".");
			// The stored set is reused if it is at most a week old and either at most 30 s old or
			// every active service answered. If the service total were 2 and 1 answered, age
			// 10,000 ms reuses it, age 300,000 ms refetches, and any age above 604,800,000 ms
			// always refetches.
			if ((now - genresLastRetrievedTimestamp <= GENRES_DELAY_BEFORE_REFRESH) &&
				((now - genresLastRetrievedTimestamp <= GENRES_DELAY_BEFORE_REFRESH_NOT_ALL_SERVICES) ||
				  genresNrServicesSuccessful >= NDTApplication.getTotalNrOfActiveServices())) {
				// last update less than a week ago, and either very recent or all services responded successfully
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "doInBackgroundGetGenresData(): genres last retrieved less than a week ago, or less than a day ago AND not all services retrieved, so get set from database.");
				// A database error here is logged and the method returns without fetching, leaving
				// the results as they were before the call.
				try {
					retrieveGenresFromDB();
					return;
				} catch (Exception ex) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "doInBackgroundGetGenresData(): Unexpected Exception during retrieval of genres from DB = ", ex);
					return;
				}
			}
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "doInBackgroundGetGenresData(): genres last retrieved longer than a week ago, or longer than a day ago AND not all services retrieved ("
																											+ genresNrServicesSuccessful + " < " + NDTApplication.getTotalNrOfActiveServices() + "), so get fresh set.");
		} else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "doInBackgroundGetGenresData(): no genres found or no last retrieved timestamp found, so get fresh set.");
		}
		// Counting starts again from zero for this fetch; the old count from preferences is no
		// longer needed.
		genresNrServicesSuccessful = 0;
		// first empty current genres in class
		genresResult = new GenresResult();
		// Both results are replaced by empty sets before any network call, so a failed fetch
		// leaves nothing stale in memory.
		allGenresResult = new GenresResult();
		// Old rows are deleted before inserting to avoid duplicate rows. If the delete fails, the
		// stored rows are reloaded and the timestamp and count are left untouched, so the next
		// load checks again.
		if (((NDTApplication) appRef).getDbHelper().getGenresCount() > 0) {
			// delete all current records
			if (!((NDTApplication) appRef).getDbHelper().deleteAllGenres()) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "UNABLE to delete all genres! NOT adding new genres (to prevent doubles/unique constraint violations)!!");
				retrieveGenresFromDB();
				return;
			}
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "deleted all genres");
		} else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "no genres in DB at all yet so nothing to delete");
		}

		//set timeout parameters (30 seconds)
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, GENRES_CONNECT_TIMEOUT);
		httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, GENRES_DATA_TIMEOUT);

		new DefaultHttpClient(httpParams);

		/**
		 *  Get the genre data from the Juno API
		 */
		if (!cancelledByUser) {
			if (!cancelledByUser) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "calling method to get juno genres");
				// A service counts as successful only when it returned at least one genre; an
				// empty result, whether from a network error, a parse failure or an abort, does
				// not count.
				GenresJunoResult  genresJunoResult = doInBackgroundGetGenresJuno();
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "genres juno size = " + genresJunoResult.getGenres().size());
				if (genresJunoResult.getGenres().size() > 0) {
					genresNrServicesSuccessful++;
				}
				// Each genre goes into allGenresResult even when its database insert fails. Such a
				// genre is logged and then missing from the preferred list read back below.
				for (Genre genre : genresJunoResult.getGenres()) {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Processing Juno genre name = " + genre.getName());
					allGenresResult.add(genre);
					if (((NDTApplication) appRef).getDbHelper().createGenre(genre) < 0) {
						if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Unable to insert Juno genreName = " + genre.getName() + ", id =" + genre.getId() + " in DB. SKIPPED!");
					}
				}
			} else {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "cancelled by user so not even trying to load Juno data");
			}
		} else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "cancelled by user so not even trying to load DT data");
		}

		// The list shows what the database now returns as preferred genres, not the raw fetch
		// result, so the user's genre choice applies to fresh data too.
		genresResult = ((NDTApplication) appRef).getDbHelper().getPreferedGenres();
		SharedPreferences.Editor editor = getSharedPreferences("NDTPrefsFile", Context.MODE_PRIVATE).edit();
		// The count is stored even when it is 0, so a later load older than 30 seconds sees fewer
		// successes than active services and fetches again.
		editor.putInt("genreNrServicesSuccessfulPref", genresNrServicesSuccessful);
		editor.commit();
		// The timestamp moves forward only when the preferred set is non-empty. Otherwise the
		// earlier value, or none, stays in place and the age test in the next load decides again.
		if (genresResult.getGenres().size() > 0) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "fresh genres found, update timestamp in prefs");
			editor = getSharedPreferences("NDTPrefsFile", Context.MODE_PRIVATE).edit();
			editor.putLong("genreLastRetrievedTimestampPref", System.currentTimeMillis());
			editor.commit();
		}

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "genres all background task - end");
	}

	/**
	 * Retrieves the genres from the Dance-Tunes API, after authenticating with Dance-Tunes.
	 */
	private GenresDanceTunesResult doInBackgroundGetGenresDanceTunes()  throws Exception   {
		// Authenticates first, then posts an XML command carrying the session id and parses the
		// reply. A failed login, HTTP error or parse error each yields an empty result rather than
		// an exception.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "genres dancetunes background task - start");

		// Posted rather than run directly because this method runs on the worker thread.
		mHandler.post(updateGenresDialogDanceTunes);
		GenresDanceTunesResult genresDanceTunesResult = new GenresDanceTunesResult();

		SharedPreferences prefs = getSharedPreferences("NDTPrefsFile", Context.MODE_PRIVATE);
		ApiAuthResult apiAuthResult = NDTApplication.authenticateDanceTunes(prefs);
		// A null result, null session id or empty session id ends the method before any HTTP
		// request is made.
		if ((apiAuthResult == null) || (apiAuthResult.getSessionId() == null) || ("".equals(apiAuthResult.getSessionId()))) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "doInBackgroundGetGenresDanceTunes(): unable to authenticate with DanceTunes, apiAuthResult == " + apiAuthResult + ". No genres returned, errorMsg = " +
				(apiAuthResult != null ? apiAuthResult.getErrorMessage() : "n/a"));
			return genresDanceTunesResult;
		}
		// else, authenticated
		String danceTunesSessionId = apiAuthResult.getSessionId();

		//set timeout parameters (30 seconds)
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, GENRES_CONNECT_TIMEOUT);
		httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, GENRES_DATA_TIMEOUT);

		DefaultHttpClient client = new DefaultHttpClient(httpParams);

		String searchURL = "http://main.dance-tunes.com/idt/pk_user_api.request";
		// Stored in the field before executing so that cancelling the dialog or onDestroy can
		// abort this exact request.
		genresPost = new HttpPost(searchURL);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cmd>get_genre_info</cmd><session>" + danceTunesSessionId + "</session>";
		// The session id is replaced by *** in the logged copy of the command.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "xml = " + xml.replace(danceTunesSessionId, "***"));

		// The XML command travels as the single form field p_message, URL-encoded as UTF-8.
		Map<String, String> data = new HashMap<String, String>();
		data.put("p_message", xml);
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();

		for (Map.Entry<String, String> m : data.entrySet()) {
			postData.add(new BasicNameValuePair(m.getKey(), m.getValue()));
		}

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, HTTP.UTF_8);
		genresPost.setEntity(entity);

		genresPost.setHeader("Content-type", "text/xml; charset=UTF-8");

		// BasicResponseHandler returns the body as a string for 2xx replies and throws for status
		// 300 and above; that exception lands in the outer catch and leaves the result empty.
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		ByteArrayInputStream responseStream = null;
		try {
			String responseBody = client.execute(genresPost, responseHandler);
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "genres responseBody = " + responseBody + ".");
			try {
				// Turns the body string back into ISO-8859-1 bytes for the parser; characters
				// outside that charset become '?'.
				byte[] xmlBytes = responseBody.getBytes("ISO-8859-1"); // TODO: check if DanceTunes response is in UTF-8, then use UTF-8 here
				responseStream = new ByteArrayInputStream(xmlBytes);
				GenresDanceTunesResultParser parser = GenresDanceTunesResultParserFactory.getParser(ParserType.SAX);
				// A parse failure is logged and leaves the empty result created at the start of
				// the method.
				genresDanceTunesResult = parser.parse(responseStream);
			} catch (Exception ex) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Unable to parse genres results. Exception = ", ex);
			}
		} catch (Exception ex) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Unexpected Exception during genres DT http GET = ", ex);
		} finally {
			// Runs on every path: the stream is closed when it was created, and the per-call
			// client's connection manager is shut down to release its connections.
			if (responseStream != null) {
				responseStream.close();
			}
			client.getConnectionManager().shutdown();
		}
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "genres dancetunes background task - end");
		return genresDanceTunesResult;
	}

	/**
	 * Retrieves the genres from the Juno API.
	 */
	private GenresJunoResult doInBackgroundGetGenresJuno() throws Exception {
		// Same shape as the Dance-Tunes method, without a login: a form post with a key and the
		// device country, a UTF-8 reply parsed with SAX, and an empty result on any HTTP or parse
		// failure.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "genres juno background task - start");

		mHandler.post(updateGenresDialogJuno);
		GenresJunoResult genresJunoResult = new GenresJunoResult();

		//set timeout parameters (30 seconds)
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, GENRES_CONNECT_TIMEOUT);
		httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, GENRES_DATA_TIMEOUT);

		DefaultHttpClient client = new DefaultHttpClient(httpParams);

		String getGenresURL = "http://www.junodownload.com/api/1.2/reference/getgenres";
		// Replaces any earlier request in the shared field, so a cancel now aborts this one.
		genresPost = new HttpPost(getGenresURL);
		Map<String, String> data = new HashMap<String, String>();
		// The value sent as the key form field is produced at call time by decoding the constant
		// with the licensing library's Base64 helper.
		byte[] unojBytes = Base64.decode("MDU1NkEzNjdCMzdFNDUyRkI3MjZBRTIxQkZBQUY1OEE");
		String unojSleutel = new String(unojBytes);
		data.put("key", unojSleutel);
		// The default locale's country code; it can be an empty string when the locale has no
		// country, and it is sent unchanged.
		String iso = Locale.getDefault().getCountry();
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "default locale country = " + iso);
		data.put("country", iso);
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();

		// HashMap iteration order is unspecified, so the two form fields may be sent in either
		// order.
		for (Map.Entry<String, String> m : data.entrySet()) {
			postData.add(new BasicNameValuePair(m.getKey(), m.getValue()));
		}

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, HTTP.UTF_8);
		genresPost.setEntity(entity);


		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		ByteArrayInputStream responseStream = null;
		try {
			// Blocks until the reply arrives, a 30 second timeout expires, or an abort from the
			// cancel listener makes it throw.
			String responseBody = client.execute(genresPost, responseHandler);
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Juno genres responseBody = " + responseBody + ".");
			try {
				byte[] xmlBytes = responseBody.getBytes("UTF-8");
				responseStream = new ByteArrayInputStream(xmlBytes);
				GenresJunoResultParser parser = GenresJunoResultParserFactory.getParser(ParserType.SAX);
				genresJunoResult = parser.parse(responseStream);
			} catch (Exception ex) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Unable to parse juno genres results. Exception = ", ex);
			}
		} catch (Exception ex) {
			// Network errors, aborts and non-2xx replies all end here. The caller then sees an
			// empty result and does not count this service as successful.
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Unexpected Exception during genres juno http GET = ", ex);
		} finally {
			if (responseStream != null) {
				responseStream.close();
			}
			client.getConnectionManager().shutdown();
		}
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "genres juno background task - end");
		return genresJunoResult;
	}

    /**
     * Position 0 is the non-selectable header, so a tap on the first genre arrives as position 1
     * and maps to index 0. The bundle carries the genre, its index, the full shown list, the
     * period index and the data type. Any exception, such as genresResult still being null, is
     * logged and the tap is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "ListView CLICKED on item at position " + position);
    	try {
    		((BaseListActivity) activityRef).trackEvent("Clicks",
      					       	    			   "genreItemClick", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
			int realPosition = position - 1;  // since first element at zero is actually an header view

    		Intent intent = new Intent(this, ReleasesTracksDetailsActivity.class);
            Bundle b = new Bundle();
            // A fresh copy of the sorted set, in the same order as the adapter's list, so
            // realPosition selects the genre that was tapped.
            ArrayList<GenreMixed> listOfGenres = new ArrayList<GenreMixed>(genresResult.getGenres());
            b.putParcelable(CLICKED_GENRE_ENTRY, listOfGenres.get(position-1));
            b.putInt(CLICKED_GENRE_INDEX_ENTRY, realPosition);
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "genre Id of clicked entry = " + listOfGenres.get(realPosition).getBeatPortId() + ", danceTunesId = " +
            		                                                                                                                listOfGenres.get(realPosition).getDanceTunesId() + ", junoId = " +
            		                                                                                                                listOfGenres.get(realPosition).getJunoId());
            // The whole shown list is passed so the details screen receives every shown genre, not
            // just the tapped one.
            b.putParcelableArrayList(ALL_GENRES_ENTRY, listOfGenres);
            b.putInt(SELECTED_PERIOD_INDEX_ENTRY, periodSelectedIndex);
            // Uses the same data_type key and ordinal encoding that onCreate reads back.
            b.putInt("data_type", dataType.ordinal());
            intent.putExtras(b);
            startActivity(intent);
    	} catch (Exception e) {
    		if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Unable to perform action, exception: ", e);
    	}
    }

    /**
     * If the progress dialog is cancelled (e.g. by the back button), we like to stop any pending request.
     */
    private OnCancelListener onCancelProgressListener = new OnCancelListener () {
		// Aborting makes a blocked execute in the worker throw, and the fetch method catches it
		// and returns an empty result. The flag then stops further fetching and makes the UI
		// runnable show the cancelled status. A long toast tells the user cleanup is running.
		public void onCancel(DialogInterface dialog) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Progress dialog cancelled.");
			//abort any running requests
			if (genresGet != null) {
				try {
					genresGet.abort();
				} catch (Throwable t) {
					// ignore, abort may fail if no request is running
				}
			}
			if (genresPost != null) {
				try {
					genresPost.abort();
				} catch (Throwable t) {
					// ignore, abort may fail if no request is running
				}
			}
			cancelledByUser = true;
			theToast = Toast.makeText(appContextRef, GenresListViewActivity.this.getString(R.string.cancelledCleaningUp), Toast.LENGTH_LONG);
			theToast.setGravity(Gravity.BOTTOM, 0, 0);
			theToast.show();
		} // onCancel
    };

    private OnDismissListener onDismissProgressListener = new OnDismissListener() {
		// Only logs; dismissal itself needs no further handling here.
		public void onDismiss(DialogInterface dialog) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Progress dialog dismissed. WHEN IS THIS???");
		}
    };

	/**
	 * Returning false hides the menu, so the options menu appears only on devices at least of
	 * normal size, even though it is always inflated.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.genres_list_view_activity_menu, menu);
        boolean rightSize = NDTApplication.isAtLeastNormalSizedDevice(this);
        return rightSize;
	}

	/**
	 * Handles item selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onOptionsItemSelected(): entering");

	    // Items not handled by the switch fall through to the superclass.
	    boolean returnValue = false;
	    Intent intent;
        Bundle b;
	    switch (item.getItemId()) {
	    	case R.id.menu_favorites:
	    		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Favorites selected");
	    		((BaseListActivity) activityRef).trackEvent("Clicks",
    							 					   		"favoritesMenu", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
	    		intent = new Intent(this, FavoritesActivity.class);
	    		// With CLEAR_TOP, an instance of FavoritesActivity already in the task is brought
	    		// forward and the activities above it are finished.
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);
	    		returnValue = true;
	    		break;
	    	case R.id.menu_settings:
	    		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Settings selected");
	    		((BaseListActivity) activityRef).trackEvent("Clicks",
							 		   		            "settingsMenu", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
                intent = new Intent(this, PreferencesActivity.class);
                b = new Bundle();
                // this activity is allowed to show a button to change how the release data for a genre is sorted
                b.putBoolean("allow_releases_display_order_change_entry", true);
                // putExtras copies the bundle's contents at call time, so each repeated call adds
                // the keys put since the last one.
                intent.putExtras(b);
                // this activity is allowed to show a button to select which genres the user wants to see
                b.putBoolean("allow_genres_to_show_change_entry", true);
                intent.putExtras(b);
                // call the preferences activity and allow a result from the preferences activity to this activity
                // Charts load no genres, and Browse has none before they arrive: then there is no
                // genre choice to offer.
                if (allGenresResult != null && genresResult != null) {
                    // The full list and the shown subset let the preferences screen list every
                    // genre with the current choice marked.
                    ArrayList<GenreMixed> listOfAllGenres = new ArrayList<GenreMixed>(allGenresResult.getGenres());
                    b.putParcelableArrayList(ALL_GENRES_ENTRY, listOfAllGenres);
                    intent.putExtras(b);
                    ArrayList<GenreMixed> listOfGenresSelectedToShow = new ArrayList<GenreMixed>(genresResult.getGenres());
                    b.putParcelableArrayList(GENRES_PREFERENCES_SELECTED, listOfGenresSelectedToShow);
                    intent.putExtras(b);
                }
                // The request code must match the check in onActivityResult.
                startActivityForResult(intent, NDTApplication.SUB_ACTIVITY_PREFERENCES_REQUEST_CODE);
	    		// The result comes back through onActivityResult, which may set
	    		// comingBackFromPreferences and so trigger a reload in onResume.
	    		returnValue = true;
	    		break;
	    	case R.id.menu_about:
	    		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "About menu selected");
	    		((BaseListActivity) activityRef).trackEvent("Clicks",
      			   		    							"aboutMenu", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
	    		intent = new Intent(this, AboutActivity.class);
	    		startActivity(intent);
	    		returnValue = true;
	    		break;
	    }
	    if (!returnValue) {
	        returnValue = super.onOptionsItemSelected(item);
	    }
	    return returnValue;
	}

    /**
     * Stores the chosen period both in the field, passed on when a genre is tapped, and in the
     * preference that onCreate reads at the next start.
     */
    private OnItemSelectedListener periodOnItemSelectedListener = new OnItemSelectedListener () {
		public void onItemSelected(AdapterView parent, View v, int position, long id) {
			try {
				((BaseListActivity) activityRef).trackEvent("Clicks",
						 					   		        "genrePeriodClick", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Clicked on entry " + position);
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Clicked on entry data = " + parent.getItemAtPosition(position));
				periodSelectedIndex = position;
				SharedPreferences prefs = getSharedPreferences("NDTPrefsFile", Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("selectedPeriodIndexPref", periodSelectedIndex);
        		editor.commit();
			} catch (Exception ex) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "periodOnItemSelectedListener(): Clicked on entry " + position + ", but exception, probably because onDestroy() was called in the meantime (rotation probably). ex = ", ex);
			}
		} // onItemSelected

		// Keeps the previously chosen period.
		public void onNothingSelected(AdapterView arg0) {
		}
    };

    /**
     * Dismisses the progress dialog and saves the genres in the instance state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Dismisses the dialog and then stores the shown genres under ALL_GENRES_ENTRY; before any
    	// result exists no genres are stored.
    	if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onSaveInstanceState(): entering.");
    	super.onSaveInstanceState(outState);
    	// dismiss the progress dialog before the state is saved
    	if (mProgressDialog != null) {
    		mProgressDialog.dismiss();
    	}

    	// and also save the data itself...
    	if (genresResult != null) { // could be not yet retrieved
        	ArrayList<GenreMixed> parcelableGenres = new ArrayList<>(genresResult.getGenres());
        	outState.putParcelableArrayList(ALL_GENRES_ENTRY, parcelableGenres);
    	}
    }

    /**
     * Posts the dismiss of the progress dialog to the UI thread.
     */
	private void dismissProgressStuff() {
		// The null check runs on the UI thread when the runnable executes, not at the time of
		// posting.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
		   			mProgressDialog.dismiss();
		   		}
			}
		});
	}

	/**
	 * Posts showing dialog 0 to the UI thread.
	 */
	private void showDialogInUIThread()  {
		// Posted so that showDialog runs on the UI thread even when called from the worker.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showDialog(0);
			}
		});
	}

	/**
	 * Handles the result of the preferences activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the preferences request is handled. Only the custom genre-changed result sets the
		// reload flag, which onResume acts on. RESULT_OK and RESULT_CANCELED change nothing, and
		// any other code is logged and ignored.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onActivityResult(): entering, requestCode = " + requestCode + ", resultCode = " + resultCode + ", intent = " + data);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NDTApplication.SUB_ACTIVITY_PREFERENCES_REQUEST_CODE) {  // only handle the result of the preferences activity
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onActivityResult(): result back from preferences activity.");
			// Only the custom result for a changed set of genres to show causes a reload.
			if (resultCode == PreferencesActivity.RESULT_GENRE_PREFERENCES_CHANGED) {  // custom result: the visible genres have changed
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onActivityResult(): genres to show preference changed.");
				comingBackFromPreferences = true;
				theToast = Toast.makeText(appContextRef, getApplicationContext().getString(R.string.refreshingListOfGenresToShow), Toast.LENGTH_SHORT);
				theToast.setGravity(Gravity.BOTTOM, 0, 0);
				theToast.show();
			} else if (resultCode == RESULT_OK) {
				// do nothing
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onActivityResult(): result = ok, so nothing changed.");
			} else if (resultCode == RESULT_CANCELED) {
				// do nothing
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)   Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onActivityResult(): user canceled preferences, so do nothing.");
			} else {
				// not an error, but not a cool thing either
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)   Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onActivityResult(): unknown resultcode " + resultCode + " back, ignored!!!");
			}
		}
	}

 }
