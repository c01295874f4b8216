// Stand-in for CommonsWare's cwac-endless (no registry serves it), in the form the app overrides:
// shows a pending row at the end, runs cacheInBackground() off the main thread, then on the main
// thread appendCachedData(…) and the pending row is rebound, until nothing more is to be had.
package com.commonsware.cwac.endless;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {

	private final ListAdapter wrapped;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean keepOnAppending = true;
	private boolean loading = false;
	private View pendingView;

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	protected abstract View getPendingView(ViewGroup parent);

	protected abstract void rebindPendingView(int position, View row);

	/** @return whether more data may come */
	protected abstract boolean cacheInBackground();

	protected abstract void appendCachedData(boolean endlessEnabled, boolean showToast);

	protected ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < wrapped.getCount() ? wrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position < wrapped.getCount() ? wrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < wrapped.getCount())
			return wrapped.getView(position, convertView, parent);
		if (pendingView == null)
			pendingView = getPendingView(parent);
		if (!loading) {
			loading = true;
			final int pendingPosition = position;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean more = cacheInBackground();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							keepOnAppending = more;
							appendCachedData(more, true);
							rebindPendingView(pendingPosition, pendingView);
							pendingView = null;
							loading = false;
							notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
		return pendingView;
	}

}
