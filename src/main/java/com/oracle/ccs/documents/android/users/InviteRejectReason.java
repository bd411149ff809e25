/*
 * Maps the server's message IDs for rejected user invitations to the app's string resources;
 * getByMessageId scans the constants in declaration order and falls back to Unknown.
 */
package com.oracle.ccs.documents.android.users;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Reasons why the user invitation was rejected.
 */
public enum InviteRejectReason
{
    MissingField ("user.invite.MissingField", R.string.invite_user_missing_field),
    InvalidEmail("user.invite.InvalidEmail", R.string.invite_user_invalid_email),
    InvalidCountryCode("user.invite.InvalidCountryCode", R.string.invite_user_invalid_country),
    BlockedDomain("user.invite.UserInBlacklistedDomain", R.string.invite_user_blocked_domain),
    InactiveUser("user.invite.InactiveUser", R.string.invite_user_inactive_user),
    RejectedByRealm("user.invite.RejectedByRealm", R.string.invite_user_unknown_error),
    MultipleMatches("", R.string.invite_user_multiple_users),
    Unknown("", R.string.invite_user_unknown_error);//default value

    //message ID on the server side
    String messageId;
    //client side message resource ID
    int resourceId;
    private InviteRejectReason(String msgId, int resId)
    {
        messageId = msgId;
        resourceId = resId;
    }

    /**
     * A null or unrecognised ID matches no constant, since equals with a null argument returns
     * false, and yields Unknown; RejectedByRealm and Unknown share the same unknown-error text.
     */
    static InviteRejectReason getByMessageId(String messageId)
    {
        for(InviteRejectReason reason: InviteRejectReason.values())
        {
            if(reason.messageId.equals(messageId)) return reason;
        }
        return Unknown;
    }
}
