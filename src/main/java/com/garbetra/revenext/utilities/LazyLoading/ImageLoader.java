package com.garbetra.revenext.utilities.LazyLoading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garbetra.revenext.utilities.RGImageHelper;
import com.garbetra.revenext.utilities.RGUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs (http, https or file) into image views off the main thread. A
 * downloaded image is kept in the FileCache, where later loads, and FileCache.getFile, find it
 * again. When a view is given a new URL before an older load ends, the older result is
 * dropped, so recycled list rows show the right image.
 */
public class ImageLoader {

	/**
	 * Number of images loaded at the same time, shared by every loader.
	 */
	private static final int POOL_SIZE = 3;

	/**
	 * Used for both the connect and the read timeout, so one stalled step can hold one of the
	 * POOL_SIZE threads for up to 30 seconds.
	 */
	private static final int TIMEOUT_MS = 30000;

	/**
	 * Corner radius given to RGImageHelper for rounded images, the one the menu uses for the
	 * profile picture.
	 */
	private static final int ROUNDED_CORNER_RADIUS = 360;

	/**
	 * Static, so every loader shares these threads; daemon threads do not keep the VM from
	 * exiting.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(
			POOL_SIZE, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "ImageLoader");
					thread.setDaemon(true);
					return thread;
				}
			});

	private final FileCache fileCache;

	/**
	 * Views may only be touched on the main thread, so results are posted through this handler.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The URL last asked for each view.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * Loads an image into a view.
	 * 
	 * @param forceDownload
	 *            true to download the image again even when it is cached.
	 * @param rounded
	 *            true to round the corners, as for user pictures.
	 */
	public void DisplayImage(String url, ImageView imageView,
			boolean forceDownload, boolean rounded) {
		DisplayImageWithProgress(url, imageView, null, forceDownload, rounded);
	}

	/**
	 * Loads an image into a view, without rounding, showing the progress bar until it ends.
	 */
	public void DisplayImageWithProgress(String url, ImageView imageView,
			ProgressBar progressBar, boolean forceDownload) {
		DisplayImageWithProgress(url, imageView, progressBar, forceDownload,
				false);
	}

	/**
	 * Loads an image into a view, showing the progress bar, if any, until it ends. The progress
	 * bar is then made invisible, whether the image loaded or not; a failed load leaves the
	 * view as it was. A null URL only hides the progress bar.
	 */
	public void DisplayImageWithProgress(final String url,
			final ImageView imageView, final ProgressBar progressBar,
			final boolean forceDownload, final boolean rounded) {
		// Removing the entry makes any load still running for this view drop its result, since no
		// URL equals null.
		if (url == null) {
			imageViews.remove(imageView);
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			return;
		}
		// Recorded before the task is queued, so the check on the main thread always compares with
		// the newest request.
		imageViews.put(imageView, url);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url, forceDownload, rounded);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(imageViews.get(imageView))) {
							// The view was given another URL meanwhile.
							return;
						}
						// Once removed, a second load of the same URL for this view finds no entry
						// and is dropped; the first to finish wins.
						imageViews.remove(imageView);
						if (progressBar != null) {
							progressBar.setVisibility(View.INVISIBLE);
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Takes the image from the cache file, downloading it first when needed. Runs off the main
	 * thread.
	 * 
	 * @return the bitmap, or null when it cannot be loaded.
	 */
	private Bitmap loadBitmap(String url, boolean forceDownload, boolean rounded) {
		File file = fileCache.getFile(url);
		if (forceDownload || !file.exists()) {
			// A failed forced download returns null even when an older cache file exists; the view
			// keeps what it shows.
			if (!download(url, file)) {
				return null;
			}
		}
		Bitmap bitmap = RGUtility.decodeImage(file.getPath());
		if (bitmap != null && rounded) {
			bitmap = RGImageHelper.getRoundedCornerBitmap(bitmap,
					ROUNDED_CORNER_RADIUS);
		}
		return bitmap;
	}

	/**
	 * Copies the content of the URL into the file. It is written to a temporary file first,
	 * so the file is never seen half written.
	 * 
	 * @return true when the file was written.
	 */
	private boolean download(String url, File file) {
		File tempFile = null;
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).setInstanceFollowRedirects(true);
			}
			// Created in the cache directory, so the rename below stays on one file system; a
			// rename across file systems fails.
			tempFile = File.createTempFile("download", ".tmp",
					file.getParentFile());
			// For HTTP an error status throws here, so error pages never reach the cache.
			InputStream inputStream = connection.getInputStream();
			OutputStream outputStream = new FileOutputStream(tempFile);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, read);
				}
			} finally {
				outputStream.close();
				inputStream.close();
			}
			// On Android renameTo replaces an existing file, as a forced download needs; false
			// leaves the old file in place.
			return tempFile.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// After a successful rename the temporary file no longer exists, so only leftovers of
			// failed downloads are deleted.
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
		}
	}

}
