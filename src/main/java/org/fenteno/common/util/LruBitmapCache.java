package org.fenteno.common.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's in-memory image cache: bitmaps by key, up to an eighth of the heap, counted in KB.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public LruBitmapCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
