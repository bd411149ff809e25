/*
 * Wraps one Invite under the invite key for Gson to write; invite stays null until setInvite is
 * called.
 */
package oracle.cloud.mobile.cec.sdk.management.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an invite request: {"invite":{...}}.
 */
public class InviteUsersPostBody {
    @Expose @SerializedName("invite") private Invite invite;

    public InviteUsersPostBody() {
    }

    public void setInvite(Invite invite) {
        this.invite = invite;
    }
}
