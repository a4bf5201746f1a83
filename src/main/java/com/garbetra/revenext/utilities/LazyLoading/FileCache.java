package com.garbetra.revenext.utilities.LazyLoading;

import android.content.Context;

import java.io.File;

/**
 * Folder of downloaded images in the application's cache directory. Each image is kept in a
 * file named after the hash code of its URL, so the same URL always maps to the same file.
 */
public class FileCache {

	private static final String CACHE_FOLDER = "images";

	private File cacheDir;

	public FileCache(Context context) {
		// It lies under the cache directory, so the system may delete these files when storage
		// runs low.
		cacheDir = new File(context.getCacheDir(), CACHE_FOLDER);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * @return the file that holds, or will hold, the image of the URL. It may not exist yet.
	 */
	public File getFile(String url) {
		// hashCode can be negative, giving names such as -1234, and a null url throws here.
		String fileName = String.valueOf(url.hashCode());
		return new File(cacheDir, fileName);
	}

}
