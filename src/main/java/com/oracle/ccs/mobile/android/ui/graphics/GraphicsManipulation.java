/*
 * Produces changed copies of bitmaps: colour filters, hue and opacity changes, gradient fades,
 * shadows, ratio-preserving scaling and circular crops. Most public methods allocate a new
 * ARGB_8888 bitmap, draw the source into it through a Canvas and Paint, and return the copy,
 * leaving the input untouched. The colour converters share the drawBitmap helper and the static
 * filters built once at class load. applyGradient draws through a temporary copy in one of the two
 * gradient helpers, then onto its own result canvas. No static field changes after class
 * initialisation.
 */
package com.oracle.ccs.mobile.android.ui.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.R;

public final class GraphicsManipulation
{
    // Filters

    // Greyscale
    private static final ColorMatrix s_greyscaleColorMatrix = new ColorMatrix();
    /**
     * Left blank here and assigned in the static block, after the matrix has been desaturated.
     */
    private static final ColorFilter s_greyscaleColorFilter;

    // Red
    private static final float[] s_redMatrix = new float[]
    {
         0.0f,  1.0f,  0.0f,  0.0f,  0.0f,
         0.0f,  0.0f,  0.0f,  0.0f,  0.0f,
         0.0f,  0.0f,  0.0f,  0.0f,  0.0f,
         0.0f,  0.0f,  0.0f,  1.0f,  0.0f
    };
    /**
     * Output red takes the input green, green and blue become zero, and alpha is kept; for
     * example, a pixel (R10, G200, B50, A255) becomes (200, 0, 0, 255).
     */
    private static final ColorFilter s_redMatrixFilter = new ColorMatrixColorFilter(s_redMatrix);

    // Inverted Colours
    private static final float[] s_invertedMatrix = new float[]
    {
         -1.0f,  0.0f,  0.0f,   1.0f,  0.0f,
          0.0f, -1.0f,  0.0f,   1.0f,  0.0f,
          0.0f,  0.0f, -1.0f,   1.0f,  0.0f,
          1.0f,  1.0f,  1.0f,   1.0f,  0.0f
    };
    /**
     * Each colour channel becomes alpha minus the channel, so an opaque red of 55 becomes 255 - 55
     * = 200; alpha becomes the sum of all four channels, which stays at the maximum for opaque
     * pixels.
     */
    private static final ColorFilter s_invertedMatrixFilter = new ColorMatrixColorFilter(s_invertedMatrix);

    // Lighting
    private static final ColorFilter s_blueLightingFilter = new LightingColorFilter(Color.BLUE, 1);
    /**
     * Multiplying by Color.BLUE zeroes red and green and keeps blue; multiplying by Color.BLACK
     * zeroes all three colour channels, leaving only the shape given by alpha.
     */
    private static final ColorFilter s_blackLightingFilter = new LightingColorFilter(Color.BLACK, 1);

    // Statics
    static
    {        
        // Saturation must be set to zero before the filter is built, so that the filter is built
        // from the greyscale matrix.
        s_greyscaleColorMatrix.setSaturation(0);
        s_greyscaleColorFilter = new ColorMatrixColorFilter(s_greyscaleColorMatrix);
    }

    // Convert to GreyScale
    public static Bitmap convertToGreyScale(final Bitmap bitmap)
    {
        if (bitmap == null)
            return null;

        return drawBitmap(bitmap, s_greyscaleColorFilter);
    }

    // Transform to Red
    public static Bitmap transformToRed(final Bitmap bitmap)
    {
        if (bitmap == null)
            return null;

        return drawBitmap(bitmap, s_redMatrixFilter);
    }

    // Changes Blue Color Channel
    public static Bitmap multiplyToBlue(final Bitmap bitmap)
    {
        if (bitmap == null)
            return null;

        return drawBitmap(bitmap, s_blueLightingFilter);
    }

    public static Bitmap multiplyToBlack(final Bitmap bitmap)
    {
        if (bitmap == null)
            return null;

        return drawBitmap(bitmap, s_blackLightingFilter);
    }

    // Invert Bitmap Colours
    public static Bitmap invertColors(final Bitmap bitmap)
    {
        if (bitmap == null)
            return null;

        return drawBitmap(bitmap, s_invertedMatrixFilter);
    }

    // Adjust Bitmap Hue
    public static Bitmap adjustHue(final Bitmap bitmap, final float hue)
    {
        // The hue is in degrees and is clamped to -180..180 by cleanValue. Unlike the converters
        // above, there is no null check, so the bitmap must be non-null.
        return drawBitmap(bitmap, adjustHue(hue));
    }

    // Colorize Bitmap Alpha Channel
    public static Bitmap colorizeAlpha(final Bitmap bitmap, final int color)
    {
        // extractAlpha gives a copy that holds only the alpha mask, and the mask is drawn through
        // a SRC colour filter set to color. The bitmap must be non-null.
        return drawBitmap(bitmap.extractAlpha(), new PorterDuffColorFilter(color, Mode.SRC));
    }

    // Adjust Bitmap Opacity (0-255)
    public static Bitmap adjustOpacity(final Bitmap bitmap, final int opacity)
    {
        // A null bitmap or an opacity outside 0..255 returns the same instance, unchanged.
        Bitmap newBitmap = bitmap;

        // Opacity is between 0-255
        if (null != bitmap && opacity >= 0 && opacity <= 255)
        {
            newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);

            final Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The shift builds a colour whose alpha is opacity and whose RGB is zero. DST_IN
            // scales each pixel's alpha by it; for example, 128 gives 0x80000000, so the alpha of
            // an opaque pixel drops to about half.
            canvas.drawColor((opacity & 0xFF) << 24, Mode.DST_IN);
        }

        return newBitmap;
    }

    public enum GradientType
    {
        LINEAR,RADIAL
    }

    // Apply Gradient
    public static Bitmap applyGradient(final Bitmap bitmap, GradientType gradientType, final int gradientA, final int gradientB)
    {
        // A null type falls back to a linear gradient.
        if (gradientType == null)
        {
            gradientType = GradientType.LINEAR;
        }

        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);

        final Canvas canvas = new Canvas(newBitmap);
        switch (gradientType) {
            case LINEAR:
                applyLinearGradient(bitmap, canvas, gradientA, gradientB);
                break;
            case RADIAL:
                // The radial centre is the top middle and its radius is the full height; for
                // example, a 100x200 bitmap gives centre (50, 0) and radius 200.
                applyRadialGradient(bitmap, canvas, bitmap.getWidth() / 2.0f, 0, bitmap.getHeight(), gradientA, gradientB);
                break;
            default:
                break;
        }

        return newBitmap;
    }

    // Apply Drop Shadow
    public static Bitmap applyDropShadow(final Bitmap bitmap)
    {
        final Paint paint = new Paint();
        // The shadow layer has a blur radius of 10, is shifted 2 pixels down and is opaque black;
        // extractAlpha includes it in the returned mask.
        paint.setShadowLayer(10.0f, 0.0f, 2.0f, 0xFF000000);

        final int offset[] = new int[2];
        // extractAlpha fills offset with where the returned mask sits relative to the original,
        // and the result takes the mask's size, not the source's.
        final Bitmap dropShadow = bitmap.extractAlpha(paint, offset);

        final Bitmap newBitmap = dropShadow.copy(Bitmap.Config.ARGB_8888, true);

        final Canvas canvas = new Canvas(newBitmap);
        // Drawing at the negated offset lines the original up inside the larger mask bitmap; the
        // same paint adds its shadow layer under it.
        canvas.drawBitmap(bitmap, -offset[0], -offset[1], paint);

        return newBitmap;
    }

    // Apply Blur Shadow
    public static Bitmap applyBlurShadow(final Bitmap bitmap)
    {
        // Blur mask filter
        final BlurMaskFilter filter = new BlurMaskFilter(2, Blur.OUTER);

        // Paint
        final Paint paint = new Paint();
        paint.setMaskFilter(filter);

        // Extract alpha channel of bitmap which is used as shadow
        final int offset[] = new int[2];
        // The OUTER blur keeps only the blurred halo outside the shape, so the mask is the glow
        // that surrounds the original.
        final Bitmap alpha = bitmap.extractAlpha(paint, offset);

        // Generate new bitmap based on shadow
        final Bitmap newBitmap = alpha.copy(Bitmap.Config.ARGB_8888, true);

        final Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, -offset[0], -offset[1], null);

        return newBitmap;
    }

    // Apply Blur and Drop Shadow
    public static Bitmap applyBlurDropShadow(final Bitmap bitmap)
    {
        // Blur mask filter
        final BlurMaskFilter filter = new BlurMaskFilter(1, Blur.OUTER);

        // Paint
        final Paint paint = new Paint();
        paint.setMaskFilter(filter);

        // Extract alpha channel of bitmap which is used as shadow with blurring effect
        final int offset[] = new int[2];
        final Bitmap alpha = bitmap.extractAlpha(paint, offset);

        // Generate new bitmap based on shadow with blur effect
        final Bitmap newBitmap = alpha.copy(Bitmap.Config.ARGB_8888, true);

        final Canvas canvas = new Canvas(newBitmap);
        // The original is drawn at the origin of the mask copy, with no offset correction as in
        // applyBlurShadow.
        canvas.drawBitmap(bitmap, 0, 0, null);

        return newBitmap;
    }

    // Scale Preserve Ratio and Prevent Pixellation
    public static Bitmap scaleBitmapPreserveRatio(final Bitmap bitmap, final int width, final int height)
    {
        // A null bitmap returns null, and a bitmap already at the target size comes back as the
        // same instance.
        if (bitmap == null)
            return null;

        // Original Dimentions
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        Bitmap returnBitmap = bitmap;

        // Check if we actually need to scale with ratio
        if ((bitmapWidth != width) || (bitmapHeight != height))
        {
            final Matrix matrix = new Matrix();

            float scaleX = width / (float) bitmapWidth;
            float scaleY = height / (float) bitmapHeight;

            // Detect if image needs upscaling or downscaling to ensure that it preserves ratio and prevents pixellation
            if (bitmapWidth > width || bitmapHeight > height)
            {
                // When either side is larger than the target, the smaller factor keeps the whole
                // image inside the box; for example, 400x200 into 100x100 gives factors 0.25 and
                // 0.5, and 0.25 yields 100x50.
                scaleX = Math.min(scaleX, scaleY);
                scaleY = scaleX;
            }
            else
            {
                // When both sides fit, the larger factor is used and the image fills the box; for
                // example, 50x25 into 100x100 gives factors 2 and 4, and 4 yields 200x100, wider
                // than the target.
                scaleX = Math.max(scaleX, scaleY);
                scaleY = scaleX;
            }

            matrix.setScale(scaleX, scaleY);

            // Passing true filters the scaled pixels, which smooths the result.
            returnBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }

        return returnBitmap;
    }

    public static Bitmap clipToCircle(final Bitmap bitmap)
    {
        if (null == bitmap) {
            return null;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);

        final Path path = new Path();

        // Assumed Circle Size
        final int centerX = (width / 2);
        final int centerY = (height / 2);
        // The radius is the smaller half-side, with integer division; for example, 120x80 gives
        // centre (60, 40) and radius 40, and pixels outside that circle stay transparent.
        final int radius = Math.min(centerX, centerY);

        // Create Circle Path
        path.addCircle(centerX, centerY, radius, Direction.CW);

        final Canvas canvas = new Canvas(newBitmap);

        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, null);

        return newBitmap;
    }

    public static Bitmap toCircle(final Bitmap bitmap)
    {
        if (bitmap == null)
            return null;

        // GlobalContext must already hold a context, or the stroke width cannot be read.
        final Resources resources = GlobalContext.getContext().getResources();

        final float borderStrokeWidth = resources.getDimension(R.dimen.osn_avatar_circle_stroke_width);

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // create the output bitmap
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0,  0, width, height);

        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        canvas.drawARGB(0, 0, 0, 0);
        // The filled black circle acts as a mask: the SRC_IN mode set below keeps bitmap pixels
        // only where this circle was drawn.
        canvas.drawCircle(width / 2, height / 2, Math.min(width / 2, height / 2), paint);
        paint.setStrokeWidth(borderStrokeWidth);
        paint.setStyle(Style.STROKE);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return newBitmap;
    }

    // Apply Radial Gradient
    private static void applyRadialGradient(final Bitmap bitmap, final Canvas canvas, final float centerX, final float centerY, final float distance, final int gradientA, final int gradientB)
    {
        Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);

        // Copy original image onto mask canvas
        final Canvas maskCanvas = new Canvas(tempBitmap);
        maskCanvas.drawBitmap(bitmap, 0, 0, null);

        // The alpha of the gradient colours decides how much is erased: gradientA applies at the
        // centre and gradientB at the radius, and CLAMP keeps gradientB beyond it.
        final RadialGradient gradient = new RadialGradient(centerX, centerY, distance, gradientA, gradientB, TileMode.CLAMP);

        final Paint paint = new Paint();
        paint.setShader(gradient);
        paint.setColor(0xFF000000);
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));

        // Draw mask on original image
        maskCanvas.drawCircle(centerX, centerY, distance, paint);

        canvas.drawBitmap(tempBitmap, 0, 0, null);
    }

    // Apply Linear Gradient
    private static void applyLinearGradient(final Bitmap bitmap, final Canvas canvas, final int gradientA, final int gradientB)
    {
        Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);

        // Copy original image onto mask canvas
        final Canvas maskCanvas = new Canvas(tempBitmap);
        maskCanvas.drawBitmap(bitmap, 0, 0, null);

        // The gradient runs vertically down the middle, from gradientA at the top to gradientB at
        // the bottom; for example, transparent to opaque black fades the image out toward the
        // bottom edge.
        final LinearGradient gradient = new LinearGradient(bitmap.getWidth() / 2.0f, 0, bitmap.getWidth() / 2.0f, bitmap.getHeight(), gradientA, gradientB, TileMode.CLAMP);

        final Paint paint = new Paint();
        paint.setShader(gradient);
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));

        // Draw mask on original image
        maskCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

        canvas.drawBitmap(tempBitmap, 0, 0, null);
    }

    // Draw Bitmap with ColorFilter
    private static Bitmap drawBitmap(final Bitmap bitmap, final ColorFilter filter)
    {
        // Every colour conversion goes through this method, so the source is never drawn on, and
        // the copy always has the source's size in ARGB_8888.
        final Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);

        final Canvas canvas = new Canvas(newBitmap);
        final Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return newBitmap;
    }
    
    // Helper
    private static ColorFilter adjustHue(final float degree)
    {
        final ColorMatrix matrix = new ColorMatrix();
        adjustHue(matrix, degree);
        return new ColorMatrixColorFilter(matrix);
    }

    private static void adjustHue(final ColorMatrix cm, float value)
    {
        // The degrees are clamped to -180..180 and then turned into radians; for example, 270
        // clamps to 180, which becomes pi. At zero the matrix is left as it was, so the filter
        // changes nothing.
        value = cleanValue(value, 180f) / 180f * (float) Math.PI;

        if (value == 0)
            return;

        final float cosVal = (float) Math.cos((double)value);
        final float sinVal = (float) Math.sin((double)value);
        final float lumR = 0.213f;
        final float lumG = 0.715f;
        final float lumB = 0.072f;

        // The rows mix each output channel from all three inputs, using the cosine and sine of the
        // angle weighted by the lum values, which rotates the hue about the grey axis.
        final float mat[] = new float[]
        {
                lumR + (cosVal * (1 - lumR)) + (sinVal * (-lumR)), lumG + (cosVal * (-lumG)) + (sinVal * (-lumG)), lumB + (cosVal * (-lumB)) + (sinVal * (1 - lumB)), 0, 0,
                lumR + (cosVal * (-lumR)) + (sinVal * (0.143f)), lumG + (cosVal * (1 - lumG)) + (sinVal * (0.140f)), lumB + (cosVal * (-lumB)) + (sinVal * (-0.283f)), 0, 0,
                lumR + (cosVal * (-lumR)) + (sinVal * (-(1 - lumR))), lumG + (cosVal * (-lumG)) + (sinVal * (lumG)), lumB + (cosVal * (1 - lumB)) + (sinVal * (lumB)), 0, 0,
                0f, 0f, 0f, 1f, 0f,
                0f, 0f, 0f, 0f, 1f
        };

        // postConcat applies the rotation after whatever cm already holds, not in place of it.
        cm.postConcat(new ColorMatrix(mat));
    }

    private static float cleanValue(final float value, final float limit)
    {
        // Clamps value to the range -limit..limit; for example, with limit 180, the value -300
        // becomes -180.
        return Math.min(limit, Math.max(-limit, value));
    }
}
