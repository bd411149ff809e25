/*
 * Describes one person to invite, for Gson to write into a request body. There are no getters;
 * unset fields stay null.
 */
package oracle.cloud.mobile.cec.sdk.management.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One person to invite.
 */
public class Invite {
    @Expose @SerializedName("firstName") private String firstName;
    @Expose @SerializedName("lastName") private String lastName;
    @Expose @SerializedName("country") private String country;
    @Expose @SerializedName("emailAndName") private String emailAndName;

    public Invite() {
    }

    /**
     * Each setter returns this, so calls chain: new Invite().setFirstName("A").setLastName("B").
     */
    public Invite setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public Invite setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public Invite setCountry(String country) {
        this.country = country;
        return this;
    }

    public Invite setEmailAndName(String emailAndName) {
        this.emailAndName = emailAndName;
        return this;
    }
}
