package com.oracle.ccs.mobile.android.mentions.list;

/**
 * Event posted by HasNewMentionsTask after checking
 **/
public class HasNewMentionsRetrievedEvent {

    public boolean hasNewMentions;

    /**
     * This is true only when the server reported new mentions. A missing API or server also gives
     * false.
     */
    public HasNewMentionsRetrievedEvent(boolean hasNewMentions) {
        this.hasNewMentions = hasNewMentions;
    }
}
