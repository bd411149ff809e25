/*
 * Downloads large thumbnails for the approval tiles, passing ImageView.NO_ID and aspect-fill
 * cropping to the base downloader. SVG sources are overridden to render over a checkerboard. The
 * size of each checkerboard square comes from a dimension resource read through the application
 * context.
 */
package com.oracle.ccs.documents.android.ar.approvals;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.caverock.androidsvg.SVGParseException;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.documents.android.util.InvalidSVGException;
import com.oracle.ccs.documents.android.util.SVGUtils;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.InputStream;

public class ApprovalsThumbnailDownloader extends ThumbnailDownloader {

    public ApprovalsThumbnailDownloader(final Context singleton)
    {
        super(singleton, ThumbnailSize.Large, ImageView.NO_ID, GraphicsUtil.CropAndScaleMode.ASPECT_FILL);
    }

    protected Bitmap decodeSVGBitmap(InputStream inStream) throws SVGParseException, InvalidSVGException
    {
        return SVGUtils.getSVGBitmapForThumbnailWithCheckerboard(inStream, ContentApplication.appCtx().getResources().getDimensionPixelSize(R.dimen.svg_thumbnail_checkerboard_square_size_digital_assets));
    }
}
