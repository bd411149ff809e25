/*
 * Reads the state of background folder jobs on the server and waits for one to finish.
 * getFolderJobStatus and getFolderJobDetails each reject a null or empty ID and send one GET
 * request for the job. Each builds its result from the first row of a named result set and raises
 * a not-found exception when that row is absent. waitForCompleteBackgroundFolderJobStatus
 * repeatedly calls getFolderJobStatus until it reports COMPLETE or a fixed timeout passes. Request
 * failures become SyncExceptions through exceptionMapper.
 */
package oracle.webcenter.sync.impl;

import java.util.List;
import java.util.concurrent.TimeoutException;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.FolderJobsService;
import oracle.webcenter.sync.data.JobDetails;
import oracle.webcenter.sync.data.JobInfo;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

import org.apache.commons.lang3.StringUtils;

public class FolderJobsServiceImpl extends BaseService implements FolderJobsService {

    public FolderJobsServiceImpl(SyncClientImpl client) {
        super(client);
    }

    @Override
    public JobInfo getFolderJobStatus(String jobId) {
        if (StringUtils.isEmpty(jobId)) {
            throw exceptionFactory.createException(InvalidIdException.class, "JobID is invalid, it is null/empty :{0}",
                    jobId);
        }

        try {
            IdcRequestBuilder request = idcGET("FLD_GET_BACKGROUND_JOB_STATUS");
            request.param("JobID", jobId);
            DataBinder dataBinder = request.executeSimple();

            // The binder must hold at least one result set, and the JobInfo row list must be
            // non-null and non-empty; otherwise control falls through to the not-found exception.
            // Only the first row is read.
            if (dataBinder.getResultSets().size() > 0) {
                List<DataObject> rows = IdcUtils.getResultSetRows(dataBinder, "JobInfo");
                if (rows != null && rows.size() > 0) {
                    IdcDataObjectWrapper respone = new IdcDataObjectWrapper(rows.get(0));
                    String jobStatus = respone.getString("JobStatus");
                    // Percentage and status code default to 0 when the row lacks them.
                    int jobPercentage = respone.getInteger("JobPercentage", 0);
                    int statusCode = respone.getInteger("StatusCode", 0);
                    String jobMessage = respone.getString("JobMessage");
                    String jobMessageKey = respone.getString("JobMessageKey");
                    String jobAction = respone.getString("JobAction");
                    return new JobInfo(jobId, jobStatus, jobPercentage, statusCode, jobMessage, jobMessageKey, jobAction);
                }
            }
            throw exceptionFactory.createException(ResourceNotFoundException.class, "Job not found, JobId = {0}", jobId);

        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error accessing background folder job status", e);
        }
    }

    /**
     * Three minutes, that is 3 * 60 * 1000 = 180000 ms. Only the polling loop in
     * waitForCompleteBackgroundFolderJobStatus uses it.
     */
    private final static int FOLDER_JOBS_READ_TIMEOUT = 3 * 60 * 1000;

    @Override
    public JobDetails getFolderJobDetails(String jobId) {
        if (StringUtils.isEmpty(jobId)) {
            throw exceptionFactory.createException(InvalidIdException.class, "JobID is invalid, it is null/empty :{0}",
                    jobId);
        }
        try {
            IdcRequestBuilder request = idcGET("FLD_GET_BACKGROUND_JOB_RESPONSE_DATA");
            request.param("JobID", jobId);
            DataBinder dataBinder = request.executeSimple();

            if (dataBinder.getResultSets().size() > 0) {
                // Details come from the ActionStatus result set, not JobInfo. The same first-row
                // and not-found rules apply.
                List<DataObject> rows = IdcUtils.getResultSetRows(dataBinder, "ActionStatus");
                if (rows != null && rows.size() > 0) {
                    IdcDataObjectWrapper respone = new IdcDataObjectWrapper(rows.get(0));
                    String action = respone.getString("action");
                    String item = respone.getString("item");
                    String dUser = respone.getString("dUser");
                    String dTargetUser = respone.getString("dTargetUser");
                    String fDisplayName = respone.getString("fDisplayName");
                    String fResolvedName = respone.getString("fResolvedName");
                    // isSuccessful defaults to false when the row lacks it.
                    boolean isSuccessful = respone.getBoolean("isSuccessful", false);
                    String fResolutionCode = respone.getString("fResolutionCode");
                    String statusCode = respone.getString("statusCode");
                    String statusMessage = respone.getString("statusMessage");
                    return new JobDetails(jobId, action, item, isSuccessful, fResolutionCode, statusCode, statusMessage, dUser,
                            dTargetUser, fDisplayName, fResolvedName);
                }
            }
            throw exceptionFactory.createException(ResourceNotFoundException.class, "Job not found, JobId = {0}", jobId);

        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error accessing background folder job details", e);
        }
    }

    @Override
    public String waitForCompleteBackgroundFolderJobStatus(String jobID) {
        try {
            long start = System.currentTimeMillis();
            // Polls every 2 seconds while the elapsed time is at most the timeout. With instant
            // replies that gives about 91 checks, at 0, 2, and so on up to 180 seconds.
            while ((System.currentTimeMillis() - start) <= FOLDER_JOBS_READ_TIMEOUT) {
                JobInfo jobInfo = getFolderJobStatus(jobID);
                String jobStatus = jobInfo.getStatus();
                // Only the exact status COMPLETE ends the wait. Any other value keeps polling
                // until the timeout.
                if (jobStatus.equals("COMPLETE")) {
                    return jobStatus;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // Interruption and timeout are both raised as IdcClientException, so the
                    // single catch below maps each of them to a SyncException with this method's
                    // message.
                    throw new IdcClientException("Interrupted while waiting for background job to complete", e);
                }
            }
            throw new IdcClientException("Time out waiting for backgound job to complete", new TimeoutException());
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Waiting for background folder job status", e);
        }

    }

}
