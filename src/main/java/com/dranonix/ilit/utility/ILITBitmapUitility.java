/*
 * Picks a power-of-two sample size and applies it to a bitmap already decoded.
 */
package com.dranonix.ilit.utility;

import android.graphics.Bitmap;

/**
 * Power-of-two down-sampling of bitmaps.
 */
public class ILITBitmapUitility {

	/**
	 * Returns a copy of src shrunk by the largest power of two that keeps both sides at least
	 * reqWidth x reqHeight (a 2048x1536 bitmap asked for 336x296 gives 512x384).
	 */
	public static Bitmap decodeSampleBitmapFromData(Bitmap src, int reqWidth, int reqHeight) {
		int inSampleSize = calculateInSampleSize(src.getWidth(), src.getHeight(), reqWidth, reqHeight);
		return Bitmap.createScaledBitmap(src, src.getWidth() / inSampleSize, src.getHeight() / inSampleSize, true);
	}

	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Another doubling needs both halves to still exceed the request, so the first side near
		// its limit stops the loop. 1000x100 asked for 200x200 stays at 1, because 50 is not over
		// 200.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
