package com.oracle.ccs.documents.android.application;

/**
 * Event to notify an account has been deleted and UI should be cleaned up accordingly
 */
public final class AccountDeletedEvent {

    /**
     * This may be null if the sender passed null.
     */
    public final String accountId;

    public AccountDeletedEvent(String accountId) {
        this.accountId = accountId;
    }

}
