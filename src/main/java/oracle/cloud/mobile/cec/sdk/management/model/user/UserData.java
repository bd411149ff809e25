package oracle.cloud.mobile.cec.sdk.management.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A rejected invitee and the id of the reason: {"email","messageID"}.
 */
public class UserData {
    @Expose @SerializedName("email") private String email;
    @Expose @SerializedName("messageID") private String messageID;

    public String getEmail() {
        return email;
    }

    public String getMessageID() {
        return messageID;
    }
}
