/*
 * Shows a list of releases for a chosen genre and period, or for a search or chart, and hands a
 * clicked release to the host activity. onAttach binds the host as the selection callback and
 * starts page tracking. onActivityCreated restores any saved releases and request data, sets up
 * the list and calls getReleasesData. That method fetches on a background thread, unless restored
 * releases exist, and then posts a Runnable to the UI thread that builds the adapters and switches
 * between the list, the empty-state text and the progress view. Static handler, toast and
 * progress-text fields let static methods post loading messages and error toasts, and onDestroy
 * aborts requests and drops references.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.thumbnail.ThumbnailAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import nl.velrevan.android.ndt.demo.util.BaseActivity;
import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;
import nl.velrevan.android.ndt.demo.xml.newrelease.ReleaseAccessStatus;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * List fragment for showing all releases for a given genre/category and period.
 */
public class ReleasesFragment extends ListFragment {

	/**
	 * Page path reported to the tracker when the fragment attaches, and passed with the
	 * upgrade-button event.
	 */
	private static final String THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL = "/ReleasesFragment";

	/**
	 * Created fresh in onActivityCreated, handed to the background fetch and aborted in onDestroy
	 * so a request still in flight is stopped.
	 */
	private HttpGet searchGet = null;
	/**
	 * Passed to the fetch through releasesRequestData and replaced by whatever object the request
	 * data holds once the fetch returns.
	 */
	private HttpPost searchPost = null;
	/**
	 * Either the fetch result or a result rebuilt from saved state; when it already holds
	 * releases, the background thread skips the network call.
	 */
	private NewReleasesResult mReleasesResult = null;
	/**
	 * Set in onAttach and cleared in onDestroy; used for the database helper, toasts and the
	 * fetch.
	 */
	private Context appContextRef = null;
	/**
	 * Set in onAttach; the thumbnail adapter, the demo dialog and the upgrade event use it, and
	 * onDestroy clears it.
	 */
	private Activity activityRef = null;
	/**
	 * Cast to NDTApplication in onAttach to reach the tracker.
	 */
	private Application appRef = null;
	/**
	 * Holds the releases list; click handling and state saving read rows from it, and onDestroy
	 * clears it.
	 */
	private ReleasesListAdapter releasesAdapter = null;
	/**
	 * Wraps releasesAdapter and is the adapter actually set on the ListView; onDestroy closes it.
	 */
	private ThumbnailAdapter releasesThumbnailAdapter = null;
	/**
	 * Target of processNewReleasesResult; onDestroy sets it to null.
	 */
	private ReleasesEndlessListAdapter releasesEndlessAdapter = null;

	/**
	 * Row view ids into which the thumbnail adapter loads images.
	 */
	private static final int[] IMAGE_IDS = { R.id.thumb };

	// the position in the ListView that was selected by the user to show the
	// tracks details for.
	private int selectedReleasePosition = AdapterView.INVALID_POSITION;

	/**
	 * When null, the fetch passes -1 as each source's genre id.
	 */
	private GenreMixed genreMixed = null;
	/**
	 * Static so that the upgrade listener and the static error method can replace or cancel the
	 * last toast shown.
	 */
	private static Toast theToast = null;
	/**
	 * While true, the result Runnable shows the cancelled text instead of the list and shows no
	 * toasts or dialog.
	 */
	private static boolean cancelledByUser = false;
	/**
	 * Carries the data type, search input, page numbers, session id, request object and per-source
	 * error flags between this fragment and the fetch.
	 */
	private ReleasesRequestData releasesRequestData = new ReleasesRequestData();

	// Handler to send updates to UI thread from background thread.
	private static Handler mHandler = null;

	// Textview created in the layout, used to show the loading progress
	// to the user
	private static TextView progressText = null;

	// Store a list of all releases bundled here on screen rotation
	private static final String SAVED_ALL_RELEASES_ENTRY = "all_releases_entry";

	// Store the position of the selected release on screen rotation
	private static final String SAVED_SELECTED_RELEASE_POSITION_ENTRY = "selected_release_position_entry";
	
	/**
	 * Session id key; restore reads it even when no release list entry is present.
	 */
	private static final String SAVED_DANCETUNES_SESSION_ENTRY = "dancetunes_session_entry";

	// The range (period) of the releases selected
	private int periodSelectedIndex = 0;

	// Used to determine whether releases from search/browse or charts are
	// requested
	private DataType dataType;

	/**
	 * Key for the whole request data Parcelable, saved only when an adapter exists.
	 */
	private static final String SAVED_RELEASES_REQUEST_DATA_ENTRY = "releases_request_data_entry";

	// The type of search/browse done
	private int searchTypeIndex;

	// The string used for search/browse
	private String searchString;

	/**
	 * Container Activity must implement this interface and we ensure that it
	 * does during the onAttach() callback
	 */
	public interface OnReleaseSelectedListener {
		/**
		 * Receives the request data, a copied window of releases taken from the clicked position,
		 * the clicked release, its position and row id, and the ListView's row count.
		 */
		public void onReleaseSelected(
				ReleasesRequestData inReleasesRequestData,
				ArrayList<NewReleaseData> listOfReleases,
				NewReleaseData releaseData, long position, long rowId,
				int alreadyLoadedReleasesCount);
	}

	/**
	 * Runs before onActivityCreated, so the callback and context fields are ready for the fetch
	 * that starts there.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Re-throws with a message naming the activity, so a host that lacks the interface fails
		// at once rather than on the first click.
		try {
			mCallback = (OnReleaseSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnReleaseSelectedListener");
		}

		// appContextRef has to be set before the tracker start below, which receives it.
		activityRef = getActivity();
		appContextRef = getActivity().getApplicationContext();
		appRef = activityRef.getApplication();

		//start up google analytics
		((NDTApplication) appRef).getTracker().start("UA-XXXXXXXX-X", NDTApplication.GOOGLE_ANALYTICS_DISPATCH_FREQUENCY, appContextRef);
		((ReleasesTracksDetailsActivity)getActivity()).trackPageView(THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL);
	}

	/**
	 * Registered in onActivityCreated and removed in onDestroyView; its callback does nothing.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
		}
	};

	/**
	 * Host activity cast in onAttach; every click is forwarded to it.
	 */
	private OnReleaseSelectedListener mCallback;

	/**
	 * Runs on the UI thread after the view exists, so it can look up sibling views and start the
	 * fetch that needs them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstance) {		
		super.onActivityCreated(savedInstance);

		// Single-choice mode lets setItemChecked in the result Runnable highlight the release
		// restored from before rotation.
		setHasOptionsMenu(true);
		ListView lv = getListView();
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ViewTreeObserver observer = getListView().getViewTreeObserver();
		observer.addOnGlobalLayoutListener(layoutListener);

		// get selected release position, if saved at rotation
		selectedReleasePosition = -1;
		// A saved Bundle means a recreated fragment; its release list is reused so the background
		// thread skips the network.
		if (savedInstance != null) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log
						.d("NDTDemo",
								ReleasesFragment.class.getSimpleName()
										+ ": "
										+ "onActivityCreated(): something in savedInstance, get it.");
			}
			// Created even when no list was saved, so mReleasesResult is non-null from here on
			// during a restore.
			mReleasesResult = new NewReleasesResult();
			ArrayList<NewReleaseData> savedReleasesList = savedInstance
					.getParcelableArrayList(SAVED_ALL_RELEASES_ENTRY);
			if (savedReleasesList != null) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log
							.d(
									"NDTDemo",
									ReleasesFragment.class
											.getSimpleName()
											+ ": "
											+ "onActivityCreated(): from savedInstance savedReleasesList size = "
											+ savedReleasesList.size());
				}
				// need to update the read/unread status
				for (Iterator iterator = savedReleasesList.iterator(); iterator
						.hasNext();) {
					// The saved read status can be stale after the user opened releases, so each
					// entry is refreshed from the database; a null status keeps the one from the
					// Bundle.
					NewReleaseData release = (NewReleaseData) iterator.next();
					ReleaseAccessStatus ras = ((NDTApplication) appContextRef)
							.getDbHelper().getReleaseAccessStatus(
									release.getReleaseId(),
									release.getLogoResourceId());
					if (ras != null) {
						release.setReleaseAccessStatus(ras);
					}
				}
				// TODO: great, but is it persistent across (screen) rotations??
				SortedSet<NewReleaseData> savedReleasesSorted = new TreeSet<NewReleaseData>(
						savedReleasesList);
				// The TreeSet orders the saved releases by their natural ordering and keeps one of
				// any releases that compare as equal.
				mReleasesResult.setNewReleases(savedReleasesSorted);
				// This position was capped at 99 when saved, so it lies within the at most 100
				// entries restored.
				selectedReleasePosition = savedInstance
						.getInt(SAVED_SELECTED_RELEASE_POSITION_ENTRY);
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log
							.d(
									"NDTDemo",
									ReleasesFragment.class
											.getSimpleName()
											+ ": "
											+ "onActivityCreated(): from savedInstance selectedReleasePosition = "
											+ selectedReleasePosition);
				}
				// Replaces the default request data with the saved copy; it is read only when a
				// release list was saved too.
				releasesRequestData = savedInstance.getParcelable(SAVED_RELEASES_REQUEST_DATA_ENTRY);
			}
			// Applied after the request data is restored, so the separately saved session id ends
			// up on whichever instance is current.
			String danceTunesSessionId = savedInstance.getString(SAVED_DANCETUNES_SESSION_ENTRY);
			if (danceTunesSessionId != null) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log
							.d(
									"NDTDemo",
									ReleasesFragment.class
											.getSimpleName()
											+ ": "
											+ "onActivityCreated(): from savedInstance danceTunes sessionId = "
											+ danceTunesSessionId);
				}
				releasesRequestData.setDanceTunesSessionId(danceTunesSessionId);
			}
		}

		// New request objects for this instance, since onDestroy aborts and nulls the previous
		// ones.
		searchGet = new HttpGet(); // TODO correct?
		searchPost = new HttpPost(); // TODO correct?

		// Bound to the UI thread's looper because this runs on the UI thread, so progress updates
		// posted from the fetch run there.
		mHandler = new Handler();

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			int anchorpos[] = new int[2];
			getView().getLocationOnScreen(anchorpos);
			Log
					.d(
							"NDTDemo",
							ReleasesFragment.class.getSimpleName()
									+ ": "
									+ "onActivityCreated(): anchorpos = "
									+ anchorpos);
			getListView().getLocationOnScreen(anchorpos);
			Log
					.d(
							"NDTDemo",
							ReleasesFragment.class.getSimpleName()
									+ ": "
									+ "onActivityCreated(): anchorpos = "
									+ anchorpos);
		}

		// Figure out the best view to show (listview, no results text or
		// progress bar)
		FrameLayout fragmentFrameLayout = (FrameLayout) getView().getParent();
		TextView noReleasesFound = (TextView) fragmentFrameLayout
				.findViewById(R.id.noReleasesFound);
		View progressLayout = (View) fragmentFrameLayout
				.findViewById(R.id.progressLayout);

		// Any data type other than BROWSE or SEARCH, including null, gets the charts text.
		if (dataType == DataType.BROWSE) {
			noReleasesFound
					.setText(getString(R.string.noReleasesFoundToDisplayBrowse));
		} else if (dataType == DataType.SEARCH) {
			noReleasesFound
					.setText(getString(R.string.noReleasesFoundToDisplaySearch));
		} else {
			noReleasesFound
					.setText(getString(R.string.noReleasesFoundToDisplayCharts));
		}

		// Initially show the no results text, hide the list and the progress
		// bar
		noReleasesFound.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.GONE);

		progressLayout.setVisibility(View.GONE);

		// TODO: Temporarily, to test if progress bar is correctly shown (never
		// is actually)
		progressText = (TextView) fragmentFrameLayout
				.findViewById(R.id.progressBarText);
		progressText.setText("Loading releases...");

		// Starts the fetch; it reads the genre, period, data type and search setters, so those
		// need to be set before this point.
		getReleasesData();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater
				.inflate(R.layout.releases_listview_fragment, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the registration in onActivityCreated so the observer drops the listener
		// when the view goes.
		getListView().getViewTreeObserver().removeGlobalOnLayoutListener(
				layoutListener);
	}

	/**
	 * Cleanup sits in a catch-all so destroying the fragment cannot throw from here.
	 */
	@Override
	public void onDestroy() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo", ReleasesFragment.class.getSimpleName()
					+ ": "
					+ "----------> onDestroy(): entering.");
		}
		super.onDestroy();
		// The static field would keep this fragment's view, and its activity, alive
		progressText = null;
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			int count1 = Debug.getGlobalExternalAllocCount();
			int count2 = Debug.getGlobalExternalAllocSize();
			Log.e("NDTDemo", ReleasesFragment.class.getSimpleName()
					+ ": "
					+ "onDestroy(): -------> nr external bytes allocated = "
					+ count1 + ", alloc size = " + count2);
			count1 = Debug.getGlobalExternalFreedCount();
			count2 = Debug.getGlobalExternalFreedSize();
			Log.e("NDTDemo", ReleasesFragment.class.getSimpleName()
					+ ": "
					+ "onDestroy(): -------> nr external bytes freed = "
					+ count1 + ", freed size = " + count2);
		}
		try {
			if (searchGet != null) {
				// Aborting ends a request the background thread may still be waiting on.
				searchGet.abort();
				searchGet = null;
			}

			if (searchPost != null) {
				searchPost.abort();
				searchPost = null;
			}

			if (releasesAdapter != null) {
				// Empties the adapter's data before the reference is dropped.
				releasesAdapter.clear();
				releasesAdapter = null;
			}
			releasesEndlessAdapter = null;
			if (releasesThumbnailAdapter != null) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log
							.d(
									"NDTDemo",
									ReleasesFragment.class.getSimpleName()
											+ ": "
											+ "----------> onDestroy(): calling close on thumbnailadapter.");
				}
				// Closing lets the thumbnail adapter end its image work for these rows.
				releasesThumbnailAdapter.close();
				releasesThumbnailAdapter = null;
			}
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log
						.d(
								"NDTDemo",
								ReleasesFragment.class.getSimpleName()
										+ ": "
										+ "onDestroy(): setting to null this activityRef = "
										+ activityRef);
			}
			// After this, a result Runnable that runs late fails on these null fields and falls
			// into its catch branch, which catches any further failure as well.
			activityRef = null;
			appContextRef = null;
			appRef = null;

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				int count1 = Debug.getGlobalExternalAllocCount();
				int count2 = Debug.getGlobalExternalAllocSize();
				Log.e("NDTDemo", ReleasesFragment.class
						.getSimpleName()
						+ ": "
						+ "onDestroy(): -------> nr external bytes allocated = "
						+ count1 + ", alloc size = " + count2);
				count1 = Debug.getGlobalExternalFreedCount();
				count2 = Debug.getGlobalExternalFreedSize();
				Log.e("NDTDemo", ReleasesFragment.class
						.getSimpleName()
						+ ": "
						+ "onDestroy(): -------> nr external bytes freed = "
						+ count1 + ", freed size = " + count2);
				// Stops the allocation counting whose totals were logged above.
				Debug.stopAllocCounting();
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * If a specific genre was selected
	 */
	public void setGenreMixed(GenreMixed genreMixed) {
		// Read by the background fetch to pick each source's genre id.
		this.genreMixed = genreMixed;
	}

	/**
	 * If a specific period was selected
	 */
	public void setPeriodSelectedIndex(int periodSelectedIndex) {
		// Passed unchanged to the fetch as the period selector.
		this.periodSelectedIndex = periodSelectedIndex;
	}

	/**
	 * Marks the clicked release as read, stores that, and hands the release plus a window of
	 * neighbours to the host.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long rowId) {		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", ReleasesFragment.class.getSimpleName()
					+ ": "
					+ "onListItemClick(): entering, clicked position = "
					+ position);
		}
		// Kept so it can be saved on rotation and re-checked after the list reloads.
		selectedReleasePosition = position;

		ListView lv = getListView();
		// Asks the ListView, and so the thumbnail adapter that wraps releasesAdapter, for the row
		// id.
		long releaseId = lv.getItemIdAtPosition(position);
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", ReleasesFragment.class.getSimpleName()
					+ ": "
					+ "onListItemClick(): selected release id = " + releaseId);
		}
		
		// Read from the wrapped releasesAdapter, which holds the NewReleaseData rows.
		NewReleaseData releaseData = (NewReleaseData) releasesAdapter
				.getItem(position);
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", ReleasesFragment.class.getSimpleName()
					+ ": "
					+ "onListItemClick(): selected release data = "
					+ releaseData);
		}
		// Mark the release status as read/seen and save it to the db
		ReleaseAccessStatus status = releaseData.getReleaseAccessStatus();
		// Status and timestamp are set on the release's own status object, so the list keeps the
		// read state without a reload.
		status.setReadStatus(AccessStatus.STATUS_READ);
		status.setSavedTimestampMsec(System.currentTimeMillis());
		((NDTApplication) appContextRef).getDbHelper()
				.createUpdateReleaseAccessStatus(releaseData);

		// If a release is clicked on we want to use the list at hand on the
		// screen in the viewpager and do no further calls for tracks and
		// related artists
		ArrayList<NewReleaseData> listOfReleases = new ArrayList<NewReleaseData>(
				releasesAdapter.getReleasesRange(position, ReleasesEndlessListAdapter.MAX_RELEASES_WINDOW));
		// lv.getCount() is passed as the count of releases already loaded.
		mCallback.onReleaseSelected(releasesRequestData, listOfReleases,
				releaseData, position, releaseId, lv.getCount());
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log
					.d(
							"NDTDemo",
							ReleasesFragment.class.getSimpleName()
									+ ": "
									+ "onListItemClick(): end of processing click (loading track data probably ongoing in background), releaseData = "
									+ releaseData);
		}
	}

	/**
	 * Saves up to 100 releases, the session id, the selected position and the request data, but
	 * only once an adapter exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo", ReleasesFragment.class.getSimpleName()
					+ ": " + "onSaveInstanceState(): entering.");
		}
		super.onSaveInstanceState(outState);
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", ReleasesFragment.class.getSimpleName()
					+ ": " + "onSaveInstanceState(): releasesAdapter = "
					+ releasesAdapter);
		}
		// When the fetch has not finished yet, nothing is saved, and the restore path then finds
		// no list and fetches again.
		if (releasesAdapter != null) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log
						.d(
								"NDTDemo",
								ReleasesFragment.class.getSimpleName()
										+ ": "
										+ "onSaveInstanceState(): releasesAdapter.getAllReleases().size = "
										+ releasesAdapter
												.getAllReleases().size());
			}
			// Store first 100 or less
			ArrayList<NewReleaseData> parcelableReleases = new ArrayList<NewReleaseData>(
					releasesAdapter.getReleasesRange(0, 100));
			// Only the first 100 releases are stored, to keep the Bundle bounded.
			outState.putParcelableArrayList(SAVED_ALL_RELEASES_ENTRY,
					parcelableReleases);
			outState.putString(SAVED_DANCETUNES_SESSION_ENTRY, releasesRequestData.getDanceTunesSessionId());
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log
						.d(
								"NDTDemo",
								ReleasesFragment.class.getSimpleName()
										+ ": "
										+ "onSaveInstanceState(): storing selectedReleasePosition = "
										+ selectedReleasePosition
										+ "(or else "
										+ 99
										+ " if more than "
										+ 100
										+ ")");
			}
			// Example: a selected position of 150 is stored as 99, the last index of the at most
			// 100 saved entries; -1 is stored as is and skipped on restore by the >= 0 check.
			if (selectedReleasePosition >= 100) {
				outState.putInt(SAVED_SELECTED_RELEASE_POSITION_ENTRY, 99);
			} else {
				outState.putInt(SAVED_SELECTED_RELEASE_POSITION_ENTRY,
						selectedReleasePosition);
			}
			outState.putParcelable(SAVED_RELEASES_REQUEST_DATA_ENTRY, releasesRequestData);
		}
	}

	/**
	 * Background task used to retrieve the releases data and the update screen
	 * in the UI-thread.
	 */
	private void getReleasesData() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", ReleasesFragment.class.getSimpleName()
					+ ": "
					+ "getReleasesData(): entering.");
		}

		// create the handler and the Runnable to send messages back from the
		// background thread to the UI thread.
		Handler uiThreadCallback = new Handler();

		// Looked up once here and captured by the result Runnable, which changes their visibility
		// later.
		FrameLayout fragmentFrameLayout = (FrameLayout) getView().getParent();
		TextView noReleasesFound = (TextView) fragmentFrameLayout
				.findViewById(R.id.noReleasesFound);
		View progressLayout = (View) fragmentFrameLayout
				.findViewById(R.id.progressLayout);

		// Shows only the progress view while the fetch runs.
		noReleasesFound.setVisibility(View.GONE);
		getListView().setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		// Posted by the worker thread when it finishes; builds the adapters and picks the list,
		// empty text or error view on the UI thread.
		final Runnable runInUIThread = new Runnable() {
			@Override
			public void run() {
				// Now we back in the UI thread, so we can update the UI.
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log
							.d(
									"NDTDemo",
									ReleasesFragment.class.getSimpleName()
											+ ": "
											+ "getReleasesData(): Done retrieving, update the releases data on the screen.");
				}
				try {

					// verify the results before using them
					SortedSet<NewReleaseData> releases = null;
					// A missing session id is only logged; the adapter below receives null.
					String danceTunesSessionId = releasesRequestData.getDanceTunesSessionId();
					if (danceTunesSessionId == null) {
						if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
							Log
									.e(
											"NDTDemo",
											ReleasesFragment.class.getSimpleName()
													+ ": "
													+ "getReleasesData(): danceTunesSessionId == null this should NOT be the case. And is probably caused because ReleasesEndlessListAdapter.doInBackgroundReleases() has NOT been called!!");
						}
					}
					// A null, invalid or release-less result becomes an empty set, so the
					// empty-state branch below handles it.
					if ((mReleasesResult != null) && mReleasesResult.isValid()
							&& (mReleasesResult.getNewReleases() != null)) {
						releases = mReleasesResult.getNewReleases();
						if (NDTApplication.LOGGING_INFO_LEVEL_ENABLED) {
							Log
									.i(
											"NDTDemo",
											ReleasesFragment.class
													.getSimpleName()
													+ ": "
													+ "getReleasesData(): Found releasesResult info = "
													+ mReleasesResult.toString()
													+ ", size = "
													+ (releases != null ? releases
															.size()
															: 0));
						}
					} else {
						releases = new TreeSet<NewReleaseData>();
					}
					// TODO: store loaded releases to database??
					List<NewReleaseData> listOfReleases = new ArrayList<NewReleaseData>(
							releases);
					// create the listadapter of the releases found
					releasesAdapter = new ReleasesListAdapter(
							getActivity(), listOfReleases, getListView(), danceTunesSessionId, dataType);
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Log
								.d(
										"NDTDemo",
										ReleasesFragment.class.getSimpleName()
												+ ": "
												+ "getReleasesData(): before creating thumbnailadapter, activityRef = "
												+ activityRef);
					}
					// Wraps releasesAdapter so images for the IMAGE_IDS views come from the
					// application's thumbnail cache.
					releasesThumbnailAdapter = new ThumbnailAdapter(
							activityRef, releasesAdapter,
							((NDTApplication) getActivity().getApplication())
									.getRowThumbCache("thumbnails"), IMAGE_IDS,
							"thumbnails");
					int nrReleases = releases.size();

					boolean moreReleases = false;
					int maxPerPage = -1;

					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Log
								.d(
										"NDTDemo",
										ReleasesFragment.class.getSimpleName()
												+ ": "
												+ "getReleasesData(): Demo version less results per page");
					}
					// Both branches below install the same thumbnail adapter; the comparison with
					// maxPerPage only chooses the debug message.
					maxPerPage = 9;
					// The list is shown only for a non-empty result that was not cancelled;
					// otherwise the else branch shows the empty text.
					if ((nrReleases > 0) && !cancelledByUser) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log
									.d(
											"NDTDemo",
											ReleasesFragment.class.getSimpleName()
													+ ": "
													+ "getReleasesData(): not 0 results nor cancelled");
						}
						// Demo version: less results per page, no endless
						// adapter
						if (nrReleases < maxPerPage) {
							if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
								Log
										.d(
												"NDTDemo",
												ReleasesFragment.class
														.getSimpleName()
														+ ": "
														+ "getReleasesData(): Less or equal nr of results "
														+ nrReleases
														+ " to page size, so no endless adapter needed");
							}
							setListAdapter(releasesThumbnailAdapter);
						} else {
							if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
								Log
										.d(
												"NDTDemo",
												ReleasesFragment.class
														.getSimpleName()
														+ ": "
														+ "getReleasesData(): is DEMO version, set regular adapter (also for case when result == maxPerPage");
							}
							setListAdapter(releasesThumbnailAdapter);
						}
						/**
						 * Things to do before showing the releases
						 */
						ListView lv = getListView();
						lv.setVisibility(View.VISIBLE);
						noReleasesFound.setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
						// Mark the release that was selected before screen
						// rotation
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log
									.d("NDTDemo",
											ReleasesFragment.class
													.getSimpleName()
													+ ": "
													+ "getReleasesData(): "
													+ "---------> clicking on entry "
													+ selectedReleasePosition);
						}
						// Re-checks the row selected before rotation; the default -1 leaves
						// nothing checked.
						if (selectedReleasePosition >= 0) {
							lv.setItemChecked(selectedReleasePosition, true);
						}
					} else {
						/**
						 * Nr of releases retrieved is 0, so show info to the
						 * user and use no list adapter.
						 */
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log
									.d(
											"NDTDemo",
											ReleasesFragment.class.getSimpleName()
													+ ": "
													+ "getReleasesData(): 0 results, so swap in TextView showing that");
						}
						// The cancelled text takes priority over the data-type-specific empty
						// text.
						if (ReleasesFragment.cancelledByUser) {
							noReleasesFound
									.setText(getString(R.string.loadingReleasesCanceledByUser));
						} else {
							if (dataType == DataType.BROWSE) {
								noReleasesFound
										.setText(getString(R.string.noReleasesFoundToDisplayBrowse));
							} else if (dataType == DataType.SEARCH) {
								noReleasesFound
										.setText(getString(R.string.noReleasesFoundToDisplaySearch));
							} else {
								noReleasesFound
										.setText(getString(R.string.noReleasesFoundToDisplayCharts));
							}
						}
						getListView().setVisibility(View.GONE);
						noReleasesFound.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);
					}

					// reset the progressbar in the activities titlebar
					getActivity().setProgressBarIndeterminateVisibility(false);

					// No toasts or dialog once the activity is finishing.
					if (!getActivity().isFinishing()) {			
						if (!ReleasesFragment.cancelledByUser) {
							/**
							 * Inform the user by toast about result.
							 */
							String toastText = "Found ";
							toastText += releases.size();
							if (releases.size() == 1) {
								toastText += " release.";
							} else {
								if (moreReleases) {
									toastText += " releases. Scroll down to load more.";
								} else {
									toastText += " releases.";
								}
							}
							// An empty result replaces the text built above with a long-duration
							// message.
							if (releases.size() == 0) {
								if (!ReleasesFragment.cancelledByUser) {
									toastText = "No releases found. Try again later.";
									theToast = Toast
											.makeText(appContextRef,
													toastText, Toast.LENGTH_LONG);
									theToast.setGravity(Gravity.BOTTOM, 0, 0);
									theToast.show();
								}
							} else {

								theToast = Toast.makeText(appContextRef,
										toastText, Toast.LENGTH_SHORT);
								theToast.setGravity(Gravity.BOTTOM, 0, 0);
								theToast.show();
							}

							// show a toast if there are failed web service
							// calls.
							if (!cancelledByUser) {
								// These flags are read from the request data that the fetch used.
								boolean beatPortError = releasesRequestData.getErrorLoadingBeatPort();
								boolean danceTunesError = releasesRequestData.getErrorLoadingDanceTunes();
								boolean junoError = releasesRequestData.getErrorLoadingJuno();
								ReleasesFragment
										.handleLoadingErrors(appContextRef,
												beatPortError, danceTunesError, junoError);
							}

							/**
							 * Only once show a message to the user that a demo
							 * version is currently running and should be
							 * upgraded
							 */
							if (!NDTApplication.alreadyPopupShown) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										activityRef);
								builder
										.setTitle(activityRef
												.getString(R.string.demoVersionLimitedResultsTitle));
								builder.setIcon(R.drawable.dialog_info);

								SpannableStringBuilder message = new SpannableStringBuilder();

								String s0 = getString(R.string.demoVersionLimitedResultsLine1);
								String s1 = getString(R.string.demoVersionLimitedResultsLine2);
								// The value 3 is passed as a format argument to this string
								// resource.
								String s1b = getString(R.string.demoVersionLimitedResultsLine3, 3);
								String s2 = getString(R.string.demoVersionLimitedResultsLine4);
								String s3 = getString(R.string.demoVersionLimitedResultsLine5);

								// Line two is styled bold red and line four bold green;
								// SPAN_EXCLUSIVE_EXCLUSIVE keeps the style from spreading to text
								// appended next to them.
								SpannableString ss1BoldRed = new SpannableString(s1);
								ss1BoldRed.setSpan(new StyleSpan(Typeface.BOLD),0, ss1BoldRed.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss1BoldRed.setSpan(new ForegroundColorSpan(Color.RED),
												0, ss1BoldRed.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

								SpannableString ss2BoldGreen = new SpannableString(s2);
								ss2BoldGreen.setSpan(new StyleSpan(Typeface.BOLD),
												0, ss2BoldGreen.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss2BoldGreen.setSpan(new ForegroundColorSpan(
												Color.GREEN), 0, ss2BoldGreen
												.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

								// The message is assembled as line one, two and three on one line,
								// then a newline and lines four and five.
								message.append(s0);
								message.append(" ");
								message.append(ss1BoldRed);
								message.append(" ");
								message.append(s1b);
								message.append("\n");
								message.append(ss2BoldGreen);
								message.append(" ");
								message.append(s3);

								builder.setMessage(message);
								builder
										.setPositiveButton(
												activityRef
														.getString(R.string.demoVersionUpgrade),
												demoVersionUpgradeOnClickListener);
								// A null listener means the negative button only dismisses the
								// dialog.
								builder
										.setNegativeButton(
												activityRef
														.getString(R.string.demoVersionNoUpgradeYet),
												null);
								builder.show();
								NDTApplication.alreadyPopupShown = true;
							} else {
								boolean checked = NDTApplication.alreadyPopupShown;
							}
						}
					}
					// TODO: hack added to trigger redraw of listview, without
					// it the list is
					// not shown till is clicked or starts moving or stuff
					getListView().requestLayout();
				} catch (Exception ex) {
					if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
						Log
								.w(
										"NDTDemo",
										ReleasesFragment.class.getSimpleName()
												+ ": "
												+ "getReleasesData(): Exception during processing releases data, probably because onDestroy() has been called in the mean time, ignoring. Exception = ",
										ex);
					}
					// Falls back to the error text; nested in its own try because the views or
					// activity may already be gone.
					try {
						// reset the progressbar in the activities titlebar
						getActivity().setProgressBarIndeterminateVisibility(
								false);

						noReleasesFound
								.setText(getString(R.string.errorRetrievingReleases));
						noReleasesFound.setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
					} catch (Exception e) {
						// very likely UI thread already destroyed, ignore, do
						// nothing
					}
				}
			}
		};

		// Does the network work off the UI thread and then posts runInUIThread.
		Thread runInBackground = new Thread() {
			@Override
			public void run() {
				// start actual retrieving of data in background 
				try {
					// Preferences are read here and passed to the fetch.
					SharedPreferences prefs = getActivity()
							.getSharedPreferences(
									"NDTPrefsFile",
									Activity.MODE_PRIVATE);
					
					// Each source's page number is reset to 1 so the fetch starts from the first
					// page.
					releasesRequestData.setBeatPortPageNr(1);
					releasesRequestData.setDanceTunesPageNr(1);
					releasesRequestData.setJunoPageNr(1);
					releasesRequestData.setDataType(dataType);
					releasesRequestData
							.setSearchString(searchString);
					releasesRequestData
							.setSearchTypeIndex(searchTypeIndex);
					// Sets the release ordering from the application context before the fetch.
					ReleasesEndlessListAdapter.setReleasesOrder(appContextRef);
					
					// Skips the network when onActivityCreated restored releases.
					if ((mReleasesResult != null)
							&& (mReleasesResult.getNewReleases().size() > 0)) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log
									.i(
											"NDTDemo",
											ReleasesFragment.class
													.getSimpleName()
													+ ": "
													+ "already retrieved releases from previous instantation, rotation probably. So not retrieving new releases.");
						}
					} else {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log
									.i(
											"NDTDemo",
											ReleasesFragment.class
													.getSimpleName()
													+ ": "
													+ "no releases saved from before, so go get them");
						}
						// The POST object goes in through the request data and is read back after
						// the call, since the fetch may replace it.
						releasesRequestData.setPost(searchPost);
						// Without a genre, -1 is passed as each source's genre id.
						mReleasesResult = ReleasesEndlessListAdapter.doInBackgroundGetReleasesData(appContextRef, searchGet, prefs, genreMixed == null ? -1
								: genreMixed.getBeatPortId(),
								genreMixed == null ? -1 : genreMixed
										.getDanceTunesId(),
								genreMixed == null ? -1 : genreMixed.getJunoId(),
								releasesRequestData, periodSelectedIndex, 
								false);
						searchPost = releasesRequestData.getPost();
					}
				} catch (Exception ex) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
						Log
								.e(
										"NDTDemo",
										ReleasesFragment.class.getSimpleName()
												+ ": "
												+ "Unexpected Exception during releases http GET = ",
										ex);
					}
				}
				// We're done with the background processing, now add the
				// runnable to the UI threads Q. So it runs in the UI thread.
				boolean postResult = uiThreadCallback.post(runInUIThread);
				if (!postResult) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
						Log.e("NDTDemo", ReleasesFragment.class
								.getSimpleName()
								+ ": "
								+ "Unable to add thread to UI thread-queue!");
					}
				}
			}
		};

		// and let's get started and run in the background
		runInBackground.start();
	}

	/**
	 * Cancels any earlier toast, records an upgrade-click event, then opens the app's store page
	 * with ACTION_VIEW; any exception, such as no app to handle the intent, gives a failure toast.
	 */
	private DialogInterface.OnClickListener demoVersionUpgradeOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log
						.d(
								"NDTDemo",
								ReleasesFragment.class.getSimpleName()
										+ ": "
										+ "demoVersionUpgradeOnClickListener(): upgrade clicked");
			}
			// open the market
			try {
				//send track event with google
				((BaseActivity)activityRef).trackEvent("Clicks", "upgradeButton", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
				if (theToast != null) {
					theToast.cancel();
					// also hide the progress indicator in the titlebar
					getActivity().setProgressBarIndeterminateVisibility(
							false);
				}
				theToast = Toast.makeText(appContextRef,
						getString(R.string.openingGoogleMarket),
						Toast.LENGTH_SHORT);
				theToast.setGravity(Gravity.BOTTOM, 0, 0);
				theToast.show();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=nl.velrevan.android.ndt"));
				startActivity(intent);
			} catch (Exception ex) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
					Log
							.e(
									"NDTDemo",
									ReleasesFragment.class.getSimpleName()
											+ ": "
											+ "Unable to open market for upgrade, exception: ",
									ex);
				}
				theToast = Toast.makeText(appContextRef,
						getString(R.string.openingGoogleMarketFailed),
						Toast.LENGTH_SHORT);
				theToast.setGravity(Gravity.BOTTOM, 0, 0);
				theToast.show();
			}
		}
	};

	/**
	 * Shows a delayed toast naming the sources whose data failed to load.
	 */
	public static void handleLoadingErrors(final Context inAppContextRef,
			final boolean beatPortError, final boolean danceTunesError,
			final boolean junoError) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: only the first and third flags set give the first source name, " and ",
				// then the third name.
				String errorText = "";
				if (beatPortError) {
					if (errorText.equals("")) {
						errorText += "Beatport";
					} else {
						errorText += " and Beatport";
					}
				}
				if (danceTunesError) {
					if (errorText.equals("")) {
						errorText += "Dance-Tunes";
					} else {
						errorText += " and Dance-Tunes";
					}
				}
				if (junoError) {
					if (errorText.equals("")) {
						errorText += "Juno";
					} else {
						errorText += " and Juno";
					}
				}
				// With no flag set, no toast is shown.
				if (beatPortError || danceTunesError || junoError) {
					String toastText = "There were errors loading " + errorText
							+ " data.\nNot all data was successfully loaded.";
					theToast = Toast.makeText(inAppContextRef, toastText,
							Toast.LENGTH_LONG);
					theToast.setGravity(Gravity.BOTTOM, 0, 0);
					theToast.show();
				}
			}
		}, 1000);
	}

	/**
	 * Whether the user cancelled the retrieving of the releases.
	 */
	public static boolean isCancelledByUser() {
		// Reads the static flag shared by every instance.
		return cancelledByUser;
	}

	/**
	 * Update the beatport genre being loaded
	 */
	public static void updateReleasesDialogBeatPort() {
		// Posts to the static UI handler so a caller on another thread can update the progress
		// text.
		mHandler.post(updateReleasesDialogBeatPort);
	}

	/**
	 * Update the dance-tunes genre being loaded
	 */
	public static void updateReleasesDialogDanceTunes() {
		mHandler.post(updateReleasesDialogDanceTunes);
	}

	/**
	 * Update the juno genre being loaded
	 */
	public static void updateReleasesDialogJuno() {
		mHandler.post(updateReleasesDialogJuno);
	}

	/**
	 * Sets the progress text for the first source; does nothing once onDestroy has cleared
	 * progressText, and ignores any exception from a detached view.
	 */
	private static Runnable updateReleasesDialogBeatPort = new Runnable() {
		@Override
		public void run() {			
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.e(
						"NDTDemo",
						ReleasesFragment.class.getSimpleName()
								+ ": "
								+ "updateGenresDialogBeatPort(): ************* run entering.");
			}
			if (progressText != null) {
				try {
					progressText.setText("Checking Beatport releases...");
				} catch (Exception ex) {
				}
			}
		}
	};

	/**
	 * Same as the first source's Runnable, with the second source's message.
	 */
	private static Runnable updateReleasesDialogDanceTunes = new Runnable() {
		@Override
		public void run() {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.e(
						"NDTDemo",
						ReleasesFragment.class.getSimpleName()
								+ ": "
								+ "updateGenresDialogDanceTunes(): ************* run entering.");
			}
			if (progressText != null) {
				try {
					progressText.setText("Checking Dance-Tunes releases...");
				} catch (Exception ex) {
				}
			}
		}
	};

	/**
	 * Same as the first source's Runnable, with the third source's message.
	 */
	private static Runnable updateReleasesDialogJuno = new Runnable() {
		@Override
		public void run() {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.e(
						"NDTDemo",
						ReleasesFragment.class.getSimpleName()
								+ ": " + "updateGenresDialogJuno(): ************* run entering.");
			}
			if (progressText != null) {
				try {
					progressText.setText("Checking Juno releases...");
				} catch (Exception ex) {
				}
			}
		}
	};

	/**
	 * Appends newly retrieved releases to the endless list adapter.
	 */
	public void processNewReleasesResult(NewReleasesResult newReleasesResult) {
		// Hands the new result to the endless adapter's appendCachedData.
		this.releasesEndlessAdapter.appendCachedData(newReleasesResult);
	}

	/**
	 * Read by onActivityCreated to choose the empty-state text and by the fetch through the
	 * request data.
	 */
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * Copied into the request data when the fetch starts.
	 */
	public void setSearchTypeIndex(int searchTypeIndexToSet) {
		this.searchTypeIndex = searchTypeIndexToSet;
	}

	/**
	 * Copied into the request data when the fetch starts.
	 */
	public void setSearchString(String searchStringToSet) {
		this.searchString = searchStringToSet;
	}
}
