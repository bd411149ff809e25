/*
 * Possible outcomes of an operation: success, cancellation or specific failure reasons.
 */
package com.oracle.ccs.documents.android.async;

public enum ResultType
{
    SUCCESS, FAIL, NO_PERMISSION, CANCELLED, VIRUS, ITEM_IN_TRASH, ITEM_NOT_FOUND, NOT_LATEST_REVISION, BILLING_LIMIT, UNKNOWN
}
