package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;

import nl.velrevan.android.ndt.demo.database.NDTDbAdapter;
import nl.velrevan.android.ndt.demo.util.MyCompleteMediaController;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.track.Track;

import org.apache.http.client.methods.HttpGet;

public class TrackDetailsFragment extends Fragment 
							   implements TextToSpeech.OnInitListener, 
							   GestureOverlayView.OnGesturePerformedListener, 
							   View.OnTouchListener {
		
	private MyCompleteMediaController controller = null;
	private NDTPlaybackService playerService = null;
	private boolean mPlaybackIsBound = false;
	
	private Track track = null;
	private int trackIndex = -1;
	private List<Track> tracks = null;
	private List<Track> modifiedTracks = null;
	private NewReleaseData initialRelease = null;
	private NewReleaseData currentRelease = null;
	private List<NewReleaseData> currentReleases = null;
	private int currentReleaseIndex = 0;
	private boolean havePrevTrack = false;
	private boolean cancelledByUser = false;
	
	private Context appContextRef = null;
	private Activity activityRef = null;
	private Application appRef = null;
	private Toast theToast = null;
	private NDTDbAdapter dbHelper = null;
	
	private HttpGet tracksGet = null;
	private String danceTunesSessionId = null;
	private TextView flashingStatus = null;
	
	private List<ImageView> imagesToCleanup = new ArrayList<ImageView>();
	
	private boolean activityIsPaused = false;
	
	private TextToSpeech mTts = null;
	
	private boolean mIsBound = false;
			
	/**
	 * Shows a toast, looks up the previous track on a worker thread, then posts the screen update
	 * back to the thread that called this method. It must be called from a thread with a Looper,
	 * because the Handler is created here.
	 */
	public void startPrevTrack() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "startPrevTrack(): entering");
		}
		
		//Display toast
		//###############
		String toastText = "Checking for previous track...";
		
		theToast = Toast.makeText(appContextRef, toastText, Toast.LENGTH_SHORT);
		theToast.setGravity(Gravity.BOTTOM, 0, 0);
		theToast.show();
		
		//start in non-UI separate thread
		//##################################
		
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "done getting prev track, update the screen.");
				}
				
				//update UI
				try {				
					// havePrevTrack is written by the worker thread before post(), so its value is
					// visible here once the runnable runs.
					if (havePrevTrack == true) {
						//put the previous track out of the track in focus for the next track
						if (initialRelease.getTracks().contains(track)) {
							// A track from the initially selected release is recorded in
							// modifiedTracks before the view switches away from it.
							modifiedTracks.add(track);
						}
					
						//print out some information, if the user requests this sort of info
						//with the preference settings
						//####################################################################
						
						if(PreferencesActivity.getShowVerboseToasts(appContextRef) == true) {
							String toastText = "Loading previous track...";
							theToast = Toast.makeText(appContextRef, toastText, Toast.LENGTH_SHORT);
							theToast.setGravity(Gravity.BOTTOM, 0, 0);
							theToast.show();
						}
						
						// Playback and speech of the old track are stopped before setupTrackInfo
						// loads the new one, so the two never overlap.
						if (playerService != null) {
							playerService.stop();
							if (controller != null) {
								controller.hide(true);
							}
						}
						
						if (mTts != null) {
							mTts.stop();
						}
						
						setupTrackInfo();
						setupMediaController(true);
					}
					else {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "no prev track, current track = real first track");
						}
						
						String toastText = "No previous track, current track is first track of selected release.";
						theToast = Toast.makeText(appContextRef, toastText, Toast.LENGTH_SHORT);
						theToast.setGravity(Gravity.BOTTOM, 0, 0);
						theToast.show();
					}
				      
			    }
				catch (Exception e) {
					//errors while updating the screen are ignored
				}
			}
		};
		
		new Thread() {
			public void run() {
				try {
					//get previous track
					havePrevTrack = false;
					// Reset first so an exception from getPrevTrack leaves it false, and the UI
					// then shows the "no previous track" toast.
					havePrevTrack = getPrevTrack();					
				} catch (Exception ex) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
						Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Unexpected Exception during getting of prev track http GET = ", ex);
					}	    			
				}
				
				// The update is posted even after an exception, so the UI always gets feedback;
				// post returns false only when the Handler's looper is quitting.
				boolean postResult = uiThreadCallback.post(runInUIThread);
	    		if (!postResult) {
	    			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
	    				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Unable to add thread to UI thread-queue!");				    			
					}
	    		}
			}
	    }.start();
	}
	
		
	/**
	 * Moves track, trackIndex and possibly currentRelease, currentReleaseIndex and tracks one step
	 * back. Returns false only when there is no earlier track in any earlier release. These fields
	 * are written from the background thread started in startPrevTrack.
	 */
	private boolean getPrevTrack() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevTrack(): entering");
		}
		
		//is it the first track of this release?
		if (trackIndex == 0) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevTrack(): first track in current release, get prev release");
			}
			
			//get previous release
			boolean moreReleases = getPrevRelease();
			if (moreReleases == true) {
				//we need to loop, possibly across many releases, until we find one with a track set.
				//loop breaks out if result = true or moreReleases = false.

		    	//use the getPrevReleaseTracks as a condition to quit the loop...
				while (true) {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevTrack(): GGGGGETTING tracks for the current release");
					}
					
					// This call may block on a network fetch when the release has no tracks yet,
					// which is why getPrevTrack only runs off the UI thread.
					boolean getPrevReleaseTracksResult = getPrevReleaseTracks();
					if (getPrevReleaseTracksResult == false) {
						if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
							Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevTrack(): another prev release in the currentreleases in the genre, but no prev track! Maybe cancelled by user? Otherwise weird... If not cancelled, try next release");
						}
						
						// When the fetch was aborted by the user, the index steps back one more
						// release and true is returned, so the caller treats it as having a
						// previous track and the loop stops without trying further releases.
						if (cancelledByUser == true) {
							//hack
							//############
							currentReleaseIndex--;
							currentRelease = currentReleases.get(currentReleaseIndex);
		    				
		    				return true;
		    			}
					}
					
					//check if we can break yet
					if (getPrevReleaseTracksResult == true) {
						//we've got a prev track, so we can break out of the loop
						break;
					}
					
					//get prev release
					moreReleases = getPrevRelease();
					
					//break if there are no more releases to go back to
					if (moreReleases == false) {
						break;
					}
				}//end loop several previous releases
				
				// moreReleases is false here only when getPrevRelease hit index 0 without any
				// release yielding tracks; a successful track fetch breaks out with moreReleases
				// still true.
				if (moreReleases == false) {
					if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
						Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevTrack(): one or more prev releases in the genre, but no track in any of them! Maybe user cancelled the request? Weird otherwise...");
					}
					
					//hack
					//#########
					if (cancelledByUser == true) {
						// After a user cancel with no releases left, the index is moved forward by
						// one and true is returned, so the UI thread reloads the track view
						// instead of showing the "first track" toast.
						currentReleaseIndex++;
						currentRelease = currentReleases.get(currentReleaseIndex);
						
						return true;
					}
					
					return false;
				}
				
				//put the trackIndex at the tracks.size()-1, this is the last track in the prev release
				trackIndex = tracks.size()-1;
				
				//set the track
				track = tracks.get(trackIndex);
				
				// When the loop ends on success, tracks holds the earlier release's list, and
				// trackIndex and track were just set to its last entry, so backing up from a
				// release's first track lands on the previous release's final track.
				return true;
			}
			
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevTrack(): first release in the current releases in the genre, so no prev track");
			}
			
			//first track, first release, so no prev track
			return false;
		}
		else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevTrack(): not yet first track in current release, get prev track");
			}
			
			//any trackIndex > 0 indicates having a previous track.			
			//get previous track from already existing tracks in current release
			
			//move the trackIndex
			trackIndex--;
			
			//set the track
			track = tracks.get(trackIndex);
			
			return true;
		}
	}
	
	/**
	 * Steps currentReleaseIndex back by one and updates currentRelease. Returns false and leaves
	 * both untouched when already at index 0.
	 */
	private boolean getPrevRelease() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevRelease(): entering");
		}
		
		//1. if we're not the first in our set, we can go back
		//2. if we're the first in our set, we can't go back.
		
		if (currentReleaseIndex == 0) {
			//we are the first in our set, so no go back...
			
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevRelease(): first one of set of currentReleases, cant go back further, done");
			}	
			
			return false;
		}
		else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevRelease(): not first one of set of currentReleases, get prev release");
			}
			
			//move to previous release
			currentReleaseIndex--;
			
			//set current release
			currentRelease = currentReleases.get(currentReleaseIndex);
			
			//we can go back
			return true;
		}
	}
	
	
	/**
	 * Sets tracks from currentRelease and returns true only when the release yields at least one
	 * track. It uses the cached list if there is one, and otherwise runs a blocking HTTP fetch. A
	 * user abort sets cancelledByUser and returns false.
	 */
	private boolean getPrevReleaseTracks() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevReleaseTracks(): entering");
		}
		
		//we have a current release, with tracks or no tracks
		
		List<Track> localTracks = currentRelease.getTracks();
		
		// A null list and an empty list are both treated as "not yet loaded" and trigger a fetch.
		if (localTracks != null && localTracks.size() > 0) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevReleaseTracks(): tracks found for the current release");
			}		
			
			tracks = localTracks;
			
			//tracks have been set, return success.
			return true;
		}
		
		//No tracks in this release yet, so let's do a synchronous get of the tracks
		if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
			Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevReleaseTracks(): no tracks in this release yet, go get them in the background. Strange if this would happen, since prev releases should always already have been retrieved!");
		}
		
		//start getting tracks
		//######################
		
		flashingStatus.post(showProgressDialogFromUIThread);

		//build HTTP request data container
		TracksRequestData tracksRequestData = new TracksRequestData();
		// The GET is stored both here and in tracksGet so another thread can abort it while
		// doInBackgroundGetTracksData blocks.
		tracksRequestData.setRelease(currentRelease);

		//create GET
		tracksGet = new HttpGet();

		//set GET in other data object
		//to be able to cancel it from another
		//thread than the main GUI thread.
		//###################################

		tracksRequestData.setTracksGet(tracksGet);

		//get values for sending in GET from Prefs
		final SharedPreferences prefs = 
				getActivity().getSharedPreferences("NDTPrefsFile", Context.MODE_PRIVATE);

		try {
			// Runs synchronously on the calling thread, so this method must not be called from the
			// UI thread.
			TracksFragment.doInBackgroundGetTracksData(tracksRequestData, prefs, dbHelper);
			
			//refresh session id if we got a new one
			danceTunesSessionId = tracksRequestData.getDanceTunesSessionId();
		} 	    		
		catch (Exception ex) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevReleaseTracks(): unable to retrieve tracks with release, ex = ", ex);
			}  

			//for cancel by user during http get, exceptions could occur, indicate in log
			if (tracksGet.isAborted() == true) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevReleaseTracks(): retrieve tracks cancelled by user, which caused an exception");
				}

				// An abort can surface as an exception from the HTTP client, so the aborted flag
				// is checked here as well as after a normal return.
				this.cancelledByUser = true;
			}
			
			return false;
		} 

		// An aborted request can also return without throwing, so the flag is checked again before
		// the result is trusted.
		if (tracksGet.isAborted() == true) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevReleaseTracks(): AAAAAAAAAABORTED retrieve tracks cancelled by user");
			}

			this.cancelledByUser = true;
		}
		else {
			//add received tracks to tracks-list
			localTracks = tracksRequestData.getRelease().getTracks();
			
			if (localTracks != null && localTracks.size() > 0) {
				tracks = localTracks;
				
				//success, we got one or more tracks
				return true;
			}
			else {
				if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
					Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevReleaseTracks(): no tracks in this release, weird. Returning false");
				}
				
				return false;
			}
		}
		
		// Reached only after an abort without an exception; cancelledByUser is already set.
		return false;
	}
	
	@Override
	public void onStop() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onStop(): entering");
		}

		super.onStop();
		
		//hide toast
		if (theToast != null) {
			//hide it
			theToast.cancel();
		}
	}
	
	@Override
	public void onPause() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onPause(): entering");
		}
		
		// Services are only unbound when the activity is finishing, so playback keeps running
		// across configuration changes and backgrounding.
		if (this.getActivity().isFinishing()) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onPause(): finishing activity...");
			}
			
			//unbind from the (example) playerservice, if active
			try {
				if (mIsBound) {
					doUnbindService();
				}
			} 
			catch (Exception ex) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
					Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onPause(): error detaching from example playbackservice, ignoring. Exception = ", ex);
				}
			}		
			
			try {
				//unbind from the NDT playerservice, if active
				if (mPlaybackIsBound) {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onPause(): detaching from playbackservice");
					}
					
					//hide controller on parent if not already gone
			    	controller.hide(true); //force
					
					detachFromPlaybackService();
					
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onPause(): done detaching from playbackservice");
					}
				}
			} 
			catch (Exception ex) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
					Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onPause(): error detaching from playbackservice, ignoring. Exception = ", ex);
				}
			}		
		}
		else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onPause(): NOT finishing activity...");
			}
		}
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onPause(): calling super.onPause()");
		}
		
		super.onPause();
		
		// Set after super.onPause(), and cleared again in onResume before the delayed controller
		// display is scheduled.
		activityIsPaused = true;

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onPause(): cancelling toast");
		}
		
		if (theToast != null) {
			//hide it
			theToast.cancel();
		}
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onPause(): exiting");
		}
	}
	
	@Override
    public void onResume() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onResume(): entering");
		}
		
        super.onResume();    
        
        //hide toast
        if (theToast != null) {
        	//hide it
            theToast.cancel();
        }
        
        // Cleared before showControllerDelayed so the delayed show sees the fragment as active.
        activityIsPaused = false;
		
		//show controller, delayed
		showControllerDelayed();
	}
	
	@Override
	public void onDestroy() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onDestroy(): entering");
		}
		
		// One try block covers all cleanup, so an exception in an early step skips the later image
		// and reference cleanup, but super.onDestroy() still runs.
		try {
			//disconnect from any ndt playback service, including clean-up
			//of playback UI.
			cleanUpPlayerTrackData(true);
			
			//clean up images
			for (ImageView image : imagesToCleanup) {
				 if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onDestroy(): cleaning up images! Image = " + image);
					}
				
				//do a 'destroy' to reclaim images drawable bitmap
				((NDTApplication) appRef).getCacheRegular().destroyImage(image);
			}
			
			imagesToCleanup.clear();
			// The list is nulled after clearing, so any later add to imagesToCleanup after
			// onDestroy will throw a NullPointerException.
			imagesToCleanup = null;
			
			//clean-up possible references
			activityRef = null;
			appContextRef = null;
			appRef = null;
		} 
		catch (Exception ex) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onDestroy(): unable to clean up everything, exception while doing so: ", ex);
			}
		}
        
        super.onDestroy();
	}	
}
