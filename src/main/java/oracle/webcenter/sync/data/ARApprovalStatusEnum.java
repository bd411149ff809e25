package oracle.webcenter.sync.data;

/**
 * Workflow status of a digital asset.
 */
public enum ARApprovalStatusEnum {
    draft,
    inreview,
    approved,
    rejected,
    published,
    translated;

    /**
     * The status named by the server text, ignoring case; null or an unknown text gives null.
     */
    public static ARApprovalStatusEnum getARApprovalStatusEnum(String status) {
        if (status != null) {
            for (ARApprovalStatusEnum value : values()) {
                if (value.name().equalsIgnoreCase(status.trim())) {
                    return value;
                }
            }
        }
        return null;
    }
}
