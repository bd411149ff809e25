/*
 * Fixed outcome of one invite, posted on the event bus: the invited email and whether the invite
 * succeeded.
 */
package com.oracle.ccs.documents.android.users;

public class InviteUserEvent {
    public final boolean accepted;
    public final String email;

    public InviteUserEvent(String email, boolean accepted) {
        this.accepted = accepted;
        this.email = email;
    }
}
