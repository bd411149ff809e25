package com.oracle.ccs.mobile.android.ui.image.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Provides methods to process bitmaps to reduce memory usage.
 *
 * A utility class to decode a bitmap that is near the size of the given target size.
 * A bitmap has its size and properties, the {@link BitmapFactory.Options} allows to change/read that.
 * It's important to compute a resulting bitmap size or re-scale taking in consideration target size.
 * This will help to prevent memory problems.
 *
 * @see http://developer.android.com/intl/ru/training/displaying-bitmaps/load-bitmap.html
 */

public class BitmapUtility
{
    /**
     * Decode a bitmap from a file location, using a given target size.
     * @param path - {@link String} path to bitmap file.
     * @param targetWidth - {@link Integer} desired bitmap width.
     * @param targetHeight - {@link Integer} desired bitmap height.
     * @return {@link android.graphics.Bitmap}
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int targetWidth, int targetHeight)
    {
        Bitmap result = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // In bounds mode only outWidth and outHeight are filled; no pixels are allocated and
        // decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate scale size || http://developer.android.com/intl/ru/training/displaying-bitmaps/load-bitmap.html#load-bitmap
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);

        // Decode again with inSampleSize set
        options.inJustDecodeBounds = false;
        // Null if the file is not a decodable image.
        result = BitmapFactory.decodeFile(path, options);

        return result;
    }

    /**
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object
     * when decoding bitmaps using the decode* methods from {@link BitmapFactory}.
     * @param options - {@link BitmapFactory.Options} containing metadata information stored
     *                in {@link android.graphics.BitmapFactory#decodeFile(String, Options)}.
     * @param targetWidth - desired width of a bitmap drawable.
     * @param targetHeight - desired height of a bitmap drawable.
     * @return sample size ratio.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight)
    {
        int result;
        final int width = options.outWidth;
        final int height = options.outHeight;

        // Sampling applies if either dimension exceeds its target.
        if (width > targetWidth || height > targetHeight)
        {
            final float ratioWidth = (float) width / (float) targetWidth;
            final float ratioHeight = (float) height / (float) targetHeight;

            // Choose the smallest ratio as inSampleSize to guarantee
            // that both requested dimensions will be greater than
            // or equal to the desired width/height.
            result = Math.round(Math.min(ratioWidth, ratioHeight));

            // Increase sample size until the decoded pixel count fits within twice the target area.
            final float totalPixels = width * height;
            // For 2000x1500 to 500x500, ratios 4 and 3 give 3; 3000000 / 9 = 333333 fits within
            // 500000, so 3 is kept.
            final float maxReqSize = targetWidth * targetHeight * 2;
            while (totalPixels / (result * result) > maxReqSize)
                result++;
        }
        else
            result = 1;

        // Always at least 1: for 600x100 to 500, min(1.2, 0.2) rounds to 0, and dividing by 0
        // gives infinity, so the loop raises it to 1.
        return result;
    }

}
