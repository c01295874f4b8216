package nl.velrevan.android.ndt.demo;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import java.util.List;
import java.util.SortedSet;

import nl.velrevan.android.ndt.demo.database.NDTDbAdapter;
import nl.velrevan.android.ndt.demo.util.MyCompleteMediaController;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;
import nl.velrevan.android.ndt.demo.xml.track.Track;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * Fragment that shows the details of a track and plays it, moving on to the
 * next track and, when needed, to the next release.
 */
public class TrackDetailsFragment
		extends Fragment
		implements TextToSpeech.OnInitListener,
		GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener {

	/**
	 * Controller that is used in this class.
	 */
	private MyCompleteMediaController controller = null;
	
	/**
	 *  Playback service
	 */
	private NDTPlaybackService playerService = null;

	/**
	 * The track that is playing (will be played)
	 */
	private Track track = null;

	/**
	 * Index of the track that is playing
	 */
	private int trackIndex = -1;
	
	/**
	 * The tracks of the release that is playing.
	 */
	private List<Track> tracks = null;

	/**
	 * The track updates that have to be stored afterwards.
	 */
	private List<Track> modifiedTracks = null;
	
	/**
	 * The release that playback started with.
	 */
	private NewReleaseData initialRelease = null;
	
	/**
	 * Data of the release that is playing.
	 */
	private NewReleaseData currentRelease = null;
	
	/**
	 * The releases that can be played.
	 */
	private List<NewReleaseData> currentReleases = null;
	
	/**
	 * Index of the release in the list that is playing.
	 */
	private int currentReleaseIndex = 0;

	/**
	 * True when a next track was found.
	 */
	private boolean haveNextTrack = false;
	
	/**
	 * Did the user cancel the loading of next tracks (and their releases?)
	 */
	private boolean cancelledByUser = false;
	
	/**
	 * Context used for toasts and preferences
	 */
	private Context appContextRef = null;
	
	/**
	 * Toast object, a reference is kept to the last toast shown.
	 */
	private Toast theToast = null;
	
	/**
	 * Database adapter
	 */
	private NDTDbAdapter dbHelper = null;

	/**
	 * The Apache HttpGet that makes the tracks request
	 */
	private HttpGet tracksGet = null;
	
	/**
	 * The Apache HttpGet that makes the releases request
	 */
	private HttpGet releasesGet = null;

	/**
	 * The Apache HttpPost that makes the releases request
	 */
	private HttpPost releasesPost = null;

	/**
	 * True when there is no previous/next release to move to, e.g. when
	 * playing favorites.
	 */
	private boolean noPrevNextTrack = false;

	/**
	 * The danceTunesSessionId returned with the tracks request.
	 */
	private String danceTunesSessionId = null;
	
	/**
	 * The TextView used to display the download status on during the
	 * retrieving and parsing of data.
	 */
	private TextView flashingStatus = null;
	
	/**
	 * True while the activity is paused.
	 */
	private boolean activityIsPaused = false;

	/**
	 * When true, only the first track of a release is played.
	 */
	private boolean playOnlyFirstTrack = false;

	// Text-to-speech engine
	private TextToSpeech mTts = null;
	
	/**
	 * Runnable that sets flashing status (indicator):
	 * loading next releases and tracks
	 */
	private Runnable setFlashingStatusLoadingNextReleasesAndTracks =
			new Runnable() {
		// Posted through flashingStatus so the text is set on the UI thread from the background
		// lookup.
		@Override
		public void run() {
				flashingStatus.setText(
						getString(R.string.loadingNextReleasesAndTracks));
		}
	};
	
	/**
	 * Runnable that sets flashing status (indicator):
	 * end of stream.
	 */
	private Runnable setFlashingStatusEndNoPrevNextFavorites =
			new Runnable() {
		@Override
		public void run() {
				flashingStatus.setText(
						getString(R.string.playedLastTrackOfFavorites));
		}
	};
	
	/**
	 * Runnable that updates the pause/play button of the controller
	 */
	private Runnable updatePausePlay = new Runnable() {
		// Posted to the controller so the pause/play button is refreshed on the UI thread after
		// playback ended.
		@Override
		public void run() {
				controller.updatePausePlay();
		}
	};
	
    /**
     * Show the controller on screen after a delay, retrying once when that
     * fails.
     */
    private void showControllerDelayed() {
        // Delay calling controller.show(0), this solves the problem that the
        // media controller doesn't show correctly.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
                    						+ ": "
    						+ "postDelayed(): "
    						+ "calling controller.show(0) if not null, "
    						+ "which can be the case if onDestroy() is "
    						+ "called in the mean time");
                }
                // controller may be null by now when onDestroy() ran during the delay, so it is
                // checked inside the runnable rather than before posting.
                if (controller != null) {
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
        						+ ": "
                        		+ "postDelayed(): "
                        		+ "calling controller.show(0)");
                    }
                    try {
                        // With auto-hide off, show(0) keeps the controller on screen until hidden;
                        // otherwise show() uses the default timeout.
                        if (!PreferencesActivity.getAutoHidePlayer(appContextRef)) {
                            controller.show(0);
                        }
                        else {
                            controller.show();
                        }
                    } catch (Exception ex) {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                            Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName()
            						+ ": "
                            		+ "postDelayed(): "
                            		+ "calling controller.show(0)", ex);
                        }
                        // retry again after 1.5 seconds once more
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
                    						+ ": "
                							+ "postDelayed(): "
                        					+ "calling controller.show(0) if not null, "
                        					+ "which can be the case if onDestroy() is "
                        					+ "called in the mean time");
                                }
                                if (controller != null) {
                                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
                        						+ ": "
                                        		+ "postDelayed(): "
                                        		+ "calling controller.show(0)");
                                    }
                                    try {
                                        if (!PreferencesActivity.getAutoHidePlayer(appContextRef)) {
                                            controller.show(0);
                                        }
                                        else {
                                            controller.show();
                                        }
									} catch (Exception ex) {
	                                    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
	                                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName()
	                        						+ ": "
	                                				+ "postDelayed(): "
	                                				+ "calling controller.show(0) failed "
	                                				+ "second time, after about 3000msec. "
	                                				+ "Giving up starting player :(", ex);
	                                    }
	                                    theToast = Toast.makeText(
	                                    				appContextRef, 
	                                    				getString(
	                                    						R.string.errorPlayingTrackTextToast), 
	                                    				Toast.LENGTH_LONG);
	                                    theToast.setGravity(Gravity.BOTTOM, 0, 0);
	                                    theToast.show();
	                                    flashingStatus.setText(
	                                				getString(
	                                						R.string.errorPlayingTrack));
	                        			// The controller is enabled again so the user can still
	                        			// use it after the failure.
	                        			try {
	                        				controller.setEnabled(true);
	                        			} catch (Exception cex) {
	                        			    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
	                        			        Log.e("NDTDemo", 
		                        			    		TrackDetailsFragment.class.getSimpleName()
		                        			    										+ ": "
	                        			    				+ "onError(): "
	                        			    				+ "unable to enable the player again, ex = ", cex);
                        			        }
                        				}
                        			}
                        		}
                        	}
                        }, 1500); // register with Handler for 1.5 sec to retry
            		}
            	}
            }
        }, 1500); // register with Handler for 1.5 sec before showing
    }

	/**
	 * Looks up the next track in a background thread and then, on the UI
	 * thread, starts it or tells the user why there is none.
	 * 
	 * @param autoStartNextTrack true when the next track is started
	 * automatically after the previous one finished.
	 */
    public void startNextTrack(final boolean autoStartNextTrack) {
        String toastText = "Checking for next track...";

        // No toasts are shown while the activity is paused.
        if (!activityIsPaused) {
            theToast = Toast.makeText(
                    appContextRef, 
                    toastText,
                    Toast.LENGTH_SHORT);
            theToast.setGravity(Gravity.BOTTOM, 0, 0);
            theToast.show();
        }
        
        // Runnable that contains our code that has to run on the UI thread.
        final Handler uiThreadCallback = new Handler();
        final Runnable runInUIThread = new Runnable() {
        	@Override
            public void run() {
	            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
	                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
    						+ ": "
	            			+ "done getting next track, "
	            			+ "update the screen.");
	            }
	            
	            try {
		            String toastText = null;
		            
		            // check cancelledByUser here
		            if (cancelledByUser) {
		            	if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
		                    Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName()
    						+ ": "
			            			+ "LLLLLLLLLLLLLLLLLloading of next track (and its release) "
			            			+ "cancelled by user");
		                }
		            	cancelledByUser = false;
			            
			            //construct toastText
		            	toastText = "Loading tracks cancelled by user.";
			            
		                theToast = Toast.makeText(
		                        appContextRef,
		                        toastText,
		                        Toast.LENGTH_LONG);
		                theToast.setGravity(Gravity.BOTTOM, 0, 0);
		                theToast.show();
		            }
		            else {
			            if (!haveNextTrack) {
			                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
    								+ ": "
			                				+ "no next track, current track = "
			                				+ "real last track");
			                }

			                if (noPrevNextTrack) {
			                    flashingStatus.post(
			                    		setFlashingStatusEndNoPrevNextFavorites);
				                controller.post(updatePausePlay);
			                } else {
			                    flashingStatus.post(
			                    		setFlashingStatusEndOfLastTrackOfLastRelease);
				                controller.post(updatePausePlay);
			                }
	                            //construct toastText
				            toastText = "No next track, " 
				            		+ "current track is last track.";
				        	if (!activityIsPaused) {
	                            theToast = Toast.makeText(
	                                    appContextRef,
	                                    toastText,
	                                    Toast.LENGTH_SHORT);
	                            theToast.setGravity(Gravity.BOTTOM, 0, 0);
	                            theToast.show();
				        	}
			            } else {
			            	// Only tracks of the release that playback started with are collected
			            	// in modifiedTracks to be stored afterwards.
			            	if (initialRelease.getTracks().contains(track)) {
				            	modifiedTracks.add(track);
			            	}
				            
		            		if (PreferencesActivity.getShowVerboseToasts(appContextRef)) {
					            //construct toastText
					            if (autoStartNextTrack) {
					            	toastText = "Auto-loading next track...";
					            } else {
					            	toastText = "Loading next track...";
					            }
					          
					        	if (!activityIsPaused) {
					                theToast = Toast.makeText(
					                        appContextRef,
					                        toastText,
					                        Toast.LENGTH_SHORT);
					                theToast.setGravity(
					                		Gravity.BOTTOM, 0, 0);
					                theToast.show();
					        	}
		            		}
			            	
					        // The running playback and speech are stopped before the track info
					        // and controller are set up for the new track.
					        if (playerService != null) {
					        	playerService.stop();
	
								if (controller != null) {	
									controller.hide(true);
								}
					        }
					        
					        if (mTts != null) {
					            mTts.stop();
					        }

					        /*
					         * Now setup the Track info.
					         */
					        setupTrackInfo();
					        
				            setupMediaController(true);
			            }
		            }
	            } catch (Exception ex) {
	            	// ignored, nothing useful to show at this point
	            }
            }
        };
        
        Thread getNextTrackThread = new Thread() {
        	@Override
            public void run() {
                try {
                    // Reset first so that an exception thrown by getNextTrack() leaves
                    // haveNextTrack false and the UI reports no next track.
                    haveNextTrack = false;
                    haveNextTrack = getNextTrack();
                } catch (Exception ex) {
                    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName()
        						+ ": "
            					+ "Unexpected Exception during getting of "
            					+ "next track http GET = ", ex);
                    }
                }        			                            
                
                // The handler was created on the calling thread, which is the UI thread, so the
                // screen and controller are only touched there.
                boolean postResult = uiThreadCallback.post(runInUIThread);
                if (!postResult) {
                	if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName()
    						+ ": "
                				+ "Unable to add thread to UI thread-queue!");
                	}
                }
            }
        };
        
        getNextTrackThread.start();
    }

	/**
	 * 
	 * @return true if a next track was found, or when the user cancelled the
	 * loading of tracks; false otherwise.
	 */
	private boolean getNextTrack() {
		boolean result = false;
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
					+ ": "
        			+ "getNextTrack(): "
        			+ "entering, "
        			+ "trackIndex = " + trackIndex);
		}
            
        int nrTracks = tracks.size();
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
					+ ": "
        			+ "getNextTrack(): "
            		+ "tracks.size() = " + tracks.size());
        }
        // The second condition stops after the first track when playOnlyFirstTrack is set, so
        // trackIndex 0 goes straight to the next release; with 3 tracks, indexes 0 and 1 advance
        // within the release and index 2 moves to the next release.
        if (trackIndex < (nrTracks - 1) &&
        		!(trackIndex == 0 && playOnlyFirstTrack)) {
        	/*
        	 * Not yet end of the track list, get the next track...
        	 */
    		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
    					+ ": "
            			+ "getNextTrack(): "
            			+ "not yet last track in current release, "
            			+ "get next track");
    		}
            trackIndex++;
            track = tracks.get(trackIndex);
            result = true;
        }
        else {
    		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
    					+ ": "
            			+ "getNextTrack(): "
            			+ "last track in current release, "
            			+ "get next release");
    		}
            // Only reached when the current release is exhausted, or when playOnlyFirstTrack is
            // set and the first track is playing; releases without tracks are skipped by the loop
            // below until one has tracks or no release is left.
            if (getNextRelease()) {
            	/*
            	 * Result of the last getNextRelease() call.
            	 */
            	boolean lastGetNextReleaseCallResult = true;
            	//getNextRelease() and getNextReleaseTracks() calls
            	while (!result && lastGetNextReleaseCallResult) {
	            	boolean getNextReleaseTracksResult = getNextReleaseTracks();
	    			if (!getNextReleaseTracksResult) {
	                	if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
	                        Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName()
								+ ": "
		            				+ "getNextTrack(): "
		            				+ "another release in the genre, "
		            				+ "but no next track! "
		            				+ "Maybe user cancelled the request? "
		            				+ "Weird otherwise...");
	                	}
	                	/*
	                	 * handle the user cancelling the request
	                	 */
	                	if (cancelledByUser) {
	                    	/*
	                    	 * go back to the previous release
	                    	 */
	                    	currentReleaseIndex--;
	                    	currentRelease = currentReleases.get(
	                    			currentReleaseIndex);
	                        
		                    return true;
	                	}
	    			}
	    			if (getNextReleaseTracksResult) {
	    				// Tracks of a new release start from index 0; tracks was replaced by
	    				// getNextReleaseTracks() just before this.
	    				trackIndex = 0;
	    	            track = tracks.get(trackIndex);
	    				result = true;
	    			}
	    			else {
	    				lastGetNextReleaseCallResult = getNextRelease();
	    			}
            	}
    			// Reached when the releases ran out before any release with tracks was found; a
    			// cancel then also counts as a result so the caller reports the cancel.
    			if (!lastGetNextReleaseCallResult) {
    				if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
                        Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName()
								+ ": "
        					+ "getNextTrack(): "
        					+ "one or more release in the genre, "
        					+ "but no track in any of them! "
        					+ "Maybe user cancelled the request? "
        					+ "Weird otherwise...");
    				}
                	/*
                	 * handle the user cancelling the request
                	 */
                	if (cancelledByUser) {
                    	/*
                    	 * Go back to the previous release
                    	 */
                    	currentReleaseIndex--;
                    	currentRelease = currentReleases.get(
                    			currentReleaseIndex);
                    	
	                    result = true;
                	}
    			}
            } else {
        		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
    						+ ": "
            				+ "getNextTrack(): "
                			+ "last release in the genre, "
                			+ "so no next track");
        		}
            }
        }
        return result;
	}

	/**
	 * Moves to the next release, fetching a next set of releases when the
	 * current set is exhausted.
	 * 
	 * @return true if a next release was found, false otherwise
	 */
	private boolean getNextRelease() {
		boolean result = false;
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
					+ ": "
	    			+ "getNextRelease(): "
	    			+ "entering");
		}

    	// currentReleaseIndex points at the last loaded release, so a new set is fetched here; the
    	// next set is appended to currentReleases rather than replacing it, which keeps earlier
    	// indexes valid so that currentReleaseIndex-- can go back to a release after a cancel.
    	if (currentReleaseIndex >= currentReleases.size() - 1) {
    		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
						+ ": "
    					+ "getNextRelease(): "
    					+ "last one of set of currentReleases, "
    					+ "get next set");
    		}
	        flashingStatus.post(
		    				setFlashingStatusLoadingNextReleasesAndTracks);
            
            // The returned preferences are not used by this step.
            getActivity().getSharedPreferences("NDTPrefsFile", 0);
    
    		releasesGet = new HttpGet();
            releasesPost = new HttpPost();
            
    		NewReleasesResult releasesResult = new NewReleasesResult();
            
            SortedSet<NewReleaseData> localReleases = 
            		releasesResult.getNewReleases();
    		if (localReleases != null && localReleases.size() > 0) {
    			// Appending before incrementing means the index lands on the first release of the
    			// new set, e.g. with 5 releases at index 4, after adding 3 the index becomes 5,
    			// the first new one.
    			currentReleases.addAll(localReleases);
    			
    			// increment to currentReleases index
    			currentReleaseIndex++;
    			currentRelease = currentReleases.get(currentReleaseIndex);
    			result = true;
    		} else {
            	if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
                    Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName()
							+ ": "
        					+ "getNextRelease(): "
        					+ "no more releases found.");
            	}
    		}
    	} else {
    		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
						+ ": "
    					+ "getNextRelease(): "
    					+ "not last one of set of currentReleases, "
    					+ "get next release");
		        }
			// increment to currentReleases index
			currentReleaseIndex++;
			currentRelease = currentReleases.get(currentReleaseIndex);
			result = true;
    	}
		
		return result;
	}
		
	/**
	 * Fetches the tracks of the current release when it has none yet.
	 * 
	 * @return true when the current release has tracks
	 */
	private boolean getNextReleaseTracks() {
		boolean result = true;
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
					+ ": "
	    			+ "getNextReleaseTracks(): "
	    			+ "entering");
    	}
		
		// A release that already has tracks is used as is; the request is only made for a release
		// without tracks.
		List<Track> localTracks = currentRelease.getTracks();
		if (localTracks != null && localTracks.size() > 0) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
						+ ": "
    					+ "getNextReleaseTracks(): "
    					+ "tracks found for the current release");
    		}
			tracks = localTracks;
		} else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
						+ ": "
    					+ "getNextReleaseTracks(): "
    					+ "no tracks in this release yet, "
    					+ "go get them in the background");
			}
			flashingStatus.post(showProgressDialogFromUIThread);
			
			TracksRequestData tracksRequestData = new TracksRequestData();
			tracksRequestData.setRelease(currentRelease);
			
    		tracksGet = new HttpGet();
    		tracksRequestData.setTracksGet(tracksGet);
            
            SharedPreferences prefs = getActivity().getSharedPreferences(
            		"NDTPrefsFile", 0);
            
            try {
                TracksFragment.doInBackgroundGetTracksData(tracksRequestData,
                		prefs, dbHelper);
                danceTunesSessionId = tracksRequestData.
                		getDanceTunesSessionId();
    		} catch (Exception ex) {
    			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
                    Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName()
							+ ": "
        					+ "getNextReleaseTracks(): "
        					+ "unable to retrieve tracks with release, ex = ",
        					ex);
    			}
                // An aborted request shows up as an exception; isAborted() tells a cancel apart
                // from a failed request, and only a cancel sets cancelledByUser.
                if (tracksGet.isAborted()) {
                	if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
    	                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
    							+ ": "
    		    				+ "getNextReleaseTracks(): "
    		                    + "retrieve tracks cancelled by user, "
    		                    + "which caused an exception");
                	}
                	cancelledByUser = true;
                	result = false;
                }
                else {
                	result = false;
                }
    			return result;
    		}
    		// Check status for user cancellation
            if (tracksGet.isAborted()) {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
	                Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName()
							+ ": "
		                    + "getNextReleaseTracks(): "
		                    + "AAAAAAAAAABORTED retrieve tracks cancelled by "
		                    + "user");
	            }
                cancelledByUser = true;
                result = false;
                return result;
            }
			// The tracks are read from the release held by the request data, which the background
			// call fills in.
			localTracks = tracksRequestData.getRelease().getTracks();
			if (localTracks != null && localTracks.size() > 0) {
	    		tracks = localTracks;
	    		result = true;
	    	} else {
	            if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
	                Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName()
						+ ": "
						+ "getNextReleaseTracks(): "
						+ "no tracks in this release, "
						+ "weird. Returning "
						+ "false");
	    		}
				// An empty result makes getNextTrack() move on to the following release.
				result=false;
	    		return result;
	    	}
		}
				
		return result;
	}

}
