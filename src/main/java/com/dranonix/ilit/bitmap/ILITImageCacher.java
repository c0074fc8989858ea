/*
 * Two-level bitmap cache: callers look in memory with getBitmapFromMemCache, then on disk with
 * getBitmapFromDiskCache. addBitmapToCache writes to both levels, and addBitmapToOnlyCache writes
 * to memory alone. Memory entries are weighed in kilobytes, so the LruCache limit and sizeOf use
 * the same unit. Disk reads, disk writes and clearCaches all lock the cache object, so a read or a
 * clear never overlaps a write in progress. Keys are used as file names exactly as given;
 * hashKeyForDisk is the way to turn a URL into one.
 */
package com.dranonix.ilit.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * A memory cache (LruCache, sized in kilobytes) in front of a disk cache (one PNG file per key in
 * the app's cache folder, under the cache's name). findOrCreateCache keeps one per activity in a
 * retained fragment, so it outlives a configuration change.
 */
public class ILITImageCacher {
	private static final String TAG = "ILITImageCacher";

	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	private ILITImageCacher(File cacheRoot, ImageCacheParams cacheParams) {
		// An existing folder and its files are reused, so disk entries outlive the process until
		// clearCaches removes them.
		mDiskCacheDir = new File(cacheRoot, cacheParams.uniqueName);
		mDiskCacheDir.mkdirs();
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weight in KB, matching memCacheSize. A 100x100 ARGB_8888 bitmap has 400 row
				// bytes, so it weighs 400*100/1024 = 39.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static ILITImageCacher findOrCreateCache(FragmentActivity activity, String uniqueName) {
		FragmentManager fm = activity.getSupportFragmentManager();
		// The tag includes the name, so each uniqueName gets its own fragment and its own cache
		// within one activity.
		RetainFragment retainFragment = (RetainFragment) fm.findFragmentByTag(TAG + uniqueName);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			fm.beginTransaction().add(retainFragment, TAG + uniqueName).commitAllowingStateLoss();
		}
		// This is checked apart from the lookup because a fragment the framework re-creates after
		// the process was killed comes back with this field null.
		if (retainFragment.imageCache == null) {
			// Built from default ImageCacheParams, so a cache made here never takes a size from
			// setMemCacheSizePercent.
			retainFragment.imageCache = new ILITImageCacher(activity.getCacheDir(), new ImageCacheParams(uniqueName));
		}
		return retainFragment.imageCache;
	}

	/**
	 * The MD5 of the key in hex; GIF keys end in ".gif".
	 */
	public static String hashKeyForDisk(String key, boolean isGif) {
		String cacheKey;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Signum 1 keeps the digest positive, and %032x pads with leading zeros, so the name
			// is always 32 hex digits.
			cacheKey = String.format("%032x", new BigInteger(1, digest.digest(key.getBytes("UTF-8"))));
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the decimal hashCode is used instead, and it may
			// carry a minus sign.
			cacheKey = String.valueOf(key.hashCode());
		}
		return isGif ? cacheKey + ".gif" : cacheKey;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		// LruCache locks internally, so this read needs no outer lock; a hit also makes the entry
		// the most recently used.
		return mMemoryCache.get(key);
	}

	public synchronized Bitmap getBitmapFromDiskCache(String key) {
		File file = new File(mDiskCacheDir, key);
		// A missing file is a plain miss. A file that cannot be decoded also gives null, from
		// BitmapFactory.
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * Memory and disk.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		// Memory is filled first, so the bitmap can be found before the slower disk write ends.
		addBitmapToOnlyCache(key, bitmap);
		synchronized (this) {
			File file = new File(mDiskCacheDir, key);
			// The first write for a key wins; a file already on disk is never overwritten.
			if (file.exists()) {
				return;
			}
			// The PNG is written under a .tmp name and renamed once complete, so a reader never
			// opens a half-written file under the key.
			File tmp = new File(mDiskCacheDir, key + ".tmp");
			try {
				OutputStream out = new FileOutputStream(tmp);
				try {
					// PNG is lossless, and the quality argument is ignored for it.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
				tmp.renameTo(file);
			} catch (Exception e) {
				e.printStackTrace();
				// Removes the partial temporary file so it does not stay in the folder.
				tmp.delete();
			}
		}
	}

	/**
	 * Memory only.
	 */
	public void addBitmapToOnlyCache(String key, Bitmap bitmap) {
		// An entry already held under this key is kept, not replaced.
		if (mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public synchronized void clearCaches() {
		mMemoryCache.evictAll();
		// listFiles returns null when the folder is missing or unreadable, hence the check.
		// Leftover .tmp files are deleted too.
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static class ImageCacheParams {
		public String uniqueName;
		/** Kilobytes; an eighth of the heap unless set. */
		public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}

		/**
		 * percent is a fraction of 1: 0.25 with a 64 MB heap gives 0.25*67108864/1024 = 16384 KB.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/**
	 * Holds the cache across activity re-creation.
	 */
	public static class RetainFragment extends Fragment {
		ILITImageCacher imageCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without this, the framework would build a new fragment on rotation, and imageCache
			// would start out null again.
			setRetainInstance(true);
		}
	}
}
