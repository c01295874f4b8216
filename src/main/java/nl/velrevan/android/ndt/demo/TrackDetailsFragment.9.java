package nl.velrevan.android.ndt.demo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import nl.velrevan.android.ndt.demo.util.MyCompleteMediaController;
import nl.velrevan.android.ndt.demo.xml.track.Track;

/**
 * Fragment showing the details of a track and playing it.<br /><br />
 * Behavior: When a track is requested, play it, optionally after announcing it with Text-To-Speech.
 * A status text is faded in and out while playing.
 */
public class TrackDetailsFragment extends Fragment implements TextToSpeech.OnInitListener,
        GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener
{
    private MyCompleteMediaController controller = null;
    private NDTPlaybackService playerService = null;
    private boolean mMediaPlayerReady = false;
    private Track track = null;
    private int trackIndex = -1;
    private List<Track> tracks = null;

    private Context appContextRef = null;
    private Toast theToast = null;
    private boolean comingFromFavorites = false;

    private AlphaAnimation fadeOut = null;
    private AlphaAnimation fadeIn = null;
    private TextView flashingStatus = null;

    // Needed for usage with TTS API
    //
    private TextToSpeech mTts = null;

    private boolean mTtsEngineReadyInitialising = false;
    private boolean mTtsEngineReady = false;

    private boolean mIsBound = false;

    /**
     * Called by the TTS engine once its setup finishes. The US locale is tried first and the
     * default locale second. If neither is usable, the user is told and track announcing is
     * switched off. After that, the track is announced, or played straight away, only if the media
     * player is already ready; otherwise nothing starts here.
     */
    @Override
    public void onInit(int status) 
    {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): TTS init is done, status = " + status);

        // Any status other than SUCCESS leaves mTtsEngineReady and mTtsEngineReadyInitialising
        // false, so nothing is announced or played from here.
        if (status == TextToSpeech.SUCCESS) 
        {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): TTS init SUCCES, so all ok!!");

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): Trying to set TTS to to en, US, US (if available)");

            // Trying to set language to US
            int trySetLanguageResult = mTts.isLanguageAvailable(Locale.US);

            // All three "available" results are treated the same. MISSING_DATA, NOT_SUPPORTED and
            // unknown results leave mTtsEngineReady false, which triggers the default-locale
            // fallback below.
            switch(trySetLanguageResult)
            {
                case TextToSpeech.LANG_AVAILABLE:
                {
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): US Locale language supported, all set");

                    mTts.setLanguage(java.util.Locale.US);

                    mTtsEngineReady = true;
                }
                break;

                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                {
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): US Locale language + country supported, all set");

                    mTts.setLanguage(java.util.Locale.US);

                    mTtsEngineReady = true;
                }
                break;

                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                {
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): US Locale fully supported, all set");

                    mTts.setLanguage(java.util.Locale.US);

                    mTtsEngineReady = true;
                }
                break;

                case TextToSpeech.LANG_MISSING_DATA:
                {
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): US Locale missing, try setting to default locale (if available)");
                }
                break;

                case TextToSpeech.LANG_NOT_SUPPORTED:
                {
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): US Locale lang not supported, try setting to default locale (if available)");
                }
                break;

                default:
                    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): unknown result for US Locale = " + trySetLanguageResult + ", try setting to default locale (if available)");
            }

            // This block is reached only when no US variant could be set.
            if (!mTtsEngineReady)
            {
                // US locale is not usable, fall back to the default locale.
                Locale theLocale = Locale.getDefault();
                trySetLanguageResult = mTts.isLanguageAvailable(theLocale);

                switch(trySetLanguageResult)
                {
                    case TextToSpeech.LANG_AVAILABLE:
                    {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): default Locale " + theLocale + " language supported, all set");

                        mTts.setLanguage(theLocale);

                        mTtsEngineReady = true;
                    }
                    break;

                    case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                    {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): default Locale " + theLocale + " language + country supported, all set");

                        mTts.setLanguage(theLocale);

                        mTtsEngineReady = true;
                    }
                    break;

                    case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                    {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): default Locale " + theLocale + " fully supported, all set");

                        mTts.setLanguage(theLocale);

                        mTtsEngineReady = true;
                    }
                    break;

                    case TextToSpeech.LANG_MISSING_DATA:
                    {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): default Locale " + theLocale + " missing, giving up");
                    }
                    // falls through

                    case TextToSpeech.LANG_NOT_SUPPORTED:
                    {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): default Locale " + theLocale + " not supported, giving up");
                    }
                    break;

                    default:
                        break;
                }

                // Reached for MISSING_DATA, NOT_SUPPORTED and any unknown result for the default
                // locale.
                if (!mTtsEngineReady)
                {
                    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): unknown result for default Locale " + theLocale + " = " + trySetLanguageResult + ", giving up.");

                    theToast = Toast.makeText(this.appContextRef, this.appContextRef.getString(R.string.unableToSetupTTSComponent, this.appContextRef.getString(R.string.announceTrackTitle)), Toast.LENGTH_LONG);
                    theToast.setGravity(Gravity.BOTTOM, 0, 0);
                    theToast.show();
                    // The announce preference is turned off so that later tracks do not retry a
                    // TTS setup that has just failed.
                    PreferencesActivity.setAnnounceTrack(this.appContextRef, false);
                }
            }

            // This is set once the language attempt is over, whether or not a language could be
            // set.
            mTtsEngineReadyInitialising = true;

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): Saying something...");

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): mTtsEngineReady = " + mTtsEngineReady + ", mMediaPlayerReady = " + mMediaPlayerReady);

            // The announcement needs both the engine and the player. Playback is expected to start
            // from the utterance-completed listener, so this path does not call play() itself.
            if ((mTtsEngineReady) && (mMediaPlayerReady))
            {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): mediaplayer already ready, so announce track");

                // Register for utterance
                //
                mTts.setOnUtteranceCompletedListener(ttsOnUtteranceCompletedListener);

                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): ONUUUUUUUUTERANCE called!!!");

                HashMap<String,String> ttsParams = new HashMap<String,String>();
                // The utterance id is required for the completion listener to be called for this
                // announcement.
                ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "start of track announcement");

                String textToSpeak = this.appContextRef.getString(R.string.playingTTS) + " ";
                // A track with a null title or artist name is still spoken; string concatenation
                // produces the text "null".
                textToSpeak += track.getTitle() + " " + this.appContextRef.getString(R.string.byTTS) + " " + track.getArtistName() + " , ";
                String version = track.getVersion();
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): track title = " + track.getTitle() + ", artistname = " + track.getArtistName() + ", version = " + version);

                // The version is only spoken when it is present and not empty.
                if ((version != null) && (version.length() > 0))
                    textToSpeak += " " + version;
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): text to announce = " + textToSpeak);

                // QUEUE_ADD appends this text after anything still being spoken instead of cutting
                // it off.
                mTts.speak(textToSpeak, TextToSpeech.QUEUE_ADD, ttsParams);
            }
            else
            {
                // The TTS engine is not usable here but the player is, so playback starts without
                // an announcement, and only if autoplay is enabled.
                if (mMediaPlayerReady)
                {
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): no TTS, so just start playing track");

                    // Lets play it!
                    //
                    if (PreferencesActivity.getAutoplayTrack(this.appContextRef))
                    {
                        playerService.play(track);
                        controller.postInvalidate();
                        // Both refreshes are posted to the controller's view queue, so they run
                        // after the play call has returned.
                        controller.post(updatePausePlay);
                        controller.post(updateProgress);

                        // When coming from favorites, the status always shows position 1.
                        // Otherwise trackIndex is zero-based, so index 2 of a 5-track list shows
                        // as 3 of 5.
                        if (this.comingFromFavorites)
                            this.flashingStatus.setText(this.getString(R.string.playingTrack, 1, this.tracks.size()));
                        else
                            this.flashingStatus.setText(this.getString(R.string.playingTrack, this.trackIndex + 1, this.tracks.size()));
                    }
                }
            }
        }
        else
        {
            if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): TTS init ERROR, so not setup!!");
        }
    }

    private Runnable updatePausePlay = new Runnable() {
        public void run() {
            controller.updatePausePlay();
        }
    };

    /**
     * The null check lets this run safely when it is executed after the controller has been
     * cleared.
     */
    private Runnable updateProgress = new Runnable() {
        public void run() {
            if (controller != null) {
                controller.updateProgress();
            }
        }
    };

    /**
     * Both animation launchers do nothing until the status view exists.
     */
    public void launchOutAnimation()
    {
        if (this.flashingStatus != null)
            this.flashingStatus.startAnimation(this.fadeOut);
    }

    public void launchInAnimation()
    {
        if (this.flashingStatus != null)
            this.flashingStatus.startAnimation(this.fadeIn);
    }

    /**
     * Returns 0 when not connected, 1 for a mobile connection up to GPRS, 2 for a faster mobile connection
     * and 3 for WIFI.
     */
    private int currentNetworkConnectionType()
    { 
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " +
                    "currentNetworkConnectionType(): entering");

        // getActivity() is called outside the try, so an exception thrown here is not caught by
        // the handler below.
        final ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 
        try 
        { 
            if (cm == null)
            { 
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + 
                            "No connectivity manager available."); 
                return 0;
            } 

            // A missing or unavailable active network counts as not connected (0).
            if (cm.getActiveNetworkInfo() == null || 
                    !cm.getActiveNetworkInfo().isAvailable()) 
            { 
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " 
                            + "No active network available.");  
                return 0;
            } 
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + 
                        "Connection available, get the exact type/speed.");

            NetworkInfo ni = cm.getActiveNetworkInfo(); 
            int netType = ni.getType(); 
            int netSubtype = ni.getSubtype();

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "netType = " + netType + ", netSubType = " + netSubtype);

            // Only WIFI returns 3. The check order matters: WIFI is tested before the mobile
            // subtype.
            if (netType == ConnectivityManager.TYPE_WIFI)
            {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "WIFI connection.");

                return 3;
            } 
            else if (netType == ConnectivityManager.TYPE_MOBILE && 
                    netSubtype <= TelephonyManager.NETWORK_TYPE_GPRS)
            { 
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Mobile connection that's <= GPRS");

                return 1;
            } 
            else 
            { 
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Mobile connection that's >= 3G (UMTS)");

                final int s = 2;
                return s;
            } 
        } 
        catch (Exception ex)
        { 
            if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Exception detecting network: ", ex); 
            return 0;
        } 
    }  

    /**
     * Builds the unlicensed-use dialog. It is not cancelable, so it can only be left through one
     * of its two buttons.
     */
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.unlicensed_dialog_title)
                .setMessage(getString(R.string.unlicensed_dialog_body, getString(R.string.supportEmailAddress)))
                .setPositiveButton(R.string.buy_button,
                        new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        // Starting the market may fail; that is logged and ignored.
                        Intent buyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nl.velrevan.android.ndt"));
                        // If no activity can handle the market link, the error is logged and the
                        // dialog simply closes.
                        try
                        {
                            startActivity(buyIntent);
                        }
                        catch (Throwable t)
                        {
                            if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                                Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onCreateDialog.positivekey(): unable to start market, ignoring...", t);
                        }
                    }
                }).setNegativeButton(R.string.back_button, new DialogInterface.OnClickListener() 
                {
                    // This does nothing beyond the dialog's own dismissal.
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    /* User clicked Cancel */
                    }
                })
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onKey(): dialog entering");

                        // Only the first press of the search key is consumed, so that key cannot
                        // act on the dialog. Repeats and all other keys get normal handling.
                        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
                        {
                            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                                Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "onKey(): search key pressed.");
                            return true;
                        }
                        return false;
                    }
                }).create();

        return dialog;
    }

    @SuppressWarnings("unused")
    private void doBindService()
    {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.e("NDTDemo",  TrackDetailsFragment.class.getSimpleName() + ": " + "doBindService(): entering");
    }

    /**
     * Binding is not set up in this class, so mIsBound and mConnection must be managed elsewhere
     * for this to have any effect.
     */
    private void doUnbindService()
    {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "doUnbindService(): entering");

        // The flag makes repeated calls harmless. Unbinding a connection that is not bound throws
        // IllegalArgumentException.
        if (mIsBound)
        {
            // Detach our existing connection.
            getActivity().unbindService(mConnection);
            // The flag is cleared only after unbindService returns, so if that call throws, the
            // flag stays true.
            mIsBound = false;
        }
    }
}
