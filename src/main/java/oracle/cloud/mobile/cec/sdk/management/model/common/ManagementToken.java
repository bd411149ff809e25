/*
 * Holds the management token that Gson reads from a reply holding a token key, and reports ITEM as
 * its object type.
 */
package oracle.cloud.mobile.cec.sdk.management.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Management token reply: {"token":"..."}.
 */
public class ManagementToken extends ContentManagementObject {
    @Expose @SerializedName("token") private String token;

    public String getToken() {
        return token;
    }

    @Override
    public TypeName getObjectType() {
        return TypeName.ITEM;
    }
}
