package com.oracle.ccs.documents.android.api;

import android.content.Context;
import android.widget.Toast;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.item.VirusScanStatus;
import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.documents.android.util.ConnectivityReceiver;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.authentication.CaasSDK;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.concurrent.CancellationException;

import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.BillingFilesCountOverLimitException;
import oracle.webcenter.sync.exception.BillingOutboundOverLimitException;
import oracle.webcenter.sync.exception.BillingStorageOverLimitException;
import oracle.webcenter.sync.exception.DeviceNotFoundException;
import oracle.webcenter.sync.exception.FormatNotPreviewedException;
import oracle.webcenter.sync.exception.PreviewGenerationTimedOutException;
import oracle.webcenter.sync.exception.QuotaExceededException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.RestoreParentInTrashException;
import oracle.webcenter.sync.exception.RestoreParentMovedException;
import oracle.webcenter.sync.exception.ServerNotInitializedException;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.UnauthorizedException;

/**
 * Typically returned by a failed {@link SyncClientAsyncTask} to provide a consistent way to expose exception data.
 */
public final class SyncAsyncTaskFailure {

    /**
     * Once true, showToast displays nothing. It is set by noToast() or by the first showToast
     * call, so a failure toasts at most once.
     */
    private boolean toasted = false;

    /**
     * Description of the underlying failure.
     */
    public String errorMsgText;

    /**
     * Cause of the failure.
     */
    public final Exception cause;

    /**
     * Item associated with the failed operation.
     * May be null if the failing operation is not associated with any item.
     */
    private Item item;

    /**
     * Task id (async job is running in background) to help other threads associate the failure to the async job they started.
     */
    public int taskId;

    /**
     * Constructor.
     * @param errorMsgTextId Message to provide the cause of the failure in a user-friendly way.
     *                       Given the result of {@link SyncAsyncTaskFailure#getErrorMessage(Exception)} is undefined and will typically be null, this is a good way to achieve
     *                          a consistent message for well known causes rather than the default exception message.
     * @param cause Exception that caused the failure.
     */
    public SyncAsyncTaskFailure(int errorMsgTextId, Exception cause) {
        // The resource id is resolved right away, so the message text is fixed when the failure is
        // built.
        this.errorMsgText = getString(errorMsgTextId);
        this.cause = cause;
    }

    /**
     * Sets the taskId.
     * @param taskId task id of the task to which this Failure is associated.
     */
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Constructor.
     * @param cause Exception that caused the failure.
     * @param defaultErrorMsgId Default error message to provide the cause of the failure in a user-friendly way.
     */
    public SyncAsyncTaskFailure(Exception cause, int defaultErrorMsgId) {
        this.cause = cause;
        // A message mapped from a known exception type wins over the caller's default. The default
        // id is resolved only when getErrorMessage returns null.
        String msg = getErrorMessage(cause);
        if (null == msg) {
            this.errorMsgText = getString(defaultErrorMsgId);
        } else {
            this.errorMsgText = msg;
        }
    }

    /**
     * Constructor.
     * @param errorMsgText Message to provide the cause of the failure in a user-friendly way.
     * @param cause Exception that caused the failure.
     */
    public SyncAsyncTaskFailure(String errorMsgText, Exception cause) {
        this.errorMsgText = errorMsgText;
        this.cause = cause;
    }

    /**
     * Constructor.
     * @param item Item involved in the failing operation.
     * @param errorMsgTextId Message to provide the cause of the failure in a user-friendly way.
     *                       Given the result of {@link SyncAsyncTaskFailure#getErrorMessage(Exception)} is undefined and will typically be null, this is a good way to achieve
     *                          a consistent message for well known causes rather than the default exception message.
     * @param cause Exception that caused the failure.
     */
    public SyncAsyncTaskFailure(Item item, int errorMsgTextId, Exception cause) {
        // The message comes from the id constructor. The item is set only by the two item
        // constructors and stays null otherwise.
        this(errorMsgTextId, cause);
        this.item = item;
    }

    /**
     * Constructor.
     * @param item Item involved in the failing operation.
     * @param errorMsgText Message to provide the cause of the failure in a user-friendly way.
     * @param cause Exception that caused the failure.
     */
    public SyncAsyncTaskFailure(Item item, String errorMsgText, Exception cause) {
        this(errorMsgText, cause);
        this.item = item;
    }

    /**
     * @return String resource from id.
     */
    private static String getString(int id) {
        // Uses the application context, so text can be resolved on a background thread without an
        // activity.
        return ContentApplication.appCtx().getString(id);
    }

    /**
     * @return the id of the Task that originally gave this failure
     */
    public int getTaskId() { return taskId; }
    
    /**
     * Marks the failure as already shown, so any later showToast call displays nothing.
     */
    public void noToast() {
        toasted = true;
    }
    
    /**
     * @param ctx Context to use to display the toast.
     */
    public void showToast(Context ctx) {
        // A null message never toasts, but the failure is still marked as toasted below.
        if (!toasted && (errorMsgText != null)) {
            Toast.makeText(ctx, errorMsgText, Toast.LENGTH_LONG).show();
        }
        // Set even when nothing was shown, so a second call never toasts.
        toasted = true;
    }


    /**
     * @return image resource for appropriate boilerplate
     */
    public int getBoilerplateImage() {
        // isConnectivityIssue is also true for UnauthorizedException, so that case gets the
        // no-connection watermark too. The check logs the exception on each call.
        if (isConnectivityIssue(cause)) {
            return R.drawable.watermark_no_connection;
        } else {
            return R.drawable.watermark_error;
        }
    }

    /**
     *
     * @return user-friendly error message or null if no valid one can be defined.
     */
    public String getErrorMessage() {
        return getErrorMessage(cause);
    }

    /**
     * Get a user-friendly error message based on the exception.
     * @return user-friendly error message or null if no valid one can be defined.
     */
    public static String getErrorMessage(Exception cause) {
        // Billing errors are checked first, then virus-scan blocks, then the types below. An
        // exception matching several gets the first match.
        final int billingErrorMsgId = getBillingErrorMsgId(cause);

        if (billingErrorMsgId != -1) {
            return getString(billingErrorMsgId);
        }

        // -1 means "not a virus-scan block", the same sentinel the billing lookup uses.
        final int virusScanBlockedMsgId = VirusScanStatus.getVirusScanBlockedMsgId(cause);
        if (virusScanBlockedMsgId != -1) {
            return getString(virusScanBlockedMsgId);
        }

        // The instanceof checks run in this order, so a subclass of an earlier type gets the
        // earlier type's message.
        if (cause instanceof AccessDeniedException) {
            return getString(R.string.error_access_denied);
        } else if (cause instanceof UnauthorizedException) {
            return getString(R.string.error_unauthorized);
        } else if ((cause instanceof SyncIOException) || (cause instanceof ServerNotInitializedException) || (cause instanceof ConnectivityException)) {
            return getString(R.string.no_connection_server_unavailable);
        } else if (cause instanceof ResourceIsInTrashException) {
            return getString(R.string.error_resource_in_trash);
        } else if (cause instanceof QuotaExceededException) {
            return getString(R.string.error_quota_exceeded);
        } else if (cause instanceof ResourceAlreadyExistsException) {
            return getString(R.string.error_item_already_exists);
        } else if (cause instanceof RestoreParentInTrashException) {
            return getString(R.string.error_restore_parent_in_trash);
        } else if (cause instanceof RestoreParentMovedException) {
            return getString(R.string.error_restore_parent_moved);
        } else if (cause instanceof DeviceNotFoundException) {
            return getString(R.string.sync_error_device_not_registered);
        } else if (cause instanceof FormatNotPreviewedException) {
            // Any other reason falls through to return null, so callers fall back to their default
            // message.
            if (((FormatNotPreviewedException) cause).getReason() == FormatNotPreviewedException.Reason.FILE_TYPE_NOT_SUPPORTED) {
                return getString(R.string.document_preview_cant_preview_filetype);
            } else if (((FormatNotPreviewedException) cause).getReason() == FormatNotPreviewedException.Reason.TOO_MANY_PAGES) {
                return getString(R.string.document_preview_not_supported_type_size_error);
            }
        } else if (cause instanceof ResourceNotFoundException) {
            return getString(R.string.error_resource_not_found);
        } else if (cause instanceof PreviewGenerationTimedOutException) {
            return getString(R.string.document_preview_not_available_timeout);
        }
        // Null means no specific message. The two-argument constructor then uses its default id.
        return null;
    }

    /**
     * True for exactly the three billing types mapped by getBillingErrorMsgId.
     */
    public static boolean isBillingException(Throwable exception) {
        final int billingErrorMsgId = getBillingErrorMsgId(exception);
        return (billingErrorMsgId != -1);
    }

    public static boolean isVirusScanBlockedException(Throwable exception) {
        final int msgId = VirusScanStatus.getVirusScanBlockedMsgId(exception);
        return (msgId != -1);
    }

    /**
     * Get the user-friendly error message id associated with a billing exception.
     * @return user-friendly error message id associated with a billing exception or -1 if the error is not a known billing error.
     */
    public int getBillingErrorMsgId() {
        return getBillingErrorMsgId(cause);
    }

    /**
     * Get the user-friendly error message id associated with a billing exception.
     *
     * @param throwable Exception to check against.
     * @return user-friendly error message id associated with a billing exception or -1 if the error is not a known billing error.
     */
    public static int getBillingErrorMsgId(final Throwable throwable) {
        // Returns a string resource id, not text. -1 is the "not billing" sentinel, which is why
        // default message ids must never be -1.
        if (throwable instanceof BillingOutboundOverLimitException) {
            return R.string.billing_outbound_over_limit;
        } else if (throwable instanceof BillingFilesCountOverLimitException) {
            return R.string.billing_files_count_over_limit;
        } else if (throwable instanceof BillingStorageOverLimitException) {
            return R.string.billing_storage_over_limit;
        }
        return -1;
    }

    /**
     * Classifies the failure without broadcasting state or starting a logout. It still logs the
     * exception.
     */
    public static boolean isConnectivityIssue(Throwable cause) {
        return handleNetworkConnectionOrServerIssue(cause,false);
    }

    /**
     * Same classification, but it also pushes connection state changes and may start a Welvatec
     * logout.
     */
    public static boolean handleNetworkConnectionOrServerIssue(Throwable cause) {
        return handleNetworkConnectionOrServerIssue(cause,true);
    }

    private static boolean handleNetworkConnectionOrServerIssue(Throwable cause, boolean broadcastChanges) {
        // Logged on every call, including the pure check from isConnectivityIssue.
        LoginLoggingUtils.logException("syncClient:handleNetworkConnectionOrServerIssue", cause);

        // CONNECTED means "no issue found". Both the broadcast and the return value depend on
        // whether a branch below changes it.
        ConnectionState statusChanged = ConnectionState.CONNECTED;
        ConnectionState osnStatusChanged = ConnectionState.CONNECTED;
        boolean issueDetected = false;
        boolean logoutTriggered = false;

        // Server-side failures mark only the documents connection as disconnected. issueDetected
        // stays false, so the OSN state is left alone.
        if ((cause instanceof SyncIOException) || (cause instanceof ServerNotInitializedException)) {
            statusChanged = ConnectionState.DISCONNECTED;

        } else if (cause instanceof ConnectivityException) {
            // Only a lost network also changes the OSN connection state.
            issueDetected = true;
            statusChanged = ConnectionState.NETWORK_UNAVAILABLE;
            osnStatusChanged = ConnectionState.NETWORK_UNAVAILABLE;

        } else if (cause instanceof UnauthorizedException) {
            // Authorization failures disconnect and request a logout. The logout happens only when
            // broadcasting.
            statusChanged = ConnectionState.DISCONNECTED;
            logoutTriggered = true;
        } else {
            // Unknown errors are not treated as connection issues, only logged.
            if (cause instanceof ContentException) {
                ConnectivityReceiver.log("ContentException:" + CaasSDK.getUserErrorForCaasException((ContentException) cause));
            } else {
                ConnectivityReceiver.log("SyncAsyncTaskFailure.handleNetworkConnection unknown exception?" + cause);
            }
        }

        //Broadcast change of connection state if needed
        if (statusChanged != ConnectionState.CONNECTED && broadcastChanges) {
            // Reached only when an issue was found and broadcasting was requested.
            ConnectivityReceiver.log("SyncAsyncTaskFailure.statusChanged = " + statusChanged);
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(statusChanged);
            if (issueDetected) {
                CloudDocumentsApplication.onOSNConnectionStatusChanged(osnStatusChanged);
            }
            if (logoutTriggered) {
                ConnectivityReceiver.log("osn logout!");
                // Perform logout
                new Thread(new Runnable() {
                    public void run() {
                        // Skips the logout when the user is already logged out, as when several
                        // failed tasks each request one.
                        if (Welvatec.isLoggedIn()) {
                            Welvatec.logout();
                        }
                    }
                }).start();
            }
        }
        // True for SyncIOException, ServerNotInitializedException, ConnectivityException and
        // UnauthorizedException. False for every other cause, including null.
        return statusChanged != ConnectionState.CONNECTED;
    }
    
    public static boolean isInterrupted(Throwable t) {
        // Walks the whole cause chain, so a wrapped InterruptedException or CancellationException
        // still counts.
        while (t != null) {
            if (t instanceof InterruptedException || t instanceof CancellationException)
                return true;
            t = t.getCause();
        }
        return false;
    }
}
