package org.fenteno.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * 图片加载器,可以从网络服务器上加载也可以从本地SD卡中加载.
 * 使用volley的缓存,避免重复操作
 */
public class CommonImageLoader {

	private static ImageLoader.ImageCache imageCache;
	private static ImageLoader imageLoader;

	/**
	 * Used when init is not called or is given a blank path.
	 */
	private static String cachePath = "/sdcard/volley/cache";
	private static String packageName = "volley";

	/**
	 * @param path
	 *            缓存路径.<r> 默认：/sdcard/volley/cache
	 * @param defaultPackageName
	 *            用于userAgent的包名, 默认 volley
	 */
	public static void init(String path, String defaultPackageName) {
		if (path != null && path.trim().length() > 0) {
			cachePath = path;
		}
		// Set even when null; the user agent then falls back to "volley/0".
		packageName = defaultPackageName;
	}

	/**
	 * 使用缓存的方式
	 */
	public static ImageLoader getInstance() {
		if (imageLoader == null) {
			synchronized (CommonImageLoader.class) {
				if (imageLoader == null) {
					// Built once: a disk cache of 100 * 1024 * 1024 = 104,857,600 bytes, plus an
					// in-memory LruBitmapCache.
					RequestQueue requestQueue = newRequestQueue(packageName,
							null, cachePath, 100 * 1024 * 1024);// 100MB
					imageCache = getImageCache();
					imageLoader = new ImageLoader(requestQueue, imageCache);
				}
			}
		}
		return imageLoader;
	}

	private static ImageLoader.ImageCache getImageCache() {
		if (imageCache == null) {
			synchronized (CommonImageLoader.class) {
				if (imageCache == null) {
					imageCache = new LruBitmapCache();
				}
			}
		}
		return imageCache;
	}

	/**
	 * 将Bitmap进行缓存内存管理
	 * 
	 * @param file
	 */
	public static Bitmap getBitmapWithCache(File file) {
		return getBitmapWithCache(file.getAbsolutePath());
	}

	/**
	 * 将Bitmap进行缓存内存管理
	 * 
	 * @param path
	 */
	public static Bitmap getBitmapWithCache(String path) {
		imageCache = getImageCache();
		Bitmap bitmap = imageCache.getBitmap(path);
		if (bitmap == null) {
			bitmap = BitmapUtil.loadBitmap(path);
			imageCache.putBitmap(path, bitmap);
		}
		return bitmap;
	}

	/**
	 * 将Bitmap进行缩略图缓存管理
	 * 
	 * @param path
	 */
	public static Bitmap getThumbBitmapWithCache(String path) {
		imageCache = getImageCache();
		// The "_thumb" suffix keeps thumbnails apart from full bitmaps in the same cache.
		Bitmap bitmap = imageCache.getBitmap(path + "_thumb");
		if (bitmap == null) {
			// 最大尺寸
			int reqw = 180;
			int reqh = 180;
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only reads dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int h = options.outHeight;
			int w = options.outWidth;

			int inSampleSize = 1;

			if (h > reqh || w > reqw) {
				// Example: for a 1600x1200 source the halves are 800 and 600. The loop doubles the
				// sample size while both halves, divided by it, exceed 180, giving 1 → 2 → 4.
				// Decoding then yields 400x300.
				final int heightRatio = h / 2;
				final int widthRatio = w / 2;

				while ((heightRatio / inSampleSize > reqh && widthRatio
						/ inSampleSize > reqw)) {
					inSampleSize *= 2;
				}
			}

			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			try {
				Bitmap decoded = BitmapFactory.decodeFile(path, options);
				if (null != decoded) {
					// Always stretched to exactly 180x180, whatever the aspect ratio.
					bitmap = Bitmap.createScaledBitmap(decoded, reqw, reqh,
							false);
					// The scaled result can be the same instance when no resize is needed, so only
					// a distinct source is recycled.
					if (decoded != bitmap)
						decoded.recycle();
					imageCache.putBitmap(path + "_thumb", bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 
	 * Creates a default instance of the worker pool and calls
	 * {@link RequestQueue#start()} on it.
	 * 
	 * @param app
	 *            Package name used for the user agent.
	 * @param stack
	 *            An {@link HttpStack} to use for the network, or null for
	 *            default.
	 * @param cachePath
	 *            Directory of the disk cache.
	 * @param maxByte
	 *            Maximum size of the disk cache, or -1 for the default size.
	 * 
	 * @return A started {@link RequestQueue} instance.
	 */
	private static RequestQueue newRequestQueue(String app, HttpStack stack,
			String cachePath, int maxByte) {

		File cacheDir = new File(cachePath);

		// The user agent is "volley/0" for a blank app, otherwise "<app>/1".
		String userAgent = "volley/0";
		if (app != null && app.trim().length() > 0)
			userAgent = app + "/1";

		if (stack == null) {
			// SDK 9 is Gingerbread; from there on HurlStack is used.
			if (Build.VERSION.SDK_INT >= 9) {
				stack = new HurlStack();
			} else {
				// Pre-Gingerbread devices use the Apache HTTP client
				stack = new HttpClientStack(
						AndroidHttpClient.newInstance(userAgent));
			}
		}

		Network network = new BasicNetwork(stack);

		RequestQueue queue;
		// -1 or lower keeps the DiskBasedCache default size. The last argument sets 10 network
		// dispatcher threads.
		if (maxByte <= -1)
			queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 10);
		else
			queue = new RequestQueue(new DiskBasedCache(cacheDir, maxByte),
					network, 10);

		queue.start();

		return queue;
	}

}
