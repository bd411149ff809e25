/*
 * Result of a finished empty-trash job: the account, the server job id and the final job status
 * string.
 */
package com.oracle.ccs.documents.android.trash;

public final class TrashEmptiedEvent {

    public final String accountId;
    public final String jobId;
    public final String deleteJobStatus;

    public TrashEmptiedEvent(String accountId, String jobId, String deleteJobStatus) {
        this.accountId = accountId;
        this.jobId = jobId;
        this.deleteJobStatus = deleteJobStatus;
    }
}
