package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.media.AudioManager;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.util.MyCompleteMediaController;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;

/**
 * Fragment showing track details; it binds to NDTPlaybackService for playback control and maps
 * recognised overlay gestures to next, previous and pause actions.
 */
public class TrackDetailsFragment extends Fragment implements TextToSpeech.OnInitListener, GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener {
	
	private MyCompleteMediaController controller = null;

	private NDTPlaybackService playerService = null;
	private boolean mPlaybackIsBound = false;

	private ServiceConnection conn;
	
	private Context appContextRef = null;
	private Activity activityRef = null;
	private Application appRef = null;
	private Toast theToast = null;
	
	private boolean noPrevNextTrack = false;
	
	private String searchString;
	private DataType dataType;
	private int searchTypeIndex;
	
	private boolean comingFromFavorites = false;
	
	private View container = null;
	
	private Runnable updatePausePlay = new Runnable() {
		public void run() {
			controller.updatePausePlay();
		}
	};
	
	private TextView flashingStatus = null;
	
	private boolean activityIsPaused = false;
	
	// =================================================================== //
	// ============== BIND PLAYBACK SERVICE ROUTINES ===================== //
	// =================================================================== //
	
	private void attachToPlaybackService() {
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "attachToPlaybackService(): entering");
		
		// instantiate connection to playback service
		conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				
				if (NDTApplication.LOGGING_INFO_LEVEL_ENABLED)
					Log.i("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onServiceConnected(): entering");
				
				// The binder is cast to the local binder type, so this connection only works while
				// the service runs in the same process.
				playerService = ((NDTPlaybackService.LocalBinder)service).getService();
				mPlaybackIsBound = true;
				// hand this fragment to the playback service
				playerService.setFragment(TrackDetailsFragment.this);
				setupTrackInfo();
				setupMediaController(false);
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
				if (NDTApplication.LOGGING_INFO_LEVEL_ENABLED)
					Log.i("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onServiceDisconnected(): entering");
				
				// Clears the service's reference to this fragment so it does not keep calling into
				// a fragment whose service link has gone.
				if (playerService != null)
					playerService.setFragment(null);
				
				playerService = null;
				mPlaybackIsBound = false;
			}
		};
		
		Intent serviceIntent = new Intent(getActivity(), NDTPlaybackService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected arrives
		// later, so playerService is still null when this method returns.
		getActivity().bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
		
		// All three receivers are registered every time, whether or not the bind succeeds;
		// detachFromPlaybackService unregisters them without a check, so attach and detach must
		// stay paired.
		getActivity().registerReceiver(changeReceiver, new IntentFilter("nl.velrevan.android.ndt.demo.CHANGE"));
		getActivity().registerReceiver(updateReceiver, new IntentFilter("nl.velrevan.android.ndt.demo.UPDATE"));
		getActivity().registerReceiver(closeReceiver, new IntentFilter("nl.velrevan.android.ndt.demo.CLOSE"));
	}
	
	private void detachFromPlaybackService() {
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "detachFromPlaybackService(): entering");
		
		// Listeners are cleared and the service unbound only when the connection actually
		// completed; unbinding a connection that never connected would throw.
		if (mPlaybackIsBound) {

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "detachFromPlaybackService(): playbackservice is bound, clear listeners");
			
			playerService.setOnBufferingUpdateListener(null);
			playerService.setOnCompletionListener(null);
			playerService.setOnErrorListener(null);
			playerService.setOnInfoListener(null);
			playerService.setOnPreparedListener(null);
			
			// After unbindService, onServiceDisconnected is not called, so playerService keeps its
			// last value here and only the bound flag is reset.
			getActivity().unbindService(conn);
			
			mPlaybackIsBound = false;
		}
		
		getActivity().unregisterReceiver(changeReceiver);
		getActivity().unregisterReceiver(updateReceiver);
		getActivity().unregisterReceiver(closeReceiver);
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "detachFromPlaybackService(): exiting");
	}
	
	// ============================================================================ //
	// ================================= BROADCASTRECEIVERS ======================= //
	// ============================================================================ //
	
	private BroadcastReceiver changeReceiver = new PlaybackChangeReceiver();
	private BroadcastReceiver updateReceiver = new PlaybackUpdateReceiver();
	private BroadcastReceiver closeReceiver = new PlaybackCloseReceiver();
	
	private class PlaybackChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "PlaybackChangeReceiver.onReceive(): entering");
		}
	}
	
	private class PlaybackUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "PlaybackUpdateReceiver.onReceive(): entering");
			
			try {
				// get the updated values from the intent
				int duration = intent.getIntExtra("duration", 1);
				int position = intent.getIntExtra("position", 0);

				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "PlaybackUpdateReceiver.onReceive(): duration = " + duration + ", position = " + position);
				
				// get the buffered amount
				int downloaded = intent.getIntExtra("downloaded", 1);
				
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "PlaybackUpdateReceiver.onReceive(): buffered = " + downloaded);
			}
			catch (Exception ex) {
				// Ignore...
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
					Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "PlaybackUpdateReceiver.onReceive(): exception occured, ignoring: " + ex.getMessage());
				
			}
		}
	}
	
	private class PlaybackCloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "PlaybackCloseReceiver.onReceive(): entering");
		}
	}

	// ============================================================================ //
	// =================================== GESTURE DETECTION ====================== //
	// ============================================================================ //
	
	private GestureDetector gestureDetector = null;
	
	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onGesturePerformed(): entering");
		
		// appRef must be the NDTApplication instance and set before any gesture arrives, or the
		// cast or the call fails.
		GestureLibrary gestureLib = ((NDTApplication)appRef).getGestureLibrary();
		if (gestureLib != null) {
			ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
			double score = predictions.size() > 0 ? predictions.get(0).score : 0;
			// Predictions come back best first, so only the top one is checked; anything scoring
			// 2.2 or less is ignored, and an empty list gives score 0, which never passes.
			if (predictions.size() > 0 && score > 2.2) {
				String action = predictions.get(0).name;
				
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onGesturePerformed(): name = " + action + ", score = " + predictions.get(0).score);
				
				if ("Next Track".equals(action)) {
					// Track skipping needs a score of at least 10.0, much stricter than the 2.2
					// that lets a gesture be considered at all, so a loosely drawn stroke cannot
					// change the track.
					if (score >= 10.0) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Toast.makeText(getActivity(), "Detected Starting next track...", Toast.LENGTH_SHORT).show();
						}
						// When noPrevNextTrack is set, the next-track gesture is still recognised
						// but does nothing; the previous-track branch has no such check.
						if (!noPrevNextTrack)
							startNextTrack(false);
					}
				}
				else if ("Previous Track".equals(action)) {
					if (score >= 10.0) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Toast.makeText(getActivity(), "Detected Starting previous track...", Toast.LENGTH_SHORT).show();
						}
						startPrevTrack();
					}
				}
				else if ("Play Pause Circle Clockwise".equals(action)) {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Toast.makeText(getActivity(), "Detected Play/pausing track...", Toast.LENGTH_SHORT).show();
					}
					// Both circle gestures only ever pause; a stopped or unbound player is left as
					// it is, so neither direction starts playback.
					if (playerService != null && playerService.isPlaying()) {
						playerService.pause();
						// Posting to the views puts the status text and the play/pause button
						// update on the UI thread, after the service has already paused.
						flashingStatus.post(setFlashingStatusPausingTrack);
						controller.post(updatePausePlay);
					}
				}
				else if ("Play Pause Circle Counterclock".equals(action)) {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Toast.makeText(getActivity(), "Detected Play/pausing track...", Toast.LENGTH_SHORT).show();
					}
					if (playerService != null && playerService.isPlaying()) {
						playerService.pause();
						flashingStatus.post(setFlashingStatusPausingTrack);
						controller.post(updatePausePlay);
					}
				}
				else {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onGesturePerformed(): gesture not recognised.");
					}
				}
			}
		}
	}

	// ============================================================================ //
	// =================================== OTHER ================================== //
	// ============================================================================ //
	
	public void setComingFromFavorites(boolean comingFromFavorites) {
		this.comingFromFavorites = comingFromFavorites;
	}
	
	public void updateFlashingTextToPausingTrack() {
		if (flashingStatus != null) {
			flashingStatus.post(setFlashingStatusPausingTrack);
		}
	}
	
	private boolean requestAudioFocus() {
		boolean result = false;
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "requestAudioFocus(): entering");
		
		// The playback service is passed as the focus-change listener, so focus loss and regain go
		// to the service, not to this fragment.
		int oki = controller.getAudioManager().requestAudioFocus(playerService, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// Only AUDIOFOCUS_REQUEST_GRANTED counts as success; any other result shows a toast and
		// returns false so the caller can skip starting playback.
		if (oki != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			theToast = Toast.makeText(appContextRef, getString(R.string.audioFocusNotGranted), Toast.LENGTH_LONG);
			theToast.setGravity(Gravity.BOTTOM, 0, 0);
			theToast.show();
		}
		else
			result = true;
		
		return result;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onTouch(): entering");
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Toast.makeText(activityRef, "TrackDetailsFragment.onTouch", Toast.LENGTH_SHORT).show();
		
		// show the player on touch down, permanently unless auto-hide is enabled
		if (event.getAction() == MotionEvent.ACTION_DOWN && controller != null) {
			// show(0) keeps the controller visible until it is hidden explicitly; plain show()
			// uses the controller's default timeout.
			if (!PreferencesActivity.getAutoHidePlayer(appContextRef))
				controller.show(0);
			else
				controller.show();
		}
		
		// Returning false leaves the touch unconsumed, so the view and the gesture overlay still
		// receive it.
		return false;
	}
	
	public boolean isActivityIsPaused() {
		return activityIsPaused;
	}
	
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}
	
	public void setSearchTypeIndex(int searchTypeIndex) {
		this.searchTypeIndex = searchTypeIndex;
	}
	
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
	
	private class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TouchListener.onTouch(): entering");
				
				theToast = Toast.makeText(appContextRef, "TrackDetailsFragment.TouchListener().onTouch(): entering", Toast.LENGTH_SHORT);
				theToast.setGravity(Gravity.BOTTOM, 0, 0);
				theToast.show();
			}
			
			// Events are handed to gestureDetector unconditionally; it must be created before this
			// listener is attached, or a touch causes a NullPointerException.
			gestureDetector.onTouchEvent(event);
			
			// Returns false so the gesture detector only watches the touch and normal view
			// handling still runs.
			return false;
		}
	}

	// ============================================================================ //
	// ===================== ANIMATIONS =========================================== //
	// ============================================================================ //
	
	private Runnable mLaunchFadeOutAnimation = new Runnable() {
		public void run() {
			launchOutAnimation();
		}
	};
	
	private Runnable mLaunchFadeInAnimation = new Runnable() {
		public void run() {
			launchInAnimation();
		}
	};

    /**
     * Fade-out and fade-in listeners start each other when they end, which keeps the status text
     * flashing for as long as the animations are allowed to finish.
     */
    private class LocalFadeOutAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {

        	// The status view is looked up again from container on each cycle, so flashingStatus
        	// follows the current layout; container must not be null while the animation runs.
        	flashingStatus = (TextView)container.findViewById(R.id.flashingStatus);
        	
        	flashingStatus.post(mLaunchFadeInAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }
    
    private class LocalFadeInAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
        	
        	flashingStatus = (TextView)container.findViewById(R.id.flashingStatus);
        	
        	flashingStatus.post(mLaunchFadeOutAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    // ============================================================================ //
 	// ===================================== LISTENERS ============================ //
 	// ============================================================================ //
 	
    public interface OnTrackDetailsListener {
    	public void onUpdateRetrievedNewReleasesResult(NewReleasesResult newReleasesResult);
    	public void onUpdateAddedToFavorites(FavoriteData favoriteData);
    	public void onUpdateRemovedFromFavorites(FavoriteData favoriteData);
    }
}
