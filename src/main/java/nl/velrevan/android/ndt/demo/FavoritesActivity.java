/*
 * Hosts a favorites list fragment and a track details fragment and passes selections between them.
 * When a favorite is picked, onFavoriteSelected builds a one-track list, a shop-specific genre
 * wrapper and a partial release record, and pushes them into the details fragment together with
 * the period index read from preferences in onCreate. Add and remove notices from the details side
 * go back to the list fragment. A background task field is cancelled on back and on destroy, and
 * is detached and handed over when the activity is recreated for a configuration change. The
 * options menu opens the settings and about screens.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.util.BaseActivity;
import nl.velrevan.android.ndt.demo.xml.genre.GenreBeatPort;
import nl.velrevan.android.ndt.demo.xml.genre.GenreDanceTunes;
import nl.velrevan.android.ndt.demo.xml.genre.GenreJuno;
import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import nl.velrevan.android.util.RotationAwareAsyncTask;
import nl.velrevan.android.util.RotationAwareAsyncTaskListener;

public class FavoritesActivity extends BaseActivity implements
		FavoritesTracksFragment.OnFavoriteSelectedListener,
		TrackDetailsFragment.OnTrackDetailsListener,
		RotationAwareAsyncTaskListener {

	/**
	 * Set in onCreate. The application context feeds the footer links and the activity reference
	 * is used for toasts and event tracking.
	 */
	private Context appContextRef = null;
	private Activity activityRef = null;
	private Application appRef = null;
	/**
	 * Index of the chosen period. Loaded once in onCreate, defaulting to 0, and passed to the
	 * details fragment on every favorite selection.
	 */
	private int periodSelectedIndex = 0;

	/**
	 * onResume dismisses this only when a task exists and reports that its data is loaded.
	 */
	private DialogFragment progressDialogFragment;
	/**
	 * Static, so every instance of this activity shares one dialog; the handler below writes to it
	 * and needs it to be non-null when a message arrives.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * Cancelled on back press and on destroy, and detached and returned across configuration
	 * changes. The listener callbacks read it without a null check.
	 */
	private RotationAwareAsyncTask task = null;
	
	/**
	 * Handed to the base class footer setup.
	 */
	private Toast theToast = null;

	/**
	 * Page argument passed with every click event tracked from this screen.
	 */
	private static final String THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL = "/FavoritesActivity";
	
	
	/**
	 * Reacts to a connectivity broadcast by showing its contents in a toast and rebuilding the
	 * options menu.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo",
						FavoritesActivity.class.getSimpleName() + ": "
								+ "mConnReceiver.onReceive() entering");
			}

			// A broadcast without this extra counts as connected (false).
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			// May be null; string concatenation then prints "null" in the toast and the log.
			String reason = intent
					.getStringExtra(ConnectivityManager.EXTRA_REASON);
			
			Toast.makeText(FavoritesActivity.this,
					"Detected network status change, noConnection = " + noConnectivity + ", reason = " + reason,
					Toast.LENGTH_LONG).show();
			
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo",
						NDTApplication.class.getSimpleName()
								+ ": "
								+ "mConnReceiver.onReceive(): noConnectivity = "
								+ noConnectivity + ", reason = " + reason);
			}

			// update options menu
			invalidateOptionsMenu();
		}
	};

	/**
	 * Applies progress updates to the shared dialog: arg1 becomes the progress value and a String
	 * in obj replaces the message. A message with a null obj keeps the current text.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int total = msg.arg1;
			progressDialog.setProgress(total);
			String querySelection = (String) msg.obj;
			if (querySelection != null) {
				progressDialog.setMessage(querySelection);
			}
		}
	};

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onCreate(): entering");
		}

        // super.onCreate runs before any view lookup, and setApplication runs before the layout is
        // inflated.
        super.onCreate(savedInstanceState);


		activityRef = this;
		
		appRef = getApplication();
		appContextRef = getApplicationContext();
		// Gives the base class the application object before the footer and tracking helpers use
		// it.
		super.setApplication(appRef);

		// load our main layout for the activity
		setContentView(R.layout.favorites_tracks_details);

		// set our custom ui title
		String activityTitle = getString(R.string.activityTitle) + " "
				+ "DEMO" + " " + getString(R.string.favoriteListViewActivityTitle);
		setTitle(activityTitle);
		
		// footer links
		TextView horizontalTextViewBeatport = (TextView) findViewById(R.id.horizontalTextViewBeatport);
		TextView horizontalTextViewJuno = (TextView) findViewById(R.id.horizontalTextViewJuno);
		TextView horizontalTextViewDanceTunes = (TextView) findViewById(R.id.horizontalTextViewDanceTunes);
		TextView commaJunoTextView = (TextView) findViewById(R.id.commaJuno);
		TextView commaDanceTunesTextView = (TextView) findViewById(R.id.commaDanceTunes);
		// The footer views come from favorites_tracks_details; if an id is missing from that
		// layout, findViewById returns null for it.
		fillFooter(appContextRef, 
				theToast,
				horizontalTextViewBeatport, 
				commaJunoTextView,
				horizontalTextViewJuno, 
				commaDanceTunesTextView, 
				horizontalTextViewDanceTunes,
				DashboardMainActivity.class.getSimpleName());
		
		// get period
		SharedPreferences settings = getSharedPreferences(
				"NDTPrefsFile", 0);
		// Mode 0 is Context.MODE_PRIVATE. A missing key gives index 0.
		periodSelectedIndex = settings.getInt(
				"selectedPeriodIndexPref", 0);
	}
	
	@Override
	public void onDestroy() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onDestroy(): entering");
		}

		super.onDestroy();
		
		try {
			unregisterReceiver(mConnReceiver);
		} catch (Throwable t) {
			// ignore, receiver may not have been registered
		}

		// cancel any existing task
		if ((task != null) && !task.isCancelled()) {
			// The check above skips a second cancel when the task is already cancelled.
			task.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onBackPressed(): entering");
		}

		// if any existing task still running, cancel
		if (task != null) {
			// Unlike onDestroy, this cancels any non-null task without checking whether it is
			// already cancelled.
			task.cancel(true);
		}
		// finish() is called instead of super.onBackPressed(), so the activity closes right after
		// the cancel.
		finish();
	}

	@Override
	public void onStart() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onStart(): entering");
		}

		super.onStart();
	}

	@Override
	public void onResume() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onResume(): entering");
		}

        super.onResume();
        
		// dismiss the progress dialog once the task has loaded its data
		if ((task != null) && task.isDataLoaded()
				&& (progressDialogFragment != null)) {
			progressDialogFragment.dismiss();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onRetainNonConfigurationInstance(): entering");
		}

        // The task is detached from this instance before being handed over. The returned object,
        // null when there is no task, is what the next instance gets from
        // getLastNonConfigurationInstance().
        if (task != null) {
			task.detach();
		}
		return (task);

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.

		// get the inflater
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.favorites_activity_menu, menu);
        // Returning false stops the platform from showing the menu, so smaller devices get no
        // options menu even though it is inflated.
        return (NDTApplication.isAtLeastNormalSizedDevice(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo",
					FavoritesActivity.class.getSimpleName() +": " + "onOptionsItemSelected(): entering");
		}
		
		// Stays true for the two handled items; any other id takes the base class result.
		boolean result = true;
		// activate selected options menu item
		Bundle b;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.menu_settings:
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo",
							FavoritesActivity.class.getSimpleName() + ": " + "Settings selected");
				}
				
				// Google Analytics - Clicks
				trackEvent("Clicks", 
						"settingsMenu", 
						THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 
						0);
				
				// Both flags are false, so the preferences screen disables its display-order and
				// genres-to-show choices for this caller.
				intent = new Intent(FavoritesActivity.this, PreferencesActivity.class);
				b = new Bundle();
				// disable radio buttons for display order
				b.putBoolean(
						"allow_releases_display_order_change_entry",
						false);
				intent.putExtras(b);
				// disable radio buttons for genres to show
				b.putBoolean(
						"allow_genres_to_show_change_entry",
						false);
				// Intent.putExtras copies the bundle's entries when called, so this second call is
				// what carries the genres flag. The display-order flag is simply copied again.
				intent.putExtras(b);
				startActivity(intent);
				break;
			case R.id.menu_about:
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo",
							FavoritesActivity.class.getSimpleName() + ": "
									+ "About menu selected");
				}
				// Google Analytics - Clicks
				((BaseActivity) activityRef)
						.trackEvent(
								"Clicks",
								"aboutMenu",
								THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

				intent = new Intent(FavoritesActivity.this,
						AboutActivity.class);
				startActivity(intent);
				break;
			default:
				// Items this activity does not know, such as ones added by the base class, are
				// delegated.
				result = super.onOptionsItemSelected(item);
				break;
		}
        return (result);
    }

	/**
	 * The new intent is ignored: setIntent is not called, so getIntent() keeps returning the
	 * intent that started the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onSaveInstanceState(): entering");
		}

		super.onSaveInstanceState(savedInstanceState);
	}

    /**
     * Passes the asset type id to the details fragment. The cast assumes the fragment at
     * trackdetails_frag is a TrackDetailsFragment; if none is attached, findFragmentById returns
     * null and the next call fails.
     */
    public void onAssetItemSelected(long assetTypeId, int nrRooms, int nrAssets) {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo",
                    FavoritesActivity.class.getSimpleName()
                            + ": "
                            + "onAssetItemSelected(): entering. assettypeId = "
                            + assetTypeId + ", nrRooms = " + nrRooms
                            + ", nrAssets = " + nrAssets);
        }
        // let the track details fragment update its selectable tasks
        TrackDetailsFragment frag = (TrackDetailsFragment) getFragmentManager()
                .findFragmentById(R.id.trackdetails_frag);
        frag.updateSelectableTasks(assetTypeId);
    }

    /**
     * Forwards the room id and count to the fragment in tracks_frag so it can refresh its
     * selectable assets. It needs that fragment to be attached.
     */
    public void onRoomItemSelected(long roomId, int nrRooms) {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo",
                    FavoritesActivity.class.getSimpleName()
                            + ": "
                            + "onRoomItemSelected(): entering with roomId = "
                            + roomId + ", nrRooms = " + nrRooms);
        }
        // let the tracks fragment update its selectable assets
        TracksFragment frag = (TracksFragment) getFragmentManager()
                .findFragmentById(R.id.tracks_frag);
        frag.updateSelectableAssets(roomId, nrRooms);
    }

    /**
     * Task selections are accepted and ignored.
     */
    public void onTaskItemSelected(long siteId, long roomId, long assetTypeId,
                                   int position) {
    }

    /**
     * Only logs the position; no fragment is updated.
     */
    public void onCycleItemSelected(int category, int position) {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo",
                    FavoritesActivity.class.getSimpleName()
                            + ": "
                            + "onCycleItemSelected(): entering with position = "
                            + position);
        }
    }

    public void onSiteItemSelected(int category, int position) {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo",
                    FavoritesActivity.class.getSimpleName()
                            + ": "
                            + "onSiteItemSelected(): entering with position = "
                            + position);
        }
    }

    /* *********************************************************
     * START - implementation of 'RotationAwareAsyncTaskListener'
     * *********************************************************/

	@Override
	public void onTaskCompleted() {
		// Requires task to be set, because it is read without a null check. No branch is taken on
		// the task id: the id is logged as unknown and the method returns.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onTaskCompleted(): entering; task initial connect loaded = " + task.isDataLoaded() + ", taskId = " + task.getTaskId());
		}
		
		task.getTaskId();
		if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
			Log.w("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onTaskCompleted(): unknown task id = " + task.getTaskId() + ", nothing to do");
		}
		
		
	}

	@Override
	public Object onProcessInBackground() {
		// Runs as the task's background work and reads task, so it needs the field set before the
		// task starts.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onProcessInBackground(): entering; task initial connect loaded = " + task.isDataLoaded());
		}
		
		task.getTaskId();
		if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
			Log.w("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onProcessInBackground(): unknown task id = " + task.getTaskId() + ", nothing to do");
		}
		
		// The task receives null as its background result.
		return null;
	}

    /* *********************************************************
     * END - implementation of 'RotationAwareAsyncTaskListener'
     * *********************************************************/
	
    @Override
    public void onFavoriteSelected(Track favoriteSelectedTrackData, long selectedListViewPosition, long currentImageId) {
        // Fills the details fragment from one favorite. All setters run before
        // processSelectedTrackData, so the fragment renders with this selection's genre, release,
        // period and favorites flag rather than those of an earlier selection.
        TrackDetailsFragment trackDetailsFrag = (TrackDetailsFragment) getFragmentManager()
                .findFragmentById(R.id.trackdetails_frag);
        // The long position is narrowed to int; values above Integer.MAX_VALUE would wrap around.
        trackDetailsFrag.setSelectedTrackPosition((int)selectedListViewPosition);

        // The details fragment is given a list holding only the selected track.
        ArrayList<Track> tracks = new ArrayList<Track>(1);
        tracks.add(favoriteSelectedTrackData);

        trackDetailsFrag.setListOfTracks(tracks);
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo",
                    FavoritesActivity.class.getSimpleName() + ": "
                            + "track genre name = "
                            + favoriteSelectedTrackData.getGenreName()
            );
        }

        // distinguish between beatport, junodownload and (dance)tunes !!!
        GenreMixed genre = null;
        // The logo resource id decides the shop. Two ids are matched explicitly, and every other
        // value, including unknown ones, falls to the third genre type.
        if (favoriteSelectedTrackData.getLogoResourceId() == NDTApplication.SHOP_ID_BEATPORT) {
            GenreBeatPort genreBeatPort = new GenreBeatPort();
            genreBeatPort.setName(favoriteSelectedTrackData.getGenreName());
            genre = new GenreMixed(genreBeatPort);
        } else if (favoriteSelectedTrackData.getLogoResourceId() == NDTApplication.SHOP_ID_JUNO) {
            GenreJuno genreJuno = new GenreJuno();
            genreJuno.setName(favoriteSelectedTrackData.getGenreName());
            genre = new GenreMixed(genreJuno);
        } else {
            GenreDanceTunes genreDanceTunes = new GenreDanceTunes();
            genreDanceTunes.setName(favoriteSelectedTrackData.getGenreName());
            genre = new GenreMixed(genreDanceTunes);
        }
        // The wrapper gets the same name as the inner genre, so both report the favorite's genre
        // name.
        genre.setName(favoriteSelectedTrackData.getGenreName());
        trackDetailsFrag.setGenreMixed(genre);

        NewReleaseData newReleaseData = new NewReleaseData();
        newReleaseData.setReleaseId(favoriteSelectedTrackData.getReleaseId());
        newReleaseData.setTitle(favoriteSelectedTrackData.getReleaseTitle());
        newReleaseData.setArtistId(favoriteSelectedTrackData.getArtistId());
        // Only the release ID, title and artist (product) id are filled in; these are all a
        // favorite carries about its release.
        trackDetailsFrag.setSelectedRelease(newReleaseData);
        // The index comes from preferences, so it is the period saved there, not one picked on
        // this screen.
        trackDetailsFrag.setPeriodSelectedIndex(periodSelectedIndex);
        trackDetailsFrag.setComingFromFavorites(true);
        // There is no releases request behind a favorite, so the fragment gets null here.
        trackDetailsFrag.setReleasesRequestData(null);

        // now, update track details
        trackDetailsFrag.processSelectedTrackData(favoriteSelectedTrackData);
    }

	/**
	 * Self-made listener for BACK Key press.
	 * 
	 * @param keyCode
	 *            the key code
	 * @param event
	 *            the key event
	 * @return true, if event was handled
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs the key and, with debug logging on, shows a toast. The key is never consumed here:
		// super.onKeyDown still handles it, which is how BACK reaches onBackPressed.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onKeyDown(): entering");
		}

		// handle KeyPresses

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo",
						FavoritesActivity.class.getSimpleName() + ": "
								+ "onKeyDown(): BACK pressed");
			}
		}
		
		 // Runs for every key, not only BACK.
		 if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			 Toast.makeText(activityRef, "ReleasesTrackData: onKeyDownKey",
		 Toast.LENGTH_LONG).show();
		 }

		return super.onKeyDown(keyCode, event);
	}



	/** Self-made listener for key events.
	 * 
	 * @param event
	 *            the key event
	 * @return true, if event was handled
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The activity gets every key event here first, both down and up. With debug logging on, a
		// toast appears for each one before onKeyDown is reached.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "dispatchKeyEvent(): entering");
		}

		// handle KeyPresses
		 if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			 Toast.makeText(activityRef, "ReleasesTrackData: dispatchKeyEvent",
		 Toast.LENGTH_LONG).show();
		 }
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Self-made listener for touch events.
	 * 
	 * @param event
	 *            the touch event
	 * @return always false
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent event){
		// Activity.onTouchEvent is only called for touches that no view consumed.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo",
					FavoritesActivity.class.getSimpleName() + ": "
							+ "onTouchEvent(): entering");
		}

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Toast.makeText(activityRef,
					"ReleasesTracksDetailsActivity: onTouchEvent", Toast.LENGTH_LONG)
					.show();
		}
		// Returning false reports the touch as unhandled.
		return false;
	}

	/**
	 * The details fragment reports a removed favorite, and the list fragment in tracks_frag
	 * updates its entries. That fragment must be attached.
	 */
	@Override
	public void onUpdateRemovedFromFavorites(
			FavoriteData favoriteToRemove) {
		FavoritesTracksFragment favoritesFrag = (FavoritesTracksFragment) getFragmentManager()
				.findFragmentById(R.id.tracks_frag);
		favoritesFrag.updateRemovedFromFavorites(favoriteToRemove);
	}


	/**
	 * A dialog with one OK button whose click does nothing. The text travels in the fragment
	 * arguments, which the platform restores when it recreates the fragment. The title sits in a
	 * static field shared by all instances, so each dialog shows the title from the most recent
	 * newInstance call.
	 */
	public static class ConfirmDialogFragment extends DialogFragment {

		static private String title;

		public static ConfirmDialogFragment newInstance(String title,
				String text) {

			ConfirmDialogFragment frag = new ConfirmDialogFragment();

			Bundle args = new Bundle();
			args.putString("text", text);
			frag.setArguments(args);

			ConfirmDialogFragment.title = title;
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String text = getArguments().getString("text");
			return new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setMessage(text)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// no action
								}
							}).create();
		}

	}

	/**
	 * Same setup as the confirm dialog: text in arguments, title in a static field shared by all
	 * instances. Pressing OK finishes the hosting activity.
	 */
	public static class NoConnectionDialogFragment extends DialogFragment {

		static private String title;

		public static NoConnectionDialogFragment newInstance(
				String title, String text) {
			NoConnectionDialogFragment frag = new NoConnectionDialogFragment();

			Bundle args = new Bundle();
			args.putString("text", text);
			frag.setArguments(args);

			NoConnectionDialogFragment.title = title;
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String text = getArguments().getString("text");
			return new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setMessage(text)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								// getActivity() returns the activity this dialog is attached to,
								// so OK closes that screen.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// stop this activity
									getActivity().finish();
								}
							}).create();
		}

	}

	/**
	 * Mirrors the removal path: an added favorite from the details fragment is passed to the list
	 * fragment in tracks_frag.
	 */
	@Override
	public void onUpdateAddedToFavorites(FavoriteData favoriteToAdd) {
		FavoritesTracksFragment favoritesFrag = (FavoritesTracksFragment) getFragmentManager()
				.findFragmentById(R.id.tracks_frag);
		favoritesFrag.updateAddedToFavorites(favoriteToAdd);
	}

	/**
	 * New-releases results are ignored on this screen.
	 */
	@Override
	public void onUpdateRetrievedNewReleasesResult(
			NewReleasesResult newReleasesResult) {
	}

}
