/*
 * One page of conversation members with the server's total, filled by Gson; it reports SOCIAL as
 * its object type.
 */
package oracle.cloud.mobile.cec.sdk.management.model.osn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/**
 * A page of conversation members: {"items":[...],"total":12}.
 */
public class ConversationMemberList extends ContentManagementObject {
    /**
     * Null when the reply has no items key.
     */
    @Expose @SerializedName("items") private List<ConversationMember> items;
    /**
     * The server's total across pages, which can be larger than the size of items.
     */
    @Expose @SerializedName("total") private Integer total;

    public List<ConversationMember> getItems() {
        return items;
    }

    public Integer getTotal() {
        return total;
    }

    @Override
    public TypeName getObjectType() {
        return TypeName.SOCIAL;
    }
}
