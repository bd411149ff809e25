/*
 * Gson model of the token reply. It extends ContentManagementObject so management requests can
 * return it, and it reports ITEM as its object type.
 */
package oracle.cloud.mobile.cec.sdk.management.request.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/**
 * Provider token reply: {"token":"..."}.
 */
public class ProviderTokenResponse extends ContentManagementObject {
    @Expose @SerializedName("token") private String token;

    public String getToken() {
        return token;
    }

    @Override
    public TypeName getObjectType() {
        return TypeName.ITEM;
    }
}
