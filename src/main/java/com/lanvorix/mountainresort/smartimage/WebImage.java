/*
 * Turns a URL into a bitmap through three tiers: getBitmap checks the static memory map, then a
 * file in the disk cache folder, and only then downloads, writing the bytes to that file before
 * decoding them. The disk folder is fixed by the first Context that getBitmap sees, so
 * removeFromCache can delete files only after some getBitmap call has run. Reads and writes of the
 * map and of the folder field are done under the map's lock.
 */
package com.lanvorix.mountainresort.smartimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanvorix.mountainresort.define.Vars;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * An image at a URL. Loaded bitmaps are kept in memory and on disk under Vars.DISK_CACHE_PATH in
 * the app's cache folder, so a URL is fetched only once until removeFromCache forgets it.
 */
public class WebImage implements SmartImage {
	private static final String TAG = WebImage.class.getSimpleName();
	/**
	 * Shared by all instances and also the lock that guards diskCacheDir; entries leave it only
	 * through removeFromCache.
	 */
	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private static File diskCacheDir;

	private final String url;

	public WebImage(String url) {
		this.url = url;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		// A null or empty URL yields null without touching either cache.
		if (url == null || url.length() == 0) {
			return null;
		}
		synchronized (memoryCache) {
			if (diskCacheDir == null) {
				diskCacheDir = new File(context.getCacheDir().getAbsolutePath() + Vars.DISK_CACHE_PATH);
			}
			if (memoryCache.containsKey(url)) {
				return memoryCache.get(url);
			}
		}
		// Decoding and downloading run outside the lock, so other callers' memory hits are not
		// held up by this I/O.
		File cached = cacheFile(url);
		// A file that exists but fails to decode counts as a miss, and the download below
		// overwrites it.
		Bitmap bitmap = cached.exists() ? BitmapFactory.decodeFile(cached.getAbsolutePath()) : null;
		if (bitmap == null) {
			bitmap = download(cached);
		}
		// A failed load is not remembered, so a later call tries again.
		if (bitmap != null) {
			synchronized (memoryCache) {
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	private Bitmap download(File target) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(Vars.TIMEOUT_CONNECTION);
			connection.setReadTimeout(Vars.TIMEOUT_SOCKET);
			// Any status other than 200 gives null before any file is written.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			// Creates the cache folder the first time something is downloaded.
			target.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// The bitmap is decoded from the saved file; if that gives null, the file is deleted
			// so undecodable bytes do not stay in the cache.
			Bitmap bitmap = BitmapFactory.decodeFile(target.getAbsolutePath());
			if (bitmap == null) {
				target.delete();
			}
			return bitmap;
		} catch (IOException e) {
			Log.e(TAG, "unable to load " + url);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static File cacheFile(String url) {
		return new File(diskCacheDir, url.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	/**
	 * Forgets the image of url in memory and on disk, so the next load fetches it again.
	 */
	public static void removeFromCache(String url) {
		if (url == null) {
			return;
		}
		synchronized (memoryCache) {
			memoryCache.remove(url);
			// Before any getBitmap call the folder is unknown, and only the memory entry is
			// dropped.
			if (diskCacheDir != null) {
				cacheFile(url).delete();
			}
		}
	}
}
