// Stand-in for CommonsWare's cwac-cache (no registry serves it), in the form the app calls: the
// row thumbnail cache, whose images are scaled to the width and height given here.
package com.commonsware.cwac.cache;

import java.io.File;

import android.widget.ImageView;

public class SimpleWebImageCache<B, M> extends CacheBase {

	private final int width;
	private final int height;

	public SimpleWebImageCache(File cacheRoot, DiskCachePolicy policy, int maxSize, B bus, int width, int height) {
		super(cacheRoot, policy, maxSize);
		this.width = width;
		this.height = height;
	}

	/** Loads the image named by the view's tag into it. */
	public void handleImageView(ImageView view, String url) {
		loadImage(view, url, width, height);
	}

}
