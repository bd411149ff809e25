package oracle.cloud.mobile.cec.sdk.management.model.item;

/**
 * Approval status of an item; the name is the status string the server uses.
 */
public enum ApprovalStatus {
    Draft("draft"),
    InReview("inreview"),
    Approved("approved"),
    Rejected("rejected"),
    NotReady("notready");

    private final String name;

    ApprovalStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the status of that server string (case ignored); NotReady for an unknown or missing one
     */
    public static ApprovalStatus getApprovalStatus(String status) {
        for (ApprovalStatus approvalStatus : values()) {
            if (approvalStatus.name.equalsIgnoreCase(status)) {
                return approvalStatus;
            }
        }
        return NotReady;
    }
}
