package nl.velrevan.android.ndt.demo.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.MediaController;

import nl.velrevan.android.ndt.demo.TrackDetailsFragment;

/**
 * The player's controls (play/pause, previous/next, progress and time) on top of the platform's
 * MediaController: it also refreshes on request, hides on request and tells when the player starts
 * or its loading is cancelled.
 */
public class MyCompleteMediaController extends MediaController {

	/**
	 * In milliseconds.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;

	private final Activity activity;
	private final boolean comingFromFavorites;
	private int timeout = DEFAULT_TIMEOUT;
	private boolean cancellingProgress = false;

	/**
	 * @param useFastForward whether rewind and fast forward buttons show
	 * @param comingFromFavorites a favorite plays on its own, without previous and next
	 */
	public MyCompleteMediaController(Activity activity, TrackDetailsFragment fragment, boolean useFastForward,
			boolean comingFromFavorites) {
		super(activity, useFastForward);
		this.activity = activity;
		this.comingFromFavorites = comingFromFavorites;
	}

	@Override
	public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
		// From favorites, the listeners are never passed on, so no previous and next controls
		// work.
		if (!comingFromFavorites)
			super.setPrevNextListeners(next, prev);
	}

	@Override
	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * @param timeout milliseconds before it hides again, 0 to stay
	 */
	@Override
	public void show(int timeout) {
		// While loading is cancelled, showing does nothing until yesStarted() clears the flag.
		if (cancellingProgress)
			return;
		// Remembered, so refreshes and hide(false) follow the same timeout.
		this.timeout = timeout;
		super.show(timeout);
	}

	/**
	 * @param force hide also when it was shown to stay
	 */
	public void hide(boolean force) {
		// A timeout of 0 means it was shown to stay, and then only a forced hide removes it.
		if (force || timeout != 0)
			super.hide();
	}

	/** Shows the player's play or pause state again. */
	public void updatePausePlay() {
		if (isShowing())
			super.show(timeout);
	}

	/** Shows the player's position again. */
	public void updateProgress() {
		if (isShowing())
			super.show(timeout);
	}

	/** The player has started: the controls work from now on. */
	public void yesStarted() {
		cancellingProgress = false;
		setEnabled(true);
		updatePausePlay();
	}

	/** The user cancelled the loading: nothing is going to play, so the controls go. */
	public void setCancellingProgress() {
		// The flag is set first, so no show can bring the controls back after the forced hide.
		cancellingProgress = true;
		setEnabled(false);
		hide(true);
	}

	public AudioManager getAudioManager() {
		return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

}
