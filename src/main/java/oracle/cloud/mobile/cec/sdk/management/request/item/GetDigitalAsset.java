/*
 * Fetches one item by id as a CaasDigitalAsset and completes it with the same client data
 * GetCaasItem adds.
 */
package oracle.cloud.mobile.cec.sdk.management.request.item;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.request.GetObjectByIdRequest;

/**
 * Gets a digital asset (GET items/{id}).
 */
public class GetDigitalAsset extends GetObjectByIdRequest<CaasDigitalAsset> {
    public GetDigitalAsset(ContentManagementClient client, String id) {
        super(client, ContentManagementObject.TypeName.ITEM, CaasDigitalAsset.class, id);
    }

    @Override
    protected void preProcessResult(CaasDigitalAsset asset) {
        GetCaasItem.fillClientData(client, asset);
        super.preProcessResult(asset);
    }
}
