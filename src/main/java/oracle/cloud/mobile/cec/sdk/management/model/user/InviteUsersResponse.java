/*
 * Gson-mapped result of a user invitation request: progress and completion status plus lists of
 * invited, rejected, available-invite and available user entries. Rejected users carry UserData,
 * the other lists plain strings. The has methods let callers test a list without handling null.
 */
package oracle.cloud.mobile.cec.sdk.management.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/**
 * A Response to a Invite request from Oracle Content and Experience.
 */
public class InviteUsersResponse extends ContentManagementObject {

    @Expose
    @SerializedName("progress")
    private String progress;

    @Expose
    @SerializedName("completed")
    private Boolean completed;

    @Expose
    @SerializedName("invitedUsers")
    private List<String> invitedUsers;

    @Expose
    @SerializedName("rejectedUsers")
    private List<UserData> rejectedUsers;

    @Expose
    @SerializedName("availableInvites")
    private List<String> availableInvites;

    @Expose
    @SerializedName("availableUsers")
    private List<String> availableUsers;

    public String getProgress() {
        return progress;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public List<String> getInvitedUsers() { return invitedUsers; }

    public List<UserData> getRejectedUsers() { return rejectedUsers; }

    public List<String> getAvailableInvites() { return availableInvites; }

    public List<String> getAvailableUsers() { return availableUsers; }

    /**
     * True only when the list was present in the response and holds at least one entry; a missing
     * list and an empty one both give false.
     */
    public boolean hasInvitedUsers() {
        return nonEmptyList(invitedUsers);
    }
    public boolean hasRejectedUsers() {
        return nonEmptyList(rejectedUsers);
    }

    public boolean hasAvailableInvites() {
        return nonEmptyList(availableInvites);
    }
    public boolean hasAvailableUsers() {
        return nonEmptyList(availableUsers);
    }

    /**
     * Takes a raw List so one helper serves both the string lists and the UserData list.
     */
    static boolean nonEmptyList(List list) {
        boolean nonEmpty = false;
        if (list != null && list.size() >= 1) {
            nonEmpty = true;
        }
        return nonEmpty;
    }

    @Override
    public TypeName getObjectType() {
        return TypeName.SYSTEM;
    }
}
