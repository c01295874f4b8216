package nl.velrevan.android.util;

import android.os.AsyncTask;

/**
 * An AsyncTask that survives a rotation: the activity detaches it before it goes and the next one
 * picks it up, so the background work is not lost.
 */
public class RotationAwareAsyncTask extends AsyncTask<Void, Void, Object> {

	private RotationAwareAsyncTaskListener listener;
	private final int taskId;
	private boolean dataLoaded = false;

	public RotationAwareAsyncTask(RotationAwareAsyncTaskListener listener, int taskId) {
		this.listener = listener;
		this.taskId = taskId;
	}

	@Override
	protected Object doInBackground(Void... params) {
		// With no listener attached, the background step does nothing and the result is null.
		return listener == null ? null : listener.onProcessInBackground();
	}

	@Override
	protected void onPostExecute(Object result) {
		// Set even with no listener, so isDataLoaded shows the work finished while none was
		// attached.
		dataLoaded = true;
		if (listener != null)
			listener.onTaskCompleted();
	}

	public boolean isDataLoaded() {
		return dataLoaded;
	}

	/**
	 * Once detached, no onTaskCompleted call is made.
	 */
	public void detach() {
		listener = null;
	}

	public int getTaskId() {
		return taskId;
	}

}
