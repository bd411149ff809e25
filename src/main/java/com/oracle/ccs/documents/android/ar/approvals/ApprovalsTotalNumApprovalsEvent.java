/*
 * Carries the server's total count of items in review from a page load to the fragment's counter.
 */
package com.oracle.ccs.documents.android.ar.approvals;

public class ApprovalsTotalNumApprovalsEvent {

    int totalNumOfApprovalAssets;

    public ApprovalsTotalNumApprovalsEvent(int totalNumOfApprovalAssets)
    {
        this.totalNumOfApprovalAssets = totalNumOfApprovalAssets;
    }

}
