/*
 * Looks up the status of a background job on the content server. It sends one GET request keyed by
 * job id and turns the first row of the returned JobInfo result set into a JobInfo value. Client
 * errors are rethrown as sync exceptions.
 */
package oracle.webcenter.sync.impl;

import oracle.stellent.ridc.IdcClientException;
import oracle.webcenter.sync.client.JobsService;
import oracle.webcenter.sync.data.JobInfo;

public class JobsServiceImpl extends BaseService implements JobsService {
    public JobsServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);
    }

    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.JobsService#getJobInfo(java.lang.String)
     */
    @Override
    public JobInfo getJobInfo(String jobId) {
        try {
            IdcRequestBuilder request = idcGET("SCS_GET_BACKGROUND_SERVICE_JOB_STATUS");
            request.param("JobID", jobId);
            // Only the first row of the JobInfo result set is read. The job id passed in is echoed
            // into the result rather than read back from the server.
            IdcDataObjectWrapper dataObject = IdcDataObjectWrapper.createFromResultSetFirstRow(request.executeSimple(), "JobInfo");
            String status = dataObject.getString("JobStatus");
            // Percentage and status code fall back to 0 when the row has no value for them.
            int percentage = dataObject.getInteger("JobPercentage", 0);
            int statusCode = dataObject.getInteger("StatusCode", 0);
            String message = dataObject.getString("JobMessage");
            String messageKey = dataObject.getString("JobMessageKey");
            String action = dataObject.getString("JobAction");
            return new JobInfo(jobId, status, percentage, statusCode, message, messageKey, action);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error accessing background job", e);
        }
    }
}
