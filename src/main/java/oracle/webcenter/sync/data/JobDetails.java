/*
 * Result record for one job: the job, action and item, whether it succeeded, the status and
 * resolution codes and message, and the users and names involved. All values come from the
 * constructor and are only read afterwards.
 */
package oracle.webcenter.sync.data;

public class JobDetails extends SyncDTO {

	private static final long	serialVersionUID	= 1L;

    /**
     * Eleven positional parameters, ten of them Strings, are assigned one-to-one to the fields
     * declared below. Swapped String arguments still compile, so callers must match this order
     * exactly.
     */
    public JobDetails(String pJobId, String pAction, String pItem, boolean pIsSuccessful, String pResolutionCode,
            String pStatusCode, String pStatusMessage, String pUser, String pTargetUser, String displayName,
            String pResolvedName) {
        jobId = pJobId;
        action = pAction;
        item = pItem;
        isSuccessful = pIsSuccessful;
        resolutionCode = pResolutionCode;
        statusCode = pStatusCode;
        statusMessage = pStatusMessage;
        user = pUser;
        targetUser = pTargetUser;
        this.displayName = displayName;
        resolvedName = pResolvedName;
    }

    private String jobId;
	private String action;
	private String item;
	private boolean isSuccessful;
	private String resolutionCode;
	private String statusCode;
	private String statusMessage;
	private String user;
	private String targetUser;
	private String displayName;
	private String resolvedName;

	public String getJobId() {
		return jobId;
	}

	public String getAction() {
		return action;
	}

	public String getItem() {
		return item;
	}

	public boolean isSuccessful() {
		return isSuccessful;
	}

	public String getResolutionCode() {
		return resolutionCode;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public String getUser() {
		return user;
	}

	public String getTargetUser() {
		return targetUser;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getResolvedName() {
		return resolvedName;
	}

}
