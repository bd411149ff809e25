/*
 * Asks the sync client's annotation service to restore one annotation of a file on a background
 * task. A flag selects the asset call or the regular call. When the call returns, the result is an
 * AnnotationRestoredEvent carrying the same file and annotation ids.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.AnnotationsService;
import oracle.webcenter.sync.exception.SyncException;

public final class RestoreAnnotationTask extends SyncClientAsyncTask<AnnotationRestoredEvent> {

    public static void execute(String fileId, String annotationId, boolean isAsset) {
        new RestoreAnnotationTask(fileId, annotationId, isAsset).executeConcurrent();
    }

    private final String fileId;
    private final String annotationId;
    private boolean isAsset;

    public RestoreAnnotationTask(String fileId, String annotationId, boolean isAsset) {
        super(R.string.restore_annotation_error);
        this.fileId = fileId;
        this.annotationId = annotationId;
        this.isAsset = isAsset;
    }

    @Override
    protected AnnotationRestoredEvent performOperation() throws SyncException {

        AnnotationsService annotationsService = getClient().getAnnotationsService();

        // Both calls take the same two ids; only isAsset decides which service method runs.
        if (isAsset) {
            annotationsService.restoreAssetAnnotation(fileId, annotationId);
        } else {
            annotationsService.restoreAnnotation(fileId, annotationId);
        }

        // The event is created only after the service call returns; a SyncException from either
        // call leaves the method before this point.
        return new AnnotationRestoredEvent(fileId, annotationId);
    }
}
