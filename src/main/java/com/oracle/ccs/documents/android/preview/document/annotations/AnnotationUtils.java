/*
 * Static helpers for annotation ownership and geometry. Positions move between screen pixels,
 * twips (1440 per inch) and two stored formats. The OIT format holds twip coordinates, and the
 * bitmap format holds fractions of the page width and height. The bitmap conversions treat the
 * preview image as 96 DPI, which gives 15 twips per pixel. Each format converter returns its input
 * unchanged when it is already in the target format.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import android.content.Context;
import android.util.DisplayMetrics;

import com.oracle.ccs.documents.android.api.SyncClientManager;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.AnnotationInfoBitmap;
import oracle.webcenter.sync.data.AnnotationInfoFormat;
import oracle.webcenter.sync.data.AnnotationInfoOIT;
import oracle.webcenter.sync.data.AnnotationType;
import oracle.webcenter.sync.exception.InvalidAnnotationInfoFormatException;

public class AnnotationUtils
{
    private static final int NUMBER_OF_TWIPS_IN_AN_INCH = 1440;
    /**
     * Preview image resolution assumed when bitmap fractions are turned into twips and back; 1440
     * / 96 gives 15 twips per pixel.
     */
    private static final int BITMAP_PREVIEW_DPI = 96;

    // annotation methods
    public static boolean isAnnotationCreatedByMe(Annotation annotation)
    {
        // Ownership is decided by the sync client's user service, comparing the annotation's
        // creator with the current user.
        return SyncClientManager.getClient().getUserService().isCurrentUser(annotation.getAnnotationCreator());
    }

    /**
     * Converts screen pixels to twips at the device density and undoes the zoom, so zoom must be
     * non-zero. For example, 320 px at 320 dpi and zoom 2 is 1 inch, giving 1440 / 2 = 720 twips.
     */
    public static int convertToTwips(Context activity, float zoom, float pixelsX)
    {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float inches = pixelsX / displayMetrics.densityDpi;
        float twips = inches * NUMBER_OF_TWIPS_IN_AN_INCH * (1 / zoom);
        return Math.round(twips);
    }

    /**
     * Inverse of convertToTwips; 720 twips at zoom 2 and 320 dpi gives round(2 * 720 * 320 / 1440)
     * = 320 px.
     */
    public static int convertToPixels(Context activity, float zoom, float twips)
    {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return Math.round(zoom * twips * displayMetrics.densityDpi / (float) NUMBER_OF_TWIPS_IN_AN_INCH);
    }

    /**
     * Fixed ratio of 15, the same as 1440 / 96; for example, 10 gives 150.
     */
    public static int convertOITPixelsToTwips(float oitPixelsX)
    {
        return Math.round(oitPixelsX * 15);
    }

    /**
     * Divides by the same factor of 15 used above.
     */
    private static float twipsToPoints(float twips)
    {
        return twips / 15;
    }

    /**
     * Any input that does not report the OIT format is cast to AnnotationInfoBitmap and converted
     * from page fractions into twips.
     */
    public static AnnotationInfoOIT convertToOITAnnotationInfo(AnnotationInfo currentInfo, int pixelWidth, int pixelHeight)
    {
        if (currentInfo.getFormat() == AnnotationInfoFormat.OIT)
        {
            return (AnnotationInfoOIT) currentInfo;
        }

        final AnnotationInfoBitmap bitmap = (AnnotationInfoBitmap) currentInfo;
        AnnotationType type = bitmap.getType();
        // A pushpin keeps only its point. Each fraction times the page size gives pixels, and
        // those pixels become twips at 96 DPI; for example, x 0.5 on an 800-pixel-wide page is 400
        // px, and (400 / 96) * 1440 = 6000 twips.
        if (type ==AnnotationType.PUSHPIN)
        {
            double centerx = bitmap.getX() * pixelWidth;
            double centery = bitmap.getY() * pixelHeight;

            int centerxInTwips = pointsToTwips(centerx, BITMAP_PREVIEW_DPI);
            int centeryInTwips = pointsToTwips(centery, BITMAP_PREVIEW_DPI);

            return new AnnotationInfoOIT(0, centerxInTwips, centeryInTwips);
        }
        else // rectangle
        {
            // Every non-pushpin type is handled as a rectangle. Bitmap x and y are the rectangle's
            // center, so each corner is the center minus half the size. For example, x 0.5 and
            // width 0.25 on 800 px give a center of 400 and a width of 200, so left is 300 px
            // (4500 twips) and right is 500 px (7500 twips).
            double widthInPixels = bitmap.getWidth() * pixelWidth;
            double heightInPixels = bitmap.getHeight() * pixelHeight;

            double centerx = bitmap.getX() * (double) pixelWidth;
            double centery = bitmap.getY() * (double) pixelHeight;
            double cornerx = centerx - (widthInPixels / (double) 2);
            double cornery = centery - (heightInPixels / (double) 2);

            int left = pointsToTwips(cornerx, BITMAP_PREVIEW_DPI);
            int top = pointsToTwips(cornery, BITMAP_PREVIEW_DPI);
            int right = pointsToTwips(cornerx + widthInPixels, BITMAP_PREVIEW_DPI);
            int bottom = pointsToTwips(cornery + heightInPixels, BITMAP_PREVIEW_DPI);
            // The result is always tagged RECTANGLE, and the int cast in pointsToTwips truncates
            // each edge toward zero.
            return new AnnotationInfoOIT(AnnotationType.RECTANGLE, 0, left, top, right, bottom);
        }
    }

    /**
     * Converts OIT twips into page fractions, the reverse of the method above.
     */
    public static AnnotationInfoBitmap convertToBitmapAnnotationInfo(AnnotationInfo currentInfo, int imgWidthInPixels, int imgHeightInPixels)
    {
        if (currentInfo.getFormat() == AnnotationInfoFormat.BITMAP)
        {
            return (AnnotationInfoBitmap) currentInfo;// no conversion needed
        }

        AnnotationInfoOIT oitAnnotationInfo = (AnnotationInfoOIT) currentInfo;

        // Despite their names, these hold the page size in twips, so both sides of each division
        // share a unit; for example, 800 px becomes 12000.
        double pageWidthInPixels = pointsToTwips(imgWidthInPixels, BITMAP_PREVIEW_DPI);
        double pageHeightInPixels = pointsToTwips(imgHeightInPixels, BITMAP_PREVIEW_DPI);

        if (oitAnnotationInfo.getType() == AnnotationType.PUSHPIN)
        {
            // A pushpin's left and top are its point; for example, left 6000 on a 12000-twip-wide
            // page gives 0.5.
            double percentageX = oitAnnotationInfo.getLeft() / pageWidthInPixels;
            double percentageY = oitAnnotationInfo.getTop() / pageHeightInPixels;

            AnnotationInfoBitmap bitmapAnnotationInfo = new AnnotationInfoBitmap(AnnotationType.PUSHPIN,
                                                                                 percentageX, percentageY);
            return bitmapAnnotationInfo;
        }
        else if (oitAnnotationInfo.getType() == AnnotationType.RECTANGLE)
        {
            // Edges are turned into a center and a size. For example, left 4500 and right 7500
            // give width 3000 and center 6000, which on a 12000-twip page means x 0.5 and a width
            // fraction of 0.25.
            double widthInTwips = oitAnnotationInfo.getRight() - oitAnnotationInfo.getLeft();
            double heightInTwips = oitAnnotationInfo.getBottom() - oitAnnotationInfo.getTop();

            double centerX = oitAnnotationInfo.getLeft() + (widthInTwips / (double) 2);
            double centerY = oitAnnotationInfo.getTop() + (heightInTwips / (double) 2);

            double percentageX = centerX / pageWidthInPixels;
            double percentageY = centerY / pageHeightInPixels;
            double widthPercentage = widthInTwips / pageWidthInPixels;
            double heightPercentage = heightInTwips / pageHeightInPixels;

            AnnotationInfoBitmap bitmapAnnotationInfo = new AnnotationInfoBitmap(AnnotationType.RECTANGLE,
                                                                                 percentageX, percentageY,
                                                                                 widthPercentage, heightPercentage);
            return bitmapAnnotationInfo;
        }
        // OIT types other than pushpin and rectangle end here with
        // InvalidAnnotationInfoFormatException.
        throw new InvalidAnnotationInfoFormatException("Invalid Annotation Information type " + currentInfo.getType());
    }

    /**
     * The value divided by dpi gives inches, and times 1440 gives twips, truncated by the int
     * cast; for example, 100 at 96 DPI gives 1500. Callers in this class pass pixel counts as the
     * first argument.
     */
    public static int pointsToTwips(double points, int dpi)
    {
        return (int) ((points / (double) dpi) * NUMBER_OF_TWIPS_IN_AN_INCH);
    }
}
