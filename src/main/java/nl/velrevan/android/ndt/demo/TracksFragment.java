package nl.velrevan.android.ndt.demo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.thumbnail.ThumbnailAdapter;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import nl.velrevan.android.ndt.demo.database.NDTDbAdapter;
import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.util.BaseActivity;
import nl.velrevan.android.ndt.demo.xml.ParserType;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResult;
import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import nl.velrevan.android.ndt.demo.xml.track.TrackAccessStatus;
import nl.velrevan.android.ndt.demo.xml.tracks.beatport.TracksBeatPortResult;
import nl.velrevan.android.ndt.demo.xml.tracks.beatport.TracksBeatPortResultParser;
import nl.velrevan.android.ndt.demo.xml.tracks.beatport.TracksBeatPortResultParserFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Fragment showing the tracks of the selected release
 */
public class TracksFragment extends ListFragment {

	/**
	 * Interface to call when a track has been selected.
	 */
	public interface OnTrackSelectedListener {

		/**
		 * Callback with the stuff needed for the releases with tracks and track details screen to process the selected track.
		 * 
		 * @param releasesRequestData all data returned from the previous screens
		 * @param tracks all tracks of the release
		 * @param selectedTrack the just selected track
		 * @param releases all releases
		 * @param currentReleaseIndex index of the release currently selected
		 * @param selectedRelease the actual selected release itself
		 * @param position the position of the selected track
		 * @param rowId the row id of the selected track
		 */
		void onTrackSelected(ReleasesRequestData releasesRequestData, List<Track> tracks, Track selectedTrack, List<NewReleaseData> releases,
		        long currentReleaseIndex, NewReleaseData selectedRelease, long position, long rowId);

	}

	/**
	 * Identifier for the tracks connect timeout in milliseconds. Use to set parameter on get request.
	 */
	private static final int TRACKS_CONNECT_TIMEOUT = 1000 * 10;

	/**
	 * Identifier for the tracks data timeout in milliseconds. Use to set parameter on get request.
	 */
	private static final int TRACKS_DATA_TIMEOUT = 1000 * 10;

	/**
	 * Identifier for user canceling the loading process
	 */
	private static boolean cancelledByUser = false;

	/**
	 * The menu-id of the "share this" context menu item for this fragment.
	 */
	private static final int SHARE_THIS_ID = 5;

	/**
	 * The menu-id of the "favorites" context menu item for this fragment.
	 */
	private static final int ADD_TO_REMOVE_FROM_FAVORITES_ID = 7;

	/**
	 * The menu-id of the "play via other service" context menu item for this fragment.
	 */
	private static final int PLAY_VIA_OTHER_SERVICE_ID = 8;

	/**
	 * This page, for Google Analytics
	 */
	private static final String THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL = "/TracksFragment";

	/**
	 * Resource ids of the images in the row to show, for the thumbnail adapter.
	 */
	private static final int[] IMAGE_IDS = {R.id.thumb};

	/**
	 * Used to find out if we've already accounted for the action bar.
	 */
	private boolean accountedForActionBar = false;

	/**
	 * Toast, kept as a member
	 */
	private static Toast theToast = null;

	/**
	 * Current asset cursor
	 */
	private Cursor assetsCursor = null;

	/**
	 * Index of period currently selected
	 */
	private int periodSelectedIndex = 0;

	/**
	 * Genre mixed data, kept for the saved instance state
	 */
	private GenreMixed genreMixed = null;

	/**
	 * List of releases
	 */
	private List<NewReleaseData> listOfReleases = new ArrayList<NewReleaseData>();

	/**
	 * Convenience object to store the data needed for the releases search
	 */
	private ReleasesRequestData releasesRequestData = new ReleasesRequestData();

	/**
	 * Index of release currently selected
	 */
	private int currentReleaseIndex = -1;

	/**
	 * Convenience object to store the data needed to perform a tracks request.
	 */
	private TracksRequestData tracksRequestData = null;

	/**
	 * DataType: releases or charts
	 */
	private DataType dataType;

	/**
	 * Search string used for "CHARTS"
	 */
	private String searchString;

	/**
	 * Index of search type used for "CHARTS"
	 */
	private int searchTypeIndex;

	/**
	 * Reference to the application context
	 */
	private Context appContextRef = null;

	/**
	 * Reference to the parent activity, should only be used where the appContextRef cannot be used to avoid leaks
	 */
	private Activity activityRef = null;

	/**
	 * The application itself, used to access shared data
	 */
	private Application appRef = null;

	/**
	 * Adapter for the tracks data
	 */
	private TrackListAdapter tracksAdapter = null;

	/**
	 * Thumbnail adapter for the tracks list, links the tracks adapter and the thumbnail cache
	 */
	private ThumbnailAdapter tracksThumbnailAdapter = null;

	/**
	 * HTTP-get for tracks data, stored as member to be able to abort
	 */
	private HttpGet tracksGet = null;

	/**
	 * List of found tracks
	 */
	private List<Track> tracks = null;

	/**
	 * DanceTunes sessionId
	 */
	private String danceTunesSessionId = null;

	/**
	 * Keeps track of currently selected track release, stores as member for savedInstanceState.
	 */
	private NewReleaseData release = null;

	/**
	 * Keeps track of currently selected track position, stores as member for savedInstanceState.
	 */
	private int selectedTrackPosition = -1;

	/**
	 * The menu-item for favorites
	 */
	private MenuItem favoritesContextMenu = null;

	/**
	 * Logs global layout changes of the track list
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onGlobalLayout(): entering, accounted for actionbar = " + accountedForActionBar);

		}
	};

	/**
	 * Handles the context menu on the tracks list
	 */
	private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onCreateContextMenuListener(): entering");

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				theToast = Toast.makeText(appContextRef, "TracksFragment.onCreateContextMenu(): entering", Toast.LENGTH_LONG);
				theToast.setGravity(Gravity.BOTTOM, 0, 0);
				theToast.show();
			}
			// Setup the menu header with the track info
			AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The menu is built from the list view item at the long-pressed position, so the
			// header always matches the row that was pressed.
			Track track = (Track) getListView().getItemAtPosition(mi.position);

			menu.setHeaderTitle(track.getArtistName() + " - " + track.getTitle() + " - " + track.getVersion());
			menu.setHeaderIcon(R.drawable.dialog_info);

			menu.add(2, SHARE_THIS_ID, Menu.NONE, R.string.contextMenuShareThis);

			// The favorite toggle appears only for tracks with a non-negative tune id. The
			// database is checked to decide between "add" and "remove".
			if (track.getTuneId() >= 0) {
				FavoriteData favorite = ((NDTApplication) appContextRef).getDbHelper().getFavorite(track.getTuneId(), track.getLogoResourceId(), track.getReleaseId());
				if (favorite == null) {
					favoritesContextMenu = menu.add(2, ADD_TO_REMOVE_FROM_FAVORITES_ID, 1, R.string.menuAddToFavorites);
				} else {
					favoritesContextMenu = menu.add(2, ADD_TO_REMOVE_FROM_FAVORITES_ID, 1, R.string.menuRemoveFromFavorites);
				}
			}
			menu.add(2, PLAY_VIA_OTHER_SERVICE_ID, 2, R.string.contextMenuPlayViaOtherService);

		}
	};

	/**
	 * Callback interface we're going to use to call back to the parent activity when a track is selected
	 */
	private OnTrackSelectedListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onAttach(): entering.");
		super.onAttach(activity);
		// This makes sure that the container activity has implemented the callback interface. If not,
		// it throws an exception
		try {
			// Fails early during attach if the host activity does not implement
			// OnTrackSelectedListener. onListItemClick relies on mCallback being set.
			mCallback = (OnTrackSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnTrackSelectedListener");
		}

		// This first activity needs to be passed around as context, just like the resources,
		// to be able to pass it to REST and other calls
		activityRef = this.getActivity();

		// Get the application context
		appContextRef = this.getActivity().getApplicationContext();

		// Get a reference to the application itself, needed for accessing shared data
		appRef = activityRef.getApplication();

		// Setup and tracking and stuffs.
		((NDTApplication) appRef).getTracker().start("UA-XXXXXXXX-X", NDTApplication.GOOGLE_ANALYTICS_DISPATCH_FREQUENCY, appContextRef);
		((ReleasesTracksDetailsActivity) this.getActivity()).trackPageView(THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL);
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onActivityCreated(): entering");

		super.onActivityCreated(savedInstance);

		// Set up the action bar
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		// Tab navigation is set on the shared action bar, which affects the whole host activity.
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		setHasOptionsMenu(true);
		// Get the listview, set the cache color hint (to respect the dark background)
		ListView lv = getListView();
		lv.setCacheColorHint(0);

		// Setup single choice from here on
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Listen for global layout changes
		ViewTreeObserver observer = getListView().getViewTreeObserver();
		observer.addOnGlobalLayoutListener(layoutListener);

		// Get the tracks list, setup listadapter
		release = null;
		tracks = null;
		selectedTrackPosition = -1;
		if (savedInstance != null) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onActivityCreated(): something in savedInstance, get it.");
			tracks = savedInstance.getParcelableArrayList("release_all_tracks_entry");
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance tracks size = " + tracks);
			release = savedInstance.getParcelable("selected_release_position_entry");
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance release = " + release);

			// If there is a release, set tracks to that one, otherwise null
			if (release != null) {
				release.setTracks(tracks);
			} else {
				tracks = null;
			}

			// getInt returns 0 if the key is missing. onSaveInstanceState always writes it, with
			// -1 meaning nothing selected.
			selectedTrackPosition = savedInstance.getInt("selected_track_position_entry");
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", ReleasesFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance selectedTrackPosition = " + selectedTrackPosition);

			String danceTunesSessionId = savedInstance.getString("dancetunes_session_entry");
			if (danceTunesSessionId != null) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance danceTunes sessionId found");
				releasesRequestData.setDanceTunesSessionId(danceTunesSessionId);
			}

			releasesRequestData = savedInstance.getParcelable("releases_request_data_entry");

			genreMixed = savedInstance.getParcelable("genre_mixed_entry");

			currentReleaseIndex = savedInstance.getInt("current_release_index_entry");

			periodSelectedIndex = savedInstance.getInt("period_selected_index_entry");
		}

		// Get the views of the containing frame layout
		FrameLayout fragmentFrameLayout = (FrameLayout) getView().getParent();
		TextView noTracksFound = (TextView) fragmentFrameLayout.findViewById(R.id.noTracksFound);
		View progressLayout = fragmentFrameLayout.findViewById(R.id.progressLayout);
		// Assume nothing selected
		noTracksFound.setText(getString(R.string.noReleaseSelectedYet));
		noTracksFound.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);

		// Debug: get the coordinates of this view on the screen
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			int[] anchorpos = new int[2];
			getListView().getLocationOnScreen(anchorpos);
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onActivityCreated(): anchorpos = " + anchorpos);
			getListView().getLocationOnScreen(anchorpos);
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onActivityCreated(): anchorpos = " + anchorpos);
		}

		// Probably got an instance state back, so need to get the tracks of the just set release
		if (release != null) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance release is not null, so get tracks data");
			// Reloading a restored release with tracks attached takes the no-network path in
			// doInBackgroundGetTracksData.
			processSelectedReleaseData(release);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tracks_listview_fragment, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the layout listener added in onActivityCreated, so the observer does not keep a
		// reference to this fragment.
		getListView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
	}

	@Override
	public void onDestroy() {

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.e("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onDestroy(): entering.");

		super.onDestroy();

		// --------------- Clean up async data
		cleanUpTracksData(true, true);

		// Remove stuff
		activityRef = null;
		appContextRef = null;
		appRef = null;

	}

	/**
	 * Cleans up releases with tracks data
	 * 
	 * @param fullCleanUp cleans up the context menu references also, shouldn't be done if just clearing stuff for a search
	 * @param thisIsNewSearch clears the tracks adapter as well
	 */
	private void cleanUpTracksData(boolean fullCleanUp, boolean thisIsNewSearch) {
		try {
			if (tracksGet != null) {
				// abort() makes a blocking execute() in the worker thread throw. That thread then
				// still posts its UI runnable.
				tracksGet.abort();
			}
			// Null the context menu
			if (fullCleanUp) {
				favoritesContextMenu = null;
				onCreateContextMenuListener = null;
			}
			if (tracksAdapter != null) {
				if (thisIsNewSearch) {
					// The adapter is cleared only for a new search. It is then dereferenced in
					// either case.
					tracksAdapter.clear();
				}
				tracksAdapter = null;
			}
			if (tracksThumbnailAdapter != null) {
				tracksThumbnailAdapter.close();
				tracksThumbnailAdapter = null;
			}
		} catch (Exception ex) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
				Log.e("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "cleanUpPlayerTrackData(): unable to clean up everything, exception while doing so: ", ex);
		}
	}

	// Passes the selected track on to the parent activity
	@Override
	public void onListItemClick(ListView l, View v, int position, long rowId) {

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onListItemClick(): entering");

		selectedTrackPosition = position;

		// Get the listview
		ListView lv = getListView();
		long trackId = lv.getItemIdAtPosition(position);
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onListItemClick(): entering with position = " + position + ", set trackId to " + trackId);

		// The tracks adapter is used rather than the list view item, so this depends on
		// tracksAdapter being set by a successful load.
		Track track = tracksAdapter.getItem(position);
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onListItemClick(): selected trackData = " + track);

		mCallback.onTrackSelected(releasesRequestData, tracks, track, listOfReleases, currentReleaseIndex, release, position, trackId);

	}

	/**
	 * Called by Android system
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.e("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onSaveInstanceState(): entering.");

		// --------------- Releases with tracks data
		if (tracks != null) {
			// Copied into an ArrayList because putParcelableArrayList needs that type, while
			// tracks is a List.
			ArrayList<Track> parcelableTracks = new ArrayList<Track>(tracks);
			outState.putParcelableArrayList("release_all_tracks_entry", parcelableTracks);
		}

		// --------------- Other data
		if (listOfReleases != null) {
			// Only maximum 100 should be saved in any case
			int end = listOfReleases.size();
			// At most 100 releases are saved, which keeps the saved-instance Bundle small. For
			// example, 250 releases saves items 0 to 99.
			if (end > 100) {
				end = 100;
			}
			ArrayList<NewReleaseData> parcelableReleases = new ArrayList<NewReleaseData>(listOfReleases.subList(0, end));
			outState.putParcelableArrayList("all_releases_entry", parcelableReleases);
		}

		// Selected release
		if (release != null) {
			outState.putParcelable("selected_release_position_entry", release);
		}

		// DanceTunes sessionId for the rest to work
		outState.putString("dancetunes_session_entry", releasesRequestData.getDanceTunesSessionId());

		outState.putParcelable("releases_request_data_entry", releasesRequestData);

		outState.putParcelable("genre_mixed_entry", genreMixed);

		outState.putInt("selected_track_position_entry", selectedTrackPosition);

		outState.putInt("current_release_index_entry", currentReleaseIndex);

		outState.putInt("period_selected_index_entry", periodSelectedIndex);
	}

	/**
	 * Updates the selectable assets
	 * 
	 * @param roomId id of the selected room
	 * @param nrRooms number of selectable rooms
	 * @returns number of assets in the assets cursor
	 */
	int updateSelectableAssets(long roomId, int nrRooms) {

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "updateSelectableAssets(): entering with roomId = " + roomId + ", nrRooms = " + nrRooms);

		// The count is read before the cursor is closed; with no cursor there are no assets.
		int nrAssets = 0;
		if (assetsCursor != null) {
			nrAssets = assetsCursor.getCount();
			assetsCursor.close();
			assetsCursor = null;
		}

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", ReleasesFragment.class.getSimpleName() + ": " + "updateSelectableAssets(): returning as nr of assets found listadapter = "
			        + this.getListAdapter().getCount());
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", ReleasesFragment.class.getSimpleName() + ": " + "updateSelectableAssets(): returning as nr of assets found listview = "
			        + this.getListView().getCount());
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", ReleasesFragment.class.getSimpleName() + ": " + "updateSelectableAssets(): returning as nr of assets found cursor = "
			        + nrAssets);

		return nrAssets;
	}

	/**
	 * Sets genre mixed object
	 * 
	 * @param genreMixed
	 */
	public void setGenreMixed(GenreMixed genreMixed) {
		this.genreMixed = genreMixed;
	}

	/**
	 * Sets the releases data
	 * 
	 * @param listOfReleases the list of releases
	 */
	public void setListOfReleases(ArrayList<NewReleaseData> listOfReleases) {
		this.listOfReleases = listOfReleases;
	}

	/**
	 * Sets the release position selected
	 * 
	 * @param releaseIndex the selected index
	 */
	public void setSelectedReleasePosition(int releaseIndex) {
		this.currentReleaseIndex = releaseIndex;
	}

	/**
	 * Sets the track position selected
	 * 
	 * @param trackPosition the selected position
	 */
	public void setSelectedTrackPosition(int trackPosition) {
		this.selectedTrackPosition = trackPosition;
	}

	/**
	 * Sets the period index shown in the drop-down
	 * 
	 * @param periodSelectedIndex
	 */
	public void setPeriodSelectedIndex(int periodSelectedIndex) {
		this.periodSelectedIndex = periodSelectedIndex;
	}

	/**
	 * Handles the data when a release has been selected
	 * 
	 * @param selectedReleaseData selected release data
	 */
	public void processSelectedReleaseData(NewReleaseData selectedReleaseData) {

		// ----- First clean up existing stuff
		// Only clear the adapter when the tracks don't come with the release
		boolean clearAdapter = true;
		// The logo resource id picks the source: 0 is fetched from the Beatport API below, and 1
		// triggers the DanceTunes login in doInBackgroundGetTracksData. For ids 1 and 2 the tracks
		// already come with the release, so the adapter is kept rather than cleared.
		int logoResourceId = selectedReleaseData.getLogoResourceId();
		if (logoResourceId == NDTApplication.SHOP_ID_DANCETUNES || logoResourceId == NDTApplication.SHOP_ID_JUNO) {
			clearAdapter = false;
		} else if (dataType == DataType.CHARTS && logoResourceId == NDTApplication.SHOP_ID_BEATPORT) {
			// Beatport charts keep the adapter as well
			clearAdapter = false;
		}
		// fullCleanUp is false so the context menu listener survives. The next successful load
		// hands that same listener to the list view again.
		cleanUpTracksData(false, clearAdapter);

		// ----- Then set up stuff for coming tracks search
		// Do the data setup
		tracksRequestData = new TracksRequestData();
		// Populate the request data object
		tracksRequestData.setRelease(selectedReleaseData);

		// ----- Then get the data for this release
		release = selectedReleaseData;
		// Must come after release and tracksRequestData are set. The background thread and the UI
		// runnable both read those members.
		getTracksData();
	}

	/**
	 * Gets the tracks of the current release in a background thread and shows them
	 */
	private void getTracksData() {

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "getTracksData(): entering.");

		// ---------------- Keep some views that are used often
		// get the containing fragmentframelayout
		FrameLayout fragmentFrameLayout = (FrameLayout) getView().getParent();
		final TextView noTracksFound = (TextView) fragmentFrameLayout.findViewById(R.id.noTracksFound);
		final View progressLayout = fragmentFrameLayout.findViewById(R.id.progressLayout);

		noTracksFound.setVisibility(View.GONE);
		getListView().setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		// This handler is used for updating the UI when the data request is completed
		final Handler uiThreadCallback = new Handler();

		// The runnable below will run on the UI thread and update the UI accordingly
		// with the data returned by the background thread
		final Runnable runInUIThread = new Runnable() {
			@Override
			public void run() {

				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "Done retrieving, update the tracks data on the screen.");

				// ---------------- Update the view with the results
				try {

					// A null list means the fetch failed or returned nothing. An empty list lets
					// the size checks below run without a null test.
					if (tracks == null) {
						// No tracks retrieved
						tracks = new ArrayList<Track>();
					} else if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Log.i("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "Found tracks = " + tracks.toString());
					}

					// ---------------- Check results
					if (tracks.size() <= 0 || cancelledByUser) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
							Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "getTracksData(): 0 results, so swap in TextView showing that");

						if (cancelledByUser) {
							noTracksFound.setText(getString(R.string.loadingTracksCanceledByUser));
						} else {
							noTracksFound.setText(getString(R.string.noTracksFoundToDisplay));
						}
						getListView().setVisibility(View.GONE);
						noTracksFound.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);

					} else {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
							Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "getTracksData(): > 0 results, setting up adapters");

						// release is non-null here because processSelectedReleaseData sets it
						// before starting the load. danceTunesSessionId is only set for releases
						// with logo id 1.
						tracksAdapter = new TrackListAdapter(activityRef, tracks, getListView(), release.getLogoResourceId(), danceTunesSessionId, release.getFormats());
						// ---------------- Set up the thumbnail adapter with the row thumb cache
						tracksThumbnailAdapter = new ThumbnailAdapter(activityRef, tracksAdapter,
						        ((NDTApplication) TracksFragment.this.getActivity().getApplication()).getRowThumbCache("thumbnails"), IMAGE_IDS, "thumbnails");
						setListAdapter(tracksThumbnailAdapter);

						ListView lv = getListView();

						// The listener is attached only once data exists. If onDestroy has already
						// nulled it, no context menu appears.
						lv.setOnCreateContextMenuListener(onCreateContextMenuListener);

						// Display list view, hide text
						lv.setVisibility(View.VISIBLE);
						noTracksFound.setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);

						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
							Log.d("NDTDemo", ReleasesFragment.class.getSimpleName() + ": " + "getTracksData(): ---------> clicking on entry " + selectedTrackPosition);
						// Restores the checked row after a rotation or reselect. The index is
						// bounds-checked because the saved position may come from a different,
						// shorter list.
						if (selectedTrackPosition >= 0 && selectedTrackPosition < tracks.size()) {
							lv.setItemChecked(selectedTrackPosition, true);
						}

					}

					// Make the loading icon go away
					getActivity().setProgressBarIndeterminateVisibility(false);

					// Skips the toasts while the activity is closing, so no messages show after
					// the user leaves.
					if (getActivity().isFinishing() == false) {
						// Only if the user did not cancel the load process, do user notification
						if (!cancelledByUser) {

							// ----------------- Show how many tracks were found
							String toastText = "Found ";
							toastText += tracks.size();
							if (tracks.size() == 0) {
								toastText += " tracks. Try again later.";
							} else if (tracks.size() == 1) {
								toastText += " track.";
							} else {
								toastText += " tracks.";
							}

							theToast = Toast.makeText(appContextRef, toastText, Toast.LENGTH_SHORT);
							theToast.setGravity(Gravity.BOTTOM, 0, 0);
							theToast.show();

						}

						// Tell the user about loading errors, slightly delayed
						handleLoadingErrors(activityRef, tracksRequestData.isErrorLoadingBeatPort(), tracksRequestData.isErrorLoadingDanceTunes(), tracksRequestData.isErrorLoadingJuno());
					}

					getListView().requestLayout();

				} catch (Exception ex) {
					if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED)
						Log.w("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "Exception during processing tracks data, probably because onDestroy() has been called in the mean time, ignoring. Exception = ",
						        ex);
					try {
						getActivity().setProgressBarIndeterminateVisibility(false);

						noTracksFound.setText(getString(R.string.errorRetrievingTracks));

						noTracksFound.setVisibility(View.VISIBLE);
						getListView().setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
					} catch (Exception ex2) {
						// Ignore, the fragment is probably gone
					}
				}
			}
		};

		// We don't want to do this in the UI thread (the callback method), so start a new thread to get the data
		new Thread() {
			@Override
			public void run() {

				try {
					final SharedPreferences prefs = TracksFragment.this.getActivity().getSharedPreferences("NDTPrefsFile", 0);

					// The request is stored both as a member and in the request data.
					// cleanUpTracksData can then abort it from the UI thread while execute() is
					// blocking here.
					tracksGet = new HttpGet();
					tracksRequestData.setTracksGet(tracksGet);
					// Runs the blocking network and database work off the UI thread. Any exception
					// is logged below, and the UI runnable is still posted so the progress view is
					// always replaced.
					TracksFragment.doInBackgroundGetTracksData(tracksRequestData, prefs, ((NDTApplication) appContextRef).getDbHelper());

					// tracks is written here on the worker thread and read by runInUIThread. The
					// Handler post that follows is what orders the write before that read.
					tracks = tracksRequestData.getRelease().getTracks();
					danceTunesSessionId = tracksRequestData.getDanceTunesSessionId();

				} catch (Exception ex) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
						Log.e("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "Unexpected Exception during releases with track http GET = ", ex);

				}

				// Post the result handling to the UI thread
				boolean postResult = uiThreadCallback.post(runInUIThread);

				if (!postResult) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
						Log.e("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "Unable to add thread to UI thread-queue!");
				}

			}
		}.start();

	}

	/**
	 * Method getting the data, which it has to return into the passed in request data object.
	 * 
	 * @param requestData object containing the data needed for issuing the req and parsing the result
	 * @param prefs application shared data object
	 * @param dbHelper the currently instantiated DBAdapter object used for data retrieval
	 */
	public static void doInBackgroundGetTracksData(TracksRequestData requestData, final SharedPreferences prefs, NDTDbAdapter dbHelper) throws Exception {

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "doInBackgroundGetTracksData(): entering");

		NewReleaseData release = requestData.getRelease();

		// ----------------------
		// Get DanceTunes session ID if it's a release from DanceTunes
		if (release.getLogoResourceId() == NDTApplication.SHOP_ID_DANCETUNES) {

			ApiAuthResult apiAuthResult = NDTApplication.authenticateDanceTunes(prefs);

			// A null result, a null id and an empty id are all treated as a failed login.
			if (apiAuthResult != null && apiAuthResult.getSessionId() != null && !"".equals(apiAuthResult.getSessionId())) {
				requestData.setDanceTunesSessionId(apiAuthResult.getSessionId());
			} else {
				// Authentication failed, just continue, maybe works later on
				if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED)
					Log.w("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "doInBackgroundGetTracksData(): unable to authenticate with DanceTunes, apiAuthResult == "
					        + apiAuthResult + ". Continuing, maybe works later on, errorMsg = " + (apiAuthResult != null ? apiAuthResult.getErrorMessage() : "n/a"));
			}

		}

		// -------------------------- Tracks data

		List<Track> tracks = release.getTracks();
		// Tracks already attached, from DanceTunes or restored from saved state, skip the network
		// call. Only access status is merged in from the database.
		if (tracks != null && tracks.size() > 0) {

			// Already got tracks, from DanceTunes or from the saved instance
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "doInBackgroundGetTracksData(): already " + tracks.size()
				        + " tracks with release available (dancetunes or from savedInstance).");

			// --------------- Here handle the access status stuff from the database
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "doInBackgroundGetTracksData(): processing " + tracks.size() + " tracks for access status.");
			for (Track currentTrack : tracks) {

				// Get the access status from the database
				TrackAccessStatus trackAsset = dbHelper.getTrackAccessStatus(currentTrack.getTuneId(), currentTrack.getLogoResourceId(), currentTrack.getReleaseId());

				if (trackAsset == null) {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "doInBackgroundGetTracksData(): no access status found for this track.");
				} else {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "doInBackgroundGetTracksData(): access status found for this track, readStatus = "
						        + trackAsset.getReadStatus());
					currentTrack.setTrackAccessStatus(trackAsset);
				}

			}

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "doInBackgroundGetTracksData(): done, got already all dancetunes data.");
			// Returns early, so setReleaseTitle in the Beatport branch is never applied to these
			// tracks.
			return;
		}

		// No tracks, only Beatport releases can be fetched from their API
		if (release.getLogoResourceId() != NDTApplication.SHOP_ID_BEATPORT) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
				Log.e("NDTDemo", TracksFragment.class.getSimpleName()
				        + ": "
				        + "doInBackgroundGetTracksData(): no tracks found, but not beatport release, so can't handle this!! But this is unexpected!");
			return;
		}

		HttpClient httpClient = null;
		ResponseHandler<String> responseHandler = null;

		ByteArrayInputStream byteArrayInputStream = null;
		// Set up variables for the HTTP processing
		TracksBeatPortResult tracksResult = null;
		TracksBeatPortResultParser trackParser = null;

		HttpParams httpParams = new BasicHttpParams();
		// Both the connect and read timeouts are 1000 * 10 = 10000 ms. A stalled server therefore
		// blocks this thread for about 10 s per phase at most.
		httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TRACKS_CONNECT_TIMEOUT);
		httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, TRACKS_DATA_TIMEOUT);

		httpClient = new DefaultHttpClient(httpParams);
		responseHandler = new BasicResponseHandler();

		String tracksURL = null;

		// The releaseId is the only variable part of the URL. Results are sorted by trackId in
		// ascending order and returned as XML.
		tracksURL = "http://api.beatport.com/catalog/tracks?sortBy=trackId%20asc&format=xml&v=1.0&releaseId=" + String.valueOf(release.getReleaseId());
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "tracksURL = " + tracksURL);

		// Set up all stuff needed to execute request
		requestData.getTracksGet().setURI(new URI(tracksURL));

		try {

			try {

				// Execute the thing, wait, wait...
				String responseBody = httpClient.execute(requestData.getTracksGet(), responseHandler);

				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "tracks responseBody = " + responseBody + ".");

				try {
					// Get the bytes as ISO-8859-1 for the parser
					byte[] currentXMLBytes = responseBody.getBytes("ISO-8859-1");

					// Convert to an IO-stream
					byteArrayInputStream = new ByteArrayInputStream(currentXMLBytes);

					// Get parser
					trackParser = TracksBeatPortResultParserFactory.getParser(ParserType.SAX);
					// Parse the XML
					tracksResult = trackParser.parse(byteArrayInputStream);

					// Set the tracks list
					tracks = tracksResult.getTracks();
					// Writes the parsed list back onto the release. The caller reads the tracks
					// from there, not from a return value.
					release.setTracks(tracks);
				} catch (Exception ex) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "Unable to parse releases with track results. Exception = " + ex + ".");
					requestData.setErrorLoadingBeatPort(true);
				}
			} catch (Exception ex) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "Unexpected Exception during tracks from this release http GET = ", ex);
				requestData.setErrorLoadingBeatPort(true);

			}

		} finally {
			if (byteArrayInputStream != null) {
				byteArrayInputStream.close();
			}
			// Each call builds its own DefaultHttpClient, so the connection manager is shut down
			// on every path, including on failure.
			httpClient.getConnectionManager().shutdown();
		}

		// --------------- Here handle the access status stuff from the database
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "doInBackgroundGetTracksData(): processing " + tracks.size() + " tracks for access status.");

		// Handle this only if there were results
		if (tracksResult != null) {
			List<Track> allTracks = tracksResult.getTracks();
			for (Track currentTrack : allTracks) {
				TrackAccessStatus trackAsset = dbHelper.getTrackAccessStatus(currentTrack.getTuneId(), currentTrack.getLogoResourceId(), currentTrack.getReleaseId());

				if (trackAsset == null) {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "doInBackgroundGetTracksData(): no access status found for this track.");
				} else {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "doInBackgroundGetTracksData(): access status found for this track, readStatus = "
						        + trackAsset.getReadStatus());
					currentTrack.setTrackAccessStatus(trackAsset);
				}

				// Set the release title on each track
				currentTrack.setReleaseTitle(release.getTitle());

			}
		}

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.i("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "doInBackgroundGetTracksData(): exiting");

	}

	/**
	 * Sets the releases request data.
	 * 
	 * @param reqData the releases request data, is stored to get tracks of certain release
	 */
	public void setReleasesRequestData(ReleasesRequestData reqData) {
		this.releasesRequestData = reqData;
	}

	/**
	 * Tells the user whether there were any errors during the loading process of all the data
	 * 
	 * @param inAppContextRef
	 * @param beatPortError
	 * @param danceTunesError
	 * @param junoError
	 */
	private void handleLoadingErrors(final Context inAppContextRef, final boolean beatPortError, final boolean danceTunesError, final boolean junoError) {

		// Show the toast after a small delay
		final Handler handler = new Handler();
		// The 1000 ms delay lets the "Found n tracks" toast show first. The error toast then
		// replaces it through the shared theToast.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Builds a readable list of sources. For example, Beatport and Juno failing gives
				// "Beatport and Juno".
				String errorText = "";
				if (beatPortError) {
					errorText += "Beatport";
				}
				if (danceTunesError) {
					if ("".equals(errorText)) {
						errorText += "Dance-Tunes";
					} else {
						errorText += " and Dance-Tunes";
					}
				}
				if (junoError) {
					if ("".equals(errorText)) {
						errorText += "Juno";
					} else {
						errorText += " and Juno";
					}
				}

				if (beatPortError || danceTunesError || junoError) {
					theToast = Toast.makeText(inAppContextRef, "There were errors loading " + errorText + " data.\nNot all data was successfully loaded.", Toast.LENGTH_LONG);
					theToast.setGravity(Gravity.BOTTOM, 0, 0);
					theToast.show();
				}
			}
		}, 1000);

	}

	/**
	 * Handles the selected context menu
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onContextItemSelected(): Entering context menu selected");

		// Only handle items from this fragments group
		if (item.getGroupId() == 2) {

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				theToast = Toast.makeText(appContextRef, "TracksFragment.onContextItemSelected(): GROUP_ID of menu ok, process here", Toast.LENGTH_LONG);
				theToast.setGravity(Gravity.BOTTOM, 0, 0);
				theToast.show();
			}

			// Determine what's been selected
			AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// Menu info can be null when the item does not come from an adapter view. Such items
			// are passed on to super.
			if (itemInfo == null) {
				if (NDTApplication.LOGGING_INFO_LEVEL_ENABLED)
					Log.i("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onContextItemSelected(): item.getMenuInfo() returned null!");

				return super.onContextItemSelected(item);
			}

			// Set the position, or get this track
			int position = itemInfo.position;

			// Get the listview
			ListView lv = getListView();

			// Get the selected track
			Track selectedTrackData = (Track) lv.getItemAtPosition(position);

			// Do action depending on what's been selected
			switch (item.getItemId()) {

				/************************************************************************************* Handles "Share this" clicks *************************************************************************************/

				case SHARE_THIS_ID: {

					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "Share via twitter context menu selected");

					((BaseActivity) activityRef).trackEvent("Clicks", "shareThisContextMenu", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
					String message = ReleasesTracksDetailsActivity.constructPrefilledMessage(this.getActivity(), selectedTrackData);

					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Constructed message = " + message);

					final Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(android.content.Intent.EXTRA_TEXT, message);

					// Add data to the intent, the receiving app will decide what to do with it.
					share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.shareThisSubject));
					startActivity(Intent.createChooser(share, getString(R.string.selectAppToShareWith)));

					return true;
				}

				/************************************************************************************* Handles "Favorites" clicks *************************************************************************************/

				case ADD_TO_REMOVE_FROM_FAVORITES_ID: {

					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "add/remove favorite context menu selected");

					((BaseActivity) activityRef).trackEvent("Clicks", "addRemoveFavoriteContextMenu", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
					addRemoveFavorite(itemInfo);
					return true;
				}

				/************************************************************************************* Handles "Play via other service" clicks *************************************************************************************/

				case PLAY_VIA_OTHER_SERVICE_ID: {

					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "play via other service (whatever is installed) context menu selected");

					((BaseActivity) activityRef).trackEvent("Clicks", "playViaOtherServiceContextMenu", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
					try {
						// The action is overridden right away. Only MEDIA_PLAY_FROM_SEARCH with an
						// "artist title" query reaches the resolver.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
						intent.putExtra(SearchManager.QUERY, selectedTrackData.getArtistName() + " " + selectedTrackData.getTitle());

						startActivity(intent);
					} catch (ActivityNotFoundException anfex) {
						theToast = Toast.makeText(appContextRef, "No suitable service seems to be installed on your device. Install for example Spotify, Deezer, Rdio and then try again.",
						        Toast.LENGTH_LONG);
						theToast.setGravity(Gravity.BOTTOM, 0, 0);
						theToast.show();
					} catch (Exception ex) {
						theToast = Toast.makeText(appContextRef, "Unable to play the track in another service. Do you have for example Spotify, Deezer, Rdio installed?", Toast.LENGTH_LONG);
						theToast.setGravity(Gravity.BOTTOM, 0, 0);
						theToast.show();
					}
					return true;
				}

				/************************************************************************************* Default, doesn't match anything, don't handle this stuff here! *************************************************************************************/

				default: {
					return super.onContextItemSelected(item);
				}
			}
		} else {

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "onContextItemSelected(): not for this fragment's group");

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				theToast = Toast.makeText(appContextRef, "TracksFragment.onContextItemSelected(): GROUP_ID of menu not ok, dont process here", Toast.LENGTH_LONG);
				theToast.setGravity(Gravity.BOTTOM, 0, 0);
				theToast.show();
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Adds the track to or removes it from favorites
	 */
	private void addRemoveFavorite(AdapterView.AdapterContextMenuInfo itemInfo) {
		NDTDbAdapter dbAdapter = ((NDTApplication) appContextRef).getDbHelper();

		// Get the listview
		ListView lv = getListView();
		Track selectedTrackData = (Track) lv.getItemAtPosition(itemInfo.position);
		View selectedTrackView = itemInfo.targetView;
		// The database is queried again instead of relying on the menu label, so the action
		// matches the stored state when the click happens.
		FavoriteData favorite = dbAdapter.getFavorite(selectedTrackData.getTuneId(), selectedTrackData.getLogoResourceId(), selectedTrackData.getReleaseId());

		if (favorite == null) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "add track to favorite context menu selected");
			try {

				// Tracks that came with a release may have no release title. The selected
				// release's title is filled in before saving, so the favorite is complete.
				if (selectedTrackData.getReleaseTitle() == null) {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "setupTrackInfo(): setting release title");
					selectedTrackData.setReleaseTitle(release.getTitle());
				}

				// -1 is passed as the id of a record that is not stored yet. createFavorite
				// returns the real id, or a negative value on failure.
				FavoriteData favoriteData = new FavoriteData(-1, selectedTrackData, System.currentTimeMillis());

				// ------ Persist it
				long favoriteId = dbAdapter.createFavorite(favoriteData);
				if (favoriteId < 0) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
						Log.e("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "Saving as favorite failed.");
					theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.saveFavoriteFailed), Toast.LENGTH_LONG);
				} else {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "add succeeded, show delete menu");

					((ImageView) selectedTrackView.findViewById(R.id.inFavorites)).setVisibility(View.VISIBLE);
					ImageView viewed = (ImageView) selectedTrackView.findViewById(R.id.viewed);
					ImageView viewedNoInFavorites = (ImageView) selectedTrackView.findViewById(R.id.noInFavoritesViewed);
					// A read status of 1 swaps which "viewed" icon shows, since the layout has
					// separate icons for in-favorites and not-in-favorites.
					if (selectedTrackData.getTrackAccessStatus().getReadStatus() == AccessStatus.STATUS_READ) {
						viewed.setVisibility(View.VISIBLE);
						viewedNoInFavorites.setVisibility(View.GONE);
					}

					theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.savedFavorite), Toast.LENGTH_SHORT);

				}
			} catch (SQLException e) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
					Log.e("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "Saving favorite failed. Exception = " + e);
				theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.saveFavoriteFailed), Toast.LENGTH_LONG);
			}
		} else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "remove favorite menu selected");

			boolean result = false;
			try {
				result = dbAdapter.deleteFavorite(favorite.getFavoriteId());
				if (result) {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "delete succeeded, show add menu also in normal menu");
					favorite.setSavedDate(-1);
					((ImageView) selectedTrackView.findViewById(R.id.inFavorites)).setVisibility(View.GONE);
					ImageView viewed = (ImageView) selectedTrackView.findViewById(R.id.viewed);
					ImageView viewedNoInFavorites = (ImageView) selectedTrackView.findViewById(R.id.noInFavoritesViewed);
					if (selectedTrackData.getTrackAccessStatus().getReadStatus() == AccessStatus.STATUS_READ) {
						viewed.setVisibility(View.GONE);
						viewedNoInFavorites.setVisibility(View.VISIBLE);
					}
					theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.removedFavorite), Toast.LENGTH_SHORT);
				} else {
					theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.removeFavoriteFailed), Toast.LENGTH_LONG);
				}
			} catch (SQLException e) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
					Log.e("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "Saving favorite failed. Exception = " + e);
				theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.removeFavoriteFailed), Toast.LENGTH_LONG);
			}
		}
		// Every branch above assigns theToast, so it is set here before show().
		theToast.setGravity(Gravity.BOTTOM, 0, 0);
		theToast.show();
	}

	/**
	 * DataType: releases or charts
	 * 
	 * @param dataType
	 */
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * Sets the index of the search type, for next query
	 * 
	 * @param searchTypeIndex
	 */
	public void setSearchTypeIndex(int searchTypeIndex) {
		this.searchTypeIndex = searchTypeIndex;
	}

	/**
	 * Sets the search string, for next query
	 * 
	 * @param searchString the search string
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

}
