package nl.velrevan.android.util;

/**
 * What a RotationAwareAsyncTask runs in the background, and whom it tells when done.
 */
public interface RotationAwareAsyncTaskListener {

	public void onTaskCompleted();

	/**
	 * Runs off the main thread. Its return value is not passed to onTaskCompleted.
	 */
	public Object onProcessInBackground();

}
