package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import java.util.HashMap;
import java.util.List;

import nl.velrevan.android.ndt.demo.database.NDTDbAdapter;
import nl.velrevan.android.ndt.demo.util.MyCompleteMediaController;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import nl.velrevan.android.ndt.demo.xml.track.TrackAccessStatus;

public class TrackDetailsFragment extends Fragment implements TextToSpeech.OnInitListener, GestureOverlayView.OnGesturePerformedListener, 
				View.OnTouchListener {

	// player related members:
	private MyCompleteMediaController controller = null;
	private NDTPlaybackService playerService = null;
	private MediaController.MediaPlayerControl mediaControl = null;
    
	// NDT related members:
	private int bufferedPercentage = -1;
	private boolean mMediaPlayerReady = false;
	private Track track = null;
	private int trackIndex = -1;
	private List<Track> tracks = null;

	private Context appContextRef = null;
	private Activity activityRef = null;

	private Toast theToast = null;
	private NDTDbAdapter dbHelper = null;

	private boolean noPrevNextTrack = false;
	private String danceTunesSessionId = null;

	private boolean comingFromFavorites = false;

	private ImageView listened = null;
	private TextView flashingStatus = null;

	private TextToSpeech	mTts = null;
	private boolean mTtsEngineReadyInitialising = false;
	private boolean mTtsEngineReady = false;

	// refresh the pause/play button of the controller
	private Runnable updatePausePlay = new Runnable() {
		@Override
		public void run() {
			controller.updatePausePlay();
		}
	};

	// refresh the progress of the controller, if there is one
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (controller != null) {
				controller.updateProgress();
			}
		}
	};

    private void  setupMediaController (boolean prevNextTrack) {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupMediaController(): entering.");

        // reset members:
        bufferedPercentage = 0;
        mMediaPlayerReady = false;

        try {
            // use a specific method to cater for all track shops
            if (track.getLogoResourceId() == 0) {
                // BEATPORT
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "BEATPORT streaming.");
                playerService.setDataSource(track.getPreviewURL());	
            }
            else if (track.getLogoResourceId() == 2){
                // JUNO
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "JUNO streaming, url = " + track.getPreviewURL());
                playerService.setDataSource(track.getPreviewURL());	
            }
            else {
                // DANCE TUNES
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "DANCETUNES streaming.");

                String xml = "<cmd>get_preview</cmd><session>" + danceTunesSessionId + "</session><tun_id>" + track.getTuneId() + "</tun_id>";
                // the session id is kept out of the log
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "xml for tun_id = " + track.getTuneId());
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "size in MB = " + track.getSizeInMb());
                String url = "http://main.dance-tunes.com/idt/pk_user_api.request?p_message=" + xml ;
                playerService.setDataSource(url);	
            }
        }
        catch (Exception ex) {
            if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Unable to set datasource, ex = ", ex);
        }

        playerService.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer arg0, int percent) {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onBufferingUpdate percent:" + percent);

                    int shopLogoResourceId = track.getLogoResourceId();
                    if (shopLogoResourceId == 0) {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onBufferingUpdate(): BEATPORT track so % is ok");
                        bufferedPercentage = percent;
                    }
                    else if (shopLogoResourceId == 2) {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onBufferingUpdate(): JUNO track so % is ok");
                        bufferedPercentage = percent;
                        if (percent == 99) {
                            bufferedPercentage = 100;
                        }
                    }
                    else {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onBufferingUpdate(): DANCETUNES track so compute %");
                        bufferedPercentage = (((int) (percent * 2.173913f)));
                        if (bufferedPercentage > 100) {
                            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onBufferingUpdate DT percent > 100 set to 100:" + percent);
                            bufferedPercentage =  100;
                        }
                    }
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onBufferingUpdate(): probably calling controller.show(0)");
                    if ((controller != null) && (controller.isShown() || controller.isShowing())){
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + TrackDetailsFragment.class.getSimpleName() + ": " + "onBufferingUpdate(): calling controller.show(0), isShown() = " + controller.isShown() + ", isShowing() = " + controller.isShowing() + ". Not calling .show if controller is already null, eg onDestroy is ongoing");
                        if (controller != null) {
                            if (!PreferencesActivity.getAutoHidePlayer(appContextRef)) {
                                controller.show(0);
                            }
                            controller.postInvalidate();                            
                        }
                    }
            }
        });

        playerService.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "OnCompletion(): entering");
                if (PreferencesActivity.getAutoplayNextTrack(appContextRef)) {
                    // play next track:
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "OnCompletion(): entering, track finished playing, starting next track");
                    startNextTrack(true);
                }
            }
        });

        playerService.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): entering, READY for playback.");

                // next step is start playing automatically if autoplay track on (default)
                if (PreferencesActivity.getAutoplayTrack(appContextRef)) {
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): activity is not paused (i.e other screen on like favs), autoplay track prefence is on, so start playing.");
                    PreferencesActivity.getShowVerboseToasts(appContextRef);
                    TrackAccessStatus status = track.getTrackAccessStatus();
                    status.setListenedStatus(1);
                    status.setSavedTimestampMsec(System.currentTimeMillis());
                    dbHelper.createUpdateTrackAccessStatus(track);
                    // mark track as listened already in the screen (and db)
                    listened.setVisibility(View.VISIBLE);

                    if (controller != null) {
                        if ((controller != null) && !controller.isShown() && !controller.isShowing()) {
                            if (!PreferencesActivity.getAutoHidePlayer(appContextRef)) {
                                controller.show(0);
                            }
                            else {
                                controller.show();
                            }
                        }
                        controller.setEnabled(true);
                    }
                    mMediaPlayerReady = true;
                    if (PreferencesActivity.getAnnounceTrack(appContextRef)) {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): autoplay and announce track are on");

                        if (mTtsEngineReadyInitialising && mTtsEngineReady) {
                            // before playing the track, announce its details with TTS:
                            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): mTtsEngineReadyInitialising && mTtsEngineReady is ready, so announce track first before playing");

                            flashingStatus.setText(getString(R.string.preparingTrack));
                            mTts.setOnUtteranceCompletedListener(ttsOnUtteranceCompletedListener);
                            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                                Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): ONUUUUUUUUTERANCE called!!!");

                            HashMap<String, String> speakParams = new HashMap<String, String>();
                            speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "start of track announcement");

                            String textToSpeak = appContextRef.getString(R.string.playingTTS) + " " + track.getTitle() ;
                            textToSpeak += (" " + appContextRef.getString(R.string.byTTS) + " " + track.getArtistName() + " ,");
                            String version = track.getVersion();
                            if ((version != null) && (version .length() > 0)) {
                                textToSpeak += (" " + version);
                            }
                            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): text to announce = " + textToSpeak);
                            mTts.speak(textToSpeak, TextToSpeech.QUEUE_ADD, speakParams);		
                        }
                        else if (mTtsEngineReadyInitialising && !mTtsEngineReady) {
                            // just start playing track, no need to announce anything
                            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): mTtsEngineReadyInitialising && !mTtsEngineReady, so no announcement, just start playing");
                            playerService.play(track);
                            controller.postInvalidate();
                            controller.post(updatePausePlay);
                            controller.post(updateProgress);
                            if (comingFromFavorites) {
                                flashingStatus.setText(getString(R.string.playingTrack, 1, tracks.size())); 
                            }
                            else {
                                flashingStatus.setText(getString(R.string.playingTrack, trackIndex + 1, tracks.size())); 
                            }
                        }
                        else {
                            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): !mTtsEngineReadyInitialising (else case), so playing starts when TTS is ready"); 
                            flashingStatus.setText(getString(R.string.preparingTrack));
                        }
                    }
                    else {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): autoplay is on and announce track is off");
                        // just start it with autoplay:
                        playerService.play(track);
                        controller.postInvalidate();
                        controller.post(updatePausePlay);
                        controller.post(updateProgress);
                        if (comingFromFavorites) {
                            flashingStatus.setText(getString(R.string.playingTrack, 1, tracks.size())); 
                        }
                        else {
                            flashingStatus.setText(getString(R.string.playingTrack, trackIndex + 1, tracks.size())); 
                        }
                    }

                }
                else {
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): activity is paused, or autoplay track prefence is off, so DONT start playing.");

                    if (PreferencesActivity.getShowVerboseToasts(appContextRef)) {
                        String toastText = getString(R.string.playingTrackEnabled);
                        flashingStatus.setText(toastText);
                    }
                    if (controller != null) {
                        if ((controller != null) && !controller.isShown() && !controller.isShowing()) {
                            if (!PreferencesActivity.getAutoHidePlayer(appContextRef)) {
                                controller.show(0);
                            }
                            else {
                                controller.show();
                            }
                        }
                        controller.setEnabled(true);
                    }
                }
            }
        });

        playerService.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer arg0, int what, int extra) {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onError(): entering.");
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onError(): some error during playback: what = " + what + ", extra = " + extra);

                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onError(): what == MEDIA_ERROR_UNKNOWN ");

                    theToast = Toast.makeText(appContextRef, getString(R.string.errorPlayingTrackTextToast), Toast.LENGTH_LONG);
                    theToast.setGravity(Gravity.BOTTOM, 0, 0);
                    theToast.show();                     
                    flashingStatus.setText(getString(R.string.errorPlayingTrack));
                    
                    try {
                        controller.setEnabled(true);
                    }
                    catch (Exception ex) {
                        if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                            Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onError(): unable to enable the player again, ex = ", ex);
                    }
                }
                else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onError(): what == MEDIA_ERROR_SERVER_DIED ");

                    theToast = Toast.makeText(appContextRef, getString(R.string.errorPlayingTrackTextToast), Toast.LENGTH_LONG);
                    theToast.setGravity(Gravity.BOTTOM, 0, 0);
                    theToast.show();                    
                    flashingStatus.setText(getString(R.string.errorPlayingTrack));

                    try {
                        controller.setEnabled(true);
                    }
                    catch (Exception ex) {
                        if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                            Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onError(): unable to enable the player again, ex = ", ex);
                    }
                }
                else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onError(): what == MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK ");

                    theToast = Toast.makeText(appContextRef, getString(R.string.errorPlayingTrackTextToast), Toast.LENGTH_LONG);
                    theToast.setGravity(Gravity.BOTTOM, 0, 0);
                    theToast.show();                    
                    flashingStatus.setText(getString(R.string.errorPlayingTrack));

                    try {
                        controller.setEnabled(true);
                    }
                    catch (Exception ex) {
                        if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                            Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onError(): unable to enable the player again, ex = ", ex);
                    }
                }

                return true;
            }

        });

        playerService.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED)					
                    Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInfo(): some info/warn during playback: what = " + what + ", extra = " + extra);

                return false;
            }
        });

        controller = new MyCompleteMediaController(getActivity(), this, false, comingFromFavorites);

        requestAudioFocus();

        controller.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onKey(): entering");

                return activityRef.dispatchKeyEvent(arg2);
            }
        });

        View viewToUseAsContainer = getActivity().findViewById(R.id.main);
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupMediaController(): ----------------> viewToUseAsContainer.width = " + viewToUseAsContainer.getWidth());
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupMediaController(): ----------------> viewToUseAsContainer.X = " + viewToUseAsContainer.getX());
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupMediaController(): ----------------> viewToUseAsContainer.Y= " + viewToUseAsContainer.getY());
        controller.setAnchorView(viewToUseAsContainer);

        controller.bringToFront();

        if (this.noPrevNextTrack) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupMediaController():  noPrevNextTrack, so no prev/next buttons enabled");
        }
        else {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupMediaController():  noPrevNextTrack == false, so prev/next buttons enabled");
            controller.setPrevNextListeners(this.nextTrackOnClickListener, this.prevTrackOnClickListener);
        }

        mediaControl = new MediaController.MediaPlayerControl() {

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public int getBufferPercentage() {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getBufferPercentage():  entering, bufferedPercentage = " + bufferedPercentage);
                return bufferedPercentage;
            }

            @Override
            public int getCurrentPosition() {
                if ((bufferedPercentage >= 100) && mMediaPlayerReady && (playerService.getCurrentPosition() == 0)) {
                    if ((controller != null) && !controller.isShown() && !controller.isShowing()) {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getCurrentPosition(): CCCCALLING show(0)");
                        if (!PreferencesActivity.getAutoHidePlayer(appContextRef)) {
                            controller.show(0);
                        }
                        controller.setEnabled(true);
                        controller.postInvalidate();                                                                    
                    }
                }
                return playerService.getCurrentPosition();
            }

            @Override
            public int getDuration() {
                // JUNO tracks with a known duration get a dummy duration of 2min
                int duration = 120000;
                if ((playerService.getDuration() <= 0) || (track.getLogoResourceId() != 2)){
                    if (playerService.getDuration() > 18180000) {
                        if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                            Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getDuration(): playerService.getDuration() > 18180000, i.e over 303 minutes. Weird, set it to 2min to make it look more normal...");
                    }
                    else {
                        duration = playerService.getDuration();
                    }
                }

                return duration;
            }

            @Override
            public boolean isPlaying() {
                return playerService.isPlaying();
            }

            @Override
            public void pause() {
                playerService.pause();

                // show message:
                if (comingFromFavorites) {
                    flashingStatus.setText(getString(R.string.pausingTrack, 1, tracks.size())); 
                }
                else {
                    flashingStatus.setText(getString(R.string.pausingTrack, trackIndex + 1, tracks.size())); 
                }
            }

            @Override
            public void seekTo(int pos) {
                playerService.seekTo(pos);
            }

            @Override
            public void start() {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "-------------------------> MediaPlayerControl.start():  entering" );

                try {
                    CharSequence flashingText = flashingStatus.getText();
                    // don't play if something went wrong
                    if (getString(R.string.errorPlayingTrack).equals(flashingText.toString()) || (playerService.getDuration() <= 1000)) {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "MediaPlayerControl.start(): track already in error or not at least 1000ms, so don't start playing");
                        theToast = Toast.makeText(appContextRef, getString(R.string.errorPlayingTrackTextToast), Toast.LENGTH_LONG);
                        theToast.setGravity(Gravity.BOTTOM, 0, 0);
                        theToast.show();                 
                        flashingStatus.setText(getString(R.string.errorPlayingTrack));
                        try {
                            controller.setEnabled(true);
                        }
                        catch (Exception ex) {
                            if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                                Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "start(): unable to enable the player again, ex = ", ex);
                        }

                    }
                    else {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "MediaPlayerControl.start():  track has no error yet and at least 1000ms, so start playing");
                        if (requestAudioFocus()) {
                            TrackAccessStatus status = track.getTrackAccessStatus();
                            status.setListenedStatus(1);
                            status.setSavedTimestampMsec(System.currentTimeMillis());
                            dbHelper.createUpdateTrackAccessStatus(track);
                            // mark track as listened already in the screen (and db)
                            listened.setVisibility(View.VISIBLE);

                            playerService.play(track);
                            flashingStatus.post(setFlashingStatusPlaying);
                            controller.post(updatePausePlay);
                        }
                    }
                }
                catch (Exception ex) {
                    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "start(): unable to start playing track, dunno why. Ex = ", ex);

                }
            }

        };

        controller.setMediaPlayer(mediaControl);
        controller.setEnabled(false);

        if (prevNextTrack) {
            showControllerDelayed();		
        }

        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): set flashing text to Buffering...");
        String toastText;
        // buffering text:
        if ((trackIndex == 0) && PreferencesActivity.getAutoplayTrack(appContextRef) && (PreferencesActivity.getShowVerboseToasts(appContextRef))) {
            toastText = getString(R.string.bufferingTrackPlayingStartsAutomatically);
        }
        else {
            toastText = getString(R.string.bufferingTrack);
        }
        flashingStatus.setText(toastText);



        // check for TTS already here, so it can be ready when onPrepared() is triggered
        if (PreferencesActivity.getAnnounceTrack(getActivity())) {
            if (mTts == null) {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): announce track enabled so check for TTS");

                Intent checkIntent = new Intent(); 
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA); 
                startActivityForResult(checkIntent, 1315); 
            } 
        }

    }
}
