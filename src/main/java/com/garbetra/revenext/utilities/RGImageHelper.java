package com.garbetra.revenext.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for the views.
 */
public class RGImageHelper {

	/**
	 * Returns a copy of bitmap with its corners rounded to the given radius; the original is left
	 * as it is. A radius of at least half the shorter side, such as the menu's 360, gives a circle
	 * for a square picture and an oval otherwise.
	 * 
	 * @param bitmap
	 *            the picture to round
	 * @param pixels
	 *            corner radius in pixels
	 * @return a new ARGB_8888 bitmap of the same size, transparent outside the corners
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps an alpha channel, which the transparent corners need even when the
		// source has none.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// Only this color's alpha matters: with SRC_IN it becomes the mask, and the picture
		// replaces the gray.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// Only the pixels inside the rounded rectangle drawn above keep the picture.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Same rectangle for source and destination, so the picture is drawn unscaled.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

}
