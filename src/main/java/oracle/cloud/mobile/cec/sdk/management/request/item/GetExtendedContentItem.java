/*
 * Builds an ExtendedCaasContentItem as an RxJava Single source from two blocking requests made in
 * order, because the type request needs the type name read from the item. The item is fetched
 * through GetCaasItem, so it arrives with its client data filled in.
 */
package oracle.cloud.mobile.cec.sdk.management.request.item;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.ExtendedCaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeDefinition;
import oracle.cloud.mobile.cec.sdk.management.request.type.GetContentType;
import oracle.cloud.mobile.oce.sdk.ContentException;

/**
 * Gets a content item and its type (GET items/{id}, then types/{type}) and joins each field
 * value to its field definition.
 */
public class GetExtendedContentItem implements SingleOnSubscribe<ExtendedCaasContentItem> {
    private final ContentManagementClient client;
    private final String id;

    public GetExtendedContentItem(ContentManagementClient client, String id) {
        this.client = client;
        this.id = id;
    }

    @Override
    public void subscribe(SingleEmitter<ExtendedCaasContentItem> emitter) throws Exception {
        try {
            CaasItem item = Single.create(new GetCaasItem(client, id)).blockingGet();
            // GetCaasItem returns a digital asset for asset types. That case fails with
            // invalidRequest before any type is requested.
            if (!(item instanceof CaasContentItem)) {
                emitter.onError(new ContentException(ContentException.REASON.invalidRequest, "Not a content item:" + id));
                return;
            }
            ContentTypeDefinition type = Single.create(new GetContentType(client, item.getType())).blockingGet();
            ExtendedCaasContentItem extendedItem = new ExtendedCaasContentItem((CaasContentItem) item);
            // Pairs the item's field values with the field definitions of the fetched type.
            extendedItem.createExtendedItemFieldsFromTypes(type);
            emitter.onSuccess(extendedItem);
        } catch (ContentException ex) {
            emitter.onError(ex);
        }
    }
}
