/*
 * One member of a conversation, read by Gson: an id, a display name, two flags and two picture
 * ids. There are only getters, so instances come from replies.
 */
package oracle.cloud.mobile.cec.sdk.management.model.osn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Member of a conversation:
 * {"id":"123","displayName","isExternalUser","isVerified","scaledPictureID","profilePictureID"}.
 */
public class ConversationMember implements Serializable {
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("displayName") private String displayName;
    /**
     * Boolean wrappers are kept as sent, so each flag can be null when the key is missing. Callers
     * must check for null before unboxing.
     */
    @Expose @SerializedName("isExternalUser") private Boolean isExternalUser;
    @Expose @SerializedName("isVerified") private Boolean isVerified;
    /**
     * Both picture ids are Long and stay null when absent, unlike the member id, which is a
     * string.
     */
    @Expose @SerializedName("scaledPictureID") private Long scaledPictureID;
    @Expose @SerializedName("profilePictureID") private Long profilePictureID;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Boolean getIsExternalUser() {
        return isExternalUser;
    }

    public Boolean getIsVerified() {
        return isVerified;
    }

    public Long getScaledPictureID() {
        return scaledPictureID;
    }

    public Long getProfilePictureID() {
        return profilePictureID;
    }
}
