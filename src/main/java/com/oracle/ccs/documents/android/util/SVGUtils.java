/*
 * Turns an SVG read from a stream into an ARGB_8888 bitmap, optionally drawn over a tiled
 * two-colour checkerboard, and tests files, URIs and names for an svg extension. Each public
 * bitmap method first calls getSVG, which parses the stream, rejects a document with no usable
 * size and, when both width and height exist, gives it a view box and percentage sizes. The caller
 * then picks a bitmap size and passes it to generateBitmap. Thumbnails use a dimension resource or
 * the SVG's own size, while previews enlarge the view box by a whole-number factor to reach the
 * screen size. generateBitmap paints the getCheckeredBitmap tile before the SVG is drawn.
 */
package com.oracle.ccs.documents.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.InputStream;

import oracle.webcenter.sync.data.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Provides SVG utilities.
 */
public class SVGUtils
{
    /**
     * Fallback square edge in pixels that getCheckeredBitmap uses when it is handed a size of zero
     * or less.
     */
    private static final int DEFAULT_SQUARE_SIZE = 16;

    /**
     * Codes for where getSVGSpecifiedDimensions found the size, returned in the third slot of its
     * array: none, the width and height attributes, or the view box.
     */
    private static final int SVG_SIZE_ATTRIBUTE_UNDEFINED = 0;
    private static final int SVG_SIZE_ATTRIBUTE_HEIGHT_WIDTH = 1;
    private static final int SVG_SIZE_ATTRIBUTE_VIEW_BOX = 2;

    public static boolean isSVG(File file)
    {
        return isSvgExt(file.getExtension());
    }

    public static boolean isSVG(Uri file)
    {
        // A URI with no last path segment passes null on, which yields false.
        return isSVG(file.getLastPathSegment());
    }

    public static boolean isSVG(String fileName)
    {
        return isSvgExt(FilenameUtils.getExtension(fileName));
    }

    /**
     * The match ignores case, so svg, SVG and Svg all count, and a null extension gives false.
     */
    public static boolean isSvgExt(String ext)
    {
        return StringUtils.equalsIgnoreCase(ext, "svg");
    }

    /**
     * Create a Bitmap for an SVG with a checkered square background.
     *
     * @param inputStream An InputStream where the SVG resides.
     * @param checkeredSquareSize The pixel size of a checkered square.
     * @return the requested Bitmap.
     * @throws SVGParseException
     * @throws InvalidSVGException
     */
    public static Bitmap getSVGBitmapForContentItemThumbnail(InputStream inputStream, int checkeredSquareSize)
            throws SVGParseException, InvalidSVGException
    {
        SVG svg = getSVG(inputStream);
        // The resource dimension is converted to pixels and rounded, and it is used for both sides
        // only when the SVG gives no positive size.
        int bitmapDefaultSize = Math.round(ContentApplication.appCtx().getResources().getDimension(R.dimen.svg_default_thumbnail_bitmap_size));
        // For example, a 48 by 32 SVG yields a 48 by 32 bitmap rather than the default square.
        int[] bitmapSize = calculateBitmapSizeFromSVGSize(svg, bitmapDefaultSize, bitmapDefaultSize);

        return generateBitmap(svg, bitmapSize[0], bitmapSize[1], checkeredSquareSize);
    }

    /**
     * Get a bitmap from an input stream with a checkered background.
     *
     * @return the generated thumbnail.
     *
     * @throws InvalidSVGException if the inputstream was invalid SVG.
     */
    public static Bitmap getSVGBitmapForThumbnailWithCheckerboard(InputStream inputStream) throws InvalidSVGException {
        // The square size comes from a resource here, and the overload below always makes the
        // bitmap the default square size.
        int checkeredSquareSize = Math.round(ContentApplication.appCtx().getResources().getDimension(R.dimen.svg_thumbnail_checkerboard_square_size_docs));
        return getSVGBitmapForThumbnailWithCheckerboard(inputStream, checkeredSquareSize);
    }

    /**
     * Get a default thumbnail sized bitmap from an input stream with a checkered background.
     *
     * @param inputStream the stream holding the SVG.
     * @param checkeredSquareSize the pixel size of a checkered square.
     * @return the generated thumbnail.
     * @throws InvalidSVGException if the inputstream was invalid SVG.
     */
    public static Bitmap getSVGBitmapForThumbnailWithCheckerboard(InputStream inputStream, int checkeredSquareSize) throws InvalidSVGException {
        SVG svg = getSVG(inputStream);
        // Unlike getSVGBitmapForContentItemThumbnail, the SVG's own size is ignored here, so a
        // non-square drawing is rendered into a square bitmap.
        int bitmapSize = Math.round(ContentApplication.appCtx().getResources().getDimension(R.dimen.svg_default_thumbnail_bitmap_size));

        return generateBitmap(svg, bitmapSize, bitmapSize, checkeredSquareSize);
    }

    /**
     * Get a bitmap from an input stream.
     *
     * @return the generated bitmap.
     * @throws InvalidSVGException
     */
    public static Bitmap getSVGBitmapForPreview(InputStream inputStream) throws InvalidSVGException {
        // A square size of 0 makes generateBitmap skip the checkerboard, so transparent parts of
        // the SVG stay transparent.
        return getSVGBitmapForPreview(inputStream, 0);
    }

    /**
     * Generate a bitmap for a preview (aka full screen image).
     *
     * @param inputStream
     * @return the requested Bitmap.
     * @throws InvalidSVGException
     */
    public static Bitmap getSVGBitmapForPreview(InputStream inputStream, int checkeredSquareSize) throws InvalidSVGException {
        SVG svg = getSVG(inputStream);
        RectF viewBox = svg.getDocumentViewBox();
        // getSVG adds a view box when both width and height are positive, so this check only
        // catches documents that have neither a view box nor both dimensions.
        if (viewBox == null) {
            throw new InvalidSVGException(InvalidSVGException.Reason.INVALID_SIZE, "View box has not been specified");
        }
        int maxwidth = Math.round(viewBox.width());
        int maxheight = Math.round(viewBox.height());
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenheight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // The longer side is raised to at least the matching screen dimension by a whole-number
        // factor, which keeps the aspect ratio, and a square image takes the height branch. For
        // example, a 300 by 200 view box on a 1080-pixel-wide screen uses the factor ceil(1080 /
        // 300) = 4, giving 1200 by 800. A side already at or above the screen size is left
        // unchanged.
        if (maxwidth > maxheight) {
            // Scale by width.
            if (maxwidth < screenWidth) {
                int scaleBy = (int) Math.ceil((double) screenWidth / maxwidth);
                maxwidth = maxwidth * scaleBy;
                maxheight = maxheight * scaleBy;
            }
        }
        else {
            // Scale by height.
            if (maxheight < screenheight) {
                int scaledBy = (int) Math.ceil((double) screenheight / maxheight);
                maxwidth = maxwidth * scaledBy;
                maxheight = maxheight * scaledBy;
            }
        }

        return generateBitmap(svg, maxwidth, maxheight, checkeredSquareSize);
    }

    private static SVG getSVG(InputStream inputStream) throws InvalidSVGException
    {
        SVG svg;
        try
        {
            // A parse failure is rethrown as InvalidSVGException with reason PARSE_ERROR, and the
            // cause is kept.
            svg = SVG.getFromInputStream(inputStream);
        }
        catch (SVGParseException e)
        {
            throw new InvalidSVGException(InvalidSVGException.Reason.PARSE_ERROR, "Unable to get SVG from input stream", e);
        }

        float width = svg.getDocumentWidth();
        float height = svg.getDocumentHeight();
        RectF viewBox = svg.getDocumentViewBox();

        // The document is rejected only when it has no view box and neither dimension is positive,
        // so a single positive dimension is let through.
        if ((viewBox == null) && (width <= 0) && (height <= 0))
        {
            throw new InvalidSVGException(InvalidSVGException.Reason.INVALID_SIZE, "Size has not been specified");
        }

        if ((width > 0) && (height > 0))
        {
            if (viewBox == null)
            {
                // A missing view box is built from the declared size, so the drawing keeps its
                // coordinate space once the fixed size is replaced below.
                svg.setDocumentViewBox(0, 0, width, height);
            }
            try
            {
                // Percentage sizes let the drawing scale to the canvas it is rendered into instead
                // of its declared pixel size.
                svg.setDocumentWidth("100%");
                svg.setDocumentHeight("100%");
            }
            catch (SVGParseException e)
            {
                throw new InvalidSVGException(InvalidSVGException.Reason.PARSE_ERROR, "Unable to set document width/height", e);
            }
        }

        return svg;
    }

    private static int[] calculateBitmapSizeFromSVGSize(SVG svg, int width, int height)
    {
        // Only a pair of positive dimensions overrides the defaults, and the type code in the
        // third slot is not read here.
        int[] dimensions = getSVGSpecifiedDimensions(svg);

        if ((dimensions[0] > 0) && (dimensions[1] > 0))
        {
            width = dimensions[0];
            height = dimensions[1];
        }

        return new int[]{width, height};
    }

    private static int[] getSVGSpecifiedDimensions(SVG svg)
    {
        int width = 0;
        int height = 0;
        int type = SVG_SIZE_ATTRIBUTE_UNDEFINED;

        // Width and height attributes take priority, and the view box is consulted only when
        // either of them is not positive. A view box of zero or negative extent leaves both values
        // at 0, which callers treat as unspecified.
        if ((svg.getDocumentWidth() > 0) && (svg.getDocumentHeight() > 0))
        {
            type = SVG_SIZE_ATTRIBUTE_HEIGHT_WIDTH;
            width = Math.round(svg.getDocumentWidth());
            height = Math.round(svg.getDocumentHeight());
        }
        else if (svg.getDocumentViewBox() != null)
        {
            type = SVG_SIZE_ATTRIBUTE_VIEW_BOX;
            RectF viewBox = svg.getDocumentViewBox();

            float viewBoxWidth = viewBox.right - viewBox.left;
            float viewBoxHeight = viewBox.bottom - viewBox.top;

            if ((viewBoxWidth > 0) && (viewBoxHeight > 0))
            {
                width = Math.round(viewBoxWidth);
                height = Math.round(viewBoxHeight);
            }
        }

        return new int[]{width, height, type};
    }

    private static Bitmap generateBitmap(SVG svg, int bitmapWidth, int bitmapHeight, int checkeredSquareSize)
    {
        // The bitmap gets exactly the requested size, so both sides must be positive for
        // createBitmap to succeed.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas svgCanvas = new Canvas(bitmap);
        svgCanvas.scale(1, 1);

        // The checkerboard is painted first so the SVG draws over it and the checkerboard shows
        // only where the drawing is transparent, and REPEAT tiling spreads the two-by-two tile
        // across the whole bitmap.
        if (checkeredSquareSize > 0)
        {
            Bitmap checkeredBitmap = getCheckeredBitmap(checkeredSquareSize);
            BitmapShader checkeredShader = new BitmapShader(checkeredBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint checkeredpaint = new Paint();
            checkeredpaint.setShader(checkeredShader);
            svgCanvas.drawRect(0, 0, bitmapWidth, bitmapHeight, checkeredpaint);
        }

        svg.renderToCanvas(svgCanvas);

        return bitmap;
    }

    private static Bitmap getCheckeredBitmap(int checkeredSquareSize)
    {
        if (checkeredSquareSize <= 0)
        {
            checkeredSquareSize = DEFAULT_SQUARE_SIZE;
        }
        int lightBackgroundColor = ContentApplication.appCtx().getColor(R.color.checkerboard_background_color_light);
        int darkBackgroundColor = ContentApplication.appCtx().getColor(R.color.checkerboard_background_color_dark);

        // The tile is two squares on a side, so repeating it produces an alternating board.
        Bitmap checkeredBitmap = Bitmap.createBitmap(checkeredSquareSize * 2, checkeredSquareSize * 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(checkeredBitmap);
        // The offsets move one rect through the four quadrants: light at the top-left (0,0) and
        // bottom-right (s,s), then dark at the bottom-left (0,s) and top-right (s,0). With s = 16
        // the tile is 32 by 32 pixels.
        paint.setColor(lightBackgroundColor);
        Rect rect = new Rect(0, 0, checkeredSquareSize, checkeredSquareSize);
        canvas.drawRect(rect, paint);
        rect.offset(checkeredSquareSize, checkeredSquareSize);
        canvas.drawRect(rect, paint);
        paint.setColor(darkBackgroundColor);
        rect.offset(-checkeredSquareSize, 0);
        canvas.drawRect(rect, paint);
        rect.offset(checkeredSquareSize, -checkeredSquareSize);
        canvas.drawRect(rect, paint);

        return checkeredBitmap;
    }
}
