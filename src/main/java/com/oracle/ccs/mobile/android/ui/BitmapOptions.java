package com.oracle.ccs.mobile.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BitmapOptions
{
  /**
   * Upper limit of the buckets below. Devices denser than this get 320 dpi drawables scaled up.
   */
  private static final int HIGHEST_DPI_SUPPORTED = 320;
  /**
   * Must stay in ascending order, because decode() takes the first bucket that is at least the
   * device density.
   */
  private static final int[] SUPPORTED_DPI_BUCKETS =
  { DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH, HIGHEST_DPI_SUPPORTED };
  private static final String SCALED_BITMAP_OPTIONS_MSG =
      "[UI] This device appears to be running on a density of {0} which is "
          + "different from the chosen drawable density of {1}; image resources "
          + "will be scaled";
  private static final Logger s_logger =
      Logger.getLogger(LogCategory.OSN.getCategory());

  /**
   * Make sure the values from bitmap options are not shared between threads since that may not be safe.
   * These options are used for placeholders and we don't want extra computation cycles trying to keep them safe...
   * or will the mutability flag handle that?
   */
  public static BitmapFactory.Options getOutsiderPlaceholderOptions()
  {
    final BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inMutable = false;
    return opts;
  }

  /**
   * @see BitmapFactory.Options#inDensity
   */
  public static BitmapFactory.Options decode(final int resId)
  {
    final Context context = GlobalContext.getContext();
    final Resources r = context.getResources();
    final DisplayMetrics metrics = r.getDisplayMetrics();

    /*
     * If there is a perfect match in buckets, then use that directly. Otherwise pick the next higher bucket and let
     * the Android machinery scale up images as appropriate
     */
    int drawableDpi = 0;
    // Example: a 200 dpi device skips DENSITY_MEDIUM (160) and picks DENSITY_HIGH (240). A 240 dpi
    // device matches exactly and gets no scaling.
    for (final int dpi : SUPPORTED_DPI_BUCKETS) {
      if (dpi >= metrics.densityDpi) {
        drawableDpi = dpi;
        break;
      }
    }
    /*
     * If no bucket was chosen above, the device is denser than any supported bucket, so simply choose the maximum
     * supported value and let the images be scaled.
     */
    if (drawableDpi == 0) {
      drawableDpi = HIGHEST_DPI_SUPPORTED;
    }

    /*
     * Actually determine the drawable to use
     */
    final BitmapFactory.Options decodeOpt =
        new BitmapFactory.Options();
    decodeOpt.inJustDecodeBounds = false;
    if (drawableDpi != metrics.densityDpi) {
      s_logger.log(
          Level.INFO,
          SCALED_BITMAP_OPTIONS_MSG,
          new Object[]
          { metrics.densityDpi, drawableDpi });
      // Scales the decoded image by inTargetDensity / inDensity. For example, a 200 dpi device
      // with the 240 bucket gives 200/240.
      decodeOpt.inScaled = true;
      decodeOpt.inDensity = drawableDpi;
      decodeOpt.inTargetDensity = metrics.densityDpi;
    }

    /*
     * Decode the object and clean up the bitmap. The returned options contain the bitmap's dimensions, so the
     * bitmap itself is recycled right away to keep memory usage down.
     */
    final Bitmap bitmap = BitmapFactory.decodeResource(r, resId, decodeOpt);
    // If decoding fails, bitmap is null and the options are still returned.
    if (null != bitmap) {
      bitmap.recycle();
    }
    return decodeOpt;
  }
}
