package com.oracle.ccs.documents.android.users;

/**
 * Reasons why the user invitation was accepted.
 */
public enum InviteAcceptReason
{
    //User has not been invited before and we now need to get that invite processed
    NewInvitePending,
    //User was invited before and that invite is still pending
    ExistingInvitePending,
    //User invite has been completed so user has now been added as a folder member
    InviteCompleted
}
