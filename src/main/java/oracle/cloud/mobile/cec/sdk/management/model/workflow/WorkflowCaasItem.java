/*
 * A CaasItem as embedded in a workflow task. It keeps the item's fields as a raw map, and for
 * assets it can read the advanced video info out of that map.
 */
package oracle.cloud.mobile.cec.sdk.management.model.workflow;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.oce.sdk.ContentClient;
import oracle.cloud.mobile.oce.sdk.model.asset.AdvancedVideoInfo;
import oracle.cloud.mobile.oce.sdk.model.asset.DigitalAssetFields;

/**
 * The item a workflow task is about, as embedded in the task; an asset may carry its fields.
 */
public class WorkflowCaasItem extends CaasItem {
    @Expose @SerializedName("fields") private Map<String, Object> fields;
    @Expose @SerializedName("isMaster") private Boolean isMaster;

    public WorkflowCaasItem() {
    }

    public String getTypeCategory() {
        // Exposes typeCategory, which is declared in CaasItem rather than here.
        return typeCategory;
    }

    public AdvancedVideoInfo getAdvancedVideoInfo() {
        if (fields == null) {
            return null;
        }
        // Turns the raw map back into a JSON tree and parses it as DigitalAssetFields. This is
        // done again on each call, since no result is kept.
        DigitalAssetFields assetFields = ContentClient.gson().fromJson(ContentClient.gson().toJsonTree(fields), DigitalAssetFields.class);
        return (assetFields != null) ? assetFields.getAdvancedVideoInfo() : null;
    }

    public void setIsMaster(boolean isMaster) {
        this.isMaster = isMaster;
    }
}
