/*
 * Gives per-size thumbnail downloaders that serve image streams from a disk cache and fetch from
 * the sync server on a miss. instanceOf keeps one downloader per ThumbnailSize, each built from
 * that size's placeholder, dimension and cache capacity, while every instance shares one lazily
 * created disk cache. downloadImage, the base-class hook, checks the disk cache, downloads either
 * an SVG preview or a regular thumbnail, stores it, and returns a stream read back from the cache.
 * Errors are logged by kind, infected files post a bus event, unexpected errors go to the shared
 * failure handler, and null is returned.
 */
package com.oracle.ccs.documents.android.image;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.AbstractThumbnailDownloader;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.annotations.FeatureFlag;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.IOUtils;

public class ThumbnailDownloader extends AbstractThumbnailDownloader<ThumbnailKey>
{
    private static final Logger LOG                = LogUtil.getLogger(ThumbnailDownloader.class);

    /**
     * Slots are indexed by ThumbnailSize ordinal, so the array holds exactly one slot per enum
     * constant.
     */
    private static final ThumbnailDownloader[] instances = new ThumbnailDownloader[ThumbnailSize.values().length];

    private final ImageDiskCache<ThumbnailKey> diskCache;
    /**
     * 10 * 1024 * 1024 = 10,485,760, the size limit handed to the shared cache.
     */
    private final static long DISK_CACHE_SIZE = 10 * 1024 * 1024;
    private final static String DISK_CACHE_NAME = "thumbnails";
    private static ImageDiskCache<ThumbnailKey> diskCacheSingleton = null;

    /**
     * Synchronized so that concurrent first callers create only one shared cache, and every
     * instance's diskCache field points at the same object.
     */
    public static synchronized ImageDiskCache getDiskCacheSingleton()
    {
        if (diskCacheSingleton == null)
        {
            diskCacheSingleton = new ImageDiskCache<ThumbnailKey>(DISK_CACHE_NAME, DISK_CACHE_SIZE);
        }

        return diskCacheSingleton;
    }

    protected ThumbnailDownloader(final Context context, final ThumbnailSize thumbnailSize, int maxNumberOfThreads, GraphicsUtil.CropAndScaleMode cropAndScaleMode)
    {
        // The resources come from the application context rather than from the context that was
        // passed in; the size supplies placeholder, dimension and cache capacity.
        super(context.getApplicationContext().getResources(), thumbnailSize.placeholder, thumbnailSize.dimension, maxNumberOfThreads, thumbnailSize.cacheCapacity, cropAndScaleMode);

        // create cache
        this.diskCache = getDiskCacheSingleton();
    }

    /**
     * Only the first call for a given size builds the instance; later calls return it unchanged,
     * ignoring their thread count and crop mode.
     */
    public static ThumbnailDownloader instanceOf(final Context context, final ThumbnailSize thumbnailSize, int maxNumberOfThreads, GraphicsUtil.CropAndScaleMode cropAndScaleMode)
    {
        ThumbnailDownloader instance = instances[thumbnailSize.ordinal()];

        if(instance == null)
        {
            instances[thumbnailSize.ordinal()] = new ThumbnailDownloader(context, thumbnailSize, maxNumberOfThreads, cropAndScaleMode);
            instance = instances[thumbnailSize.ordinal()];
        }

        return instance;
    }

    @Override
    protected boolean isSVGItem(final ThumbnailKey key)
    {
        return key.isSVG;
    }

    @Override
    protected InputStream downloadImage(final ThumbnailKey key)
    {
        if(key == null)
        {
            return null;
        }

        // A null return means a cache miss and leads to the download branch below.
        InputStream instrm = diskCache.get(key); // get from cache if available

        // DEBUG MODE DISABLE DISK CACHE
        if(FeatureFlag.DISABLE_THUMBNAIL_IMAGE_CACHE.Enabled)
        {
            // A cache hit is closed before being dropped, so forcing a network fetch does not
            // leave the cached stream open.
            IOUtils.closeQuietly(instrm);
            instrm = null;
        }

        if(instrm != null)
        {
            return instrm; // image was in cache
        }
        else
        {
            final String id = key.resourceId.id;
            final String serverAccountId = key.resourceId.serverAccountId;

            try
            {
                SyncClient syncClient = SyncClientManager.getClient(serverAccountId);
                // SVG items are fetched as preview content from the preview service, while every
                // other item uses the items service thumbnail.
                if(key.isSVG)
                {
                    final boolean captureThumbnail = id.contains("arCaaSGUID:") ? false : true; // not requested for ids containing "arCaaSGUID:"
                    instrm = syncClient.getPreviewService().getPreviewContentStream(id, key.revisionId, captureThumbnail).getInputStream();
                }
                else
                {
                    instrm = syncClient.getItemsService().getThumbnail(id, key.revisionId).getInputStream();
                }

                // put reads the network stream into the cache, and the caller then gets a second
                // stream from diskCache.get instead of the consumed one.
                diskCache.put(key, instrm); // put into the cache

                CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);

                // return cached item
                return diskCache.get(key);
            }
            catch(InfectedFileException e)
            {
                String message = java.text.MessageFormat.format("File {0} revision {1} infected with virus", id, key.revisionId);
                LOG.log(Level.INFO, message, e);
                BusProvider.mainThreadPoster().post(new InfectedFileThumbnailFound(id, key.revisionId));
            }
            catch(ResourceIsInTrashException e)
            {
                String message = java.text.MessageFormat.format("Thumbnail image not found for {0} as item is in the Trash", key);
                LOG.log(Level.INFO, message, e);
            }
            catch(ResourceNotFoundException e)
            {
                String message = java.text.MessageFormat.format("Thumbnail image not found for {0}", key);
                LOG.log(Level.INFO, message, e);
            }
            catch(SyncException e)
            {
                String message = java.text.MessageFormat.format("Unable to download image for {0}", key);
                LOG.log(Level.WARNING, message, e);
            }
            catch(Exception e)
            {
                String message = java.text.MessageFormat.format("Unable to download image for {0}", key);
                LOG.log(Level.SEVERE, message, e);
                SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(e);
            }
            finally
            {
                // This closes the network stream after it has been cached or after a failure; the
                // stream returned on success comes from the later cache read, not this one.
                IOUtils.closeQuietly(instrm);
            }

            // This is reached only after one of the catch blocks has handled a failure.
            return null;
        }
    }
}
