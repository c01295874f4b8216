// Stand-in for CommonsWare's cwac-cache (no registry serves it), in the form the app calls: shows
// the placeholder at once, then the image of the URL scaled to the size asked.
package com.commonsware.cwac.cache;

import java.io.File;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.commonsware.cwac.bus.SimpleBus;

public class WebImageCache extends CacheBase {

	private final Drawable placeholder;

	public WebImageCache(File cacheRoot, SimpleBus bus, DiskCachePolicy policy, int maxSize, Drawable placeholder) {
		super(cacheRoot, policy, maxSize);
		this.placeholder = placeholder;
	}

	public void handleImageView(ImageView image, String url, String tag, int width, int height) {
		image.setImageDrawable(placeholder);
		image.setTag(url);
		if (url != null)
			loadImage(image, url, width, height);
	}

	/** No image is set on the view any more. */
	public void destroyImage(ImageView image) {
		image.setTag(null);
		image.setImageDrawable(null);
	}

}
