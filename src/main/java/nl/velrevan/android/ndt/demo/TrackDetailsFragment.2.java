package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.util.BaseActivity;
import nl.velrevan.android.ndt.demo.util.MyCompleteMediaController;
import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;
import nl.velrevan.android.ndt.demo.xml.track.Track;

/**
 * Shows details for one track from a release or favorites list. It speaks the track name and
 * title, then starts playback, and keeps a blinking status line with the position in the list.
 */
public class TrackDetailsFragment extends Fragment implements TextToSpeech.OnInitListener, GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener {
	private DataType dataType;
	private ExampleService mBoundService;
	private OnTrackDetailsListener mCallback;	
	private View container = null;	
	private MyCompleteMediaController controller = null;
	private NDTPlaybackService playerService = null;
    private boolean mMediaPlayerReady = false;	
	
    private Track track = null;
    private int trackIndex = -1;
    private List <Track> tracks = null;

    private List<NewReleaseData> currentReleases = null;

	private Context appContextRef = null;
	private Activity activityRef = null;
	private Application appRef = null;

	private Toast theToast = null;
	private Resources resources = null;

	
    private int periodSelectedIndex = -1;

    private ReleasesRequestData releasesRequestData = null;

    private String danceTunesSessionId = null;

    private boolean comingFromFavorites = false;

    private TextView flashingStatus = null;

    // when fading in has ended, start fading out the flashing status
    private class LocalFadeInAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// The view is looked up again on each pass, so flashingStatus always refers to the
			// view in the current layout.
			flashingStatus = (TextView) container.findViewById(R.id.flashingStatus);
			flashingStatus.post(mLaunchFadeOutAnimation);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
    }

    // when fading out has ended, start fading in the flashing status
    private class LocalFadeOutAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			flashingStatus = (TextView) container.findViewById(R.id.flashingStatus);
			flashingStatus.post(mLaunchFadeInAnimation);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
    }

	// Container Activity must implement this interface
	public interface  OnTrackDetailsListener {
		/**
		 * These callbacks go to the host activity, which the fragment reaches through mCallback
		 * after onAttach.
		 */
		public void onUpdateRetrievedNewReleasesResult (NewReleasesResult releases);															
		public void onUpdateAddedToFavorites (FavoriteData faveData);
        public void onUpdateRemovedFromFavorites (FavoriteData faveData);
	}

	private TextToSpeech.OnUtteranceCompletedListener ttsOnUtteranceCompletedListener = new TextToSpeech.OnUtteranceCompletedListener() {
		@Override
		public void onUtteranceCompleted(String uttId) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onUtteranceCompleted(): entering (name + title spoken, start playing track if it is ready), uttId = " + uttId);
			// Playback starts here only if the media player reported ready while the name and
			// title were spoken and autoplay is enabled in the preferences.
			if (mMediaPlayerReady) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onUtteranceCompleted(): mediaPlayer is ready so start playing track");
				if (PreferencesActivity.getAutoplayTrack(appContextRef)) {
					playerService.play(track);
					// The controller and status updates are posted rather than called directly, so
					// they run on the thread that owns those views.
					controller.post(markAsStartedFromUIThread);
					controller.forceLayout();
					controller.postInvalidate();
					flashingStatus.post(setFlashingStatusPlaying);
					controller.post(updatePausePlay);
					controller.post(updateProgress);
				}
			}
		}
	};

	private Runnable setFlashingStatusLoadingNextReleasesAndTracks = new Runnable() {
		@Override
		public void run() {
			flashingStatus.setText(getString(R.string.loadingNextReleasesAndTracks));
		}
	};

	private Runnable setFlashingStatusPlaying = new Runnable() {
		@Override
		public void run() {
			// Tracks opened from favorites always show position 1, whatever trackIndex holds.
			if (comingFromFavorites) {
				flashingStatus.setText(getString(R.string.playingTrack, 1, tracks.size()));
			} else {
				// The status shows a one-based position: trackIndex 2 in a list of 5 tracks reads
				// as track 3 of 5.
				flashingStatus.setText(getString(R.string.playingTrack, trackIndex + 1, tracks.size()));
			}
		}
	};

	private Runnable setFlashingStatusEndOfLastTrackOfLastRelease = new Runnable() {
		@Override
		public void run() {
			if (dataType == DataType.BROWSE) {
				flashingStatus.setText(getString(R.string.playedLastTrackOfLastReleaseBrowse));
			} else if (dataType == DataType.CHARTS) {
				flashingStatus.setText(getString(R.string.playedLastTrackOfLastReleaseCharts));
			} else {
				flashingStatus.setText(getString(R.string.playedLastTrackOfLastReleaseSearch));
			}
		}
	};

	private Runnable setFlashingStatusEndNoPrevNextFavorites = new Runnable() {
		@Override
		public void run() {
			flashingStatus.setText(getString(R.string.playedLastTrackOfFavorites));
		}
	};

	private Runnable setFlashingStatusPausingTrack = new Runnable() {
		@Override
		public void run() {
			if (comingFromFavorites) {
				flashingStatus.setText(getString(R.string.pausingTrack, 1, tracks.size()));
			} else {
				flashingStatus.setText(getString(R.string.pausingTrack, trackIndex + 1, tracks.size()));
			}
		}
	};

	private Runnable markAsStartedFromUIThread = new Runnable() {
		@Override
		public void run() {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "markAsStartedFromUIThread(): run entering.");
			controller.yesStarted();
		}
	};

	private Runnable updatePausePlay = new Runnable() {
		@Override
		public void run() {
			controller.updatePausePlay();
		}
	};

	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			// The controller may not exist yet when this runs, so the update is skipped rather
			// than failing.
			if (controller != null) {
				controller.updateProgress();
			}
		}
	};

	private LocalFadeInAnimationListener myFadeInAnimationListener = new LocalFadeInAnimationListener();
	private LocalFadeOutAnimationListener myFadeOutAnimationListener = new LocalFadeOutAnimationListener();

	private Runnable mLaunchFadeOutAnimation = new Runnable() {
		@Override
		public void run() {
			launchOutAnimation();
		}
	};

	private Runnable mLaunchFadeInAnimation = new Runnable() {
		@Override
		public void run() {
			launchInAnimation();
		}
	};

	private boolean mIsBound = false;

	/**
	 * mBoundService is set only while the service is connected and goes back to null on
	 * disconnect, so users of it have to allow for null.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onServiceConnected(): entering");
			mBoundService = ((ExampleService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onServiceDisconnected(): entering");
			mBoundService = null;
		}
	};

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    try {
	    	// The host activity has to implement OnTrackDetailsListener. Otherwise attaching fails
	    	// straight away with a message naming the activity, instead of failing later when a
	    	// callback is used.
	    	mCallback = (OnTrackDetailsListener) activity;
	    } catch (ClassCastException e) {
	    	throw new ClassCastException(activity.toString() + " must implement OnTrackDetailsListener");
	    }
	    
	    // The application context is kept so toasts and preference reads do not depend on the
	    // activity staying alive.
	    this.activityRef=getActivity();
	    this.appContextRef = this.activityRef.getApplicationContext();
		this.appRef = activityRef.getApplication();
		((NDTApplication)appRef).getTracker().start("UA-XXXXXXXX-X", 30, this.appContextRef);
		((BaseActivity)this.getActivity()).trackPageView("/TrackDetailsFragment");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	    resources = getResources();
	    
	    //---------------------------------------------------
	    //--------- retrieve saved instance state -----------
	    //---------------------------------------------------
	    Track selectedTrackData = null;
	    
	    // These are cleared before the restore, so a recreated fragment without saved state starts
	    // with no releases, tracks or selected track, whatever the setters stored earlier.
	    currentReleases = null;
	    tracks = null;
	    trackIndex = -1;
	    track = null;
	    
		// Each key read here must match the key written in onSaveInstanceState, or that value
		// comes back as null, 0 or false.
		if (savedInstanceState != null){
		    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityCreated(): something in savedInstance, get it.");
			
	    	// Restore value of members from saved state
			tracks = savedInstanceState.getParcelableArrayList("release_all_tracks_entry");
		    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance tracks = " + tracks);
		    
			currentReleases = savedInstanceState.getParcelableArrayList("all_releases_entry");
		    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance currentReleases = " + currentReleases);

		    trackIndex = savedInstanceState.getInt("selected_track_position_entry");
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", ReleasesFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance trackIndex = " + trackIndex);

			if (tracks != null) {
				// A saved index of -1, or one past the end of the restored list, leaves
				// selectedTrackData null, and processSelectedTrackData is then not called.
				if (trackIndex >= 0 && trackIndex < tracks.size()) {
					selectedTrackData=tracks.get(trackIndex);
				}
			}
						
		    String danceTunesSessionId = savedInstanceState.getString("dancetunes_session_entry");
		    if (danceTunesSessionId != null && releasesRequestData != null) {
			    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance danceTunes sessionId = " + danceTunesSessionId);
		    	releasesRequestData.setDanceTunesSessionId(danceTunesSessionId);
		    }

		    comingFromFavorites = savedInstanceState.getBoolean("coming_from_favorites_entry");
		    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance comingFromFavs = " + comingFromFavorites);
		    
			releasesRequestData = savedInstanceState.getParcelable("releases_request_data_entry");
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance releasesRequestData = " + releasesRequestData);

			this.initialRelease = savedInstanceState.getParcelable("selected_release_position_entry");	    	
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance initialRelease = " + initialRelease);
		    
			this.genreMixed = savedInstanceState.getParcelable("genre_mixed_entry");	    	
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityCreated(): from savedInstance genreMixed = " + genreMixed);
		}		
		
		// This block runs only when debug logging is on, because getLocationOnScreen needs a
		// laid-out view.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			int[] anchorpos = new int[2];
			this.getView().getLocationOnScreen(anchorpos);
		    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityCreated(): anchorpos = " + anchorpos);
		}
		
		if (selectedTrackData!=null) {
			this.processSelectedTrackData(selectedTrackData);
		}
	}
	
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The view is not attached to the parent here because the fragment manager adds the
	    // returned view itself.
	    this.container = inflater.inflate(R.layout.track_details, container, false);
	    this.container.setOnTouchListener(this);
	    // Touch events on the gesture overlay and on the root both go to this fragment's onTouch.
	    this.container.findViewById(R.id.gestures).setOnTouchListener(this);	
	    
		//lets use a real context menu
		registerForContextMenu(this.container);

	    this.container.setOnLongClickListener(new View.OnLongClickListener() {
	          public boolean onLongClick(View v) {
	      	    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
	      	    	Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onLongClickListener(): onLongClick");
	      	    	theToast = Toast.makeText(appContextRef,"onLongClickListener().onLongClick(): entering", Toast.LENGTH_LONG);
	      	    	theToast.setGravity(Gravity.BOTTOM, 0, 0);
	      	    	theToast.show();
	      	    }
	            
	            //return true if you used the onLongClickListener
	            return false;
	          }
	    });

	    return this.container;
  	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	}
	

	public void selectPosition(int position) {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "selectPosition(): entering");
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onSaveInstanceState(): entering.");

        if (currentReleases != null) {
        	int end = currentReleases.size();
        	// Only the first 100 releases are kept in the saved state, so a list of 250 saves
        	// entries 0 to 99 and a restored fragment sees at most 100 releases.
        	if (end > 100) {
        		end = 100;
        	}
        	ArrayList<NewReleaseData> parcelableReleases = new ArrayList<NewReleaseData>(currentReleases.subList(0, end));
        	outState.putParcelableArrayList("all_releases_entry", parcelableReleases);
        }
        
        if (releasesRequestData != null) {
        	outState.putString("dancetunes_session_entry", releasesRequestData.getDanceTunesSessionId());  
        } 
        
        if (tracks != null) {
        	ArrayList<Track> parcelableTracks = new ArrayList<Track>(tracks);	    		        
        	outState.putParcelableArrayList("release_all_tracks_entry", parcelableTracks);
        }
        
        // This is saved even when it is -1 (no selection); on restore only an index inside the
        // track list selects a track.
        outState.putInt("selected_track_position_entry", trackIndex);

        outState.putParcelable("selected_release_position_entry", this.initialRelease);
        outState.putParcelable("genre_mixed_entry", this.genreMixed);
        
        outState.putInt("period_selected_index_entry", this.periodSelectedIndex);

        outState.putParcelable("releases_request_data_entry", this.releasesRequestData);
        
        outState.putBoolean("coming_from_favorites_entry", this.comingFromFavorites);
    }


	int updateSelectableTasks(long assetTypeId) {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "updateSelectableTasks(): entering with assetTypeId = " + assetTypeId);
        return 0;
	}

	public void setAssetCompleted(boolean value) {
	}

	/**
	 * This sets a zero-based index into the track list; -1 means no selection.
	 */
	public void setSelectedTrackPosition(int selectedTrackPosition) {
		this.trackIndex = selectedTrackPosition;
	}

	private NewReleaseData initialRelease = null;
	
	public void setSelectedRelease(NewReleaseData selectedReleaseData) {
		this.initialRelease = selectedReleaseData;
	}

	private GenreMixed genreMixed = null;
	
	public void setGenreMixed(GenreMixed value) {
		this.genreMixed = value;
	}

	/**
	 * The list is stored as given, not copied, so the caller's later changes to it show up here.
	 */
	public void setListOfReleases(List<NewReleaseData> listOfReleases) {
		this.currentReleases = listOfReleases;
	}
	
	/**
	 * The list is stored as given. The playing status reads its size, so it has to be set before
	 * playback starts.
	 */
	public void setListOfTracks(List<Track> tracks) {
		this.tracks=tracks;
	}
	
	public void setPeriodSelectedIndex(int periodIndex) {
		this.periodSelectedIndex = periodIndex;
	}
	
	public void setReleasesRequestData(ReleasesRequestData releasesRequestData) {
		// A copy is stored, so later changes to the caller's object do not affect this fragment,
		// and the other way round.
		this.releasesRequestData = ReleasesRequestData.copy(releasesRequestData); 
	}
	
	public void setSelectedReleasePosition(int currentReleasePosition) {
		this.currentReleaseIndex = currentReleasePosition;
		
		// always start from the first release
		currentReleaseIndex = 0;

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + "currentReleaseIndex = " + currentReleaseIndex);
	}
	
	private int currentReleaseIndex = 0;
	
}
