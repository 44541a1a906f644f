package com.evvevik.graphics.image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.evvevik.graphics.image.loader.UiCallback;

/**
 * Loads images: banners from a URL into an ImageView (HTTP GET on a background thread, kept in a
 * small in-memory cache) and bitmaps from the app's resources.
 */
public class ImageLoader {

	private static final int CACHE_SIZE = 16;
	private static final int TIMEOUT = 15000;

	private static ImageLoader instance;

	private static final Map<String, Entry> cache = new LinkedHashMap<String, Entry>(CACHE_SIZE, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
			return size() > CACHE_SIZE;
		}
	};

	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	private static Handler handler;

	private static class Entry {
		final Bitmap bitmap;
		final long time;

		Entry(Bitmap bitmap) {
			this.bitmap = bitmap;
			this.time = System.currentTimeMillis();
		}
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public static void load(ImageView view, String url) {
		loadImage(view, url, null);
	}

	public static void loadImage(ImageView view, String url) {
		loadImage(view, url, null);
	}

	/**
	 * Puts the image at url into view; the cached copy at once, else fetched in the background.
	 * The callback (may be null) is told on the main thread once the image is set.
	 */
	public static void loadImage(final ImageView view, final String url, final UiCallback callback) {
		if (view == null || url == null) {
			return;
		}
		view.setTag(url);
		Bitmap cached;
		synchronized (cache) {
			Entry entry = cache.get(url);
			cached = entry == null ? null : entry.bitmap;
		}
		if (cached != null) {
			view.setImageBitmap(cached);
			if (callback != null) {
				callback.onImageLoaded(view, cached, url, true);
			}
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, new Entry(bitmap));
				}
				getHandler().post(new Runnable() {
					public void run() {
						// the view may have been given another url meanwhile
						if (!url.equals(view.getTag())) {
							return;
						}
						view.setImageBitmap(bitmap);
						if (callback != null) {
							callback.onImageLoaded(view, bitmap, url, false);
						}
					}
				});
			}
		});
	}

	/**
	 * Drops the cached images older than maxAge milliseconds (0 drops all).
	 */
	public static void clearCache(Context context, long maxAge) {
		long now = System.currentTimeMillis();
		synchronized (cache) {
			Iterator<Entry> it = cache.values().iterator();
			while (it.hasNext()) {
				if (now - it.next().time >= maxAge) {
					it.remove();
				}
			}
		}
	}

	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decodes a drawable resource into a bitmap.
	 */
	public Bitmap loadBitmap(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * Scales bitmap to width x height.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}
}
