/*
 * Builds an ExtendedCaasDigitalAsset as an RxJava Single source. It first fetches the item through
 * GetCaasItem, which fills thumbnail and repository data, and then its type, whose name the item
 * supplies, so the two blocking requests cannot run in parallel.
 */
package oracle.cloud.mobile.cec.sdk.management.request.item;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.ExtendedCaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeDefinition;
import oracle.cloud.mobile.cec.sdk.management.request.type.GetContentType;
import oracle.cloud.mobile.oce.sdk.ContentException;

/**
 * Gets a digital asset and its type (GET items/{id}, then types/{type}) and reads the asset's
 * custom attributes as typed fields.
 */
public class GetExtendedDigitalAsset implements SingleOnSubscribe<ExtendedCaasDigitalAsset> {
    private final ContentManagementClient client;
    private final String id;

    public GetExtendedDigitalAsset(ContentManagementClient client, String id) {
        this.client = client;
        this.id = id;
    }

    @Override
    public void subscribe(SingleEmitter<ExtendedCaasDigitalAsset> emitter) throws Exception {
        try {
            CaasItem item = Single.create(new GetCaasItem(client, id)).blockingGet();
            // If this id names a content item, the request fails with invalidRequest and the type
            // is never requested.
            if (!(item instanceof CaasDigitalAsset)) {
                emitter.onError(new ContentException(ContentException.REASON.invalidRequest, "Not a digital asset:" + id));
                return;
            }
            ContentTypeDefinition type = Single.create(new GetContentType(client, item.getType())).blockingGet();
            ExtendedCaasDigitalAsset extendedAsset = new ExtendedCaasDigitalAsset((CaasDigitalAsset) item);
            // Reads the custom attributes into typed fields using the fetched type definition.
            extendedAsset.createExtendedItemFieldsFromTypes(type);
            emitter.onSuccess(extendedAsset);
        } catch (ContentException ex) {
            emitter.onError(ex);
        }
    }
}
