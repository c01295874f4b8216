/*
 * Wraps one MediaPlayer in a bound Android service that plays one URL at a time and keeps itself
 * in the foreground while playing. A client binds through LocalBinder and calls setDataSource,
 * which resets the player and starts asynchronous preparation. It then calls play once onPrepared
 * has set isPrepared; until then the query and control methods return 0 or false, or do nothing.
 * Player callbacks land here first, where they update isPrepared and the buffer percentage or drop
 * the notification, and are then passed on to any listeners the client registered through the
 * setters. Foreground status is switched through startForeground/stopForeground looked up by
 * reflection, or through setForeground when those are absent. Change, close and progress events go
 * out as broadcasts using the SERVICE_*_NAME actions and EXTRA_* keys.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;

import nl.velrevan.android.ndt.demo.xml.track.Track;

/**
 * Acts as its own listener for every MediaPlayer callback and for audio focus, so player events
 * pass through this class before any client listener sees them.
 */
public class NDTPlaybackService
extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, AudioManager.OnAudioFocusChangeListener {
	private static final String LOG_TAG = "NDTDemo.NDTPlaybackService";

	/** Signatures of the foreground methods looked up by reflection */
	private static final Class<?>[] mSetForegroundSignature = new Class[] {
		boolean.class};
	private static final Class<?>[] mStartForegroundSignature = new Class[] {
		int.class, Notification.class};
	private static final Class<?>[] mStopForegroundSignature = new Class[] {
		boolean.class};

	/**
	 * Created in onCreate and released in onDestroy; queries and playback calls on it are guarded
	 * by isPrepared, because MediaPlayer throws IllegalStateException when called in the wrong
	 * state.
	 */
	private MediaPlayer mediaPlayer;
	private PhoneStateListener listener;
	private TelephonyManager telephonyManager;
	/**
	 * Last URL passed to setDataSource; listen reads and logs it.
	 */
	private String url;

	/**
	 * Set only by onPrepared and cleared by stop, onError and setDataSource; every method that
	 * needs a prepared player checks it first.
	 */
	private boolean isPrepared = false;
	/**
	 * onCompletion stops the service only while this count is 0.
	 */
	private int bindCount = 0;
	private boolean isPausedInCall = false;
	/**
	 * Latest buffering percentage after the 99-to-100 adjustment in onBufferingUpdate; sent as
	 * EXTRA_DOWNLOADED.
	 */
	private int lastBufferPercent = 0;

	/**
	 * Client callbacks, each null until its setter is called; every forwarding site checks for
	 * null before calling.
	 */
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnInfoListener onInfoListener;

	/**
	 * Resolved once in onCreate; a null value means the platform has no such method, and the
	 * compat wrappers pick their branch from that.
	 */
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * Argument arrays reused by every reflective call and filled just before each invoke, so two
	 * foreground calls must not run at the same time.
	 */
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	// services standard name space
	private static final String SERVICE_PREFIX = "nl.velrevan.android.ndt.demo.";

	//constants
	public static final String SERVICE_UPDATE_NAME = SERVICE_PREFIX + "UPDATE";
	/**
	 * Sent by cleanup whenever playback ends, whether through stop, completion or error.
	 */
	public static final String SERVICE_CLOSE_NAME = SERVICE_PREFIX + "CLOSE";
	/**
	 * Sent by play each time the player starts.
	 */
	public static final String SERVICE_CHANGE_NAME = SERVICE_PREFIX + "CHANGE";

	/**
	 * Extra keys: play puts EXTRA_TITLE on the change broadcast, and updateProgress puts the other
	 * three on the update broadcast.
	 */
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DURATION = "duration";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_DOWNLOADED = "downloaded";

	private Intent lastUpdateBroadcast;
	private Intent lastChangeBroadcast;
	private Thread updateProgressThread;

	/**
	 * Set through setFragment; onAudioFocusChange calls it after pausing, so it must be set before
	 * focus can be lost.
	 */
	private TrackDetailsFragment fragment = null;

	// Time to rewind when resuming playback (milliseconds)
	private static final int RESUME_REWIND_TIME = 3000;

	/**
	 * Single id shared by the foreground notification and by every cancel in pause, cleanup and
	 * onCreate.
	 */
	private static final int NOTIFICATION_ID = 1;

	private NotificationManager notificationManager;


	@Override
	public void onCreate() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onCreate(): entering");
		// The service registers itself for all five callbacks so it can keep isPrepared current
		// before forwarding events.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(NDTPlaybackService.this);
		mediaPlayer.setOnCompletionListener(NDTPlaybackService.this);
		mediaPlayer.setOnErrorListener(NDTPlaybackService.this);
		mediaPlayer.setOnInfoListener(NDTPlaybackService.this);
		mediaPlayer.setOnPreparedListener(NDTPlaybackService.this);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Both lookups sit in one try, so if either method is missing both references end up null
		// and the old setForeground path is used for start and stop alike.
		try {
			mStartForeground = getClass().getMethod("startForeground",
					mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground",
					mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Running on an older device, manually manage the foreground
			// status.
			mStopForeground = null;
			mStartForeground = null;
		}
		// setForeground is only needed as the fallback: creation fails with IllegalStateException
		// only when the platform has neither method.
		try {
			mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Creation fails only when startForeground is missing and setForeground is missing
			// too; if startForeground exists, a missing setForeground just leaves mSetForeground
			// null.
			if (mStartForeground == null)
				throw new IllegalStateException("NDTPlaybackService(): OS doesn't have Service.startForeground OR Service.setForeground!");
		}

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onCreate(): mStartForeGround = " + mStartForeground);
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onCreate(): mStopForeGround = " + mStopForeground);
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onCreate(): mSetForeGround = " + mSetForeground); 

		if (NDTApplication.LOGGING_INFO_LEVEL_ENABLED) Log.i(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onCreate(): ##### cancelling any notifications...");
		// Removes any notification left by an earlier instance; cancelAll also removes every other
		// notification this app has posted.
		notificationManager.cancel(NOTIFICATION_ID);
		notificationManager.cancelAll();
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "Playback service created");
	}

	/**
	 * Each bind returns the same LocalBinder, whose getService hands the caller this running
	 * instance.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	public synchronized boolean isPlaying() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "isPlaying(): entering, synchronized method");
		// Returns false rather than asking a player that is not yet prepared.
		return(isPrepared ? mediaPlayer.isPlaying() : false);
	}

	public synchronized int getPosition() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "getPosition(): entering, synchronized method");
		// Same value as getCurrentPosition, in milliseconds; 0 before preparation.
		return(isPrepared ? mediaPlayer.getCurrentPosition() : 0);
	}

	public synchronized int getDuration() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "getDuration(): entering, synchronized method");
		// Duration in milliseconds, or 0 while the player is not prepared.
		return(isPrepared ? mediaPlayer.getDuration() : 0);
	}

	public synchronized int getCurrentPosition() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "getCurrentPosition(): entering, synchronized method");
		return(isPrepared ? mediaPlayer.getCurrentPosition() : 0);
	}

	/**
	 * Ignored before preparation; pos is in milliseconds, as MediaPlayer expects.
	 */
	public synchronized void seekTo(int pos) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "seekTo(): entering, synchronized method");
		if (isPrepared) {
			mediaPlayer.seekTo(pos);
		}
	}

	/**
	 * Only logs when not prepared. Otherwise it starts the player, posts an ongoing notification
	 * through startForegroundCompat and broadcasts SERVICE_CHANGE_NAME, so it should be called
	 * from or after onPrepared.
	 */
	public synchronized void play(Track track) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "play(): entering, synchronized method");
		if (!isPrepared) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "play - not prepared");
		}
		else {
			mediaPlayer.start();

			int icon = R.drawable.dj_logo_web_round_color_48x48;
			CharSequence tickerText = getString(R.string.app_name) + " - " + getString(R.string.pressToOpenPlayer);
			// For artist "A", title "B" and version "Remix" the text becomes "Playing A - B
			// (Remix)"; with an empty title it becomes "Playing A (Remix)".
			CharSequence contentText = "Playing " + track.getArtistName();

			if(!TextUtils.isEmpty(track.getTitle())) {
				contentText = contentText + " - " + track.getTitle();
			}
			if(!TextUtils.isEmpty(track.getVersion())) {
				contentText = contentText + " (" + track.getVersion() + ")";
			}

			long when = System.currentTimeMillis();

			// Set the notification fields
			Notification notification = new Notification(icon, contentText, when);
			// An ongoing notification cannot be swiped away by the user; it stays until cleanup or
			// pause cancels it.
			notification.flags = Notification.FLAG_ONGOING_EVENT;

			// Opens the player screen when the notification is pressed
			Context context = getApplicationContext();
			Intent notificationIntent = new Intent(this, ReleasesTracksDetailsActivity.class);
			notificationIntent.setAction(Intent.ACTION_VIEW);
			notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// NEW_TASK is required when starting an activity from a service context, and
			// SINGLE_TOP plus CLEAR_TOP reuse a player screen that is already open instead of
			// stacking a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
					Intent.FLAG_ACTIVITY_SINGLE_TOP | 
					Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Request code 0 together with FLAG_UPDATE_CURRENT means each play replaces the extras
			// of the same PendingIntent instead of creating another one.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Set the notification contentIntent
			notification.setLatestEventInfo(context, tickerText, contentText, contentIntent);
			// Must run after start so the service is in the foreground only while audio is
			// actually playing.
			startForegroundCompat(NOTIFICATION_ID, notification);

			// Announce the track change
			lastChangeBroadcast = new Intent(SERVICE_CHANGE_NAME);
			// FIXME: add track's title here
			lastChangeBroadcast.putExtra(EXTRA_TITLE, "FIXME: some title");
			getApplicationContext().sendBroadcast(lastChangeBroadcast);
		}
	}

	/**
	 * Removes the notification whether or not the player was prepared; the playback position is
	 * kept for a later play.
	 */
	public synchronized void pause() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "pause(): entering, synchronized method");
		if (isPrepared) {
			mediaPlayer.pause();
		}
		if (NDTApplication.LOGGING_INFO_LEVEL_ENABLED) Log.i(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "pause(): ##### cancelling any notifications...");
		notificationManager.cancel(NOTIFICATION_ID);
		notificationManager.cancelAll();
	}

	/**
	 * Clearing isPrepared keeps later queries off the stopped player until setDataSource and
	 * onPrepared run again. cleanup runs even when nothing was prepared, so every stop sends a
	 * close broadcast.
	 */
	public synchronized void stop() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "stop(): entering, synchronized method");
		if (isPrepared) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "stop(): isPrepared, stop() mediaplayer");
			mediaPlayer.stop();
			isPrepared = false;
		}
		cleanup();
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "stop(): exiting");
	}

	/**
	 * Reads url once into playUrl and logs it under the service lock; it changes no player state.
	 */
	public void listen(boolean stream)
	throws IllegalArgumentException, IllegalStateException {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "listening to " + this.url + " stream=" + stream);
		final String playUrl = url;
		synchronized(this) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "reset: " + playUrl + ", synchronized(this)");

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "Preparing: " + playUrl);

			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "Waiting for prepare");
		}
	}

	/**
	 * isPrepared is set under the lock before the client listener is called, so that listener can
	 * call play straight away and pass its check.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onPrepared(): entering");
		synchronized(this) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onPrepared(): entering, synchronized(this)");
			// Guards against a callback arriving after the player has been released in onDestroy.
			if (this.mediaPlayer != null)
				isPrepared = true;
		}

		if (onPreparedListener != null)
			onPreparedListener.onPrepared(mp);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): entering, releasing service");
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): calling stop()");
		// Stopping first cancels the notification and leaves foreground mode before the player is
		// released.
		stop();
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): after stop(), before synchronized(this)");
		synchronized(this) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): within synchronized()");
			if (mediaPlayer != null) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): player not null, release() it");
				// In debug builds release runs inline. Otherwise it runs on a new thread, so
				// onDestroy returns without waiting for the player to release.
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): running in debug mode so no new thread, just release() it");
					mediaPlayer.release();
					if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): after release()");					
					mediaPlayer = null;
				}
				else {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.i(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): running NOT in debug mode so new thread for release()");
					Thread thread = new Thread() {
						@Override
						public void run() {
							if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.i(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): release thread: run(): calling release()");
							mediaPlayer.release();
							if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.i(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): release thread: run(): after calling release()");
							mediaPlayer = null;
							if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.i(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): release thread: run(): exiting release() thread");
						}
					};
					thread.start();
				}
			}
		}
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onDestroy(): exiting");
	}

	/**
	 * Ignored until prepared. For example, progress 50 is stored and forwarded as 50, while 99 is
	 * stored and forwarded as 100, so clients see a full buffer.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int progress) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", NDTPlaybackService.class.getSimpleName() + ": " + "onBufferingUpdate progress = " + progress);
		if(isPrepared) {
			this.lastBufferPercent = progress;
			// Treat 99% as fully buffered
			if(this.lastBufferPercent == 99) {
				this.lastBufferPercent = 100;
			}
			if (onBufferingUpdateListener != null) {
				onBufferingUpdateListener.onBufferingUpdate(mp, lastBufferPercent);
			}
		}
	}


	/**
	 * Sends an update only while playing, for example duration 240000, position 60000 and
	 * downloaded 35; nothing is sent when paused or unprepared.
	 */
	private void updateProgress() {
		if (isPrepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
			lastUpdateBroadcast = new Intent(SERVICE_UPDATE_NAME);
			lastUpdateBroadcast.putExtra(EXTRA_DURATION,		mediaPlayer.getDuration());
			lastUpdateBroadcast.putExtra(EXTRA_DOWNLOADED,		lastBufferPercent);
			lastUpdateBroadcast.putExtra(EXTRA_POSITION,		mediaPlayer.getCurrentPosition());
			getApplicationContext().sendBroadcast(lastUpdateBroadcast);
		}
	}

	/**
	 * Sends the close broadcast through cleanup before forwarding the event, then stops the
	 * service if no client is bound. isPrepared stays true, so position queries still reach the
	 * finished player.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onCompletion(): entering");
		synchronized(this) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onCompletion(): entering, synchronized(this)");
			if (!isPrepared && NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onCompletion(): " + "MediaPlayer refused to play current item. Bailing on prepare.");			
		}

		cleanup();

		if (onCompletionListener != null)
			onCompletionListener.onCompletion(mp);

		if (this.bindCount == 0 && !isPlaying())
			stopSelf();
	}

	/**
	 * Marks the player unprepared, sends the close broadcast and forwards the error to the client
	 * listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onError(" + what + ", " + extra + ")");

		synchronized(this) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onError(): entering, synchronized(this)");

			if (!isPrepared && NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onError(): " + "MediaPlayer refused to play current item. Bailing on prepare.");			
			// The player is in its error state now and is queried no more until it is prepared again
			isPrepared = false;
		}

		cleanup();

		if (onErrorListener != null) {
			onErrorListener.onError(mp, what, extra);
		}

		// Returning true tells MediaPlayer the error was handled, so it does not go on to call
		// onCompletion as well.
		return(true);
	}

	/**
	 * Forwards the info event to the client listener and ignores its return value; always reports
	 * the event as not handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "onInfo(" + arg1 + ", " + arg2 + ")");
		if (onInfoListener != null)
			onInfoListener.onInfo(mp, arg1, arg2);

		return false;
	}

	private void playNext() {
		Log.w(LOG_TAG, "Playing next track");
	}

	/**
	 * Shared teardown for stop, onCompletion and onError: it drops the notification, leaves
	 * foreground mode and tells receivers that playback has closed.
	 */
	private void cleanup() {
		if (NDTApplication.LOGGING_INFO_LEVEL_ENABLED) Log.i(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "cleanup(): ##### cancelling any notifications...");
		notificationManager.cancel(NOTIFICATION_ID);
		notificationManager.cancelAll();
		stopForegroundCompat(NOTIFICATION_ID);

		// Tell listeners that playback has closed
		getApplicationContext().sendBroadcast(new Intent(SERVICE_CLOSE_NAME));
	}



	private void downloadPlaylist() throws MalformedURLException, IOException {
	}

	/**
	 * Each setter replaces any earlier listener; passing null turns forwarding for that event off.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnBufferingUpdateListener(
			MediaPlayer.OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	/**
	 * Stores the URL, stops current playback (which sends a close broadcast), resets the player
	 * and starts prepareAsync. IOException and IllegalArgumentException from
	 * MediaPlayer.setDataSource reach the caller, and isPrepared stays false until onPrepared
	 * fires.
	 */
	public void setDataSource(String url)
			throws IllegalArgumentException, IllegalStateException,
			IOException {

		this.url = url;
		if (isPlaying()) {
			stop();
		}
		synchronized(this) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "setDataSource(): " + url + ", doing reset(), synchronized(this)");
			// Make sure the player has been reset; it is prepared again only in onPrepared
			mediaPlayer.reset();
			isPrepared = false;
			try {
				mediaPlayer.setDataSource(url);
			} catch (IllegalStateException e) {
				// Not initialized.
				mediaPlayer.reset();
				// A second reset puts the player back in its idle state, so this retry can only
				// fail for reasons other than player state.
				mediaPlayer.setDataSource(url);
			}

			// Has to be set before preparing, because MediaPlayer applies the stream type when it
			// prepares.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// Prepare asynchronously so the caller is not blocked
			mediaPlayer.prepareAsync();
		}
	}

	/**
	 * Invokes a reflected foreground method on this service, logging and swallowing reflection
	 * failures so a failed foreground switch never stops playback.
	 */
	void invokeMethod(Method method, Object[] args) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "invokeMethod(): entering");
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			// Should not happen.
			Log.w(LOG_TAG, "Unable to invoke method", e);
		} catch (IllegalAccessException e) {
			// Should not happen.
			Log.w(LOG_TAG, "Unable to invoke method", e);
		}
	}

	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void startForegroundCompat(int id, Notification notification) {
		// Uses startForeground when it was found in onCreate. Otherwise it sets the old foreground
		// flag and posts the notification itself, because setForeground does not show one.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "startForegroundCompat(): entering");
		// If we have the new startForeground API, then use it.
		if (mStartForeground != null) {
			// startForeground takes the id and the notification, which the platform then shows for
			// as long as the service is in the foreground.
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			invokeMethod(mStartForeground, mStartForegroundArgs);
			return;
		}

		// Fall back on the old API.
		mSetForegroundArgs[0] = Boolean.TRUE;
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "startForegroundCompat(): calling invokeMethod()");
		invokeMethod(mSetForeground, mSetForegroundArgs);
		// With the old API the notification must be posted separately, under the same id that
		// stopForegroundCompat later cancels.
		notificationManager.notify(id, notification);
	}

	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	@SuppressWarnings("unused")
	void stopForegroundCompat(int id) {
		// If we have the new stopForeground API, then use it.
		if (mStopForeground != null) {
			// The argument true asks stopForeground to remove the notification as well.
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
			} catch (InvocationTargetException e) {
				// Should not happen.
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
					Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "stopForegroundCompat(): Unable to invoke stopForeground, should not happen, exception = ", e);
			} catch (IllegalAccessException e) {
				// Should not happen.
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
					Log.e(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "stopForegroundCompat(): Unable to invoke stopForeground, should not happen, exception = ", e);
			}
			return;
		}

		// Fall back on the old API
		if (NDTApplication.LOGGING_INFO_LEVEL_ENABLED) Log.i(LOG_TAG, NDTPlaybackService.class.getSimpleName() + ": " + "stopForegroundCompat(): ##### cancelling notification for given id...");
		// The old path cancels the notification by hand and then clears the foreground flag.
		notificationManager.cancel(id);
		mSetForegroundArgs[0] = Boolean.FALSE;
		invokeMethod(mSetForeground, mSetForegroundArgs);
	}

	// Pauses playback when audio focus is lost
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Debug builds show each focus event as a toast.
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Toast toast = Toast.makeText(super.getApplicationContext(),"onAudioFocusChange(): entering with focusChange event = "+ focusChange,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		}
		switch (focusChange) {
			// Both temporary and permanent focus loss pause playback and update the fragment's
			// text. Gain and ducking fall through to default, so playback is not resumed
			// automatically.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				pause();
				fragment.updateFlashingTextToPausingTrack();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				pause();
				fragment.updateFlashingTextToPausingTrack();
				break;
			default:
				break;
		}
	}   

	/**
	 * Created once per service; every onBind call returns this same instance.
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * getService is package-private, so only classes in this package can get the service from this
	 * binder.
	 */
	public class LocalBinder extends Binder {
		NDTPlaybackService getService() {
			return NDTPlaybackService.this;
		}
	}

	/**
	 * Also returns this service, but through a public getService; onBind hands out LocalBinder,
	 * not this class.
	 */
	public class ListenBinder extends Binder { 
		public NDTPlaybackService getService() { 
			return NDTPlaybackService.this; 
		} 
	}

	/**
	 * The fragment is held until it is replaced, and onAudioFocusChange uses it.
	 */
	public void setFragment(TrackDetailsFragment fragment){
		this.fragment=fragment;
	}

}
