/*
 * Shows the user's saved favorite tracks in a list fragment. Each time the fragment starts, it
 * loads them from the local database on a background thread and then posts the screen update to
 * the UI thread. onStart calls getFavoritesData, whose worker thread runs
 * doInBackgroundGetFavoritesData to fill favoritesResult. A Runnable on the UI thread then builds
 * or refreshes favoritesAdapter, wrapped in a ThumbnailAdapter, and switches between the list, a
 * progress layout and a 'no favorites' text. Row clicks go to the host activity through
 * OnFavoriteSelectedListener, and a context menu can delete a favorite from the database or hand
 * its artist and title to another media app. The flags cancelledByUser and activityWasStopped,
 * shared between lifecycle callbacks and the UI Runnable, decide which text and toast appear after
 * a load.
 */
package nl.velrevan.android.ndt.demo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import java.util.List;

import nl.velrevan.android.ndt.demo.database.NDTDbAdapter;
import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.favorites.FavoriteResult;
import nl.velrevan.android.ndt.demo.util.BaseActivity;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResult;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import nl.velrevan.android.ndt.demo.xml.track.TrackAccessStatus;

/**
 * The host activity must implement OnFavoriteSelectedListener and be a FavoritesActivity, because
 * onAttach casts to both; the context menu handlers also cast it to BaseActivity. The list,
 * R.id.noFavoritesFound and R.id.progressLayout are looked up in the parent FrameLayout of this
 * fragment's view, not inside the view itself.
 */
public class FavoritesTracksFragment extends ListFragment {

	/**
	 * Page path reported to the tracker on attach, and used as the label of the click events sent
	 * from the context menu.
	 */
	private static final String THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL = "/FavoritesTracksFragment";
    /* constants for context menu ID's */
    private static final int PLAY_VIA_OTHER_SERVICE_ID = 5;
    private static final int REMOVE_ALL_ID = 3;
    /**
     * Item ids inside menu group 3 of the row context menu; onContextItemSelected switches on
     * them, so they must stay distinct within that group.
     */
    private static final int REMOVE_FROM_FAVORITES_ID = 4;

 // Container Activity must implement this interface
    public interface OnFavoriteSelectedListener {
    	/**
    	 * Called from onListItemClick with the clicked row's Track, its list position and the row
    	 * id the list's adapter reports for that position.
    	 */
    	public void onFavoriteSelected(Track selectedData, long favoritesListItemPosition, long favoritesListItemId);
    }
 
    /**
     * Set in onAttach from the host activity; every row click is forwarded through it.
     */
    private OnFavoriteSelectedListener mCallback;
	
    /**
     * The most recent toast, kept so onStop and cleanUpFavoritesData can cancel it when the
     * fragment goes away.
     */
    private Toast theToast = null;

    /**
     * Created on the first load that finds at least one favorite and reused by later loads, so it
     * stays null until such a load has run.
     */
    private FavoriteListAdapter favoritesAdapter = null;
    /**
     * Wraps favoritesAdapter and is the adapter actually set on the list; it fills row thumbnails
     * from the application's 'thumbnails' cache, and it is notified together with favoritesAdapter
     * whenever rows change.
     */
    private ThumbnailAdapter thumbnailAdapter = null;
    /**
     * Written by the background thread in doInBackgroundGetFavoritesData and read by the UI
     * Runnable, which the worker posts only after it has finished.
     */
    private FavoriteResult favoritesResult = null;
    /**
     * Rows of the last completed load; an empty list when the result was missing or invalid.
     */
    private List<FavoriteData> favorites = null;
    
    private Context appContextRef = null;
    private Activity activityRef = null;
    /**
     * Captured in onAttach and cleared on destroy; the background load and the menu handlers reach
     * the database, the tracker and toasts through these references.
     */
    private Application appRef = null;
    
    /**
     * Session id from NDTApplication.authenticateDanceTunes, passed to each newly built
     * FavoriteListAdapter; it keeps its last value when authentication yields no id.
     */
    private String danceTunesSessionId = null;
    
    private int periodSelectedIndex = -1;
    
    /**
     * Set when the progress dialog is cancelled and reset at each onStart; the UI Runnable then
     * shows the cancelled text instead of the list and skips the result toast.
     */
    private boolean cancelledByUser = false;
    /**
     * Set in onStop and cleared in the finally block of the UI Runnable, so it suppresses the
     * result toast of just one completed load after a stop.
     */
    private boolean activityWasStopped = false;

    // view ids the thumbnail adapter fills with images
    private static final int[ ] IMAGE_IDS={R.id.thumb};

    private boolean accountedForActionBar = false;
    /**
     * Only logs each layout pass. It is registered in onActivityCreated and removed in
     * onDestroyView, so the observer stops calling it once the view is gone.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onGlobalLayout(): entering, accounted for actionbar = "+accountedForActionBar);
		}
	};

    /**
     * Marks the load as cancelled and tells the user; the worker thread is not touched, and its
     * result is simply shown as cancelled when the UI Runnable runs.
     */
    private DialogInterface.OnCancelListener onCancelProgressListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"Progress dialog cancelled.");
            cancelledByUser = true;
            theToast = Toast.makeText(appContextRef, "Loading favorites cancelled by user.", Toast.LENGTH_LONG);
            theToast.setGravity(Gravity.BOTTOM, 0, 0);
            theToast.show();
        }
    };
    
    @Override
    public void onAttach(Activity activity) {
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onAttach(): entering");
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the OnFavoriteSelectedListener which is needed to pass the selection
        // back to the activity
        try {
            // A failed cast is rethrown with a message naming the activity, so a host lacking the
            // interface fails at attach time instead of on the first click.
            mCallback = (OnFavoriteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFavoriteSelectedListener");
        }
        
        // These references are cached because the worker thread, the UI Runnable and the menu
        // handlers use them later, outside this callback.
        activityRef = getActivity();
        appContextRef = getActivity().getApplicationContext();
        appRef = activityRef.getApplication();
        
        ((NDTApplication) appRef).getTracker().start("UA-00000000-0", NDTApplication.GOOGLE_ANALYTICS_DISPATCH_FREQUENCY, appContextRef);

        ((FavoritesActivity)getActivity()).trackPageView(THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onActivityCreated(): entering");
        super.onActivityCreated(savedInstanceState);
        
        // The host's action bar is switched to tab navigation, with the home-as-up affordance
        // turned off.
        ActionBar bar = getActivity().getActionBar();
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
      
        setHasOptionsMenu(true);

        // change some defaults on the listview
        ListView lv = getListView();
        // A cache color hint of 0, which is transparent, keeps the list from drawing a solid
        // background while scrolling; single choice mode keeps the tapped row checked.
        lv.setCacheColorHint(0);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    	ViewTreeObserver observer = getListView().getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layoutListener);

         // The initial state shows the placeholder text and hides both the list and the progress
         // layout until onStart begins a load.
         FrameLayout fragmentFrameLayout = (FrameLayout) getView().getParent();
        TextView noFavoritesFound = (TextView) fragmentFrameLayout.findViewById(R.id.noFavoritesFound);
        View progressLayout = (View) fragmentFrameLayout.findViewById(R.id.progressLayout);
        
        noFavoritesFound.setText(getString(R.string.noReleaseSelectedYet));
        noFavoritesFound.setVisibility(View.VISIBLE);
    	getListView().setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
        	int[] anchorpos = new int[2];
            ((FavoritesTracksFragment)this).getListView().getLocationOnScreen(anchorpos);
	        Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onActivityCreated(): anchorpos = "+anchorpos);
            ((FavoritesTracksFragment)this).getListView().getLocationOnScreen(anchorpos);
	        Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onActivityCreated(): anchorpos = "+anchorpos);
        }
    }

    @Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListFragment needs this layout to contain a ListView with the id android.R.id.list,
        // because getListView is used throughout.
        return inflater.inflate(R.layout.favorites_listview_fragment, container, false);
    }

	@Override
    public void onStart() {
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onStart() entering");
        super.onStart();
        // Reset before each load so a cancel during an earlier start does not affect this one.
        cancelledByUser = false;
        
        getFavoritesData();

        // Registers the row context menu; the UI Runnable registers it again when it makes the
        // list visible.
        getListView().setOnCreateContextMenuListener(onCreateContextMenuListener);
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Unregisters the layout listener added in onActivityCreated.
    	ViewTreeObserver observer = getListView().getViewTreeObserver();
        observer.removeGlobalOnLayoutListener(layoutListener);
    }

    @Override
    public void onStop() {
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onStop(): entering.");
        super.onStop();
        
        // Cancels any toast still on screen so it does not outlast the visible fragment.
        if(theToast != null)
        	theToast.cancel();

        activityWasStopped = true;
    }

    @Override
    public void onDestroy() {
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onDestroy(): entering.");
        super.onDestroy();
        
        // Releases the adapters and the cached references once the fragment is destroyed.
        cleanUpFavoritesData(true);
    }

    private void cleanUpFavoritesData(boolean onDestroy) {
    	try {
    		// The toast is null if none was ever shown, so its cancel has its own catch that
    		// swallows any failure and lets the rest of the cleanup continue.
    		try {
    			theToast.cancel();
    		} catch (Throwable t) { }
    		
    		// The adapters are cleared and closed, and the activity, application and context
    		// references are dropped; any exception in these steps is only logged.
    		onCreateContextMenuListener = null;
    		if(favoritesAdapter != null) {
    			favoritesAdapter.clear();
    			favoritesAdapter = null;
    		}
            if(thumbnailAdapter != null) {
            	thumbnailAdapter.close();
            	thumbnailAdapter = null;
            }
    		activityRef = null;
    		appContextRef = null;
    		appRef = null;
    	} catch (Exception ex) {
	        if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"cleanUpPlayerTrackData(): unable to clean up everything, exception while doing so: ",ex);
	    }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long rowId) {
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onListItemClick(): entering");

        // The stored count in the database, not the adapter, decides whether a click means
        // anything; with no favorites stored, a click on a leftover row is ignored.
        if(((NDTApplication) appRef).getDbHelper().getFavoritesCount() <= 0) {
	        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"No favorites were found, so this click can be ignored.");
	        return;
        }

        ListView lv = getListView();
        // The row id comes from the list's adapter, which is the ThumbnailAdapter wrapper, while
        // the FavoriteData is read from favoritesAdapter at the same position.
        long trackId = lv.getItemIdAtPosition(position);

        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onListItemClick(): entering with position = "+position+", set trackId to "+trackId);

        FavoriteData favorite = favoritesAdapter.getItem(position);
	    Track track = favorite.getTrack();

        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onListItemClick(): selected trackData = "+track);
	    
        // Send the event to the host activity
        mCallback.onFavoriteSelected(track, position, trackId);

    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing of the list is saved; each onStart reloads it from the database instead.
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onSaveInstanceState(): entering.");

    	super.onSaveInstanceState(outState);
    }

    
    // show a context menu for removing items from our own Favorites database
    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"onCreateContextMenuListener(): entering");
            AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ListView lv = getListView();
            // The long-pressed row is fetched through the list at the menu info's position, and
            // the header reads "artist - title".
            FavoriteData favData = (FavoriteData) lv.getItemAtPosition(mi.position);
            menu.setHeaderTitle(favData.getTrack().getArtistName()+" - "+favData.getTrack().getTitle());
            if(favData.getFavoriteId() != -1) {	//if we know the Favorite ID (in DB), show a possibility to remove it from Favorites
            	// Both items go in group 3, the only group onContextItemSelected handles itself; a
            	// row with favorite id -1 gets only the header and no actions.
            	menu.add(3, REMOVE_FROM_FAVORITES_ID, 0, R.string.menuRemoveFromFavorites);
            	menu.add(3, PLAY_VIA_OTHER_SERVICE_ID, 1, R.string.contextMenuPlayViaOtherService);
            }
        }
    };

    // start the favorites query, which will check the database for the data
    private void getFavoritesData() {
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"getFavoritesData(): entering.");
 
        FrameLayout fragmentFrameLayout = (FrameLayout) getView().getParent();
        TextView noFavoritesFound = (TextView) fragmentFrameLayout.findViewById(R.id.noFavoritesFound);
        View progressLayout = (View) fragmentFrameLayout.findViewById(R.id.progressLayout);
        
        // While loading, only the progress layout is visible; the UI Runnable later swaps in
        // either the list or the text.
        noFavoritesFound.setVisibility(View.GONE);
    	getListView().setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    	
        // Creates a new Handler allowing to communicate with the UI thread
        final Handler uiThreadCallback = new Handler();
 
        // Creates a new Runnable containing the process that must be executed 
        // on the UI thread
        final Runnable runInUIThread = new Runnable() {
            public void run() {
                if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"Done retrieving, update the favorites data on the screen.");
                try {
					// A null, invalid or list-less result counts as zero favorites, which also
					// covers a worker that failed before reading the database.
					if(favoritesResult != null && favoritesResult.isValid() && favoritesResult.getFavorites() != null) {
						if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.i("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"Found favoritesResult info = "+favoritesResult.toString());
			            favorites = favoritesResult.getFavorites();
					} else {
						favorites = new ArrayList<FavoriteData>();
					}
			        
			        //try to authenticate with DanceTunes ID
		        	SharedPreferences prefs = getActivity().getSharedPreferences("NDTPrefsFile", Context.MODE_PRIVATE);
		    		// Authentication runs here on the UI thread on every load. A null result, null
		    		// id or empty id keeps the previous session id, and the load goes on
		    		// regardless.
		    		ApiAuthResult apiAuthResult = NDTApplication.authenticateDanceTunes(prefs);
					
					if(apiAuthResult == null || apiAuthResult.getSessionId()==null || "".equals(apiAuthResult.getSessionId())) {
				        if(NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w("NDTDemo", GenresListViewActivity.class.getSimpleName()+": "+"doInBackgroundGetTracksData(): unable to authenticate with DanceTunes, apiAuthResult == "+apiAuthResult+". Continuing, maybe works later on, errorMsg = "+((apiAuthResult != null) ? apiAuthResult.getErrorMessage() : "n/a"));
					} else {
						danceTunesSessionId = apiAuthResult.getSessionId();
					}
			        
		            int nrFavorites = favorites.size();
			        
		            // The list is shown only when at least one favorite was found and the user did
		            // not cancel; a cancelled load hides its results even when the worker found
		            // some.
		            if(nrFavorites > 0 && !cancelledByUser) {
			            
			            // Create an ArrayAdapter that will contain all list items
	            		if(favoritesAdapter != null) {
	            			// The adapter holds the list it was made with, so the reloaded one
	            			// replaces its contents.
	            			favoritesAdapter.clear();
	            			favoritesAdapter.addAll(favorites);
	            			favoritesAdapter.notifyDataSetChanged();
	              			// Both adapters are notified, because the list is bound to the wrapper
	              			// and the rows live in favoritesAdapter.
	              			thumbnailAdapter.notifyDataSetChanged();
			            } else {
			            	// On the first non-empty load, the row adapter is built with the
			            	// current session id and wrapped in a ThumbnailAdapter over the
			            	// application's 'thumbnails' cache, filling the views in IMAGE_IDS.
			            	// The wrapper becomes the list adapter; later loads reuse both
			            	// adapters.
			            	favoritesAdapter = new FavoriteListAdapter(activityRef, favorites, getListView(), danceTunesSessionId);
			    		    thumbnailAdapter = new ThumbnailAdapter(activityRef, favoritesAdapter, ((NDTApplication) getActivity().getApplication()).getRowThumbCache("thumbnails"), IMAGE_IDS, "thumbnails");
			    		    setListAdapter(thumbnailAdapter);
			            }
	            		
			            getListView().setOnCreateContextMenuListener(onCreateContextMenuListener);
			            getListView().setVisibility(View.VISIBLE);
			            noFavoritesFound.setVisibility(View.GONE);
				        progressLayout.setVisibility(View.GONE);
			        } else {
			        	if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"0 results, so swap in TextView showing that");
						
			        	// The text tells a load cancelled by the user apart from one that found
			        	// nothing.
			        	if(cancelledByUser)
				        	noFavoritesFound.setText(getString(R.string.loadingTracksCanceledByUser));
			        	else
					        noFavoritesFound.setText(getString(R.string.noFavoritesFoundToDisplay));
			        	
						getListView().setVisibility(View.GONE);
			    	    noFavoritesFound.setVisibility(View.VISIBLE);
			            progressLayout.setVisibility(View.GONE);
			        }
			        
			        // The toast wording depends on the count: 0 gives "No favorites found.", 1
			        // gives "Found 1 favorite" and 3 gives "Found 3 favorites". No toast is shown
			        // when the activity is finishing, the load was cancelled or onStop ran since
			        // the last completed load.
			        if(!getActivity().isFinishing() && !cancelledByUser && !activityWasStopped) {
			            String toastText = "Found";
			            toastText += " "+favorites.size();
			            if(favorites.size() == 0)
			            	toastText = "No favorites found.";
			            else if(favorites.size() == 1)
			            	toastText += " favorite";
			            else
			            	toastText += " favorites";
			            theToast = Toast.makeText(appContextRef, toastText, Toast.LENGTH_SHORT);
			            theToast.setGravity(Gravity.BOTTOM, 0, 0);
			            theToast.show();
			        }
                } catch (Exception ex) {
                	// if am here because onDestroy() was called...
                    if(NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"Exception during processing favorites data, probably because onDestroy() has been called in the mean time, ignoring. Exception = ",ex);
                    // Any failure, for instance after the fragment was torn down, switches the
                    // screen to the error text; the inner catch ignores failures of that fallback
                    // as well.
                    try {
	                	noFavoritesFound.setText(getString(R.string.errorRetrievingFavorites));
	   	                noFavoritesFound.setVisibility(View.VISIBLE);
	            		getListView().setVisibility(View.GONE);
		                progressLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
        	        }
                } finally { 
                	// Cleared whatever the outcome, so one stop suppresses the toast of only this
                	// load.
                	activityWasStopped = false;
                }
			}
        };
        
        // Load the favorites in a background thread, then post the
        // screen update to the UI thread
        Thread favoriteTracksGetterThread = new Thread() {

        	public void run() {

           	    try {
            		// Failures in the worker are logged and the UI Runnable is still posted, so
            		// the progress layout is replaced even when loading threw.
            		doInBackgroundGetFavoritesData();
            	} catch (Exception ex) {
            		if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"Unexpected Exception during favorites retrieval from DB = ",ex);
            	} 
            	
            	// uiThreadCallback was created on the thread that called getFavoritesData, the UI
            	// thread in onStart, so the Runnable runs there. post returns false when that
            	// thread's looper is exiting.
            	boolean postResult = uiThreadCallback.post(runInUIThread);
            	if(!postResult) {
            		if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"Unable to add thread to UI thread-queue!");
            	}
            }

        };
        // Each call starts a new thread; nothing here cancels or joins a thread started by an
        // earlier call.
        favoriteTracksGetterThread.start();
    }

    private void doInBackgroundGetFavoritesData() throws Exception {
    	if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.i("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"doInBackgroundGetFavoritesData(): entering");

    	// Starts from an empty result, so a failure before getAllFavorites returns still leaves a
    	// non-null result for the UI Runnable.
    	favoritesResult = new FavoriteResult();
    	
        try {
            // load the database
            NDTDbAdapter dbHelper = ((NDTApplication) activityRef.getApplication()).getDbHelper();
            favoritesResult = dbHelper.getAllFavorites();
            // The stored count is read only for the debug log.
            int nrFavsStored = dbHelper.getFavoritesCount();
            if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"doInBackgroundGetFavoritesData(): Nr favs in database = "+nrFavsStored);

            if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"doInBackgroundGetTracksData(): processing "+favoritesResult.getFavorites().size()+" favorites (thus tracks) for access status.");
            
            // after retrieving the favorites from the SQLlite database, also retrieve the access status from the SQLlite database
            for(FavoriteData fav : favoritesResult.getFavorites()) {
	            Track track = fav.getTrack();
	            // Each track's access status is looked up by tune id, logo resource id and release
	            // id; a null status leaves the track as getAllFavorites returned it.
	            TrackAccessStatus status = dbHelper.getTrackAccessStatus(track.getTuneId(), track.getLogoResourceId(), track.getReleaseId());
	            
	            if(status == null) {
	    	        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"doInBackgroundGetTracksData(): no access status found for this track.");
	    		} else {
	    			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"doInBackgroundGetTracksData(): access status found for this track, readStatus = "+status.getReadStatus());
	            	track.setTrackAccessStatus(status);
	        	}
            }
        } catch (Exception ex) {
    		// do nothing, return it empty list, nothing found
	        if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"Unexpected Exception during getting favorites = ",ex);
        }
    	
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.i("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"doInBackgroundGetFavoritesData(): exiting");
    }
  
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"Entering context menu selected");

        // Only items of this fragment's own menu group carry a row of this list.
        if (item.getGroupId() != 3) {
            return super.onContextItemSelected(item);
        }
        // The menu info's position indexes the list, the same lookup the menu creator used for the
        // header.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ListView lv = getListView();
        FavoriteData favData = (FavoriteData) lv.getItemAtPosition(info.position);
        switch (item.getItemId()) {
            case REMOVE_FROM_FAVORITES_ID: {
                if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"remove favorite context menu selected");
                ((BaseActivity) activityRef).trackEvent("Clicks",
                								 		"removeFromFavoritesContextMenu",
                								 		THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL,
                								 		0);
                removeFavorite(favData);
                
                // After the delete, the count re-read from the database decides whether to swap
                // the list for the 'no favorites' text.
                if(((NDTApplication) appRef).getDbHelper().getFavoritesCount() <= 0) {
	                if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"0 results after removing this favorite, show that");
					FrameLayout fragmentFrameLayout = (FrameLayout) getView().getParent();
			        TextView noFavoritesFound = (TextView) fragmentFrameLayout.findViewById(R.id.noFavoritesFound);
			        View progressLayout = (View) fragmentFrameLayout.findViewById(R.id.progressLayout);
	                noFavoritesFound.setText(getString(R.string.noFavoritesFound));
					getListView().setVisibility(View.GONE);
		    	    noFavoritesFound.setVisibility(View.VISIBLE);
		            progressLayout.setVisibility(View.GONE);
                }
                return true;
            }

            case PLAY_VIA_OTHER_SERVICE_ID: {
                if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TracksFragment.class.getSimpleName()+": "+"play via other service (whatever is installed) context menu selected");
                ((BaseActivity) activityRef).trackEvent("Clicks",
                									 "playViaOtherServiceContextMenu",
                									 THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL,
                								 	 0);
            	try {
					// The action is then replaced by the media play-from-search action with the
					// query "artist title". Any installed app handling that action can look the
					// track up; ActivityNotFoundException means no app handles it.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setAction(android.provider.MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
					intent.putExtra(SearchManager.QUERY, favData.getTrack().getArtistName() + " " + favData.getTrack().getTitle());
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
                    theToast = Toast.makeText(appContextRef, "No suitable service seems to be installed on your device. Install for example Spotify, Deezer, Rdio and then try again.", Toast.LENGTH_LONG);
                    theToast.setGravity(Gravity.BOTTOM, 0, 0);
                    theToast.show();
				} catch (Exception e) {
                    theToast = Toast.makeText(appContextRef, "Unable to play the track in another service. Do you have for example Spotify, Deezer, Rdio installed?", Toast.LENGTH_LONG);
                    theToast.setGravity(Gravity.BOTTOM, 0, 0);
                    theToast.show();
				}
                return true;
            }

            default: {
                return super.onContextItemSelected(item);
            }
        }
    }

    private void removeFavorite(FavoriteData favoriteData) {
        if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"remove favorite menu selected");

        try {
            // The favorite is deleted by its id, and the boolean picks the short success toast or
            // the long failure toast. The row leaves the adapter in either case, while an
            // SQLException skips that removal and sets the failure toast.
            boolean result = ((NDTApplication) appRef).getDbHelper().deleteFavorite(favoriteData.getFavoriteId());
            
            if(result)
        	    theToast = Toast.makeText(appContextRef, activityRef.getString(R.string.removedFavorite), Toast.LENGTH_SHORT);
            else
        	    theToast = Toast.makeText(appContextRef, activityRef.getString(R.string.removeFavoriteFailed), Toast.LENGTH_LONG);
            
            favoritesAdapter.remove(favoriteData);
    		favoritesAdapter.notifyDataSetChanged();
  			thumbnailAdapter.notifyDataSetChanged();

        } catch (SQLException ex) {
            if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", FavoritesTracksFragment.class.getSimpleName()+": "+"Saving favorite failed. Exception = "+ex);
            theToast = Toast.makeText(appContextRef, activityRef.getString(R.string.removeFavoriteFailed), Toast.LENGTH_LONG);
    	}
        
        // Each path above has assigned theToast, so it is positioned and shown once here.
        theToast.setGravity(Gravity.BOTTOM, 0, 0);
        theToast.show();
    }
    
    public void updateRemovedFromFavorites(FavoriteData favoriteToRemove) {
        // Mirrors a removal made elsewhere. Both adapters must already exist, which holds only
        // after a load that found at least one favorite.
        favoritesAdapter.remove(favoriteToRemove);
		favoritesAdapter.notifyDataSetChanged();
		thumbnailAdapter.notifyDataSetChanged();
    }
    
    public void updateAddedToFavorites(FavoriteData favoriteToAdd) {
    	// Appends the new favorite to the end of the list; like removal, this needs adapters built
    	// by an earlier non-empty load.
    	favoritesAdapter.add(favoriteToAdd);
		favoritesAdapter.notifyDataSetChanged();
		thumbnailAdapter.notifyDataSetChanged();
    }
}
