package oracle.cloud.mobile.cec.sdk.management.model.channel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/**
 * A publishing channel: {"id","name","updatedBy"}.
 */
public class PublishChannel extends ContentManagementObject {
    @Expose @SerializedName("updatedBy") private String updatedBy;

    /**
     * @return the user who last changed the channel
     */
    public String getModifier() {
        return updatedBy;
    }

    @Override
    public TypeName getObjectType() {
        return TypeName.CHANNEL;
    }
}
