/*
 * Shows the details of one track and plays its preview through a bound NDTPlaybackService, then
 * moves to the next or previous track and, when a release runs out, into the neighbouring release.
 * A track arrives through processSelectedTrackData, which binds the service. When the connection
 * comes in, setupTrackInfo fills the views and records the track as viewed, and
 * setupMediaController points the service at the preview source and installs the player listeners
 * and a new on-screen controller. Next and previous lookups run on a worker thread that moves the
 * shared trackIndex, tracks, currentReleaseIndex and currentRelease fields, then post the screen
 * update back through a Handler. Playback can wait for a text-to-speech announcement, coordinated
 * by the mMediaPlayerReady, mTtsEngineReadyInitialising and mTtsEngineReady flags, while a status
 * line fades in and out for as long as the view exists.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.gesture.GestureOverlayView;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import nl.velrevan.android.ndt.demo.database.NDTDbAdapter;
import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.util.BaseActivity;
import nl.velrevan.android.ndt.demo.util.MyCompleteMediaController;
import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.widget.LinearLayout;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResult;
import nl.velrevan.android.ndt.demo.xml.newrelease.ReleaseAccessStatus;
import nl.velrevan.android.ndt.demo.xml.track.TrackAccessStatus;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import java.util.HashMap;
import android.os.Handler;
import java.util.SortedSet;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import java.util.Locale;
import android.content.IntentFilter;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;
import android.view.MotionEvent;

/**
 * Shows details for one track from a release or favorites list. It speaks the track name and
 * title, then starts playback, and keeps a blinking status line with the position in the list.
 * Fragment that shows the details of a track and plays it, moving on to the
 * next track and, when needed, to the next release.
 * Fragment showing the details of a track and playing it.<br /><br />
 * Behavior: When a track is requested, play it, optionally after announcing it with Text-To-Speech.
 * A status text is faded in and out while playing.
 * Fragment showing track details; it binds to NDTPlaybackService for playback control and maps
 * recognised overlay gestures to next, previous and pause actions.
 */
public class TrackDetailsFragment extends Fragment implements TextToSpeech.OnInitListener,
        GestureOverlayView.OnGesturePerformedListener, android.view.View.OnTouchListener {

    /**
     * Registered for the service's CHANGE broadcast in attachToPlaybackService and unregistered in
     * detachFromPlaybackService; on receipt it writes a debug log entry and changes no state.
     */
    private class PlaybackChangeReceiver extends BroadcastReceiver {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "PlaybackChangeReceiver.onReceive(): entering");
         }
     }
     /**
      * Registered for the service's CLOSE broadcast together with the other two receivers and
      * unregistered with them; on receipt it writes a debug log entry and changes no state.
      */
     private class PlaybackCloseReceiver extends BroadcastReceiver {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "PlaybackCloseReceiver.onReceive(): entering");
         }
     }

    /**
     * Page path passed to trackEvent by the three cart button handlers, so their click events are
     * filed under this screen.
     */
    private final static String THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL = "/TrackDetailsFragment";

    /**
     * Same text as the utterance id that onPrepared and onInit pass to speak();
     * ttsOnUtteranceCompletedListener reacts to any finished utterance without comparing the id.
     */
    private static final String UTTERANCE_ID = "start of track announcement";

    /**
     * Context menu item ids, offset from Menu.FIRST. onCreateContextMenu adds them in group 1, and
     * onContextItemSelected switches on them only for items in that group, handing every other
     * group to the superclass.
     */
    private static final int SHARE_THIS_ID = Menu.FIRST + 4;
    private static final int ADD_TO_REMOVE_FROM_FAVORITES_ID = Menu.FIRST + 6;
    private static final int PLAY_VIA_OTHER_SERVICE_ID = Menu.FIRST + 7;

    /**
     * Connection quality ranks returned by currentNetworkConnectionType. Their order matters:
     * callers compare with < and >= against CONNECTIVITY_NETWORK_TYPE_3G_OR_MORE, so NONE and
     * GPRS_OR_LESS count as slow, and 3G_OR_MORE and WIFI count as fast.
     */
    private static final int CONNECTIVITY_NETWORK_TYPE_NONE = 0;
    private static final int CONNECTIVITY_NETWORK_TYPE_GPRS_OR_LESS = 1;
    private static final int CONNECTIVITY_NETWORK_TYPE_3G_OR_MORE = 2;
    private static final int CONNECTIVITY_NETWORK_TYPE_WIFI = 3;

    /**
     * Minimum recognition score onGesturePerformed needs before a next or previous swipe acts.
     * Predictions must first score above 2.2 to be considered at all, so a swipe scoring 5 is
     * recognised and logged but does nothing.
     */
    private static final double NEXT_SWIPE_SCORE = 10.0;
    private static final double PREV_SWIPE_SCORE = 10.0;

    private Resources resources;

    /**
     * List kind the track came from. With genreMixed null, processSelectedTrackData refuses to
     * play for BROWSE and CHARTS, and setFlashingStatusEndOfLastTrackOfLastRelease picks its
     * end-of-list wording from it.
     */
    private DataType dataType;
    private int searchTypeIndex;
    private String searchString;

    /**
     * Cart buttons, looked up and given their listeners in processSelectedTrackData; on destroy
     * their listeners are cleared before the references themselves are dropped.
     */
    private ImageButton addToCartButton = null;
    private ImageButton removeFromCartButton = null;
    private ImageButton viewCartButton = null;

    /**
     * Created anew by each setupMediaController call and set to null in cleanUpPlayerTrackData, so
     * callbacks that can run after cleanup, such as buffering updates and delayed shows, check it
     * for null first.
     */
    private MyCompleteMediaController controller = null;

    /**
     * The playback service, set by conn's onServiceConnected and cleared by its
     * onServiceDisconnected; every player call in this class goes through it, and it is also the
     * audio focus listener.
     */
    private NDTPlaybackService playerService = null;

    /**
     * Connection created by attachToPlaybackService and passed to unbindService in
     * detachFromPlaybackService; each attach replaces it with a new object.
     */
    private ServiceConnection conn;

    /**
     * True from the moment conn connects until detachFromPlaybackService or a disconnect.
     * cleanUpPlayerTrackData and onPause hide the controller and detach only while it is set.
     */
    private boolean mPlaybackIsBound = false;

    private NDTPlaybackService mBoundService;

    /**
     * Receivers for the service's three broadcast actions. They are created once with the fragment
     * and registered and unregistered together by attachToPlaybackService and
     * detachFromPlaybackService.
     */
    private BroadcastReceiver changeReceiver = new PlaybackChangeReceiver();
    private BroadcastReceiver updateReceiver = new PlaybackUpdateReceiver();
    private BroadcastReceiver closeReceiver = new PlaybackCloseReceiver();

    /**
     * Adapter the controller calls back into for position, duration, buffering and play/pause;
     * built in setupMediaController on top of playerService and cleared with the controller in
     * cleanup.
     */
    private MediaController.MediaPlayerControl mediaControl = null;

    /**
     * Buffered share of the stream in percent, kept between 0 and 100 by the buffering listener.
     * It is -1 before any setup and reset to 0 for each new track; getCurrentPosition treats 100
     * as fully buffered.
     */
    private int bufferedPercentage = -1;

    /**
     * Set by onPrepared for the current track and cleared by setupMediaController. The TTS
     * callbacks read it to decide whether they may start the track themselves, so the later of
     * player and speech engine normally starts playback.
     */
    private boolean mMediaPlayerReady = false;

    /**
     * track and trackIndex point into tracks. The worker threads in startNextTrack and
     * startPrevTrack move both before the posted UI runnable reads them.
     */
    private Track track = null;
    private int trackIndex = -1;

    /**
     * Tracks of the release being played; replaced by getNextReleaseTracks or getPrevReleaseTracks
     * when navigation crosses into another release.
     */
    private List<Track> tracks = null;
    /**
     * Its name is copied onto tracks that are not stored favorites yet. With dataType BROWSE or
     * CHARTS it must be non-null for processSelectedTrackData to play anything.
     */
    private GenreMixed genreMixed = null;
    /**
     * Starts with the selected track; next and previous navigation append a track when it belongs
     * to initialRelease.
     */
    private List<Track> modifiedTracks = null;

    /**
     * initialRelease is the release handed in by the caller; currentRelease starts as it and
     * follows navigation through currentReleases, with currentReleaseIndex as its position in that
     * list.
     */
    private NewReleaseData initialRelease = null;
    private NewReleaseData currentRelease = null;
    private List<NewReleaseData> currentReleases = null;
    private int currentReleaseIndex = 0;

    /**
     * Results of the worker-thread lookups, written by the worker thread and read by the runnable
     * it posts to the UI thread.
     */
    private boolean haveNextTrack = false;
    private boolean havePrevTrack = false;

    /**
     * Set when a track download was aborted; next and previous navigation then step back to the
     * release they came from, and the next-track UI runnable clears it after telling the user.
     */
    private boolean cancelledByUser = false;

    /**
     * Captured in onAttach and set to null at the end of onDestroy; most toasts and preference
     * reads use appContextRef, and the application is cast to NDTApplication for the database and
     * image cache.
     */
    private Context appContextRef = null;
    private Activity activityRef = null;
    private Application appRef = null;

    /**
     * The toast most recently created. Each new message replaces it, and onStop, onPause and
     * onResume cancel it so it does not linger.
     */
    private Toast theToast = null;

    private NDTDbAdapter dbHelper = null;

    /**
     * Requests that may be in flight. The cancel listener aborts them, and the fetch methods check
     * isAborted afterwards to tell a user cancel from an ordinary failure.
     */
    private HttpGet tracksGet = null;
    private HttpGet releasesGet = null;
    private HttpPost releasesPost = null;

    private int periodSelectedIndex = -1;

    private ReleasesRequestData releasesRequestData = null;

    /**
     * Set in processSelectedTrackData when no release list was given; setupMediaController then
     * gives the controller no prev/next listeners and the next-track gesture does nothing. No code
     * in this class sets it back to false.
     */
    private boolean noPrevNextTrack = false;

    /**
     * Session obtained in setupTrackInfo for SHOP_ID_DANCETUNES tracks and refreshed by track
     * downloads; it is written into the thumbnail and preview request strings for that shop.
     */
    private String danceTunesSessionId = null;

    /**
     * The stored favorite row for the current track, or an unstored one with saved date -1 built
     * in setupTrackInfo; addRemoveFavorite decides between insert and delete from that date.
     */
    private FavoriteData favoriteData = null;
    /**
     * When set, status texts show position 1 of tracks.size() instead of trackIndex + 1; the
     * controller is also told about it when it is created.
     */
    private boolean comingFromFavorites = false;

    // for handling toggling of favorites:
    private MenuItem favoritesMenuItem = null;
    /**
     * Add/remove item last placed in the context menu by onCreateContextMenu.
     */
    private MenuItem favoritesContextMenu = null;

    // for showing what has been viewed / listened to:
    private ImageView listened = null;
    /**
     * Status icons looked up in setupTrackInfo and toggled again by addRemoveFavorite and
     * onPrepared; cleanup drops the references so the next setupTrackInfo looks them up afresh.
     */
    private ImageView viewed = null;
    private ImageView viewedNoInFavorites = null;
    private ImageView inFavorites = null;
    /**
     * Paired fade animations whose listeners start each other, so the status line blinks until
     * cleanup removes the listeners on destroy.
     */
    private AlphaAnimation fadeIn = null;
    private  AlphaAnimation fadeOut = null;
    private TextView flashingStatus = null;

    /**
     * Thumbnail views handed to the image cache by setupTrackInfo; onDestroy passes each to
     * destroyImage and then clears the list.
     */
    private List<ImageView> imagesToCleanup = new ArrayList<ImageView>();

    /**
     * Set in onPause and cleared in onResume; while set, startNextTrack and its UI runnable show
     * no toasts, but the lookup still runs.
     */
    private boolean activityIsPaused = false;

    /**
     * Preference read in onStart and processSelectedTrackData; when set, getNextTrack treats index
     * 0 as the end of its release and moves straight to the next release.
     */
    private boolean playOnlyFirstTrack = false;

    /**
     * The host activity, cast in onAttach; addRemoveFavorite reports stored and removed favorites
     * to it.
     */
    private OnTrackDetailsListener mCallback;

    /**
     * mTts exists only after the voice-data check passes. mTtsEngineReadyInitialising means the
     * engine question is settled, by onInit or by the user's answer to the install dialog;
     * mTtsEngineReady means a language was set and speech can be used.
     */
    private TextToSpeech mTts = null;
    private  boolean mTtsEngineReadyInitialising = false;
    private boolean mTtsEngineReady = false;

    /**
     * Root of the layout inflated in onCreateView; most view lookups go through it, a few through
     * getView().
     */
    private View container = null;

    private GestureDetector gestureDetector = null;

    private boolean accountedForActionBar = false;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                }

            };

    /**
     * Opens the shop's add-to-cart page in a browser. The URL shape is chosen by the track's shop
     * id, and the analytics call, toast and intent all share the failure handling below.
     */
    private View.OnClickListener addToCartOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "add to cart button pressed");

            // Everything, including the analytics call and the cast of activityRef to
            // BaseActivity, sits inside one try. Any failure is logged and the user told that the
            // browser could not be opened.
            try {
                ((BaseActivity)activityRef).trackEvent("Clicks", "addToCartButton", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // theToast is null before the first toast; the catch absorbs that and any other
                // cancel failure, so the new toast is still shown.
                try {
                    theToast.cancel();
                } catch (Throwable ex) {
                    // ignore
                }

                String toastText = "Opening browser to add track to cart";
                theToast = Toast.makeText(appContextRef, toastText, Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();


                // TODO use URLEncoder?
                String url = null;
                // The shop id picks the URL shape: a release page keyed by release id, a product
                // page built from release id, artist id and tune id, or a cart-add path keyed by
                // tune id.
                long shopLogoResourceId = track.getLogoResourceId();
                if (shopLogoResourceId == NDTApplication.SHOP_ID_BEATPORT) {
                    // beatport
                    url = "https://m.beatport.com/release/" + track.getReleaseId();
                } else if (shopLogoResourceId == NDTApplication.SHOP_ID_JUNO) {
                    // juno
                    // Use the artistId here not LabelId !!!
                    String productIdStr = String.valueOf(currentRelease.getArtistId());
                    // Pads a one-character id with a leading zero, so artist id 7 becomes "07"
                    // while 42 stays "42".
                    if (productIdStr != null && productIdStr.length() < 2) {
                        productIdStr = "0" + productIdStr;
                    } else if (productIdStr == null) {
                        productIdStr = "02";
                    }
                    // This needs currentRelease to be set. If it is null, the NullPointerException
                    // is caught below, which tells the user.
                    url = "http://junodownload.com/products/" + currentRelease.getReleaseId() + "-" + productIdStr + "-" + track.getTuneId() + ".htm";
                } else {
                    // default shop
                    url = "http://www.tunes-shop.example/cart/add/" + track.getTuneId();
                }
                // The URL is passed to a generic VIEW intent. With no activity able to handle it,
                // startActivity throws and the catch below tells the user.
                Intent urlIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(urlIntent);
            } catch (Exception ex) {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Unable to open add to cart page, exception: ", ex);
                theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.unableToOpenBrowser), Toast.LENGTH_SHORT);
                theToast.show();
            }

        }

    };

    /**
     * Opens the shop's cart page in a browser for removing the track; unlike the add handler, a
     * failure here is only logged and no toast tells the user.
     */
    private View.OnClickListener removeFromCartOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "remove from cart button pressed");

            try {
                ((BaseActivity)activityRef).trackEvent("Clicks", "removeFromCartButton", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                try {
                    theToast.cancel();
                } catch (Throwable ex) {
                    // ignore
                }

                String toastText = "Opening browser to remove track from cart";
                theToast = Toast.makeText(appContextRef, toastText, Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                String url = null;
                // TODO use URLEncoder?
                if (track.getLogoResourceId() == NDTApplication.SHOP_ID_BEATPORT) {
                    // beatport
                    url = "https://m.beatport.com/cart/";
                } else if (track.getLogoResourceId() == NDTApplication.SHOP_ID_JUNO) {
                    // juno
                    url = "https://www.junodownload.com/cart/";
                } else {
                    // default shop
                    url = "http://www.tunes-shop.example/cart/delete/" + track.getTuneId();
                }
                Intent urlIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(urlIntent);
            } catch (Exception ex) {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Unable to open remove from cart page, exception: ", ex);
            }

        }

    };

    /**
     * Opens the cart overview of the track's shop in a browser; as with removal, a failure is only
     * logged.
     */
    private View.OnClickListener viewCartOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "view cart button pressed");

            try {
                ((BaseActivity)activityRef).trackEvent("Clicks", "viewCartButton", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                try {
                    theToast.cancel();
                } catch (Throwable ex) {
                    // ignore
                }

                String toastText = "Opening browser to view cart";
                theToast = Toast.makeText(appContextRef, toastText, Toast.LENGTH_SHORT);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();

                // TODO use URLEncoder?
                String url = null;
                if (track.getLogoResourceId() == NDTApplication.SHOP_ID_BEATPORT) {
                    // beatport
                    url = "https://m.beatport.com/cart";
                } else if (track.getLogoResourceId() == NDTApplication.SHOP_ID_JUNO) {
                    // juno
                    url = "https://www.junodownload.com/cart/";
                } else {
                    // default shop
                    url = "http://www.tunes-shop.example/cart/overview";
                }
                Intent urlIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(urlIntent);
            } catch (Exception ex) {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Unable to view cart page, exception: ", ex);
            }

        }

    };

    /**
     * Given to the controller through setPrevNextListeners; starts a lookup that is not an
     * automatic advance, so any verbose toast says "Loading next track" rather than
     * "Auto-loading".
     */
    private View.OnClickListener nextTrackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "next track button pressed");

            try {
                startNextTrack(false);
            } catch (Exception ex) {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Unable to get next track, exception: ", ex);
            }
        }

    };

    /**
     * Posted to the status view by getNextReleaseTracks and getPrevReleaseTracks just before they
     * download tracks on the worker thread, so it runs on the UI thread.
     */
    private Runnable showProgressDialogFromUIThread = new Runnable() {

        @Override
        public void run() {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "showProgressDialogFromUIThread(): run entering.");

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "showProgressDialogFromUIThread(): this might take a while, show progress dialog");

        }
    };

    /**
     * The controller's previous button handler; exceptions are logged so a failed lookup never
     * reaches the controller.
     */
    private View.OnClickListener prevTrackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "prev track button pressed");

            try {
                startPrevTrack();
            } catch (Exception ex) {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Unable to get next track, exception: ", ex);
            }
        }

    };

    /**
     * Cancel handler for a loading dialog. It aborts whichever requests exist, each in its own try
     * so one failure does not stop the others, then tells the user and marks the controller as
     * cancelling.
     */
    private DialogInterface.OnCancelListener onCancelProgressListener = new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Progress dialog cancelled.");

              if (tracksGet != null) {
                try {
                    tracksGet.abort();
                } catch (Throwable ex) {
                    // ignore
                }
            }
            if (releasesGet != null) {
                try {
                    releasesGet.abort();
                } catch (Throwable ex) {
                    // ignore
                }
            }
            if (releasesPost != null) {
                try {
                    releasesPost.abort();
                } catch (Throwable ex) {
                    // ignore
                }
            }
            theToast = Toast.makeText(appContextRef, "Loading tracks cancelled by user.", Toast.LENGTH_LONG);
            theToast.setGravity(Gravity.BOTTOM, 0, 0);
            theToast.show();
            controller.setCancellingProgress();
          }
    };

    private DialogInterface.OnDismissListener onDismissProgressListener = new DialogInterface.OnDismissListener() {
          public void onDismiss(DialogInterface dialog) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Progress dialog dismissed. WHEN IS THIS???");
          }
    };

    
    /** 
     * Create the context menu.
     */
    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener(){

        // Builds the track's context menu in group 1. Share is always offered; the favorites
        // toggle and play-elsewhere items appear only for a tune id of 0 or more, and the toggle's
        // label depends on whether the database already holds this track as a favorite.
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onCreateContextMenuListener(): entering");

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                theToast = Toast.makeText(appContextRef, "TrackDetailsFragment.onCreateContextMenu(): entering", Toast.LENGTH_LONG);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
            }
            
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            
            menu.setHeaderTitle(track.getArtistName() + " - " + track.getTitle() + " - " + track.getVersion());
            menu.setHeaderIcon(R.drawable.dialog_info);
            
            menu.add(1, SHARE_THIS_ID, 0, R.string.contextMenuShareThis);

            if (track.getTuneId() >= 0) {
                // A favorite is looked up by tune id, shop id and release id together, the same
                // key setupTrackInfo uses for its favorite checks.
                if (((NDTApplication)appContextRef).getDbHelper().getFavorite(track.getTuneId(), track.getLogoResourceId(), track.getReleaseId()) == null) {
                    favoritesContextMenu = menu.add(1, ADD_TO_REMOVE_FROM_FAVORITES_ID, 1, R.string.menuAddToFavorites);
                } else {
                    favoritesContextMenu = menu.add(1, ADD_TO_REMOVE_FROM_FAVORITES_ID, 1, R.string.menuRemoveFromFavorites);
                }
                menu.add(1, PLAY_VIA_OTHER_SERVICE_ID, 2, R.string.contextMenuPlayViaOtherService);
            }
        }
    };


	// Container Activity must implement this interface
	public interface  OnTrackDetailsListener {
		public void onUpdateRetrievedNewReleasesResult (NewReleasesResult releases);															
		/**
		 * Called by addRemoveFavorite after a favorite row is inserted, with favoriteData already
		 * holding its new id and saved date.
		 */
		public void onUpdateAddedToFavorites (FavoriteData faveData);
        /**
         * Called by addRemoveFavorite after a favorite row is deleted, before favoriteData's saved
         * date is set back to -1.
         */
        public void onUpdateRemovedFromFavorites (FavoriteData faveData);
	}

	/**
	 * Runs when the announcement finishes. If the player is prepared and autoplay is on, it starts
	 * the track; the controller and status updates are posted to their views because this callback
	 * can arrive on a thread other than the UI thread.
	 */
	private TextToSpeech.OnUtteranceCompletedListener ttsOnUtteranceCompletedListener = new TextToSpeech.OnUtteranceCompletedListener() {
		@Override
		public void onUtteranceCompleted(String uttId) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onUtteranceCompleted(): entering (name + title spoken, start playing track if it is ready), uttId = " + uttId);
			if (mMediaPlayerReady) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onUtteranceCompleted(): mediaPlayer is ready so start playing track");
				if (PreferencesActivity.getAutoplayTrack(appContextRef)) {
					playerService.play(track);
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

	/**
	 * Shows "playing n of m": from favorites n is 1, otherwise trackIndex + 1, so trackIndex 2 in
	 * a list of 5 reads 3 of 5.
	 */
	private Runnable setFlashingStatusPlaying = new Runnable() {
		@Override
		public void run() {
			if (comingFromFavorites) {
				flashingStatus.setText(getString(R.string.playingTrack, 1, tracks.size()));
			} else {
				flashingStatus.setText(getString(R.string.playingTrack, trackIndex + 1, tracks.size()));
			}
		}
	};

	/**
	 * End-of-list text chosen by dataType; any value other than BROWSE and CHARTS, null included,
	 * gets the search wording.
	 */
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

	/**
	 * Same numbering rule as setFlashingStatusPlaying, with the pausing text; posted by gestures
	 * and by updateFlashingTextToPausingTrack.
	 */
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

	/**
	 * Tells the controller playback has begun; posted by the paths that start play from a TTS
	 * callback or the install dialog rather than through mediaControl.start().
	 */
	private Runnable markAsStartedFromUIThread = new Runnable() {
		@Override
		public void run() {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "markAsStartedFromUIThread(): run entering.");
			controller.yesStarted();
		}
	};

	private LocalFadeInAnimationListener myFadeInAnimationListener = new LocalFadeInAnimationListener();
	private LocalFadeOutAnimationListener myFadeOutAnimationListener = new LocalFadeOutAnimationListener();

	/**
	 * Guards doUnbindService; cleanup and onPause unbind mConnection only while it is set.
	 */
	private boolean mIsBound = false;

	/**
	 * Stores the service reference in mBoundService on connect and clears it on disconnect;
	 * doUnbindService passes this connection to unbindService.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onServiceConnected(): entering");
			mBoundService = ((NDTPlaybackService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onServiceDisconnected(): entering");
			mBoundService = null;
		}
	};

	/**
	 * Caches the activity, its application context and the application before any other callback
	 * needs them, and fails at once with a ClassCastException naming the activity when it does not
	 * implement OnTrackDetailsListener. It then starts the analytics tracker and records a page
	 * view, which requires the activity to be a BaseActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    try {
	    	mCallback = (OnTrackDetailsListener) activity;
	    } catch (ClassCastException e) {
	    	throw new ClassCastException(activity.toString() + " must implement OnTrackDetailsListener");
	    }
	    
	    // getActivity() is the activity just passed in, so these references are valid from here
	    // until onDestroy sets them to null.
	    this.activityRef=getActivity();
	    this.appContextRef = this.activityRef.getApplicationContext();
		this.appRef = activityRef.getApplication();
		((NDTApplication)appRef).getTracker().start("UA-XXXXXXXX-X", NDTApplication.GOOGLE_ANALYTICS_DISPATCH_FREQUENCY, this.appContextRef);
		((BaseActivity)this.getActivity()).trackPageView("/TrackDetailsFragment");
	}
	
	/**
	 * Restores the lists, position and request state written by onSaveInstanceState and, if the
	 * saved index still points into the restored track list, replays that track through
	 * processSelectedTrackData. Without saved state nothing is played here; callers use the
	 * setters and processSelectedTrackData instead.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	    resources = getResources();
	    
	    //---------------------------------------------------
	    //--------- retrieve saved instance state -----------
	    //---------------------------------------------------
	    Track selectedTrackData = null;
	    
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
				// Guards against a stale index: with 4 restored tracks, index 4, or the -1 saved
				// before any selection, leaves selectedTrackData null and nothing plays.
				if (trackIndex >= 0 && trackIndex < tracks.size()) {
					selectedTrackData=tracks.get(trackIndex);
				}
			}
						
		    String danceTunesSessionId = savedInstanceState.getString("dancetunes_session_entry");
		    // The saved session is applied only when releasesRequestData already exists at this
		    // point; the field itself is restored from the bundle a few lines further down.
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
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			int[] anchorpos = new int[2];
			this.getView().getLocationOnScreen(anchorpos);
		    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityCreated(): anchorpos = " + anchorpos);
		}
		
		// processSelectedTrackData needs container, which onCreateView set before this method
		// runs.
		if (selectedTrackData!=null) {
			this.processSelectedTrackData(selectedTrackData);
		}
	}
	
    
	/**
	 * Inflates the layout, routes touches on both the root and the gesture overlay to onTouch so a
	 * touch can bring up the controller, and registers the root for a context menu.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    this.container = inflater.inflate(R.layout.track_details, container, false);
	    this.container.setOnTouchListener(this);
	    this.container.findViewById(R.id.gestures).setOnTouchListener(this);	
	    
		//lets use a real context menu
		registerForContextMenu(this.container);

	    // Returning false leaves the long press unconsumed, so the view goes on to open the
	    // registered context menu.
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
	
    /**
     * Saves enough to rebuild the screen after recreation: lists, positions, request data and the
     * favorites flag, each under a key onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onSaveInstanceState(): entering.");

        // The release list is capped at its first 100 entries, so 250 releases save entries 0 to
        // 99; subList needs end within size, which the cap keeps.
        if (currentReleases != null) {
        	int end = currentReleases.size();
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
        	// Copied into an ArrayList because putParcelableArrayList takes that type, whatever
        	// List implementation tracks holds.
        	ArrayList<Track> parcelableTracks = new ArrayList<Track>(tracks);	    		        
        	outState.putParcelableArrayList("release_all_tracks_entry", parcelableTracks);
        }
        
        // Saved even when -1, so a restore before any selection finds -1 and plays nothing.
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

	public void setSelectedTrackPosition(int selectedTrackPosition) {
		this.trackIndex = selectedTrackPosition;
	}

	public void setSelectedRelease(NewReleaseData selectedReleaseData) {
		this.initialRelease = selectedReleaseData;
	}

	public void setGenreMixed(GenreMixed value) {
		this.genreMixed = value;
	}

	public void setListOfReleases(List<NewReleaseData> listOfReleases) {
		this.currentReleases = listOfReleases;
	}
	
	public void setListOfTracks(List<Track> tracks) {
		this.tracks=tracks;
	}
	
	public void setPeriodSelectedIndex(int periodIndex) {
		this.periodSelectedIndex = periodIndex;
	}
	
	public void setReleasesRequestData(ReleasesRequestData releasesRequestData) {
		this.releasesRequestData = ReleasesRequestData.copy(releasesRequestData); 
	}
	
	/**
	 * The position passed in is stored and then overwritten with 0, so navigation starts at the
	 * first entry of currentReleases whatever the caller passes; 5 still leaves
	 * currentReleaseIndex at 0.
	 */
	public void setSelectedReleasePosition(int currentReleasePosition) {
		this.currentReleaseIndex = currentReleasePosition;
		
		// always start from the first release
		currentReleaseIndex = 0;

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + "currentReleaseIndex = " + currentReleaseIndex);
	}
	

    /**
     * Shows different text to user when the last track has been played, 
     * and there is no more previous track or next track to load.
     */
    private Runnable setFlashingStatusEndNoPrevNextFavorites = new Runnable() {
		@Override
		public void run() {
			// Update status text if needed
			flashingStatus.setText(getString(R.string.playedLastTrackOfFavorites));
		}
	};
	
	/**
	 * Runnable for launching fade out animation.
	 */
	private Runnable mLaunchFadeOutAnimation = new Runnable() {
		// Posted by the fade-in listener, so the fade-out starts on a later pass of the UI queue
		// rather than inside the ending animation's callback.
		public void run() {
			launchOutAnimation();
		}
	};
	
	/**
	 * Runnable for launching fade in animation.
	 */
	private Runnable mLaunchFadeInAnimation = new Runnable() {
		// Posted by the fade-out listener; together with the runnable above it keeps the status
		// line blinking.
		public void run() {
			launchInAnimation();
		}
	};
	
	/**
	 * Clean up track data and its player. Invoked with onDestroy set when the
	 * fragment is being destroyed, in which case more references are released.
	 * Ensure that we are not retaining any references with other frameworks,
	 * in order to avoid memory leaks.
	 */
	private void cleanUpPlayerTrackData(boolean onDestroy) {
		// All steps share one try, so an exception part way skips the remaining steps and is only
		// logged. On a track change (onDestroy false) the service is detached and the controller
		// dropped, while button listeners, lists, favorite state and the TTS engine stay for the
		// next track.
		try {
			if (mIsBound) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ "cleanUpPlayerTrackData(): " 
						+ ": doing unbind");
				
				doUnbindService();
			}
			if (mPlaybackIsBound) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ ": " 
						+ "cleanUpPlayerTrackData(): doing hide and detach");
				
				// Hidden first, because controller is set to null a few lines later and can no
				// longer be removed from the screen after that.
				controller.hide(true);
				detachFromPlaybackService();
			}
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
					+ ": "  	
					+ "cleanUpPlayerTrackData(): continuing with rest");
			
			if (theToast != null) {
				theToast.cancel();
			}
			controller = null;
			mediaControl = null;
			
			// The engine is stopped and shut down only on destroy; on a track change the same mTts
			// is kept, and setupMediaController skips the voice-data check while mTts is non-null.
			if (onDestroy) {
                nextTrackOnClickListener = null;
                prevTrackOnClickListener = null;
                if (mTts != null) {
                	mTts.stop();
                	mTts.shutdown();
                }
		        // Unregister the TTS utterance callback through reflection,
				// so that the TTS service no longer keeps a reference to us
				try {
					// The field names are those of the platform TextToSpeech internals; a missing
					// field throws NoSuchFieldException, and a null mTts throws
					// NullPointerException, both handled by the catch below.
					Class<?> c = mTts.getClass();
					java.lang.reflect.Field nameField = c.getDeclaredField("mITts");
					nameField.setAccessible(true);
					java.lang.reflect.Method[] m = nameField.getType().getDeclaredMethods();
					for (int i = 0; i < m.length; i++) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
								+ ": "  	
								+ ": methodname = method for mITts private field: " + m[i].toString());
					}
					
					java.lang.reflect.Field nameFieldCallback = c.getDeclaredField("mITtscallback");
					nameFieldCallback.setAccessible(true);
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
							+ ": "  	
							+ ": methodname = type for mITtscallback private field: " + nameFieldCallback.getType());
					
					// unregisterCallback is looked up with a String and the callback field's type,
					// matching the argument list built below: package name first, then the
					// callback object.
					Class<?>[] partypes = new Class[2];
					partypes[0] = (new String()).getClass();
					partypes[1] = nameFieldCallback.getType();
					
					java.lang.reflect.Method meth = nameField.getType().getMethod("unregisterCallback", partypes);
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
							+ ": "  	
							+ ": methodname = " + " Found unregisterCallback method ref = " + meth);
					
					Object[] arglist = new Object[2];
					arglist[0] = new String(getActivity().getPackageName());
					arglist[1] = nameFieldCallback.get(mTts);
					Object retobj = meth.invoke(nameField.get(mTts), arglist);
					Integer retval = (Integer) retobj;
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
							+ ": "  	
							+ ": methodname = " + " result unregisterCallback method = " + retval.intValue());
				} catch (Exception ex) {
					// Just log the exception, cleanup is best effort here
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
							+ ": " 
							+ "onDestroy(): unable to unregister onUtterance callback. Memory leak most likely now :(. Exception = " 
							+ ex.getMessage());
				}
			}
			// A second destroy-only block with its own try, so a failure while releasing the
			// status view does not skip the request and reference cleanup further down.
			if (onDestroy) {
				try {
					// Animation may cause a memory leak too.
					if (flashingStatus != null) {
						// Stops the running fade before its listeners are removed, so the in/out
						// cycle cannot restart from a pending end callback.
						flashingStatus.clearAnimation();
					}
					
					if (fadeIn != null) {
						fadeIn.setAnimationListener(null);
						fadeIn.reset();
						fadeIn = null;
					}
					 
					if (fadeOut != null) {
						fadeOut.setAnimationListener(null);
						fadeOut.reset();
						fadeOut = null;
					}

					mLaunchFadeInAnimation = null;
					mLaunchFadeOutAnimation = null;
					
					myFadeInAnimationListener = null;
					myFadeOutAnimationListener = null;

					setFlashingStatusEndOfLastTrackOfLastRelease = null;
					setFlashingStatusEndNoPrevNextFavorites = null;
					setFlashingStatusPlaying = null;
					setFlashingStatusPausingTrack = null;

					flashingStatus = null;
				} catch (Exception ex) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
							+ ": "
							+ "onDestroy(): problems releasing flashingStatus view, exception = " + ex.getMessage());
				}
			}

			// These are cleared on every cleanup, track changes included; setupTrackInfo looks the
			// icon views up again for the next track.
			onCancelProgressListener = null;
			onDismissProgressListener = null;
			showProgressDialogFromUIThread = null;
			
			viewed = null;
			viewedNoInFavorites = null;
			listened = null;
			inFavorites = null;
			
			if (onDestroy) {
				if (addToCartButton != null) {
					addToCartButton.setOnClickListener(null);
				}
				if (removeFromCartButton != null) {
					removeFromCartButton.setOnClickListener(null);
				}
				if (viewCartButton != null) {
					viewCartButton.setOnClickListener(null);
				}
				addToCartOnClickListener = null;
				removeFromCartOnClickListener = null;
				viewCartOnClickListener = null;
				addToCartButton = null;
				removeFromCartButton = null;
				viewCartButton = null;
	
				tracks = null;
				genreMixed = null;
				modifiedTracks = null;
				initialRelease = null;
				currentRelease = null;
				currentReleases = null;
			}

			// Any request still in flight is aborted and dropped, so a download started for the
			// old track does not finish into this fragment.
			if (tracksGet != null) {
				tracksGet.abort();
				tracksGet = null;
			}
			if (releasesGet != null) {
				releasesGet.abort();
				releasesGet = null;
			}
			if (releasesPost != null) {
				releasesPost.abort();
				releasesPost = null;
			}
			
			markAsStartedFromUIThread = null;
			
			if (onDestroy) {
				favoriteData = null;
				dbHelper = null;
				releasesRequestData = null;
			}
			
			// track is cleared last; processSelectedTrackData assigns the new one right after this
			// call returns.
			track = null;
			
		} catch (Exception ex) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
					+ ": " 
					+ "cleanUpPlayerTrackData(): unable to clean up everything, exception while doing so: ", ex);
		}
	}
	
	/**
	 * Process a selected track's data.
	 * In case of a new track reference, the old one will be released beforehand.
	 * 
	 * @param selectedTrackData The Track containing the data to be processed.
	 */
	public void processSelectedTrackData(Track selectedTrackData) {
		// equals decides whether the selection is new; choosing the current track again leaves
		// playback running. On the first call this.track is null, which equals treats as
		// different, so the track is set up.
		if (selectedTrackData.equals(this.track)) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
					+ "processSelectedTrackData(): current playing track is the one selected, nothing to do");
		} else {
			// Release previous track.
			cleanUpPlayerTrackData(false);
			
			// Point to latest track.
			this.track = selectedTrackData;
			
			// Chosen track
			this.currentRelease = this.initialRelease;
			
			// Read again here because the preference may have changed since onStart.
			playOnlyFirstTrack = PreferencesActivity.getOnlyFirstTrack(appContextRef);
			
			// Without a release list there is nothing to move between, so the controller gets no
			// prev/next listeners for the rest of this fragment's life.
			if (currentReleases == null) {
				noPrevNextTrack = true;
			} else {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ "releases size from parcelable = " + currentReleases.size());
			}
			
			// Plays when dataType is neither BROWSE nor CHARTS, or when genreMixed is present:
			// CHARTS with a null genreMixed ends in the error toast, while a search type plays
			// without it. A null dataType counts as neither.
			if ((this.dataType != DataType.BROWSE && this.dataType != DataType.CHARTS) || (this.genreMixed != null)) {
				// Get ahold of the Application Instance
                this.dbHelper = ((NDTApplication) appContextRef).getDbHelper();
                
                // Create a list of "modified" tracks with only 1 track, the one selected
                this.modifiedTracks = new ArrayList<Track>();
                this.modifiedTracks.add(track);
                
				// Look up the buttons in the container view and attach their listeners.
				this.addToCartButton = (ImageButton) container.findViewById(R.id.button_add_to_cart);
				// The listener objects are only set to null by destroy cleanup, so on a track
				// change the same listeners are reattached to the buttons.
				this.addToCartButton.setOnClickListener(addToCartOnClickListener);
				this.removeFromCartButton = (ImageButton) container.findViewById(R.id.button_remove_from_cart);
				this.removeFromCartButton.setOnClickListener(removeFromCartOnClickListener);
				this.viewCartButton = (ImageButton) container.findViewById(R.id.button_view_cart);
				this.viewCartButton.setOnClickListener(viewCartOnClickListener);
				
                // Hardware volume keys then adjust the music stream while this screen is shown.
                getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

				// Connect to the playback service.
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ "processSelectedReleaseData(): going to call doBindService()");
				doBindService();
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ "processSelectedReleaseData(): going to call attachToPlaybackService()");
				// bindService returns at once; setupTrackInfo and setupMediaController run later
				// from conn's onServiceConnected, so nothing below may use playerService.
				attachToPlaybackService();

				// Check for fling gesture.
				GestureOverlayView gestures = (GestureOverlayView) container.findViewById(R.id.gestures);
		        // Recognised gestures arrive in onGesturePerformed; the stroke is not drawn, so
		        // the overlay never paints over the track details.
		        gestures.addOnGesturePerformedListener(this);
		        gestures.setLongClickable(true);
		        gestures.setClickable(true);
		        gestures.setGestureVisible(false);
		        
		        // Set up context menu for track.
		        getView().setOnCreateContextMenuListener(onCreateContextMenuListener);
		        
                getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                
                // Each warning shows a dialog only while its preference is on; the checkbox in the
                // dialog switches that preference off.
                checkNetworkConnectionType();
                
				warnDataUsageAutoplayNextTrack();
			} else {
				// A required field was missing: just show an error.
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ ": " 
						+ "onActivityCreated(): no genreMixed found, so could not read any essential data to play track. Just finish here.");
				// Just show a toast, no need to do a lot here.
				this.theToast = Toast.makeText(this.appContextRef, getString(R.string.unableToOpenPlayer), Toast.LENGTH_LONG);
				this.theToast.setGravity(Gravity.BOTTOM, 0, 0);
				this.theToast.show();
			}
		}
	}
	
	/**
	 * Check what type of internet connection the user has.
	 * Alert the user if the quality is low.
	 */
	private void checkNetworkConnectionType() {
		// Checks only while the connection-warning preference is on, and warns only for ranks
		// below CONNECTIVITY_NETWORK_TYPE_3G_OR_MORE, that is no connection or a GPRS-class mobile
		// link.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
				+ ": "  	
				+ "checkNetworkConnectionType(): entering");
		
		// See if we need to check at all
		if (PreferencesActivity.getShowConnectionWarning(appContextRef)) {
			// See what connection is active
			if (currentNetworkConnectionType() < CONNECTIVITY_NETWORK_TYPE_3G_OR_MORE) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ ": "  	
						+ "checkNetworkConnectionType(): connection type less than 3G, warn user");
				// Inflate custom alert dialog with checkbox
				View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_text_entry, null);
				
				// The dialog that appears is the one builder.show() creates at the end, after the
				// message and checkbox of textEntryView are set up.
				AlertDialog.Builder builder = new AlertDialog.Builder(this.activityRef);
				builder.setIcon(R.drawable.dialog_info)
					.setTitle(R.string.slowNetworkWarningTitle)
					.setView(textEntryView)
					.setPositiveButton(R.string.iAmPatient, null)
					.create();
				
				// Prepare and add text strings.
				SpannableStringBuilder message = new SpannableStringBuilder();
				String line1 = getString(R.string.slowNetworkWarningTextLine1);
				String line2 = getString(R.string.slowNetworkWarningTextLine2);
				String line3 = getString(R.string.slowNetworkWarningTextLine3);
				
				// Only the middle line is bold and green; the three lines are joined with single
				// spaces into one paragraph in the custom message view.
				SpannableString ssLine2BoldGreen = new SpannableString(line2);
				ssLine2BoldGreen.setSpan(new StyleSpan(Typeface.BOLD), 0, ssLine2BoldGreen.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssLine2BoldGreen.setSpan(new ForegroundColorSpan(0xFF00FF00), 0, ssLine2BoldGreen.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				message.append(line1);
				message.append(" ");
				message.append(ssLine2BoldGreen);
				message.append(" ");
				message.append(line3);
				
				TextView messageView = (TextView) textEntryView.findViewById(R.id.message);
				messageView.setText(message);
				
				// Set up checkbox listener
				CheckBox checkbox = (CheckBox) textEntryView.findViewById(R.id.checkbox);
				checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
								+ ": " + "onClick(): checkbox dont show anymore is now = " + ((CheckBox) v).isChecked());
						
						// A checked box stores false, so the warning stays hidden on later tracks;
						// unchecking it before closing stores true again.
						PreferencesActivity.setShowConnectionWarning(appContextRef, !((CheckBox) v).isChecked());
					}
				}); 				
				
				builder.show();
			}
		}
	}
	
	/**
	 * Warn user about data usage when using autoplay next track functionality.
	 */
	private void warnDataUsageAutoplayNextTrack() {
		// Warns only when both the data-usage warning preference and autoplay-next-track are on;
		// otherwise the method ends without a dialog.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
				+ ": "  	
				+ "warnDataUsageAutoplayNextTrack(): entering");
		
		// See if we need to check at all
		if (PreferencesActivity.getShowDataUsageWarning(this.appContextRef)) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
					+ ": "  	
					+ "warnDataUsageAutoplayNextTrack(): need to show warning");
			// Only warn when autoplay next track is on
			if (PreferencesActivity.getAutoplayNextTrack(this.appContextRef)) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ ": "  	
						+ "warnDataUsageAutoplayNextTrack(): autoplay next track, warn user");
				// Inflate custom alert dialog with checkbox
				View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_text_entry, null);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this.activityRef);
				builder.setIcon(R.drawable.dialog_info)
					.setTitle(R.string.dataUsageWarningTitle)
					.setView(textEntryView)
					.setPositiveButton(R.string.iAmWealthy, null)
					.create();

				// Prepare and add text strings.
				SpannableStringBuilder message = new SpannableStringBuilder();
				String line1 = getString(R.string.dataUsageWarningTextLine1);
				String line2 = getString(R.string.dataUsageWarningTextLine2);
				String line3 = getString(R.string.dataUsageWarningTextLine3);
				
				// Same layout as the connection warning, with the middle line bold and red.
				SpannableString ssLine2BoldRed = new SpannableString(line2);
				ssLine2BoldRed.setSpan(new StyleSpan(Typeface.BOLD), 0, ssLine2BoldRed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssLine2BoldRed.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, ssLine2BoldRed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				message.append(line1);
				message.append(" ");
				message.append(ssLine2BoldRed);
				message.append(" ");
				message.append(line3);
				
				TextView messageView = (TextView) textEntryView.findViewById(R.id.message);
				messageView.setText(message);
				
				// Set up checkbox listener
				CheckBox checkbox = (CheckBox) textEntryView.findViewById(R.id.checkbox);
				checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
								+ ": " + "onClick(): checkbox dont show data usage warning anymore is now = " + ((CheckBox) v).isChecked());
						
						// As with the connection warning, a checked box turns this warning off for
						// later tracks.
						PreferencesActivity.setShowDataUsageWarning(appContextRef, !((CheckBox) v).isChecked());
					}
				}); 				
				
				builder.show();
			}
		}
	}
	
	/**
	 * Runs each time the fragment becomes visible. The animations are loaded fresh here because
	 * destroy cleanup sets them to null, and each gets the listener that starts the other fade.
	 */
	@Override
	public void onStart() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
				+ ": "
				+ "onStart(): entering");
		super.onStart();
		
		flashingStatus = (TextView) container.findViewById(R.id.flashingStatus);
		
		fadeIn = (AlphaAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_flashing);
		fadeIn.setAnimationListener(myFadeInAnimationListener);
		
		fadeOut = (AlphaAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout_flashing);
		fadeOut.setAnimationListener(myFadeOutAnimationListener);
		
		// Starting the fade-in begins the cycle: its end posts the fade-out, whose end posts the
		// fade-in again.
		launchInAnimation();
		
		playOnlyFirstTrack = PreferencesActivity.getOnlyFirstTrack(appContextRef);
		
	}

	/**
	 * Fills the detail views from track and currentRelease, chooses the thumbnail by shop and
	 * connection speed, builds the price text, and records track and release as read in the
	 * database. It is called from conn's onServiceConnected and from the next/previous UI
	 * runnables, and needs dbHelper, container and the view from getView() to be set.
	 */
	private void setupTrackInfo() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): entering");
		}
		
		flashingStatus.setText(getString(R.string.initializingTrack));
		int shopLogoResourceId = track.getLogoResourceId();
		// The session is only needed for SHOP_ID_DANCETUNES tracks, whose thumbnail and preview
		// requests carry it; when authentication fails, danceTunesSessionId keeps its earlier
		// value and setup goes on.
		if (shopLogoResourceId == NDTApplication.SHOP_ID_DANCETUNES) {
			SharedPreferences prefs = this.getActivity().getSharedPreferences(
					"NDTPrefsFile", 
					Context.MODE_PRIVATE);
			ApiAuthResult apiAuthResult = NDTApplication.authenticateDanceTunes(prefs);
			if (apiAuthResult != null && apiAuthResult.getSessionId() != null && !"".equals(apiAuthResult.getSessionId())) {
				danceTunesSessionId = apiAuthResult.getSessionId();
			} else {
				if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
					Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): unable to authenticate with DanceTunes, apiAuthResult == " + apiAuthResult + ". Trying anyway..., errorMsg = " + (apiAuthResult != null ? apiAuthResult.getErrorMessage() : "n/a"));
				}
			}

		}

		

		
		TextView artist = (TextView) container.findViewById(R.id.artist);
		artist.setText( track.getArtistName() );
		
		TextView title = (TextView) container.findViewById(R.id.title);
		title.setText( track.getTitle() );
		
		
		if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): Thumbnail URL = " + track.getThumbUrl() );
		}
		
		// Check the connection type:
		LinearLayout thumbWrapperSmall = (LinearLayout) container.findViewById(R.id.thumbWrapperSmall);
		LinearLayout thumbWrapperBig = (LinearLayout) container.findViewById(R.id.thumbWrapperBig);
		
		String thumbUrl = null;
		
		ImageView thumbView = null;
		ImageView theThumbView = null;
		int connType = currentNetworkConnectionType();
		
		// Fast connections, 3G or more and WIFI, get the big thumbnail slot; slow ones get the
		// small slot, and the other wrapper is hidden.
		if (connType >= CONNECTIVITY_NETWORK_TYPE_3G_OR_MORE) {
				if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): connection type >= 3G, show big image" );
				}
			theThumbView = (ImageView) container.findViewById(R.id.thumbBig);
			thumbWrapperBig.setVisibility(View.VISIBLE);
			thumbWrapperSmall.setVisibility(View.GONE);
		} else {
			theThumbView = (ImageView) container.findViewById(R.id.thumbSmall);
			thumbWrapperBig.setVisibility(View.GONE);
			thumbWrapperSmall.setVisibility(View.VISIBLE);
		}
		thumbView = theThumbView;
		
		switch (shopLogoResourceId) {
		case NDTApplication.SHOP_ID_DANCETUNES:
			// The check reads tracks.get(0), the list's first track rather than the current one; a
			// tune id of -1 there leaves thumbUrl null.
			if (tracks.get(0).getTuneId() != -1) { // if it's not a dummy release, only then continue:
				thumbUrl = "http://main.dance-tunes.com/idt/pk_user_api.request?p_message=<cmd>get_picture</cmd><session>" +
						danceTunesSessionId +
						"</session><type>TU</type><id>" +
						track.getTuneId() +
						"</id>";
			}
			break;
		case NDTApplication.SHOP_ID_BEATPORT:
			// The large image URL is used only on fast connections, falling back to the regular
			// thumbnail when the track has none.
			if (connType >= CONNECTIVITY_NETWORK_TYPE_3G_OR_MORE) {
				thumbUrl = track.getLargeThumbUrl();
			}
			if (thumbUrl == null) {
				thumbUrl = track.getThumbUrl();
			}
			break;
		case NDTApplication.SHOP_ID_JUNO:
			if (connType >= CONNECTIVITY_NETWORK_TYPE_3G_OR_MORE) {
				thumbUrl = track.getLargeThumbUrl();
			}
			if (thumbUrl == null) {
				thumbUrl = track.getThumbUrl();
			}
			break;
		default:
			// unknown
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): UNKNOWN shop logo resource id: " + shopLogoResourceId);
			}
			if (connType >= CONNECTIVITY_NETWORK_TYPE_3G_OR_MORE) {
				thumbUrl = track.getLargeThumbUrl();
			}
			if (thumbUrl == null) {
				thumbUrl = track.getThumbUrl();
			}
		}
    	// Requested as a 90 by 90 image; the view is remembered so onDestroy can hand it back to
    	// the cache. A failure is logged and the rest of the details are still filled.
    	int thumbWidthHeight = 90;
		try {
			((NDTApplication) appRef).getCacheRegular().handleImageView(thumbView, thumbUrl, "other_images", thumbWidthHeight, thumbWidthHeight);
			imagesToCleanup.add(thumbView);
		} catch (Exception ex) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): Unable to get track details thumb image " + thumbUrl + " in cache. Ignoring...", ex );
			}
		}
		
		final String FIELD_SEPARATOR = " ";
		// Set some additional fields:
		
		TextView releaseField = (TextView) container.findViewById(R.id.release);
		// currentRelease must be set here; processSelectedTrackData copies it from initialRelease,
		// and navigation moves it afterwards.
		String releaseInfo = "Release: " + currentRelease.getTitle();
		releaseField.setText(releaseInfo);
		
		TextView dateReleasedField = (TextView) container.findViewById(R.id.releaseDate);
		String releasedInfo = "Released: " + track.getReleaseDate();
		dateReleasedField.setText(releasedInfo);
		
		
		TextView labelField = (TextView) container.findViewById(R.id.label);
		String labelInfo = "Label: " + track.getLabelName();
		labelField.setText(labelInfo);
		
		TextView durationField = (TextView) container.findViewById(R.id.duration);
		String durationInfo = "Duration: " + track.getDuration();
		durationField.setText(durationInfo);
		
		TextView versionField = (TextView) container.findViewById(R.id.version);
		String versionInfo = track.getVersion();
		versionField.setText(versionInfo);
		
		
		TextView bitrateField = (TextView) container.findViewById(R.id.bitrate);
		// A bitrate of -1 or lower hides the field; 320 is shown as " 320bps".
		if (track.getBitrate() > -1) {
			String bitrateInfo = " " + track.getBitrate() + "bps";
			bitrateField.setText( bitrateInfo );
		} else {
			bitrateField.setVisibility(View.GONE);
		}
		

		// Shop logo in the bottom right corner:
		ImageView shopLogoView = (ImageView) container.findViewById(R.id.shopLogo);

		// Price fields, shown for Beatport and Juno:
		TextView priceView = (TextView) container.findViewById(R.id.price);
		TextView smallPriceView = (TextView) container.findViewById(R.id.priceSmall);

		// Price text joins whichever of USD, EUR and GBP exist, separated by single spaces; with
		// only EUR and GBP it reads "EUR GBP" without a leading space. An empty result hides the
		// price view and shows the small placeholder view instead.
		if (shopLogoResourceId == NDTApplication.SHOP_ID_BEATPORT) {
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): it's a beatPort release, so show price" );
			}
			
			// Get and construct price text:
			shopLogoView.setImageResource(R.drawable.beatport_logo_black_squarish_20x16);
			
			String price = "";
			String priceUSD = track.getPriceUSD();
			String priceEUR = track.getPriceEUR();
			String priceGBP = track.getPriceGBP();
			
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": setupTrackInfo(): " + "priceUSD = " + priceUSD + ", priceEUR = " + priceEUR + ", priceGBP = " + priceGBP);
			}
			
			if (priceUSD != null) {
				price += priceUSD; 
			}
			if (priceEUR != null) {
				if (priceUSD != null) {
					price += FIELD_SEPARATOR;
				}
				price += priceEUR;
			}
			if (priceGBP != null) {
				if (priceUSD != null || priceEUR != null) {
					price += FIELD_SEPARATOR;
				}
				price += priceGBP;
			}
			
			if ("".equals(price)) {
				priceView.setVisibility(View.GONE);
				smallPriceView.setVisibility(View.VISIBLE);
			} else {
				priceView.setText( price );
				priceView.setVisibility(View.VISIBLE);
				smallPriceView.setVisibility(View.GONE);
			}
		} else if (shopLogoResourceId == NDTApplication.SHOP_ID_JUNO){
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): it's a juno release, so show price" );
			}
			
			shopLogoView.setImageResource(R.drawable.juno_logo_20x16);

			// Gives the same text as the branch above, built by checking whether price is still
			// empty instead of which earlier currencies were present.
			String price = "";
			
			String format1Price;
			
			format1Price = track.getPriceUSD();
			if (format1Price != null) {
				price += format1Price;
			}
			format1Price = track.getPriceEUR();
			if (format1Price != null) {
				if ("".equals(price)) {
					price += format1Price;
				} else {
					price += FIELD_SEPARATOR + format1Price;
				}
			}
			format1Price = track.getPriceGBP();
			if (format1Price != null) {
				if ("".equals(price)) {
					price += format1Price;
				} else {
					price += FIELD_SEPARATOR + format1Price;
				}
			}

			if ("".equals(price)) {
				priceView.setVisibility(View.GONE);
				smallPriceView.setVisibility(View.VISIBLE);
			} else {
				priceView.setText( price );
				priceView.setVisibility(View.VISIBLE);
				smallPriceView.setVisibility(View.GONE);
			}
		} else { // it's not a Beatport or Juno release, so don't show a price
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): it's not a beatPort release, so don't price" );
			}
			
			// Every other shop id, unknown ones included, gets this logo and no price.
			shopLogoView.setImageResource(R.drawable.dancetunes_logo_black_noborders_transp_20x16);
			priceView.setVisibility(View.GONE);
			smallPriceView.setVisibility(View.VISIBLE);
		}
		
		// Check if this track exists as a favorite:
		try {
			// A SQLException is logged and setup goes on with whatever favoriteData held before;
			// the null check below decides what follows.
			favoriteData = ((NDTApplication) appRef).getDbHelper().getFavorite( track.getTuneId(), track.getLogoResourceId(), track.getReleaseId() );
		} catch (SQLException ex) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
				Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): Error retrieving favorite! Trying to continue anyway... Exception = ", ex);
			}
		}
		
		if (favoriteData != null) {
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): This track is already stored as favorite" );
			}
		} else {
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): This track not stored yet as favorite, construct dummy." );
			}
			
			// Genre and release title are filled before wrapping the track, so a favorite stored
			// later from this object carries them.
			if (genreMixed != null) {
				track.setGenreName( genreMixed.getName() );
			}
			
			if (track.getReleaseTitle() == null) {
				if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): setting release title" );
				}
				track.setReleaseTitle( currentRelease.getTitle() );
			}
			
			// A saved date of -1 marks the favorite as not stored; addRemoveFavorite inserts it on
			// the next toggle.
			favoriteData = new FavoriteData(-1, track, -1);
		}
		
		// Update "viewed" status:
		TrackAccessStatus status = track.getTrackAccessStatus();
		// Marks the track read with the current time and writes it through dbHelper, which
		// processSelectedTrackData took from the application.
		status.setReadStatus(AccessStatus.STATUS_READ);
		status.setSavedTimestampMsec( System.currentTimeMillis() );
		dbHelper.createUpdateTrackAccessStatus(track);
		
		viewed = (ImageView) container.findViewById(R.id.viewed);
		viewedNoInFavorites = (ImageView) container.findViewById(R.id.noInFavoritesViewed);
		listened = (ImageView) container.findViewById(R.id.listenedTo);
		inFavorites = (ImageView) container.findViewById(R.id.inFavorites);
		
		// Here, we check if a favorite corresponding to this track exists in the database.
		// If it exists, then we show a different "viewed"- icon than if no favorite exists.
		FavoriteData fav = dbHelper.getFavorite(track.getTuneId(), track.getLogoResourceId(), track.getReleaseId() );
		if (status.getReadStatus() == AccessStatus.STATUS_READ) {
		}
		// The icon set follows the database lookup just made: a stored favorite shows the favorite
		// and viewed icons, otherwise the plain viewed icon is shown.
		if (fav != null) {
			inFavorites.setVisibility(View.VISIBLE);;
			viewed.setVisibility(View.VISIBLE);
			viewedNoInFavorites.setVisibility(View.GONE);;
		} else {
			inFavorites.setVisibility(View.GONE);;
			viewedNoInFavorites.setVisibility(View.VISIBLE);
			viewed.setVisibility(View.GONE);;
		}
		// The listened icon appears when the stored status says the track was played before.
		if (status.getListenedStatus() == AccessStatus.STATUS_LISTENED) {
			listened.setVisibility(View.VISIBLE);
		}
		

		// Update "viewed" status:
		ReleaseAccessStatus statusRelease = currentRelease.getReleaseAccessStatus();
		// The release is marked read as well, with the same timestamp rule as the track.
		statusRelease.setReadStatus(AccessStatus.STATUS_READ);
		statusRelease.setSavedTimestampMsec( System.currentTimeMillis() );
		dbHelper.createUpdateReleaseAccessStatus( currentRelease );

		// Show layout with gestures and track info:
		View trackDetailsLayoutContent = getView().findViewById(R.id.gestures);
		View trackDetailsNoTrackYet = getView().findViewById(R.id.noTrackSelectedYet);
		
		// Swaps the "no track selected" placeholder for the details once everything above is in
		// place.
		trackDetailsLayoutContent.setVisibility(View.VISIBLE);
		trackDetailsNoTrackYet.setVisibility(View.GONE);
	}


    /**
     * Prepares playback of the current track: resets the buffering state, points the service at
     * the preview source, installs the player listeners, then builds a new controller driven by
     * mediaControl. prevNextTrack is true after a track change, which schedules a delayed show of
     * the controller. It ends by starting the voice-data check when announcements are on and no
     * engine exists yet.
     */
    private void  setupMediaController (boolean prevNextTrack) {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupMediaController(): entering.");

        // reset members:
        bufferedPercentage = 0;
        mMediaPlayerReady = false;

        try {
            // use a specific method to cater for all track shops
            if (track.getLogoResourceId() == NDTApplication.SHOP_ID_BEATPORT) {
                // BEATPORT
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "BEATPORT streaming.");
                playerService.setDataSource(track.getPreviewURL());	
            }
            else if (track.getLogoResourceId() == NDTApplication.SHOP_ID_JUNO){
                // JUNO
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "JUNO streaming, url = " + track.getPreviewURL());
                playerService.setDataSource(track.getPreviewURL());	
            }
            else {
                // DANCE TUNES
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "DANCETUNES streaming.");

                // Other shops get a request URL with the command, the session and the tune id in
                // the query string; a null session is written as the text "null".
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
            // A failure to set the source is logged and setup continues, so the listeners and
            // controller are still installed.
            if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Unable to set datasource, ex = ", ex);
        }

        playerService.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer arg0, int percent) {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onBufferingUpdate percent:" + percent);

                    // Stores the buffered share per shop. SHOP_ID_BEATPORT uses it unchanged,
                    // SHOP_ID_JUNO raises 99 to 100, and other shops scale and cap it: 40 gives
                    // 86, 46 gives 99, 47 gives 102, which becomes 100.
                    int shopLogoResourceId = track.getLogoResourceId();
                    if (shopLogoResourceId == NDTApplication.SHOP_ID_BEATPORT) {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onBufferingUpdate(): BEATPORT track so % is ok");
                        bufferedPercentage = percent;
                    }
                    else if (shopLogoResourceId == NDTApplication.SHOP_ID_JUNO) {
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
                    // Redraws only while the controller is on screen, pinning it with show(0) when
                    // auto-hide is off.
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
                // Moves on after the track ends only when the autoplay-next preference is on;
                // startNextTrack(true) picks the "Auto-loading" wording.
                if (PreferencesActivity.getAutoplayNextTrack(appContextRef)) {
                    // play next track:
                    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                        Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "OnCompletion(): entering, track finished playing, starting next track");
                    startNextTrack(true);
                }
            }
        });

        // With autoplay on, the track is recorded as listened and then started in one of three
        // ways: after an announcement when the engine is ready, at once when the engine has
        // settled without speech, or later from onInit while the engine is still undecided. With
        // autoplay off the controller is shown and enabled and the user starts play.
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
                    status.setListenedStatus(AccessStatus.STATUS_LISTENED);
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
                    // Set before the TTS branch, so an onInit that comes later sees the player as
                    // ready and announces or starts the track itself.
                    mMediaPlayerReady = true;
                    if (PreferencesActivity.getAnnounceTrack(appContextRef)) {
                        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): autoplay and announce track are on");

                        // Ready and settled: speak, and ttsOnUtteranceCompletedListener starts
                        // play. Settled but not ready: play now. Not settled: show "preparing" and
                        // leave the start to onInit.
                        if (mTtsEngineReadyInitialising && mTtsEngineReady) {
                            // before playing the track, announce its details with TTS:
                            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): mTtsEngineReadyInitialising && mTtsEngineReady is ready, so announce track first before playing");

                            flashingStatus.setText(getString(R.string.preparingTrack));
                            mTts.setOnUtteranceCompletedListener(ttsOnUtteranceCompletedListener);
                            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                                Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onPrepared(): ONUUUUUUUUTERANCE called!!!");

                            HashMap<String, String> speakParams = new HashMap<String, String>();
                            // QUEUE_ADD places the announcement after any speech already queued;
                            // the utterance id is needed for the completion listener to be called
                            // at all.
                            speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "start of track announcement");

                            // With title "Song", artist "Band" and version "Remix", the text is
                            // the playing word, "Song", the by word, "Band ,", then "Remix"; an
                            // empty or null version is left out.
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
                            // Playback is left to onInit, which checks mMediaPlayerReady once the
                            // engine settles.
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

                // The three known error codes get the same user feedback; any other code changes
                // nothing on screen. For a MediaPlayer, returning true marks the error as handled,
                // so its completion listener is not called as well.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onError(): what == MEDIA_ERROR_UNKNOWN ");

                    theToast = Toast.makeText(appContextRef, getString(R.string.errorPlayingTrackTextToast), Toast.LENGTH_LONG);
                    theToast.setGravity(Gravity.BOTTOM, 0, 0);
                    theToast.show();                     
                    // The error text in the status line also serves as a flag:
                    // mediaControl.start() refuses to play while it is shown.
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

                // Returning false leaves info events unconsumed; they are only logged here.
                return false;
            }
        });

        // A new controller for each track; the previous one was hidden and dropped by cleanup or
        // by the navigation runnables.
        controller = new MyCompleteMediaController(getActivity(), this, false, comingFromFavorites);

        // Asked here before mediaControl exists; a refusal shows a toast but setup continues, and
        // mediaControl.start() asks again before playing.
        requestAudioFocus();

        controller.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onKey(): entering");

                // Key presses on the controller are passed on to the activity, so its key handling
                // still works while the controller has focus.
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
        // Anchored to the activity's main view, so the controller is placed against the whole
        // screen rather than this fragment's layout.
        controller.setAnchorView(viewToUseAsContainer);

        controller.bringToFront();

        if (this.noPrevNextTrack) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupMediaController():  noPrevNextTrack, so no prev/next buttons enabled");
        }
        else {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupMediaController():  noPrevNextTrack == false, so prev/next buttons enabled");
            // Only with a release list do the next and previous buttons get listeners.
            controller.setPrevNextListeners(this.nextTrackOnClickListener, this.prevTrackOnClickListener);
        }

        mediaControl = new MediaController.MediaPlayerControl() {

            @Override
            public int getAudioSessionId() {
                return 0;
            }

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
                // When the stream is fully buffered, prepared and still at position 0, a hidden
                // controller is brought up and enabled; the controller calls this method while
                // updating progress, so a ready track that has not started gets its controls
                // shown.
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
                // Non-SHOP_ID_JUNO tracks use the service's duration unless it exceeds 18180000
                // ms: 215000 stays 215000, 20000000 becomes 120000. SHOP_ID_JUNO tracks with a
                // positive duration get 120000, while one reporting -1 keeps -1.
                if ((playerService.getDuration() <= 0) || (track.getLogoResourceId() != NDTApplication.SHOP_ID_JUNO)){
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
                // Pausing also sets the status to "pausing n of m", directly rather than through
                // the posted runnable, with the same numbering rule.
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
                    // Refuses to play while the status line shows the error text or the duration
                    // is 1000 ms or less; in that case it repeats the error feedback and
                    // re-enables the controller so the user can try something else.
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
                        // Play and the listened mark happen only when audio focus is granted;
                        // otherwise requestAudioFocus has already shown a toast and nothing
                        // starts.
                        if (requestAudioFocus()) {
                            TrackAccessStatus status = track.getTrackAccessStatus();
                            status.setListenedStatus(AccessStatus.STATUS_LISTENED);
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
        // Disabled until onPrepared or an error handler enables it, so play cannot be pressed on a
        // stream that is not prepared.
        controller.setEnabled(false);

        if (prevNextTrack) {
            // After a track change the controller was hidden; the delayed show brings the new one
            // back.
            showControllerDelayed();		
        }

        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): set flashing text to Buffering...");
        // The auto-start hint appears only for index 0 with autoplay and verbose toasts both on;
        // every other case shows the plain buffering text.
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
            // Checked while the stream buffers, so the engine can be ready by onPrepared. The
            // result arrives in onActivityResult, which creates mTts; from then on later tracks
            // skip this step.
            if (mTts == null) {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "setupTrackInfo(): announce track enabled so check for TTS");

                Intent checkIntent = new Intent(); 
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA); 
                startActivityForResult(checkIntent, NDTApplication.SUB_ACTIVITY_TTS_REQUEST_CODE); 
            } 
        }

    }

	/**
	 * Runnable that sets flashing status (indicator):
	 * loading next releases and tracks
	 */
	private Runnable setFlashingStatusLoadingNextReleasesAndTracks =
			new Runnable() {
		// Posted by getNextRelease from the worker thread, so the text change runs on the UI
		// thread.
		@Override
		public void run() {
				flashingStatus.setText(
						getString(R.string.loadingNextReleasesAndTracks));
		}
	};
	
	/**
	 * Runnable that updates the pause/play button of the controller
	 */
	private Runnable updatePausePlay = new Runnable() {
		// Posted after the player state changes so the button is redrawn on the UI thread; it
		// assumes controller is still set when it runs.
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
            // Runs 1.5 s later on the thread that called showControllerDelayed; if cleanup set
            // controller to null in between, nothing happens.
            public void run() {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
                    						+ ": "
    						+ "postDelayed(): "
    						+ "calling controller.show(0) if not null, "
    						+ "which can be the case if onDestroy() is "
    						+ "called in the mean time");
                }
                // One retry: if show throws, a second attempt runs 1.5 s after the failure, about
                // 3 s after the call, and a second failure shows the error text and re-enables the
                // controller.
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
        // The lookup runs on a new thread because it may download releases and tracks; the Handler
        // created below binds the screen update to the calling thread's looper, so this method
        // must be called from a thread with one, such as the UI thread.
        String toastText = "Checking for next track...";

        // No toast while paused; the lookup runs anyway.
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
        // Acts on the worker's result: reports a cancel, reports the end of the list, or stops the
        // current playback and sets up the track getNextTrack already moved to.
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
		            	// Cleared so the next lookup starts fresh; the worker already stepped
		            	// currentReleaseIndex back before returning true.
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

			                // The end text depends on whether there is a release list at all; the
			                // pause/play button is refreshed in both cases.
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
			            	// By now getNextTrack has already replaced track, so this tests and
			            	// records the track being moved to.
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
			            	
					        // Stops the old stream and hides its controller before
					        // setupMediaController replaces both, and stops pending speech so an
					        // old announcement does not play over the new track.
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
					        
				            // true schedules the delayed controller show, since the old controller
				            // was just hidden.
				            setupMediaController(true);
			            }
		            }
	            } catch (Exception ex) {
	            	// ignored, nothing useful to show at this point
	            }
            }
        };
        
        // haveNextTrack is reset before the lookup, so an exception in getNextTrack leaves it
        // false and the UI reports that there is no next track.
        Thread getNextTrackThread = new Thread() {
        	@Override
            public void run() {
                try {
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
                
                // post returns false when the UI looper is exiting; the update is then dropped and
                // only logged.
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
		// Runs on the worker thread. It moves within tracks when it can, otherwise walks forward
		// through releases until one yields tracks and lands on its first track. It returns true
		// with track and trackIndex updated, true after a user cancel with currentReleaseIndex
		// stepped back, and false when no release is left.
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
        // Stays in the release while a later track exists, except that with playOnlyFirstTrack
        // index 0 moves straight on. With 5 tracks, index 2 goes to 3; index 4, or index 0 with
        // playOnlyFirstTrack, tries the next release.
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
            // The first release step happens here; the loop below repeats the step only for
            // releases whose tracks could not be obtained.
            if (getNextRelease()) {
            	/*
            	 * Result of the last getNextRelease() call.
            	 */
            	boolean lastGetNextReleaseCallResult = true;
            	//getNextRelease() and getNextReleaseTracks() calls
            	while (!result && lastGetNextReleaseCallResult) {
	            	// Each pass tries the current release's tracks; a release without tracks moves
	            	// on to the next release, and the loop ends on success or when no release is
	            	// left.
	            	boolean getNextReleaseTracksResult = getNextReleaseTracks();
	    			// A cancel steps back to the release played before and returns true, so the UI
	    			// runnable sees haveNextTrack but reports the cancel first because
	    			// cancelledByUser is set.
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
	    				// The new release starts at its first track.
	    				trackIndex = 0;
	    	            track = tracks.get(trackIndex);
	    				result = true;
	    			}
	    			else {
	    				lastGetNextReleaseCallResult = getNextRelease();
	    			}
            	}
    			// Reached when releases ran out without tracks; false is returned unless the run
    			// ended in a cancel, which again steps back one release.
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
		// At the last loaded release it posts the loading status, creates new request objects and
		// a NewReleasesResult, and appends that result's releases when there are any, moving to
		// the first appended one. Otherwise it steps to the next entry: with 10 releases, index 3
		// becomes 4, while index 9 takes the append path.
		boolean result = false;
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
					+ ": "
	    			+ "getNextRelease(): "
	    			+ "entering");
		}

    	// The >= size - 1 test also covers an empty list: size 0 gives -1, so index 0 counts as
    	// last.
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
            
            getActivity().getSharedPreferences("NDTPrefsFile", 0);
    
    		releasesGet = new HttpGet();
            releasesPost = new HttpPost();
            
    		NewReleasesResult releasesResult = new NewReleasesResult();
            
            SortedSet<NewReleaseData> localReleases = 
            		releasesResult.getNewReleases();
    		if (localReleases != null && localReleases.size() > 0) {
    			// Appending keeps earlier indexes valid, so currentReleaseIndex + 1 is the first
    			// new release.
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
		// Uses the release's tracks when it already has some; otherwise downloads them
		// synchronously on this worker thread through TracksFragment.doInBackgroundGetTracksData.
		// false means a failed, empty or cancelled download, and a cancel is recorded in
		// cancelledByUser.
		boolean result = true;
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName()
					+ ": "
	    			+ "getNextReleaseTracks(): "
	    			+ "entering");
    	}
		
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
			
    		// Kept in the field and in the request so the loading dialog's cancel listener, on the
    		// UI thread, can abort this download.
    		tracksGet = new HttpGet();
    		tracksRequestData.setTracksGet(tracksGet);
            
            SharedPreferences prefs = getActivity().getSharedPreferences(
            		"NDTPrefsFile", 0);
            
            try {
                // Blocks until the download ends; on success the new session id is kept for later
                // preview and thumbnail requests.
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
                // An exception after an abort counts as a user cancel rather than a failure; both
                // return false.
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
                // An abort can also end the download without an exception; it counts as a cancel
                // just the same.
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
			// Reads the tracks back from the request's release, where the download placed them.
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
				result=false;
	    		return result;
	    	}
		}
				
		return result;
	}


	/**
	 * Counterpart of startNextTrack for the previous track: a toast, the lookup on a worker
	 * thread, then a posted UI update. Its toasts are shown even while paused, and its UI runnable
	 * has no separate cancel message.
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
					// As in the next-track path, getPrevTrack has already moved track, so this
					// tests the track being moved to.
					if (havePrevTrack == true) {
						//put the previous track out of the track in focus for the next track
						if (initialRelease.getTracks().contains(track)) {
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
					// Reset first, so an exception in getPrevTrack reads as no previous track.
					havePrevTrack = getPrevTrack();					
				} catch (Exception ex) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
						Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Unexpected Exception during getting of prev track http GET = ", ex);
					}	    			
				}
				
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
	 * Within a release it steps back one track; at index 0 it walks back through releases until
	 * one has tracks and lands on that release's last track. With 5 tracks, index 3 moves to 2; at
	 * index 0 with currentReleaseIndex 2 it tries release 1, and if that has 6 tracks it lands on
	 * index 5.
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
					
					boolean getPrevReleaseTracksResult = getPrevReleaseTracks();
					if (getPrevReleaseTracksResult == false) {
						if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
							Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevTrack(): another prev release in the currentreleases in the genre, but no prev track! Maybe cancelled by user? Otherwise weird... If not cancelled, try next release");
						}
						
						// When the fetch was aborted by the user, the index goes back to the
						// release it came from and true is returned, so the caller treats it as
						// having a previous track and the loop stops without trying further releases.
						if (cancelledByUser == true) {
							//hack
							//############
							currentReleaseIndex++;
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
				
				if (moreReleases == false) {
					if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
						Log.w("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevTrack(): one or more prev releases in the genre, but no track in any of them! Maybe user cancelled the request? Weird otherwise...");
					}
					
					//hack
					//#########
					if (cancelledByUser == true) {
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
	 * Returns false at index 0 without changing anything; no earlier set of releases is fetched,
	 * so going back stops at the first loaded release.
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
	 * Same download as getNextReleaseTracks; an abort without an exception marks the cancel and
	 * reaches the final return false.
	 */
	private boolean getPrevReleaseTracks() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "getPrevReleaseTracks(): entering");
		}
		
		//we have a current release, with tracks or no tracks
		
		List<Track> localTracks = currentRelease.getTracks();
		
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

				this.cancelledByUser = true;
			}
			
			return false;
		} 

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
		
		return false;
	}
	
	/**
	 * Cancels any visible toast so it does not stay over the next screen.
	 */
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
	
	/**
	 * Only when the activity is finishing does it unbind and detach; a plain pause keeps the
	 * service bound and the player listeners in place.
	 */
	@Override
	public void onPause() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onPause(): entering");
		}
		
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
		
		// Set after super.onPause; startNextTrack reads it to suppress its toasts.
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
	
	/**
	 * Clears the paused flag and shows the controller again after the usual 1.5 s delay.
	 */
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
        
        activityIsPaused = false;
		
		//show controller, delayed
		showControllerDelayed();
	}
	
	/**
	 * Full cleanup first, then image release, then the context references; the images are released
	 * before appRef is set to null because destroyImage is reached through it.
	 */
	@Override
	public void onDestroy() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "TrackDetails -----> onDestroy(): entering");
		}
		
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

	/**
	 * Context menu handling.
	 * 
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handles only the group 1 items from onCreateContextMenu; other groups and unknown ids go
		// to the superclass. Any exception in the handlers becomes a generic toast and a false
		// result.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onContextItemSelected(): " + "Entering context menu selected");
		}

		try {

			if (item.getGroupId() == 1) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					theToast = Toast.makeText(TrackDetailsFragment.this.appContextRef, "TrackDetailsFragment.onContextItemSelected(): GROUP_ID ok, process here", Toast.LENGTH_LONG);
					theToast.setGravity(Gravity.BOTTOM, 0, 0);
					theToast.show();
				}
				switch (item.getItemId()) {

					// Sharing opens a chooser with a prefilled plain-text message and subject, so
					// the user can pick any app that accepts ACTION_SEND.
					case SHARE_THIS_ID:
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

					// This item switches the track between added and removed; addRemoveFavorite
					// works out which one applies.
					case ADD_TO_REMOVE_FROM_FAVORITES_ID:
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "add/remove favorite context menu selected");
						}
						// update menu if needed, and update toast throughout for this activity ... (can come from either menu, so take care of both)
						((BaseActivity) activityRef).trackEvent("Clicks", "addRemoveFavoriteContextMenu", "/TrackDetailsFragment", 0);
						addRemoveFavorite(item);
						return true;

					// This item hands playback to any installed app that handles a
					// play-from-search intent, using artist and title as the query.
					case PLAY_VIA_OTHER_SERVICE_ID:
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Log.d("NDTDemo", TracksFragment.class.getSimpleName() + ": " + "play via other service (whatever is installed) context menu selected");
						}
						((BaseActivity) activityRef).trackEvent("Clicks", "playViaOtherServiceContextMenu", "/TrackDetailsFragment", 0);
						try {
							// just play it
							final Intent myIntent = new Intent(Intent.ACTION_MAIN);
							// The action is replaced by the play-from-search action before
							// starting; ActivityNotFoundException means no installed app handles
							// it, and other failures get a different toast.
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

	
	/**
	 * Toggles the current track's favorite state, keyed on favoriteData's saved date: -1 means not
	 * stored, so insert; anything else means stored, so delete by favorite id. On success the item
	 * passed in, and favoritesMenuItem when it is a different item, get the new icon and title,
	 * and the host is notified. Each path that returns normally creates one toast, shown at the
	 * end.
	 */
	private void addRemoveFavorite(MenuItem menuItemRef) {
		if (favoriteData.getSavedDate() == -1) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "add favorite menu selected");
			}
			try {
				// The date is set before the insert so the stored row carries it. If the insert
				// returns a negative id or throws, it is set back to -1, as nothing was saved.
				favoriteData.setSavedDate(System.currentTimeMillis());
				final long newId = ((NDTApplication) this.appRef).getDbHelper().createFavorite(favoriteData);
				if (newId < 0) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
						Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "addRemoveFavorite(): Saving favorite failed, result < 0");
					}
					favoriteData.setSavedDate(-1);
					theToast = Toast.makeText(appContextRef, appContextRef.getString(R.string.saveFavoriteFailed), Toast.LENGTH_LONG);
				}
				else {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
						Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "add succeeded, show delete menu");
					}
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
				favoriteData.setSavedDate(-1);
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
					// Reset after the callback, so the host receives the data as it was stored;
					// the next toggle then inserts again.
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
		theToast.setGravity(Gravity.BOTTOM, 0, 0);
		theToast.show();
	}

	
	/**
	 * Handle result from our launched activity (thru startActivityForResult) to check and install TTS if needed.
	 * 
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		// On a passing voice-data check the engine is created and onInit continues the setup.
		// Otherwise the user is asked to install voice data; either answer marks the engine as
		// settled without setting mTtsEngineReady, so later onPrepared calls play without
		// speaking.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityResult(): " + "entering.");
		}
		// Only results of the text-to-speech check are handled here; any other request code is ignored.
		if (requestCode == NDTApplication.SUB_ACTIVITY_TTS_REQUEST_CODE) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityResult(): " + "result for our call.");
			}
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityResult(): " + "TTS is already installed.");
				}

				mTts = new TextToSpeech(activityRef, this);

			}
			else {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onActivityResult(): " + "TTS NOT already installed, ask user to do it");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
				builder.setMessage(appContextRef.getString(R.string.tryingToInstallTTSComponentGoogleMarket));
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

						// No also turns announcements off and, if the player is already prepared
						// and autoplay is on, starts the track here, since no utterance will
						// arrive to do it.
						mTtsEngineReadyInitialising = true;
						// turn off track announcements in the preferences
						PreferencesActivity.setAnnounceTrack(TrackDetailsFragment.this.appContextRef, false);

						if (TrackDetailsFragment.this.mMediaPlayerReady) {
							if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
								Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onUtteranceCompleted(): mediaPlayer is ready so start playing track");
							}

							if (PreferencesActivity.getAutoplayTrack(TrackDetailsFragment.this.appContextRef)) {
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


    /**
     * Engine callback after new TextToSpeech. It tries US English first, then the device default
     * locale; any of the three "available" results sets that language and marks the engine ready.
     * If neither works, announcements are switched off in the preferences. It then marks the
     * engine settled and, if the player is already prepared, announces the track or starts it
     * directly.
     */
    @Override
    public void onInit(int status) 
    {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): TTS init is done, status = " + status);

        if (status == TextToSpeech.SUCCESS) 
        {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): TTS init SUCCES, so all ok!!");

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): Trying to set TTS to to en, US, US (if available)");

            // Trying to set language to US
            int trySetLanguageResult = mTts.isLanguageAvailable(Locale.US);

            // The three "available" cases all set the US locale; the missing-data, not-supported
            // and unknown results leave mTtsEngineReady false so the default locale is tried.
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

            // Fallback example: US reports LANG_MISSING_DATA and the default locale reports
            // LANG_AVAILABLE, so the default locale is used and the engine counts as ready.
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

                if (!mTtsEngineReady)
                {
                    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                        Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): unknown result for default Locale " + theLocale + " = " + trySetLanguageResult + ", giving up.");

                    theToast = Toast.makeText(this.appContextRef, this.appContextRef.getString(R.string.unableToSetupTTSComponent, this.appContextRef.getString(R.string.announceTrackTitle)), Toast.LENGTH_LONG);
                    theToast.setGravity(Gravity.BOTTOM, 0, 0);
                    theToast.show();
                    PreferencesActivity.setAnnounceTrack(this.appContextRef, false);
                }
            }

            // Set even when no language works, so onPrepared plays without waiting for speech.
            mTtsEngineReadyInitialising = true;

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): Saying something...");

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): mTtsEngineReady = " + mTtsEngineReady + ", mMediaPlayerReady = " + mMediaPlayerReady);

            // Speaks only when the player is already prepared; otherwise onPrepared will speak or
            // play once it runs.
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
                ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "start of track announcement");

                String textToSpeak = this.appContextRef.getString(R.string.playingTTS) + " ";
                textToSpeak += track.getTitle() + " " + this.appContextRef.getString(R.string.byTTS) + " " + track.getArtistName() + " , ";
                String version = track.getVersion();
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): track title = " + track.getTitle() + ", artistname = " + track.getArtistName() + ", version = " + version);

                if ((version != null) && (version.length() > 0))
                    textToSpeak += " " + version;
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onInit(): text to announce = " + textToSpeak);

                mTts.speak(textToSpeak, TextToSpeech.QUEUE_ADD, ttsParams);
            }
            else
            {
                // Engine settled without a usable language: start the track directly when the
                // player is prepared and autoplay is on.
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
                        controller.post(updatePausePlay);
                        controller.post(updateProgress);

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

    /**
     * Posted after play starts so the progress bar refreshes at once; does nothing when cleanup
     * has already dropped the controller.
     */
    private Runnable updateProgress = new Runnable() {
        public void run() {
            if (controller != null) {
                controller.updateProgress();
            }
        }
    };

    /**
     * Both launchers do nothing once flashingStatus is null, which ends the fade cycle after
     * destroy.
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
        // Any mobile subtype numbered up to NETWORK_TYPE_GPRS counts as slow; every other
        // connected type, mobile or not, counts as 3G or more, so an EDGE link ranks as fast.
        // Exceptions count as no connection.
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " +
                    "currentNetworkConnectionType(): entering");

        final ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 
        try 
        { 
            if (cm == null)
            { 
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + 
                            "No connectivity manager available."); 
                return CONNECTIVITY_NETWORK_TYPE_NONE;
            } 

            // A missing or unavailable active network counts as no connection, so callers treat it
            // like a slow link.
            if (cm.getActiveNetworkInfo() == null || 
                    !cm.getActiveNetworkInfo().isAvailable()) 
            { 
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " 
                            + "No active network available.");  
                return CONNECTIVITY_NETWORK_TYPE_NONE;
            } 
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + 
                        "Connection available, get the exact type/speed.");

            NetworkInfo ni = cm.getActiveNetworkInfo(); 
            int netType = ni.getType(); 
            int netSubtype = ni.getSubtype();

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "netType = " + netType + ", netSubType = " + netSubtype);

            if (netType == ConnectivityManager.TYPE_WIFI)
            {
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "WIFI connection.");

                return CONNECTIVITY_NETWORK_TYPE_WIFI;
            } 
            else if (netType == ConnectivityManager.TYPE_MOBILE && 
                    netSubtype <= TelephonyManager.NETWORK_TYPE_GPRS)
            { 
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Mobile connection that's <= GPRS");

                return CONNECTIVITY_NETWORK_TYPE_GPRS_OR_LESS;
            } 
            else 
            { 
                if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
                    Log.d("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Mobile connection that's >= 3G (UMTS)");

                return CONNECTIVITY_NETWORK_TYPE_3G_OR_MORE;
            } 
        } 
        catch (Exception ex)
        { 
            if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
                Log.e("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": " + "Exception detecting network: ", ex); 
            return CONNECTIVITY_NETWORK_TYPE_NONE;
        } 
    }  

    /**
     * Builds a dialog that cannot be cancelled: its buy button opens the app's market page, back
     * just closes it, and the search key is consumed so it does nothing while the dialog shows.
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
     * Unbinds mConnection only while mIsBound is set and then clears the flag, so a second call
     * does nothing.
     */
    private void doUnbindService()
    {
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
            Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "doUnbindService(): entering");

        if (mIsBound)
        {
            // Detach our existing connection.
            getActivity().unbindService(mConnection);
            mIsBound = false;
        }
    }

	// =================================================================== //
	// ============== BIND PLAYBACK SERVICE ROUTINES ===================== //
	// =================================================================== //
	
	private void attachToPlaybackService() {
		
		// Creates a new connection on each call, binds with BIND_AUTO_CREATE so the service is
		// created if needed, and registers the three receivers; detachFromPlaybackService undoes
		// each step.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "attachToPlaybackService(): entering");
		
		// instantiate connection to playback service
		conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				
				if (NDTApplication.LOGGING_INFO_LEVEL_ENABLED)
					Log.i("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onServiceConnected(): entering");
				
				// The connection completes asynchronously; only now can setupTrackInfo and
				// setupMediaController use playerService, and false means no delayed controller
				// show.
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
				
				// The service reference is dropped on a disconnect; if the system reconnects,
				// onServiceConnected runs the full track setup again.
				if (playerService != null)
					playerService.setFragment(null);
				
				playerService = null;
				mPlaybackIsBound = false;
			}
		};
		
		Intent serviceIntent = new Intent(getActivity(), NDTPlaybackService.class);
		getActivity().bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
		
		// Registered on the activity, so detachFromPlaybackService has to run before the activity
		// goes away or the receivers stay registered.
		getActivity().registerReceiver(changeReceiver, new IntentFilter("nl.velrevan.android.ndt.demo.CHANGE"));
		getActivity().registerReceiver(updateReceiver, new IntentFilter("nl.velrevan.android.ndt.demo.UPDATE"));
		getActivity().registerReceiver(closeReceiver, new IntentFilter("nl.velrevan.android.ndt.demo.CLOSE"));
	}
	
	private void detachFromPlaybackService() {
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "detachFromPlaybackService(): entering");
		
		// Listeners are cleared only when the connection actually completed; the binding made in
		// attachToPlaybackService is released in any case, so a connection still to come is not
		// delivered.
		if (mPlaybackIsBound) {

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
				Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "detachFromPlaybackService(): playbackservice is bound, clear listeners");
			
			playerService.setOnBufferingUpdateListener(null);
			playerService.setOnCompletionListener(null);
			playerService.setOnErrorListener(null);
			playerService.setOnInfoListener(null);
			playerService.setOnPreparedListener(null);
			
			// unbindService below does not call onServiceDisconnected, so playerService keeps its
			// last value here and only the bound flag is reset.
			mPlaybackIsBound = false;
		}
		// Unbinds even when the connection never completed; an unregistered receiver or unbound
		// connection throws, so attach and detach must be called in pairs.
		getActivity().unbindService(conn);
		
		getActivity().unregisterReceiver(changeReceiver);
		getActivity().unregisterReceiver(updateReceiver);
		getActivity().unregisterReceiver(closeReceiver);
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "detachFromPlaybackService(): exiting");
	}
	
	// ============================================================================ //
	// ================================= BROADCASTRECEIVERS ======================= //
	// ============================================================================ //
	
	private class PlaybackUpdateReceiver extends BroadcastReceiver {

		/**
		 * Reads duration (default 1), position (default 0) and downloaded amount (default 1) from
		 * the broadcast and logs them; a malformed intent is logged and ignored.
		 */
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
	
	// ============================================================================ //
	// =================================== GESTURE DETECTION ====================== //
	// ============================================================================ //
	
	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

		// Only the top prediction counts, and only above 2.2; next and previous also need 10 or
		// more, while the circles need nothing extra. "Next Track" at 6.5 is logged but ignored;
		// at 12 it starts the next track when a release list exists. Both circle gestures only
		// pause a playing track and neither resumes one.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onGesturePerformed(): entering");
		
		GestureLibrary gestureLib = ((NDTApplication)appRef).getGestureLibrary();
		if (gestureLib != null) {
			ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
			double score = predictions.size() > 0 ? predictions.get(0).score : 0;
			if (predictions.size() > 0 && score > 2.2) {
				String action = predictions.get(0).name;
				
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
					Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onGesturePerformed(): name = " + action + ", score = " + predictions.get(0).score);
				
				if ("Next Track".equals(action)) {
					if (score >= NEXT_SWIPE_SCORE) {
						if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
							Toast.makeText(getActivity(), "Detected Starting next track...", Toast.LENGTH_SHORT).show();
						}
						if (!noPrevNextTrack)
							startNextTrack(false);
					}
				}
				else if ("Previous Track".equals(action)) {
					if (score >= PREV_SWIPE_SCORE) {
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
					if (playerService != null && playerService.isPlaying()) {
						playerService.pause();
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
	
	/**
	 * Posts the pausing text for outside callers; does nothing once destroy has set the view to
	 * null.
	 */
	public void updateFlashingTextToPausingTrack() {
		if (flashingStatus != null) {
			flashingStatus.post(setFlashingStatusPausingTrack);
		}
	}
	
	/**
	 * Requests music-stream focus with playerService as the focus listener; controller must
	 * already exist because the AudioManager comes from it. Returns false and shows a toast when
	 * focus is refused.
	 */
	private boolean requestAudioFocus() {
		boolean result = false;
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "requestAudioFocus(): entering");
		
		int oki = controller.getAudioManager().requestAudioFocus(playerService, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (oki != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			theToast = Toast.makeText(appContextRef, getString(R.string.audioFocusNotGranted), Toast.LENGTH_LONG);
			theToast.setGravity(Gravity.BOTTOM, 0, 0);
			theToast.show();
		}
		else
			result = true;
		
		return result;
	}
	
	/**
	 * Returns false so the touch goes on to the gesture overlay and the long-press handling after
	 * the controller is shown.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.e("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onTouch(): entering");
		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Toast.makeText(activityRef, "TrackDetailsFragment.onTouch", Toast.LENGTH_SHORT).show();
		
		// show the player on touch down, permanently unless auto-hide is enabled
		if (event.getAction() == MotionEvent.ACTION_DOWN && controller != null) {
			if (!PreferencesActivity.getAutoHidePlayer(appContextRef))
				controller.show(0);
			else
				controller.show();
		}
		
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
			
			gestureDetector.onTouchEvent(event);
			
			return false;
		}
	}

	// ============================================================================ //
	// ===================== ANIMATIONS =========================================== //
	// ============================================================================ //
	
    private class LocalFadeOutAnimationListener implements Animation.AnimationListener {

        /**
         * Looks flashingStatus up again before posting, then queues the fade-in, closing the loop
         * with LocalFadeInAnimationListener.
         */
        @Override
        public void onAnimationEnd(Animation animation) {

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

        /**
         * Looks the status view up again and queues the fade-out; with the listener above this
         * keeps the status line blinking.
         */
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

}
