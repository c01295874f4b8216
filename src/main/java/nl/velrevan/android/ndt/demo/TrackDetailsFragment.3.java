package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.velrevan.android.ndt.demo.database.NDTDbAdapter;
import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.util.MyCompleteMediaController;
import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.track.Track;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class TrackDetailsFragment extends Fragment implements TextToSpeech.OnInitListener,
		GestureOverlayView.OnGesturePerformedListener, View.OnTouchListener {
	private DataType dataType;

	// *** INTERNAL MEMBERS ***
	private ImageButton addToCartButton = null;
	private ImageButton removeFromCartButton = null;
	private ImageButton viewCartButton = null;
	private MyCompleteMediaController controller = null;
	private boolean mPlaybackIsBound = false;
	private MediaController.MediaPlayerControl mediaControl = null;
	private Track track = null;
	private List<Track> tracks = null;
    private GenreMixed genreMixed = null;
    private List<Track> modifiedTracks = null;
	private NewReleaseData initialRelease = null;
	private NewReleaseData currentRelease = null;
	private List<NewReleaseData> currentReleases = null;
	private Context appContextRef = null;
	private Activity activityRef = null;
	private Toast theToast = null;
	private NDTDbAdapter dbHelper = null;
	private HttpGet tracksGet = null;
	private HttpGet releasesGet = null;
	private HttpPost releasesPost = null;
	private ReleasesRequestData releasesRequestData = null;
	private boolean noPrevNextTrack = false;
	
	private FavoriteData favoriteData = null;
	
    private ImageView listened = null;
    private ImageView viewed = null;
    private ImageView viewedNoInFavorites = null;
    private ImageView inFavorites = null;
    
	private AlphaAnimation fadeIn = null;
	private AlphaAnimation fadeOut = null;
	private TextView flashingStatus = null;
	
	private boolean playOnlyFirstTrack = false;
	
	private TextToSpeech mTts = null;
	
	private View container = null;
	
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
	
	private LocalFadeInAnimationListener myFadeInAnimationListener =  new LocalFadeInAnimationListener();
	
	private LocalFadeOutAnimationListener myFadeOutAnimationListener =  new LocalFadeOutAnimationListener();
	
	/**
	 * Runnable for launching fade out animation.
	 */
	private Runnable mLaunchFadeOutAnimation = new Runnable() {
		public void run() {
			launchOutAnimation();
		}
	};
	
	/**
	 * Runnable for launching fade in animation.
	 */
	private Runnable mLaunchFadeInAnimation = new Runnable() {
		public void run() {
			launchInAnimation();
		}
	};
	
	private boolean mIsBound = false;
	
	/**
	 * Clean up track data and its player. Invoked with onDestroy set when the
	 * fragment is being destroyed, in which case more references are released.
	 * Ensure that we are not retaining any references with other frameworks,
	 * in order to avoid memory leaks.
	 */
	private void cleanUpPlayerTrackData(boolean onDestroy) {
		try {
			if (mIsBound) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ "cleanUpPlayerTrackData(): " 
						+ ": doing unbind");
				
				doUnbindService();
			}
			// The controller is hidden before detaching, while the playback service reference is
			// still valid.
			if (mPlaybackIsBound) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ ": " 
						+ "cleanUpPlayerTrackData(): doing hide and detach");
				
				controller.hide(true);
				detachFromPlaybackService();
			}
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
					+ ": "  	
					+ "cleanUpPlayerTrackData(): continuing with rest");
			
			if (theToast != null) {
				theToast.cancel();
			}
			// The controller and mediaControl are cleared on every call, so a later track must
			// attach to the playback service again before using them.
			controller = null;
			mediaControl = null;
			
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
					// Best effort only: mTts may be null here (the stop/shutdown above is guarded,
					// this block is not), in which case the NullPointerException lands in the
					// catch below and nothing else in cleanup is skipped.
					Class<?> c = mTts.getClass();
					// Relies on the private field names "mITts" and "mITtscallback" inside
					// TextToSpeech; if the platform class does not declare them, getDeclaredField
					// throws and the callback stays registered.
					java.lang.reflect.Field nameField = c.getDeclaredField("mITts");
					nameField.setAccessible(true);
					// This loop only logs the methods of the mITts field's type for debugging; it
					// has no effect on the unregister step.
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
					
					// The unregister method is looked up by exact signature (String, callback
					// type), so both parameter classes must match the declared types or getMethod
					// throws NoSuchMethodException.
					Class<?>[] partypes = new Class[2];
					partypes[0] = (new String()).getClass();
					partypes[1] = nameFieldCallback.getType();
					
					java.lang.reflect.Method meth = nameField.getType().getMethod("unregisterCallback", partypes);
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
							+ ": "  	
							+ ": methodname = " + " Found unregisterCallback method ref = " + meth);
					
					Object[] arglist = new Object[2];
					// The first argument is the package name, which the service uses to find the
					// callback to remove.
					arglist[0] = new String(getActivity().getPackageName());
					arglist[1] = nameFieldCallback.get(mTts);
					Object retobj = meth.invoke(nameField.get(mTts), arglist);
					// The cast assumes unregisterCallback returns an int (boxed to Integer); a
					// different return type would throw ClassCastException and be caught below.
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
			if (onDestroy) {
				// Listeners are removed and the animations reset before being dropped, so no
				// pending animation callback keeps the fragment or flashingStatus reachable.
				try {
					// Animation may cause a memory leak too.
					if (flashingStatus != null) {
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

			// These progress listeners and markAsStartedFromUIThread are cleared even when not
			// destroying, so a track switch has to set them again if they are needed.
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

			// Aborting any outstanding requests stops responses for the old track from arriving
			// after the switch.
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
			
			playOnlyFirstTrack = PreferencesActivity.getOnlyFirstTrack(appContextRef);
			
			// With no release list there is nothing to step to, so previous/next navigation is
			// turned off.
			if (currentReleases == null) {
				noPrevNextTrack = true;
			} else {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ "releases size from parcelable = " + currentReleases.size());
			}
			
			// BROWSE and CHARTS data can only be played when genreMixed is present; every other
			// data type always goes ahead. Otherwise only an error toast is shown.
			if ((this.dataType != DataType.BROWSE && this.dataType != DataType.CHARTS) || (this.genreMixed != null)) {
				// Get ahold of the Application Instance
                this.dbHelper = ((NDTApplication) appContextRef).getDbHelper();
                
                // Create a list of "modified" tracks with only 1 track, the one selected
                this.modifiedTracks = new ArrayList<Track>();
                this.modifiedTracks.add(track);
                
				// Look up the buttons in the container view and attach their listeners.
				this.addToCartButton = (ImageButton) container.findViewById(R.id.button_add_to_cart);
				this.addToCartButton.setOnClickListener(addToCartOnClickListener);
				this.removeFromCartButton = (ImageButton) container.findViewById(R.id.button_remove_from_cart);
				this.removeFromCartButton.setOnClickListener(removeFromCartOnClickListener);
				this.viewCartButton = (ImageButton) container.findViewById(R.id.button_view_cart);
				this.viewCartButton.setOnClickListener(viewCartOnClickListener);
				
                getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

				// Connect to the playback service.
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ "processSelectedReleaseData(): going to call doBindService()");
				// Binding comes before attaching, so the attach step can reach the playback
				// service.
				doBindService();
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ "processSelectedReleaseData(): going to call attachToPlaybackService()");
				attachToPlaybackService();

				// Check for fling gesture.
				GestureOverlayView gestures = (GestureOverlayView) container.findViewById(R.id.gestures);
		        gestures.addOnGesturePerformedListener(this);
		        gestures.setLongClickable(true);
		        gestures.setClickable(true);
		        gestures.setGestureVisible(false);
		        
		        // Set up context menu for track.
		        getView().setOnCreateContextMenuListener(onCreateContextMenuListener);
		        
                // Same volume stream as above; setting it again has no further effect.
                getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                
                // The two warning dialogs may both appear, the network one first and the data
                // usage one on top of it.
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
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
				+ ": "  	
				+ "checkNetworkConnectionType(): entering");
		
		// See if we need to check at all
		if (PreferencesActivity.getShowConnectionWarning(appContextRef)) {
			// See what connection is active
			if (currentNetworkConnectionType() < 2) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", TrackDetailsFragment.class.getSimpleName() 
						+ ": "  	
						+ "checkNetworkConnectionType(): connection type less than 3G, warn user");
				// Inflate custom alert dialog with checkbox
				View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_text_entry, null);
				
				// The builder's create() result is thrown away; builder.show() below creates and
				// shows a fresh dialog from the same settings.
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
				
				SpannableString ssLine2BoldGreen = new SpannableString(line2);
				// Line 2 is bold and opaque green (ARGB 0xFF00FF00), spanning its whole length,
				// and is set between lines 1 and 3 with single spaces.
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
						
						// The preference stores "show", so the checked "don't show" state is
						// negated.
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
				
				SpannableString ssLine2BoldRed = new SpannableString(line2);
				ssLine2BoldRed.setSpan(new StyleSpan(Typeface.BOLD), 0, ssLine2BoldRed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Line 2 is bold and opaque red (ARGB 0xFFFF0000).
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
						
						PreferencesActivity.setShowDataUsageWarning(appContextRef, !((CheckBox) v).isChecked());
					}
				}); 				
				
				builder.show();
			}
		}
	}
	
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
		
		launchInAnimation();
		
		// Read again on every start, so a preference change made while the fragment was stopped
		// takes effect.
		playOnlyFirstTrack = PreferencesActivity.getOnlyFirstTrack(appContextRef);
		
	}
}
