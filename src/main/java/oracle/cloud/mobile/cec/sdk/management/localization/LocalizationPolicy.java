/*
 * Localization policy model read through Gson @Expose fields; besides the inherited id and name it
 * carries updatedBy and reports LOCALIZATION_POLICY, whose path segment is localizationPolicies.
 */
package oracle.cloud.mobile.cec.sdk.management.localization;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/**
 * A localization policy: {"id","name","updatedBy"}.
 */
public class LocalizationPolicy extends ContentManagementObject {
    @Expose @SerializedName("updatedBy") private String updatedBy;

    public String getUpdatedBy() {
        return updatedBy;
    }

    @Override
    public TypeName getObjectType() {
        return TypeName.LOCALIZATION_POLICY;
    }
}
