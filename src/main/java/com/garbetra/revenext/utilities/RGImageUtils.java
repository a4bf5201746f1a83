package com.garbetra.revenext.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image helpers for local files.
 */
public class RGImageUtils {

	/**
	 * Decodes the image at filePath so that its longer side is at most maxSide pixels. The file is
	 * first read for its bounds only, then decoded with the largest power-of-two sample size that
	 * keeps the longer side at or above maxSide, and scaled down the rest of the way. For example a
	 * 4000x3000 photo with maxSide 120 is decoded at 250x188 and scaled to 120x90.
	 * 
	 * @param filePath
	 *            path of the image file
	 * @param maxSide
	 *            largest width or height of the result, in pixels
	 * @return the thumbnail, or null when the file cannot be decoded
	 */
	public static Bitmap getThumbnail(String filePath, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		int longerSide = Math.max(options.outWidth, options.outHeight);
		// An unreadable file leaves the bounds at -1 or 0, so null is returned before any decode.
		if (longerSide <= 0) {
			return null;
		}

		int sampleSize = 1;
		// maxSide must be at least 1, or this never turns false. Example: 4000 with maxSide 120
		// passes at 2000, 1000, 500, 250 and 125, reaching 32, and stops since 4000 / 64 = 62.
		while (longerSide / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}

		// Fresh options, so inJustDecodeBounds is false again.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return null;
		}

		longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longerSide > maxSide) {
			float scale = (float) maxSide / longerSide;
			// At least 1, since createScaledBitmap rejects a zero size.
			int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// createScaledBitmap may return the same bitmap; recycling it then would ruin the
			// result.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

}
