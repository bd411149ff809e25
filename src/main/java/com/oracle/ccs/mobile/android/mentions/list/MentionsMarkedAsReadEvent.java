package com.oracle.ccs.mobile.android.mentions.list;

/**
 * Event posted by MarkAllMentionsReadTask after clearing all mentions
 **/
public class MentionsMarkedAsReadEvent {
    /**
     * The event carries no data. Its arrival alone signals that the clear attempt finished.
     */
    public MentionsMarkedAsReadEvent() {
    }
}
