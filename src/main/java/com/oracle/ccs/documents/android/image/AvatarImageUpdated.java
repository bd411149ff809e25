package com.oracle.ccs.documents.android.image;

import oracle.webcenter.sync.data.User;

/**
 * Event indicating that the given user's avatar image changed, and that any
 * cached avatar images should be discarded.
 */
public final class AvatarImageUpdated {

    /**
     * The user that requires an updated avatar thumbnail
     */
    public final User user;

    /**
     * Creates event to inform a user's avatar that should be updated
     *
     * @param user the user for which an avatar update is required
     */
    public AvatarImageUpdated(User user) {
        // Stores the reference passed in, so subscribers see the same User instance the sender
        // holds.
        this.user = user;
    }
}
