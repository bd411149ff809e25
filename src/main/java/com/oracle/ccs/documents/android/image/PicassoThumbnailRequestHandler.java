/*
 * Turns thumbnail URIs into bitmaps for Picasso by fetching each thumbnail from the sync server's
 * items service. getUriString encodes a ThumbnailKey's resource id and optional revision as query
 * parameters on a URI whose text starts with the handler marker. canHandleRequest claims any URI
 * that contains that marker, and load reads the same parameters back, downloads and decodes the
 * stream, and wraps the bitmap as a network result. Failures are logged by kind: infected files
 * also post an event on the main-thread bus, and unexpected errors go to the shared network or
 * server failure handler. load returns null whenever no bitmap was decoded.
 */
package com.oracle.ccs.documents.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.ConnectionState;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class PicassoThumbnailRequestHandler extends RequestHandler
{
    private static final Logger LOG = LogUtil.getLogger(PicassoThumbnailRequestHandler.class);

    /**
     * This marker is both the URI text that getUriString builds on and the token canHandleRequest
     * searches for, so changing it changes which requests this handler claims.
     */
    private static final String REQUEST_HANDLER_ID = "thumbnailId";
    private static final String RESOURCE_ID = "resourceId";
    private static final String REVISION = "revision";

    private final Context context;

    public PicassoThumbnailRequestHandler(Context context)
    {
        this.context = context;
    }

    public static String getUriString(ThumbnailKey key)
    {
        Uri.Builder uriBuilder;

        // A null, empty or whitespace-only revision id leaves out the revision parameter, so load
        // later reads a null revision for that key.
        if(StringUtils.stripToNull(key.revisionId) != null)
        {
            uriBuilder = Uri.parse(REQUEST_HANDLER_ID).buildUpon().
                            appendQueryParameter(RESOURCE_ID, key.resourceId.toString()).
                            appendQueryParameter(REVISION, key.revisionId);
        }
        else
        {
            uriBuilder = Uri.parse(REQUEST_HANDLER_ID).buildUpon().
                            appendQueryParameter(RESOURCE_ID, key.resourceId.toString());
        }

        return uriBuilder.build().toString();
    }

    @Override
    public boolean canHandleRequest(Request data)
    {
        // This is a substring test, so a URI that carries the marker anywhere, even inside a query
        // value, is claimed by this handler.
        return data.uri.toString().contains(REQUEST_HANDLER_ID);
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException
    {
        Uri uri = request.uri;
        String resourceIdString = uri.getQueryParameter(RESOURCE_ID);
        String revision = uri.getQueryParameter(REVISION);
        Bitmap bitmap = null;
        InputStream instrm = null;

        // Without a resource id there is nothing to fetch, so no result is returned and no request
        // is made.
        if(resourceIdString == null)
        {
            return null;
        }

        // This reverses the resourceId.toString() written by getUriString, splitting it into the
        // item id and the server account that selects the client.
        ResourceId resourceId = ResourceId.valueOf(resourceIdString);
        String id = resourceId.id;
        String serverAccountId = resourceId.serverAccountId;

        try
        {
            SyncClient syncClient = SyncClientManager.getClient(serverAccountId);
            instrm = syncClient.getItemsService().getThumbnail(id, revision).getInputStream();
            // The connection is reported as connected as soon as the stream is obtained, before
            // decoding, so a later decode failure does not change that state.
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);

            // decodeStream gives null for data it cannot decode, and that null leads to a null
            // result below.
            bitmap = BitmapFactory.decodeStream(instrm);
        }
        catch(InfectedFileException e)
        {
            // The event carries the id and revision so main-thread subscribers can tell which
            // thumbnail was refused.
            String message = java.text.MessageFormat.format("File {0} revision {1} infected with virus", id, revision);
            LOG.log(Level.INFO, message, e);
            BusProvider.mainThreadPoster().post(new InfectedFileThumbnailFound(id, revision));
        }
        catch(ResourceIsInTrashException e)
        {
            String message = java.text.MessageFormat.format("Thumbnail image not found for {0} as item is in the Trash", resourceId);
            LOG.log(Level.INFO, message, e);
        }
        catch(ResourceNotFoundException e)
        {
            String message = java.text.MessageFormat.format("Thumbnail image not found for {0}", resourceId);
            LOG.log(Level.INFO, message, e);
        }
        catch(SyncException e)
        {
            String message = java.text.MessageFormat.format("Unable to download image for {0}", resourceId);
            LOG.log(Level.WARNING, message, e);
        }
        catch(Exception e)
        {
            String message = java.text.MessageFormat.format("Unable to download image for {0}", resourceId);
            LOG.log(Level.SEVERE, message, e);
            // Only errors outside the sync exception types caught above reach the shared network
            // or server failure handling.
            SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(e);
        }
        finally
        {
            // The stream is closed on every path, including success, because the bitmap has
            // already been decoded from it; closeQuietly accepts the null left by a failed fetch.
            IOUtils.closeQuietly(instrm);
        }

        return bitmap != null ? new Result(bitmap, Picasso.LoadedFrom.NETWORK) : null;
    }
}
