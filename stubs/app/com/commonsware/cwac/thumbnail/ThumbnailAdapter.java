// Stand-in for CommonsWare's cwac-thumbnail (no registry serves it), in the form the app calls:
// wraps a list adapter and loads into each row it shows the images whose views carry a URL as tag.
package com.commonsware.cwac.thumbnail;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.commonsware.cwac.cache.SimpleWebImageCache;

public class ThumbnailAdapter extends BaseAdapter {

	private final ListAdapter wrapped;
	private final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache;
	private final int[] imageIds;
	private boolean closed = false;

	public ThumbnailAdapter(Activity host, ListAdapter wrapped, SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache,
			int[] imageIds, String tag) {
		this.wrapped = wrapped;
		this.cache = cache;
		this.imageIds = imageIds;
	}

	public ListAdapter getListAdapter() {
		return wrapped;
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		processView(row);
		return row;
	}

	/** Starts loading the images of the row. */
	public void processView(View row) {
		if (closed)
			return;
		for (int id : imageIds) {
			View image = row.findViewById(id);
			if (image instanceof ImageView && image.getTag() instanceof String)
				cache.handleImageView((ImageView) image, (String) image.getTag());
		}
	}

	/** No more images are loaded for this adapter's rows. */
	public void close() {
		closed = true;
	}

}
