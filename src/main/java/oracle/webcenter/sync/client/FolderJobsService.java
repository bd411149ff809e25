/*
 * Declares the folder-job calls: the status and details of a job looked up by its id, and a wait
 * that returns a string.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.JobDetails;
import oracle.webcenter.sync.data.JobInfo;

public interface FolderJobsService {

    JobInfo getFolderJobStatus(String jobId);

    JobDetails getFolderJobDetails(String jobId);

    String waitForCompleteBackgroundFolderJobStatus(String jobID);
}
