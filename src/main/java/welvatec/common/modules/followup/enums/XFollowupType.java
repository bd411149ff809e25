package welvatec.common.modules.followup.enums;

/**
 * Kind of a flag; the value is what the local database stores.
 */
public enum XFollowupType {
    FOR_YOUR_INFORMATION(0),
    PLEASE_REPLY(1),
    PLEASE_REPLY_URGENT(2);

    private final int fValue;

    XFollowupType(final int value) {
        fValue = value;
    }

    public int getValue() {
        return fValue;
    }

    /** @return the type of the stored value, or null for an unknown one */
    public static XFollowupType valueOf(final int value) {
        for (XFollowupType type : values()) {
            if (type.fValue == value) {
                return type;
            }
        }
        return null;
    }
}
