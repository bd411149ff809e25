/*
 * Deletes one annotation on the backend as a concurrent task and returns an AnnotationDeletedEvent
 * naming the file, version, conversation and chat. The two static entry points differ only in
 * whether an annotation id is supplied, and performOperation picks one of three service calls from
 * isAsset and annotationId.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.AnnotationsService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.exception.SyncException;

public final class DeleteAnnotationTask extends SyncClientAsyncTask<AnnotationDeletedEvent>
{
    private final String fileId;

    private final String versionId;
    private final String conversationId;
    private final String chatId;
    private final String annotationId;
    private final boolean isAsset;

    /**
     * Passes a null annotation id, so a non-asset annotation is deleted by its conversation id and
     * chat id.
     */
    public static void executeByChatId(final String fileId, final String versionId, final String conversationId, final String chatId,
                                       final boolean isAsset)
    {
        DeleteAnnotationTask deleteAnnotationTask = new DeleteAnnotationTask(fileId, versionId, conversationId, chatId, null, isAsset);

        deleteAnnotationTask.executeConcurrent();
    }

    public static void executeByAnnotationId(final String fileId, final String versionId, final String conversationId, final String chatId, final String annotationId,
                                             final boolean isAsset)
    {
        DeleteAnnotationTask deleteAnnotationTask = new DeleteAnnotationTask(fileId, versionId, conversationId, chatId, annotationId, isAsset);

        deleteAnnotationTask.executeConcurrent();
    }

    public DeleteAnnotationTask(final String fileId, final String versionId, final String conversationId, final String chatId, final String annotationId,
                                 final boolean isAsset)
    {
        // Hands the delete-failure message resource to the base task.
        super(R.string.delete_annotation_for_conv_post_error);

        this.fileId = fileId;
        this.versionId = versionId;
        this.conversationId = conversationId;
        this.chatId = chatId;
        this.annotationId = annotationId;
        this.isAsset = isAsset;
    }

    @Override
    protected AnnotationDeletedEvent performOperation() throws SyncException
    {
        final SyncClient client = getClient();

        // Delete the annotation, by annotation id or by conversation and chat id
        final AnnotationsService annotationsService = client.getAnnotationsService();
        // The asset check comes first, so assets are deleted by annotation id alone and
        // conversationId and chatId are not sent, whichever entry point started the task.
        if (isAsset)
        {
            annotationsService.deleteAssetAnnotation(fileId, versionId, this.annotationId);
        }
        else if (annotationId == null)
        {
            // Reached only when annotationId is null.
            annotationsService.deleteAnnotation(fileId, versionId, conversationId, chatId);
        }
        else
        {
            annotationsService.deleteAnnotation(fileId, versionId, annotationId);
        }

        // The event carries conversation and chat ids but no annotation id, so listeners have to
        // match on those.
        return new AnnotationDeletedEvent(fileId, versionId, conversationId, chatId);
    }
}
