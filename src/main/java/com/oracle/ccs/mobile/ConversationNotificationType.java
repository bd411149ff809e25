package com.oracle.ccs.mobile;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Per-conversation override of the account's push setting for posts: follow the account setting
 * (DEFAULT), or always (ON) or never (OFF) notify. The value is what the list preference stores.
 */
public enum ConversationNotificationType {
    DEFAULT("default", R.string.conversation_notification_default, R.string.conversation_notification_default_summary),
    ON("on", R.string.conversation_notification_on, R.string.conversation_notification_on_summary),
    OFF("off", R.string.conversation_notification_off, R.string.conversation_notification_off_summary);

    private final String m_sValue;
    private final int m_iTitleId;
    private final int m_iSummaryId;

    ConversationNotificationType(String value, int titleId, int summaryId) {
        m_sValue = value;
        m_iTitleId = titleId;
        m_iSummaryId = summaryId;
    }

    /** The type stored under the given value (case ignored); DEFAULT for an unknown or null value. */
    public static ConversationNotificationType findByValue(String value) {
        for (ConversationNotificationType type : values()) {
            if (type.m_sValue.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return DEFAULT;
    }

    public int getPreferenceTitleId() {
        return m_iTitleId;
    }

    public int getPreferenceSummary() {
        return m_iSummaryId;
    }
}
