/*
 * Performs one upload as a Callable run on the service's executor. call opens the source stream
 * wrapped to report progress and validates the file against the tenant configuration. It then
 * either checks in a document through the items service or uploads an asset, and hands the result
 * to UploadService.onRunCompletion. Progress goes to the service as notifications under the task's
 * id. submit wraps the task in a FutureTask whose run also reports a cancellation that happened
 * before call began.
 */
package com.oracle.ccs.documents.android.upload;

import android.content.Intent;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.api.progress.IProgressCallback;
import com.oracle.ccs.documents.android.api.progress.ProgressReport;
import com.oracle.ccs.documents.android.api.progress.ProgressReportingInputStream;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.ConnectionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.AssetCheckInRequest;
import oracle.webcenter.sync.client.CheckinRequest;
import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientUtils;
import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.IOUtils;

/**
 * Implements IProgressCallback so the stream wrapper created in call can push byte counts straight
 * to the service's notification.
 */
public final class UploadTask implements Callable<UploadResult>, IProgressCallback {

    private final UploadService uploadService;
    private final UploadFileData uploadFileData;
    private File file = null;
    private String etag;
    private RequestContext requestContext;

    private static final Logger LOG = LogUtil.getLogger(UploadTask.class);

    /** The system time when the upload task started */
    private long startTime = System.currentTimeMillis();

    /**
     * Set by submit; the service stores this same Future under the task id.
     */
    private Future<UploadResult> future;

    // the unique identifier for the upload task.
    private final int id;

    /**
     * Set under the service's lock right after submission, and read by onRunCompletion under that
     * lock, so it is in place by then; null means the task belongs to no batch.
     */
    private UUID batchId;

    /** Set on the executor thread when call begins. */
    private boolean started;

    /**
     * Built once and reused for every progress notification, so taps during the upload always
     * target this task's id.
     */
    private final Intent cancelIntent;

    public int getId() {
        return id;
    }

    public File getFile() { return file; }

    public String getETag() { return etag; }

    public Future<UploadResult> getFuture() {
        return future;
    }

    public void setRequestContext (RequestContext requestContext)
    {
        this.requestContext = requestContext;
    }

    /**
     * A monotonically incrementing integer id is used to differentiate instances.
     */
    private static AtomicInteger lastId = new AtomicInteger(0);

    /**
     * Ids start at 1 and increase by one per instance. The id is assigned before
     * getCancelUploadIntent, which reads it through getId.
     */
    public UploadTask(UploadService uploadService, UploadFileData uploadFileData) {
        this.uploadService = uploadService;
        this.uploadFileData = uploadFileData;
        this.id = lastId.incrementAndGet();
        this.cancelIntent = UploadService.getCancelUploadIntent(uploadService, this);
    }

    @Override
    public UploadResult call() {

        // Marks that call ran; the FutureTask wrapper in submit reads this on the same executor
        // thread to tell a cancellation during the run from one while queued.
        started = true;
        UploadResult result;
        String parentUserId = uploadFileData.getParentResourceId().serverAccountId;
        String uploadFileName = uploadFileData.getFileName();
        long uploadFileRawSize = uploadFileData.getDataSize();
        String uploadFileType = uploadFileData.getMimeType();
        SyncClient cloudSvcClient = SyncClientManager.getClient(parentUserId);
        ProgressReportingInputStream prStream = null;
        // Reset here so the notification time reflects when the upload began on the executor
        // rather than when the task was created.
        startTime = System.currentTimeMillis();
        ProgressReport pr = new ProgressReport();
        // An initial report with the total set replaces the pending notification with a progress
        // one before any network work starts.
        pr.RawTotal = uploadFileData.getDataSize();
        onProgress(pr);
        try {

            // Set for this execution and cleared in finally, so the context does not carry over to
            // the next task run by the executor.
            RequestContext.setCurrent(requestContext);

            prStream = new ProgressReportingInputStream(uploadFileData.getStream(uploadService), this, uploadFileRawSize);

            // Validation against the tenant configuration can throw, which lands in the catch
            // block as a failed result before the checkin request is made.
            SyncClientUtils.validateFileForUpload(uploadFileName, uploadFileRawSize, cloudSvcClient.getUserService()
                    .getCurrentUserProfile()
                    .getTenantConfig());

            // When the size is not reliable, -1 is passed instead of the reported size.
            FileContent fileContentHandler = new FileContent(prStream,uploadFileType, uploadFileData.isSizeReliable() ? uploadFileRawSize : -1L,uploadFileName);

            if (uploadFileData.getUploadArtifactType() ==  UploadFileData.UploadArtifactType.ASSET) {
                LOG.log(Level.INFO, "Uploading asset to repository : name=" + uploadFileName +
                        ";type=" + fileContentHandler.getContentType() + ";size=" + Long.toString(uploadFileRawSize)
                        + ";uri=" + ( (uploadFileData.getUri() != null) ? uploadFileData.getUri().toString(): "<null>"));
                uploadAsset(cloudSvcClient, fileContentHandler);
            }
            else {
                LOG.log(Level.INFO, "Creating file on server: name=" + uploadFileName +
                        ";type=" + fileContentHandler.getContentType() + ";size=" + Long.toString(uploadFileRawSize)
                        + ";uri=" + ((uploadFileData.getUri() != null) ? uploadFileData.getUri().toString() : "<null>"));
                uploadFile(cloudSvcClient, fileContentHandler);
            }
            // Read from the content handler after the checkin or asset upload completes.
            this.etag = fileContentHandler.getETag();
            result = new UploadResult(this);
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);
        } catch (Exception ex) {

            // Any exception becomes a failed result instead of propagating, so onRunCompletion
            // below still runs and the service removes the task.
            logUploadError(ex);
            result = new UploadResult(this, ex);
            SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(ex);
        }
        finally {
            IOUtils.closeQuietly(prStream);
            RequestContext.clearCurrent();
        }

        // Called outside the try, so it runs for success and failure alike; on failure file may
        // still be null.
        uploadService.onRunCompletion(result, uploadFileData, file);

        return result;
    }

    /**
     * A file id together with a revision id means a new revision of an existing document, checked
     * in with the ETag from the upload data; otherwise a new file is created with the chosen
     * conflict resolution. Either way the current user is set as reserver, the file is read again
     * for full metadata and then marked as a favorite.
     */
    private void uploadFile(SyncClient cloudSvcClient, FileContent fileContentHandler)
    {
        String existingFileId = uploadFileData.getFileId();
        String existingRevisionId = uploadFileData.getRevisionId();
        ResourceId parentResourceId = uploadFileData.getParentResourceId();
        User currentUser = cloudSvcClient.getUserService().getCurrentUser();

        ItemsService docsSvcClient = cloudSvcClient.getItemsService();
        if ((existingFileId != null) && (existingRevisionId != null))
        {
            // updating existing file
            fileContentHandler.setETag(uploadFileData.getETag());
            CheckinRequest checkinReq = CheckinRequest.checkinRev(existingFileId, existingRevisionId)
                    .parentId(parentResourceId.id)
                    .content(fileContentHandler)
                    .description(uploadFileData.getDescription())

                    .metadata(uploadFileData.getMetaData());
            checkinReq.reservedById(currentUser);
            file = docsSvcClient.updateFileContent(checkinReq);
        }
        else
        {
            // registering a new file
            CheckinRequest checkinReq = CheckinRequest.checkinNew().parentId(parentResourceId.id).content(fileContentHandler)
                    .conflictResolutionMethod(uploadFileData.getConflictResolutionMethod())
                    .description(uploadFileData.getDescription())
                    .metadata(uploadFileData.getMetaData());
            checkinReq.reservedById(currentUser);
            file = docsSvcClient.createFile(checkinReq);
        }

        // reload ccs file object with all metadata
        file = docsSvcClient.getFile(file.getId(), file.getRevisionId());

        // after upload, it is expected the item will be marked as a favorite
        cloudSvcClient.getFavoritesService().markFavorites(Collections.singletonList(file));

    }

    /**
     * Only a file id is needed to add an asset version; a new asset also carries tags, and channel
     * or collection ids only when those lists are non-empty.
     */
    private void uploadAsset(SyncClient cloudSvcClient, FileContent fileContentHandler)
    {
        String existingFileId = uploadFileData.getFileId();

        String parentId = uploadFileData.getParentResourceId().id;
        if (existingFileId != null)
        {
            // updating existing file, create a new version
            AssetCheckInRequest checkinReq = AssetCheckInRequest.checkinRev(existingFileId);
            checkinReq.parentId(parentId);
            checkinReq.content(fileContentHandler);
            file = cloudSvcClient.getAssetRepositoryService().uploadNewAssetVersion(checkinReq);
        }
        else
        {
            // uploading a new asset
            ArrayList<Channel> channelList = uploadFileData.getSelectedChannels();
            ArrayList<ARCollection> collectionList = uploadFileData.getSelectedCollections();
            String tags = uploadFileData.getTags();
            AssetCheckInRequest checkinReq = AssetCheckInRequest.checkinNew();
            checkinReq.parentId(parentId);
            checkinReq.content(fileContentHandler);
            checkinReq.tags(tags);
            if ((channelList != null) && (channelList.size() > 0))
            {
                checkinReq.channelIds(Resource.getIds(channelList));
            }
            if ((collectionList != null) && (collectionList.size() > 0))
            {
                checkinReq.arCollectionIds(Resource.getIds(collectionList));
            }
            file = cloudSvcClient.getAssetRepositoryService().uploadAsset(checkinReq);
        }

    }

    /**
     * SyncException failures log at WARNING, any other exception at SEVERE, with the exception
     * attached.
     */
    private void logUploadError(Exception ex)
    {
        Level level = Level.SEVERE;
        if (ex instanceof SyncException)
        {
            level = Level.WARNING;
        }
        LOG.log(level,"Unable to upload file " + uploadFileData.getFileName(),ex);
    }

    /**
     * Called from the stream wrapper on the executor thread; passes startTime as the notification
     * time and this task's own cancel intent.
     */
    @Override
    public void onProgress(ProgressReport pr) {
        uploadService.notifyUploadProgress(id, startTime, pr, uploadFileData.getFileName(), cancelIntent);
    }

    /**
     * Stores the future so getFuture returns the same one the service tracks. A task cancelled
     * while still queued never reaches call, so it reports its cancellation to the service when
     * its turn on the executor comes.
     */
    public synchronized Future<UploadResult> submit(ExecutorService executor) {
        future = new FutureTask<UploadResult>(this) {
            @Override
            public void run() {
                super.run();
                // If cancel came before this run began, super.run returns without calling call, so
                // started is still false and the completion is reported here. A cancellation
                // during call leaves started true, because call reports its own result.
                if (isCancelled() && !started) {
                    uploadService.onRunCompletion(new UploadResult(UploadTask.this, new CancellationException()), uploadFileData, null);
                }
            }
        };
        executor.execute((Runnable) future);
        return future;
    }

    public UUID getBatchId() {
        return batchId;
    }

    public void setBatchId(UUID batchId) {
        this.batchId = batchId;
    }
}
