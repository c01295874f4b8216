// Stand-in for CommonsWare's cwac-cache (no registry serves it), written from the app's calls:
// an image is taken from memory, else from a disk file named from its URL, else from the network,
// off the main thread; it is decoded, scaled to fit the size asked and set on its ImageView on the
// main thread only while that view's tag still names that URL.
package com.commonsware.cwac.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

public abstract class CacheBase {

	/** Decides whether a cached file is too old to be used. */
	public interface DiskCachePolicy {
		public boolean eject(File cachedFile);
	}

	private static final String FILE_PREFIX = "cwac-";
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

	private final File cacheRoot;
	private final DiskCachePolicy policy;
	private final LruCache<String, Drawable> memory;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected CacheBase(File cacheRoot, DiskCachePolicy policy, int maxSize) {
		this.cacheRoot = cacheRoot;
		this.policy = policy;
		this.memory = new LruCache<String, Drawable>(maxSize);
	}

	/**
	 * Sets the image of the URL on the view, now if it is in memory, else once it is loaded and
	 * while the view's tag is still that URL.
	 */
	public void loadImage(final ImageView view, final String url, final int width, final int height) {
		final String key = url + " " + width + "x" + height;
		Drawable cached = memory.get(key);
		if (cached != null) {
			view.setImageDrawable(cached);
			return;
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] bytes = read(url);
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bitmap == null)
						return;
					float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
							Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
					final Drawable image = new BitmapDrawable(view.getResources(), scaled);
					memory.put(key, image);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(view.getTag()))
								view.setImageDrawable(image);
						}
					});
				} catch (Exception ex) {
					Log.w("CacheBase", "unable to load image " + url, ex);
				}
			}
		});
	}

	private byte[] read(String url) throws Exception {
		File file = new File(cacheRoot, FILE_PREFIX
				+ new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16));
		if (file.exists() && policy != null && policy.eject(file))
			file.delete();
		if (file.exists())
			return readAll(new FileInputStream(file));
		byte[] bytes = readAll(new URL(url).openStream());
		FileOutputStream fileOut = new FileOutputStream(file);
		try {
			fileOut.write(bytes);
		} finally {
			fileOut.close();
		}
		return bytes;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** Empties memory and deletes this kind of cache's own files. */
	public void clearCache() {
		memory.evictAll();
		File[] files = cacheRoot.listFiles();
		if (files != null)
			for (File file : files)
				if (file.getName().startsWith(FILE_PREFIX))
					file.delete();
	}

}
