/*
 * Wraps the outcome of one UploadTask, where a null exception means success. getErrorMessage and
 * getResultType each map the exception to a localized message or a ResultType category on first
 * call and cache it, so later calls return the same value. The two mappings are independent, so a
 * QuotaExceededException gets a specific message but the type FAIL. An AccessDeniedException gets
 * the generic message path but the type NO_PERMISSION.
 */
package com.oracle.ccs.documents.android.upload;

import android.content.res.Resources;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.BlackListedItemException;
import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.MaxFileSizeExceededException;
import oracle.webcenter.sync.exception.NotLatestRevisionException;
import oracle.webcenter.sync.exception.QuotaExceededException;
import oracle.webcenter.sync.exception.ReservedUserNotMatchedException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.UploadInvalidConfigurationException;

/**
 * Result of an upload task.
 */
public final class UploadResult {

    private final UploadTask task;
    private final Exception exception;
    /**
     * Cache for getResultType; stays null until the first call.
     */
    private ResultType resultType;
    /**
     * Cache for getErrorMessage; stays null until the first call.
     */
    private String errorMessage;

    /**
     * Success constructor
     *
     * @param task
     *            upload task (check task status)
     */
    public UploadResult(UploadTask task) {
        // Leaves exception null, which getResultType reports as SUCCESS.
        this.task = task;
        this.exception = null;
    }

    /**
     * Failure constructor
     *
     * @param task
     *            upload task (check task status)
     * @param th
     *            exception occurred during task
     */
    public UploadResult(UploadTask task, Exception th) {
        // Passing a null exception here gives the same results as the success constructor.
        this.task = task;
        this.exception = th;
    }

    /**
     * Get upload task.
     *
     * @return upload task
     */
    public UploadTask getTask() {
        return task;
    }

    /**
     * Get exception which occurred during operation.
     *
     * @return exception, or null on success.
     */
    public Exception getException() {
        return this.exception;
    }

    /**
     * Get error message text.
     * @return error message text
     */
    public String getErrorMessage() {
        // The checks run top to bottom and the first match decides. An exception that matches none
        // of them takes SyncAsyncTaskFailure's message, and if that is null, the generic
        // upload-failure string.
        if (this.errorMessage == null) {
            final Resources res = ContentApplication.appCtx().getResources();
            if (this.exception instanceof MaxFileSizeExceededException) {
                final MaxFileSizeExceededException ee = (MaxFileSizeExceededException) this.exception;
                // Inserts both the file's size and the limit, each formatted as readable bytes,
                // into the message.
                this.errorMessage = res.getString(R.string.notification_upload_fail_maxsize,
                        FormatUtil.formatBytes(res, ee.getFileSize()),
                        FormatUtil.formatBytes(res, ee.getMaxFileSize()));
            } else if (this.exception instanceof BlackListedItemException) {
                this.errorMessage = res.getString(R.string.notification_upload_fail_blacklist);
            } else if (this.exception instanceof QuotaExceededException) {
                this.errorMessage = res.getString(R.string.notification_upload_fail_quota);
            } else if (this.exception instanceof InfectedFileException) {
                this.errorMessage = res.getString(R.string.notification_upload_fail_virus);
            } else if (this.exception instanceof BlackListedItemException) {
                this.errorMessage = res.getString(R.string.notification_upload_fail_blacklist);
            } else if (this.exception instanceof NotLatestRevisionException) {
                this.errorMessage = res.getString(R.string.notification_upload_fail_not_latest);
            } else if (this.exception instanceof UploadInvalidConfigurationException) {
                this.errorMessage = res.getString(R.string.notification_upload_fail_wrong_config);
            } else if (this.exception instanceof ReservedUserNotMatchedException) {
                final ReservedUserNotMatchedException ee = (ReservedUserNotMatchedException) this.exception;
                // Inserts the full name of the user holding the reservation into the message.
                this.errorMessage = res.getString(R.string.notification_upload_fail_already_locked, ee.getReservedByFullName());
            } else if (SyncAsyncTaskFailure.isInterrupted(this.exception)) {
                this.errorMessage = res.getString(R.string.notification_upload_cancel_text);
            } else {
                this.errorMessage = SyncAsyncTaskFailure.getErrorMessage(this.exception);
                if (this.errorMessage == null) {
                    this.errorMessage = res.getString(R.string.notification_upload_fail_text);
                }
            }
        }
        return this.errorMessage;
    }

    public ResultType getResultType() {
        // A null exception gives SUCCESS, and specific exception types give their own categories.
        // Interrupted work gives CANCELLED, and anything else gives FAIL.
        if (this.resultType == null) {
            if (this.exception == null) {
                this.resultType = ResultType.SUCCESS;
            } else if (this.exception instanceof InfectedFileException) {
                this.resultType = ResultType.VIRUS;
            } else if (this.exception instanceof NotLatestRevisionException) {
                this.resultType = ResultType.NOT_LATEST_REVISION;
            } else if (this.exception instanceof AccessDeniedException) {
                this.resultType = ResultType.NO_PERMISSION;
            } else if (this.exception instanceof ResourceIsInTrashException) {
                this.resultType = ResultType.ITEM_IN_TRASH;
            } else if (this.exception instanceof ResourceNotFoundException) {
                this.resultType = ResultType.ITEM_NOT_FOUND;
            } else if (SyncAsyncTaskFailure.isInterrupted(this.exception)) {
                this.resultType = ResultType.CANCELLED;
            } else {
                this.resultType = ResultType.FAIL;
            }
        }
        return this.resultType;
    }

}
