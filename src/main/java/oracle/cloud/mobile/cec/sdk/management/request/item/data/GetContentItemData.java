/*
 * Builds a get-by-id request for one content item, handing the base request the item type name,
 * the CaasItem class and the id, and keeps the chosen data type alongside them.
 */
package oracle.cloud.mobile.cec.sdk.management.request.item.data;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.GetObjectByIdRequest;

import retrofit2.Call;

public class GetContentItemData<T extends ContentManagementObject> extends GetObjectByIdRequest<T> {
    final ContentItemDataType dataType;

    public GetContentItemData(ContentManagementClient contentManagementClient, String id, ContentItemDataType dataType) {
        // CaasItem.class is passed for every binding of T, so the class given to the base request
        // does not follow the type parameter.
        super(contentManagementClient, ContentManagementObject.TypeName.ITEM, CaasItem.class, id);
        this.dataType = dataType;
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        return null;
    }
}
