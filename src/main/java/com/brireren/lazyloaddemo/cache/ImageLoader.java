/*
 * DisplayImage records the URL each view now wants and serves a hit from the static LRU memory
 * cache at once. On a miss it queues getBitmap on the shared three-thread pool. getBitmap reads
 * the hash-named file in cacheDir, or downloads it there through a temporary file. A decoded
 * bitmap enters the memory cache and is handed to the main thread, where it is set only if the
 * view's latest URL is still the same. The memory cache and the pool are static, so every
 * ImageLoader shares them.
 */
package com.brireren.lazyloaddemo.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.brireren.lazyloaddemo.util.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from memory, then from the file cache in FileManager.getSaveFilePath(), then from
 * the network off the UI thread. A view gets the bitmap only if it still wants that URL, since
 * list rows are recycled.
 */
public class ImageLoader {
	/**
	 * The budget is one eighth of the maximum heap, counted in bytes because sizeOf returns
	 * rowBytes × height. For example, a 64 MB heap allows 8 MB of bitmaps, and a 100×100 ARGB_8888
	 * image (400 row bytes) costs 40,000.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Keys are weak, so views that are no longer used can be collected. The value is overwritten
	 * on each DisplayImage, so only the newest request for a view counts.
	 */
	private final Map<ImageView, String> imageViews =
			Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(FileManager.getSaveFilePath());
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView, final boolean isLoadOnlyFromCache) {
		// Recorded before the empty-URL return, so an empty URL still cancels any pending load for
		// this view: the later equals check against it fails.
		imageViews.put(imageView, url);
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, so file and network work stay off the UI thread.
				final Bitmap bitmap = getBitmap(url, isLoadOnlyFromCache);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled row may have been given another URL while this load ran, and
						// that newer request wins.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url, boolean isLoadOnlyFromCache) {
		// The cache file is named by the URL's hashCode written in decimal, directly in cacheDir.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		// In cache-only mode a file miss, or a file that fails to decode, returns null with no
		// network request.
		if (bitmap != null || isLoadOnlyFromCache) {
			return bitmap;
		}
		File part = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			// Written under a temporary name and renamed once complete, so a load of the same url
			// on another thread never decodes a half-written file.
			part = File.createTempFile(file.getName(), ".part", cacheDir);
			OutputStream os = new FileOutputStream(part);
			byte[] buffer = new byte[4096];
			for (int count; (count = is.read(buffer)) != -1;) {
				os.write(buffer, 0, count);
			}
			os.close();
			is.close();
			conn.disconnect();
			part.renameTo(file);
			// decodeFile returns null for data it cannot decode, and then DisplayImage leaves the
			// view unchanged.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both paths. After a successful rename no file is left under the temporary
			// name, and after a failure this removes the partial download.
			if (part != null) {
				part.delete();
			}
		}
	}
}
