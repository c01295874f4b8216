package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.gesture.GestureOverlayView;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.util.BaseActivity;
import nl.velrevan.android.ndt.demo.util.MyCompleteMediaController;
import nl.velrevan.android.ndt.demo.xml.track.Track;

public class TrackDetailsFragment extends Fragment implements TextToSpeech.OnInitListener, GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener {

	
    /*
     * Fragment related members
     */
	private OnTrackDetailsListener mCallback;

	
    /*
     * Player related members
     */
	private MyCompleteMediaController controller = null;

	/**
	 * The service is used to play the track when the player is ready and autoplay is on.
	 */
	private NDTPlaybackService playerService = null;

	/**
	 * This is true once the media player can accept play, so TTS handling knows whether it may
	 * start the track.
	 */
	private boolean mMediaPlayerReady = false;

	
	
	/*
	 * Other members
	 */
	private Track track = null;

	private Context appContextRef = null;

	private Activity activityRef = null;

	private Application appRef = null;

	private Toast theToast = null;

	private FavoriteData favoriteData = null;

	/**
	 * This holds the options menu's favorite item, so a change made from the context menu can be
	 * shown there as well. It may be null.
	 */
	private MenuItem favoritesMenuItem = null;

	private ImageView viewed = null;

	private ImageView viewedNoInFavorites = null;

	private ImageView inFavorites = null;

	private TextView flashingStatus = null;

	
    /*
     * Text to speech cmd interface  
     */
	private TextToSpeech mTts = null;

	/**
	 * This is set once the TTS install prompt has been answered with either Yes or No, so other
	 * code can tell that TTS setup is no longer pending.
	 */
	private boolean mTtsEngineReadyInitialising = false;

	
	/**
	 * This is posted to the controller view, so it runs on the UI thread.
	 */
	private Runnable updatePausePlay = new Runnable() {
		@Override
		public void run() {
			TrackDetailsFragment.this.controller.updatePausePlay();
		}
	};

	/**
	 * The null check lets this run safely after the controller has been cleared.
	 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (TrackDetailsFragment.this.controller != null) {
				TrackDetailsFragment.this.controller.updateProgress();
			}
		}
	};

	
	/**
	 * Context menu handling.
	 * 
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onContextItemSelected(): " + "Entering context menu selected");
		}

		try {

			// Only items in group 1 are handled here. Items from other groups go to the superclass
			// so other fragments can handle their own context menus.
			if (item.getGroupId() == 1) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					theToast = Toast.makeText(TrackDetailsFragment.this.appContextRef, "TrackDetailsFragment.onContextItemSelected(): GROUP_ID ok, process here", Toast.LENGTH_LONG);
					theToast.setGravity(Gravity.BOTTOM, 0, 0);
					theToast.show();
				}
				// The menu info is read, but its value is not used.
				item.getMenuInfo();

				switch (item.getItemId()) {

					// Item id 5 opens a share chooser with a prefilled plain-text message and
					// subject, so the user can pick any app that accepts ACTION_SEND.
					case 5:
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Share via twitter context menu selected");
						}
						((BaseActivity) activityRef).trackEvent("Clicks", "shareThisContextMenu", "/TrackDetailsFragment", 0);
						String message = ReleasesTracksDetailsActivity.constructPrefilledMessage(this.getActivity(), this.track);
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Constructed message = " + message);
						}
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.shareThisSubject));
						startActivity(Intent.createChooser(intent, getString(R.string.selectAppToShareWith)));
						return true;

					// Item id 7 switches the track between added and removed; addRemoveFavorite
					// works out which one applies.
					case 7:
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "add/remove favorite context menu selected");
						}
						// update menu if needed, and update toast throughout for this activity ... (can come from either menu, so take care of both)
						((BaseActivity) activityRef).trackEvent("Clicks", "addRemoveFavoriteContextMenu", "/TrackDetailsFragment", 0);
						addRemoveFavorite(item);
						return true;

					// Item id 8 hands playback to any installed app that handles a
					// play-from-search intent, using artist and title as the query.
					case 8:
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "play via other service (whatever is installed) context menu selected");
						}
						((BaseActivity) activityRef).trackEvent("Clicks", "playViaOtherServiceContextMenu", "/TrackDetailsFragment", 0);
						try {
							// just play it
							final Intent myIntent = new Intent(Intent.ACTION_MAIN);
							// setAction replaces the ACTION_MAIN given to the constructor, so the
							// intent is resolved only as a media play-from-search request.
							myIntent.setAction(android.provider.MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
							myIntent.putExtra(SearchManager.QUERY, this.track.getArtistName() + " " + this.track.getTitle());
							startActivity(myIntent);
						}
						catch (ActivityNotFoundException e) {
			            	theToast = Toast.makeText(TrackDetailsFragment.this.appContextRef, "No suitable service seems to be installed on your device. Install for example Spotify, Deezer, Rdio and then try again.", Toast.LENGTH_LONG);
							theToast.setGravity(Gravity.BOTTOM, 0, 0);
							theToast.show();
						}
						catch (Exception e) {
			            	theToast = Toast.makeText(TrackDetailsFragment.this.appContextRef, "Unable to play the track in another service. Do you have for example Spotify, Deezer, Rdio installed?", Toast.LENGTH_LONG);
							theToast.setGravity(Gravity.BOTTOM, 0, 0);
							theToast.show();
						}
						return true;

					default:
						return super.onContextItemSelected(item);
				}

			}

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onContextItemSelected(): " + "not for this fragment's group");
			}
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				theToast = Toast.makeText(TrackDetailsFragment.this.appContextRef, "TrackDetailsFragment.onContextItemSelected(): GROUP_ID not ok, dont process here", Toast.LENGTH_LONG);
				theToast.setGravity(Gravity.BOTTOM, 0, 0);
				theToast.show();
			}
			return super.onContextItemSelected(item);
		}
		catch (Exception e) {
			String msg = appContextRef.getString(R.string.unableToPerformAction);
			theToast = Toast.makeText(appContextRef, msg, Toast.LENGTH_SHORT);
			theToast.setGravity(Gravity.BOTTOM, 0, 0);
			theToast.show();
			return false;
		}
	}

	
	private void addRemoveFavorite(MenuItem menuItemRef) {
		// A saved date of -1 means the track is not a favorite, so this branch adds it and the
		// other branch removes it. The remove branch sets the date back to -1 only after the
		// delete succeeds, so a failed delete leaves the track marked as a favorite.
		if (favoriteData.getSavedDate() == -1) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "add favorite menu selected");
			}
			try {
				// The date is set before the insert so the stored row carries it. If the insert
				// returns a negative id or throws, the date stays set in memory even though
				// nothing was saved.
				favoriteData.setSavedDate(System.currentTimeMillis());
				final long newId = ((NDTApplication) this.appRef).getDbHelper().createFavorite(favoriteData);
				// A negative id from createFavorite counts as a failed save, the same as an
				// SQLException.
				if (newId < 0) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
						Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "addRemoveFavorite(): Saving favorite failed, result < 0");
					}
					theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.saveFavoriteFailed), Toast.LENGTH_LONG);
				}
				else {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "add succeeded, show delete menu");
					}
					// The new id is kept so that a later remove can delete this exact row through
					// deleteFavorite.
					this.favoriteData.setFavoriteId(newId);
					menuItemRef.setIcon(R.drawable.ic_menu_delete); // show the delete icon
					menuItemRef.setTitle(R.string.menuRemoveFromFavorites);
					// if not yet updated as in the "find from menu" case, update the "extra" menu instance
					if (favoritesMenuItem != null && favoritesMenuItem != menuItemRef) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "add succeeded, show delete menu also in normal menu");
						}
						favoritesMenuItem.setIcon(R.drawable.ic_menu_delete); // show the delete icon
						favoritesMenuItem.setTitle(R.string.menuRemoveFromFavorites);
					}
					// These three icons act as one state: in favorites shows inFavorites and
					// viewed, not in favorites shows only viewedNoInFavorites.
					inFavorites.setVisibility(View.VISIBLE);
					viewed.setVisibility(View.VISIBLE);
					viewedNoInFavorites.setVisibility(View.GONE);
					theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.savedFavorite), Toast.LENGTH_SHORT);

					// notify activity
					mCallback.onUpdateAddedToFavorites(this.favoriteData);
				}
			}
			catch (SQLException e) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
					Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "addRemoveFavorite(): Saving favorite failed. Exception = ", e);
				}
				theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.saveFavoriteFailed), Toast.LENGTH_LONG);
			}

		}
		else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "remove favorite menu selected");
			}
			try {
				final boolean result = ((NDTApplication) this.appRef).getDbHelper().deleteFavorite(this.favoriteData.getFavoriteId());
				if (result) {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "delete succeeded, show add menu also in normal menu");
					}
					menuItemRef.setIcon(R.drawable.ic_menu_favorite_add); // show the add icon
					menuItemRef.setTitle(R.string.menuAddToFavorites);
					// if not yet updated as in the "find from menu" case, update the "extra" menu instance
					if (favoritesMenuItem != null && favoritesMenuItem != menuItemRef) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "delete succeeded, show add menu also in normal menu");
						}
						favoritesMenuItem.setIcon(R.drawable.ic_menu_favorite_add); // show the add icon
						favoritesMenuItem.setTitle(R.string.menuAddToFavorites);
					}
					inFavorites.setVisibility(View.GONE);
					viewed.setVisibility(View.GONE);
					viewedNoInFavorites.setVisibility(View.VISIBLE);

					mCallback.onUpdateRemovedFromFavorites(this.favoriteData);

					theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.removedFavorite), Toast.LENGTH_SHORT);
					this.favoriteData.setSavedDate(-1);
				}
				else {
					if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
						Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "delete failed, check logs/code why...");
					}
					theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.removeFavoriteFailed), Toast.LENGTH_LONG);
				}
			}
			catch (SQLException e) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
					Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "addRemoveFavorite(): Removing favorite failed. Exception = ", e);
				}
				theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.removeFavoriteFailed), Toast.LENGTH_LONG);
			}
		}
		// Every path above assigns theToast, so it can be shown here without a null check.
		theToast.setGravity(Gravity.BOTTOM, 0, 0);
		theToast.show();
	}

	
	/**
	 * Handle result from our launched activity (thru startActivityForResult) to check and install TTS if needed.
	 * 
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityResult(): " + "entering.");
		}
		// Only results for request code 1315 are handled here; any other request code is ignored.
		if (requestCode == 1315) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityResult(): " + "result for our call.");
			}
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityResult(): " + "TTS is already installed.");
				}

				// Voice data is present, so the engine is created and onInit is called back on
				// this fragment when it is ready.
				mTts = new TextToSpeech(activityRef, this);

			}
			else {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityResult(): " + "TTS NOT already installed, ask user to do it");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
				builder.setMessage(appContextRef.getString(R.string.tryingToInstallTTSComponentGoogleMarket));
				// The dialog cannot be cancelled, so the user must choose Yes or No and one of the
				// two handlers always runs.
				builder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityResult().onClick(): " + "user clicked Yes, starting Intent to install TTS");
						}
						dialog.dismiss();
						try {
							Intent installIntent = new Intent();
							installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
							TrackDetailsFragment.this.startActivity(installIntent);
						}
						catch (Exception e) {
							if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
								Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityResult().onClick(): " + "unable to start intent to install TTS. Skipping... Ex = ", e);
							}
						}

						// The flag is set even if the install intent failed to start, so nothing
						// keeps waiting on TTS setup.
						mTtsEngineReadyInitialising = true;
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityResult().onClick(): "
									+ "user clicked No, don't start installing TTS. Start track if player ready");
						}
						dialog.dismiss();

						// Choosing No also turns off track announcements in the preferences, so
						// this prompt is not reached for them again.
						mTtsEngineReadyInitialising = true;
						// turn off track announcements in the preferences
						PreferencesActivity.setAnnounceTrack(TrackDetailsFragment.this.appContextRef, false);

						// If the player is not ready yet, nothing starts here. Playback then
						// depends on the player-ready path.
						if (TrackDetailsFragment.this.mMediaPlayerReady) {
							if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
								Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onUtteranceCompleted(): mediaPlayer is ready so start playing track");
							}

							if (PreferencesActivity.getAutoplayTrack(TrackDetailsFragment.this.appContextRef)) {
								// play is called before the UI updates so the controller and
								// status reflect a track that has already started. The updates are
								// posted because they change views.
								TrackDetailsFragment.this.playerService.play(TrackDetailsFragment.this.track);

								TrackDetailsFragment.this.controller.post(markAsStartedFromUIThread);
								TrackDetailsFragment.this.controller.forceLayout();
								TrackDetailsFragment.this.controller.postInvalidate();
								TrackDetailsFragment.this.flashingStatus.post(setFlashingStatusPlaying);

								TrackDetailsFragment.this.controller.post(updatePausePlay);
								TrackDetailsFragment.this.controller.post(updateProgress);
							}
						}

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

}
