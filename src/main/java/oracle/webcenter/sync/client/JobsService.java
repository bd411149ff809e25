/*
 * Declares a single lookup: the JobInfo of a job, given its id.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.JobInfo;

public interface JobsService {

    JobInfo getJobInfo(String jobId);
}
