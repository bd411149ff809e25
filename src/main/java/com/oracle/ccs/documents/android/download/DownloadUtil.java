/*
 * Maps a download ResultType to the string resource id of its user-facing message, with FAIL and
 * every other value, such as SUCCESS, falling to the generic download-failure text.
 */
package com.oracle.ccs.documents.android.download;

import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.webcenter.cloud.documents.android.R;

public final class DownloadUtil {
    public static int getErrorMessage(final ResultType resultType) {
        final int message;
        // A null result type throws NullPointerException here.
        switch (resultType) {
        case BILLING_LIMIT:
            message = R.string.billing_outbound_over_limit;
            break;
        case VIRUS:
            message = R.string.notification_infected_file_text;
            break;
        case NO_PERMISSION:
            message = R.string.download_no_perm_text;
            break;
        case CANCELLED:
            message = R.string.download_canceled_text;
            break;
        case ITEM_IN_TRASH:
            message = R.string.download_error_item_in_trash_text;
            break;
        case ITEM_NOT_FOUND:
            message = R.string.download_error_item_not_found_text;
            break;
        case FAIL:
        default:
            message = R.string.notification_download_fail_text;
            break;
        }

        return message;
    }
}
