/*
 * Loads thumbnails for offline files by opening each key's content URI through the application's
 * content resolver and decoding the stream with BitmapFactory, filling the download and decode
 * hooks of the abstract thumbnail downloader. Instances are kept per ThumbnailSize in a static
 * array, and the key's own flag answers whether an item is SVG.
 */
package com.oracle.ccs.documents.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.oracle.ccs.documents.android.async.AbstractThumbnailDownloader;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.sync.OfflineThumbnailKey;
import com.oracle.ccs.documents.android.util.GraphicsUtil;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A subclass of the thumbnail downloader that loads thumbnails for offline
 * files from their content URIs.
 */
public final class OfflineThumbnailDownloader extends AbstractThumbnailDownloader<OfflineThumbnailKey> {

    private static final Logger LOG = LogUtil.getLogger(OfflineThumbnailDownloader.class);

    /**
     * One static instance per thumbnail size
     */
    private static final OfflineThumbnailDownloader[] instances =
            new OfflineThumbnailDownloader[3];

    private final Context context;

    public static OfflineThumbnailDownloader instanceOf(Context context, ThumbnailSize size,
                                                        int circleRadius, GraphicsUtil.CropAndScaleMode cropAndScaleMode) {
        // The size's ordinal picks the slot in the three-slot instances array.
        final int i = size.ordinal();

        // Only the first call for a size builds its instance, so later calls get it back with the
        // radius and crop mode from that first call.
        if (instances[i] == null) {
            instances[i] = new OfflineThumbnailDownloader(context, size, circleRadius, cropAndScaleMode);
        }
        return instances[i];
    }

    private OfflineThumbnailDownloader(Context context, ThumbnailSize size,
                                       int circleRadius, GraphicsUtil.CropAndScaleMode cropAndScaleMode) {
        super(context.getApplicationContext().getResources(),
                size.placeholder, size.dimension, circleRadius, size.cacheCapacity, cropAndScaleMode);
        // The application context is kept rather than the caller's, so the static instance
        // outlives any one screen.
        this.context = context.getApplicationContext();
    }

    @Override
    protected boolean isSVGItem(OfflineThumbnailKey entry){
        return entry.isSVG;
    }


    @Override
    protected InputStream downloadImage(OfflineThumbnailKey entry) {
        final Uri uri = entry.uri;
        InputStream inputStream = null;
        // Any failure to open the URI is logged and null is returned instead of throwing.
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (Exception ex) {
            String msg = MessageFormat.format(
                    "Unable to open stream for thumbnail URI ''{0}''", uri);
            LOG.log(Level.WARNING, msg, ex);
        }
        return inputStream;
    }

    @Override
    protected Bitmap decodeStreamIntoBitmap(InputStream stream, OfflineThumbnailKey entry){
        // The entry is not used; the stream is decoded with default options.
        return BitmapFactory.decodeStream(stream);
    }

}
