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

public class TrackDetailsFragment extends Fragment implements TextToSpeech.OnInitListener,
              GestureOverlayView.OnGesturePerformedListener, android.view.View.OnTouchListener {
    public interface OnTrackDetailsListener {
        public void onUpdateRetrievedNewReleasesResult(NewReleasesResult newReleasesResult);
         public void onUpdateAddedToFavorites(FavoriteData favoriteData);
         public void onUpdateRemovedFromFavorites(FavoriteData favoriteData);
     }

    /**
     * This receiver and PlaybackCloseReceiver only log on receipt. Registering them has no effect
     * beyond debug output.
     */
    private class PlaybackChangeReceiver extends BroadcastReceiver {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "PlaybackChangeReceiver.onReceive(): entering");
         }
     }
     private class PlaybackCloseReceiver extends BroadcastReceiver {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "PlaybackCloseReceiver.onReceive(): entering");
         }
     }

    private final static String THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL = "/TrackDetailsFragment";

    private static final String UTTERANCE_ID = "start of track announcement";

    private static final int SHARE_THIS_ID = Menu.FIRST + 4;
    private static final int ADD_TO_REMOVE_FROM_FAVORITES_ID = Menu.FIRST + 6;
    private static final int PLAY_VIA_OTHER_SERVICE_ID = Menu.FIRST + 7;

    private static final int CONNECTIVITY_NETWORK_TYPE_NONE = 0;
    private static final int CONNECTIVITY_NETWORK_TYPE_GPRS_OR_LESS = 1;
    private static final int CONNECTIVITY_NETWORK_TYPE_3G_OR_MORE = 2;
    private static final int CONNECTIVITY_NETWORK_TYPE_WIFI = 3;

    /**
     * Both swipe thresholds are the same, 10.0, so next and previous gestures need equal scores.
     */
    private static final double NEXT_SWIPE_SCORE = 10.0;
    private static final double PREV_SWIPE_SCORE = 10.0;

    private Resources resources;

    private DataType dataType;
    private int searchTypeIndex;
    private String searchString;

    private ImageButton addToCartButton = null;
    private ImageButton removeFromCartButton = null;
    private ImageButton viewCartButton = null;

    private MyCompleteMediaController controller = null;

    private NDTPlaybackService playerService = null;

    private ServiceConnection conn;

    private boolean mPlaybackIsBound = false;

    private ExampleService mBoundService;

    private BroadcastReceiver changeReceiver = new PlaybackChangeReceiver();
    private BroadcastReceiver updateReceiver = new PlaybackUpdateReceiver();
    private BroadcastReceiver closeReceiver = new PlaybackCloseReceiver();

    private MediaController.MediaPlayerControl mediaControl = null;

    /**
     * -1 means no buffering percentage has been reported yet.
     */
    private int bufferedPercentage = -1;

    private boolean mMediaPlayerReady = false;

    private Track track = null;
    /**
     * -1 means no track is selected.
     */
    private int trackIndex = -1;

    private List<Track> tracks = null;
    private GenreMixed genreMixed = null;
    private List<Track> modifiedTracks = null;

    private NewReleaseData initialRelease = null;
    private NewReleaseData currentRelease = null;
    private List<NewReleaseData> currentReleases = null;
    private int currentReleaseIndex = 0;

    private boolean haveNextTrack = false;
    private boolean havePrevTrack = false;

    private boolean cancelledByUser = false;

    private Context appContextRef = null;
    private Activity activityRef = null;
    private Application appRef = null;

    private Toast theToast = null;

    private NDTDbAdapter dbHelper = null;

    private HttpGet tracksGet = null;
    private HttpGet releasesGet = null;
    private HttpPost releasesPost = null;

    private int periodSelectedIndex = -1;

    private ReleasesRequestData releasesRequestData = null;

    private boolean noPrevNextTrack = false;

    private String danceTunesSessionId = null;

    private FavoriteData favoriteData = null;
    private boolean comingFromFavorites = false;

    // for handling toggling of favorites:
    private MenuItem favoritesMenuItem = null;
    private MenuItem favoritesContextMenu = null;

    // for showing what has been viewed / listened to:
    private ImageView listened = null;
    private ImageView viewed = null;
    private ImageView viewedNoInFavorites = null;
    private ImageView inFavorites = null;
    private AlphaAnimation fadeIn = null;
    private  AlphaAnimation fadeOut = null;
    private TextView flashingStatus = null;

    private List<ImageView> imagesToCleanup = new ArrayList<ImageView>();

    private boolean activityIsPaused = false;

    private boolean playOnlyFirstTrack = false;

    private OnTrackDetailsListener mCallback;

    private TextToSpeech mTts = null;
    private  boolean mTtsEngineReadyInitialising = false;
    private boolean mTtsEngineReady = false;

    private View container = null;

    private GestureDetector gestureDetector = null;

    private boolean accountedForActionBar = false;

    /**
     * This layout listener currently does nothing on each global layout pass.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                }

            };

    private View.OnClickListener addToCartOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "add to cart button pressed");

            // Everything, including the analytics call and the cast of activityRef to
            // BaseActivity, sits inside one try. Any failure is only logged and the click does
            // nothing.
            try {
                ((BaseActivity)activityRef).trackEvent("Clicks", "addToCartButton", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);

                // The previous toast is cancelled so repeated taps replace the message instead of
                // queueing several. Any failure is ignored, including theToast still being null on
                // the first tap.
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
                // The store is chosen by the track's logo resource id. 0 builds a release URL, 2
                // builds a product URL from the current release, and any other value falls through
                // to the default shop's add-to-cart path.
                long shopLogoResourceId = track.getLogoResourceId();
                if (shopLogoResourceId == 0) {
                    // beatport
                    url = "https://m.beatport.com/release/" + track.getReleaseId();
                } else if (shopLogoResourceId == 2) {
                    // juno
                    // Use the artistId here not LabelId !!!
                    String productIdStr = String.valueOf(currentRelease.getArtistId());
                    // String.valueOf never returns null for a numeric id, so only the zero-padding
                    // branch can run here. An id of 7 becomes "07", while 12 stays "12".
                    if (productIdStr != null && productIdStr.length() < 2) {
                        productIdStr = "0" + productIdStr;
                    } else if (productIdStr == null) {
                        productIdStr = "02";
                    }
                    // This needs currentRelease to be set. If it is null, the NullPointerException
                    // is caught below, and the user sees the "Opening browser" toast without any
                    // browser opening.
                    url = "http://junodownload.com/products/" + currentRelease.getReleaseId() + "-" + productIdStr + "-" + track.getTuneId() + ".htm";
                } else {
                    // default shop
                    url = "http://www.tunes-shop.example/cart/add/" + track.getTuneId();
                }
                // The URL is passed to a generic VIEW intent. With no activity able to handle it,
                // startActivity throws and the exception is logged by the catch below.
                Intent urlIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(urlIntent);
            } catch (Exception ex) {
                if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "Unable to open add to cart page, exception: ", ex);
            }

        }

    };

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
                if (track.getLogoResourceId() == 0) {
                    // beatport
                    url = "https://m.beatport.com/cart/";
                } else if (track.getLogoResourceId() == 2) {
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
                // Viewing the cart needs no track-specific data. The track is still dereferenced,
                // though, so a null track ends in the catch.
                if (track.getLogoResourceId() == 0) {
                    // beatport
                    url = "https://m.beatport.com/cart";
                } else if (track.getLogoResourceId() == 2) {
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
     * The runnable only logs. No dialog is shown from it.
     */
    private Runnable showProgressDialogFromUIThread = new Runnable() {

        @Override
        public void run() {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "showProgressDialogFromUIThread(): run entering.");

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "showProgressDialogFromUIThread(): this might take a while, show progress dialog");

        }
    };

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
     * Cancelling the progress dialog aborts every outstanding HTTP request. Each abort is wrapped
     * separately so that one failing does not stop the others from being aborted.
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
            // The controller is told last, after all requests are aborted. A null controller here
            // would throw from the dialog callback, because this part has no try.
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

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() + ": " + "onCreateContextMenuListener(): entering");

            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
                theToast = Toast.makeText(appContextRef, "TrackDetailsFragment.onCreateContextMenu(): entering", Toast.LENGTH_LONG);
                theToast.setGravity(Gravity.BOTTOM, 0, 0);
                theToast.show();
            }
            
            // The cast result is not used further. A menuInfo that is not an
            // AdapterContextMenuInfo would still throw a ClassCastException here.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            
            menu.setHeaderTitle(track.getArtistName() + " - " + track.getTitle() + " - " + track.getVersion());
            menu.setHeaderIcon(R.drawable.dialog_info);
            
            menu.add(1, SHARE_THIS_ID, 0, R.string.contextMenuShareThis);

            // Only tracks with a non-negative tune id offer the favorites toggle and playing via
            // another service. Others get just the share entry.
            if (track.getTuneId() >= 0) {
                // The database is queried each time the menu opens, so the label always reflects
                // the current favorite state for this tune id, logo id and release id.
                if (((NDTApplication)appContextRef).getDbHelper().getFavorite(track.getTuneId(), track.getLogoResourceId(), track.getReleaseId()) == null) {
                    // The item is kept in a field so the label can be toggled later without
                    // rebuilding the menu.
                    favoritesContextMenu = menu.add(1, ADD_TO_REMOVE_FROM_FAVORITES_ID, 1, R.string.menuAddToFavorites);
                } else {
                    favoritesContextMenu = menu.add(1, ADD_TO_REMOVE_FROM_FAVORITES_ID, 1, R.string.menuRemoveFromFavorites);
                }
                menu.add(2, PLAY_VIA_OTHER_SERVICE_ID, 2, R.string.contextMenuPlayViaOtherService);
            }
        }
    };

}
