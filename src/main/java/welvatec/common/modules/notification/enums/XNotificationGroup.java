package welvatec.common.modules.notification.enums;

/**
 * Category of a push notification (XPushGCMPayloadInfo.PushType); the push type id is the name.
 */
public enum XNotificationGroup {
    CONVERSATION_POST,
    FAVORITE_CONVERSATION_POST,
    CONVERSATION_MEMBERSHIP_CHANGED,
    CONFERENCE_STARTED,
    DOCUMENT_CREATED,
    FOLLOWUP_OPENED_FYI,
    FOLLOWUP_OPENED_PR,
    FOLLOWUP_OPENED_PRU,
    FOLLOWUP_CLOSED_ASSIGNEE_FYI,
    FOLLOWUP_CLOSED_ASSIGNEE_PR,
    FOLLOWUP_CLOSED_ASSIGNEE_PRU,
    FOLLOWUP_CLOSED_ASSIGNER_FYI,
    FOLLOWUP_CLOSED_ASSIGNER_PR,
    FOLLOWUP_CLOSED_ASSIGNER_PRU;

    public String getPushType() {
        return name();
    }

    /** @return the group of the push type id, or null for an unknown one */
    public static XNotificationGroup findTypeById(final String id) {
        for (XNotificationGroup group : values()) {
            if (group.getPushType().equals(id)) {
                return group;
            }
        }
        return null;
    }
}
