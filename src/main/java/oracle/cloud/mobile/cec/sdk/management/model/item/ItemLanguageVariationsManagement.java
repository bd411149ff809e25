/*
 * Holds the language variation set of an item, its set id and variation type, as read by Gson. It
 * reports ITEM as its object type.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/**
 * Language variation set of an item: {"setId":"...","varType":"language"}.
 */
public class ItemLanguageVariationsManagement extends ContentManagementObject {
    @Expose @SerializedName("setId") private String setId;
    @Expose @SerializedName("varType") private String varType;

    public String getSetId() {
        return setId;
    }

    /**
     * Kept as the server's raw string, for example "language"; it is not checked against a fixed
     * set.
     */
    public String getVarType() {
        return varType;
    }

    @Override
    public TypeName getObjectType() {
        return TypeName.ITEM;
    }
}
