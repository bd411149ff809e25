/*
 * Requests the variations of one item with the variation kind fixed to language. The reply becomes
 * an ItemLanguageVariationsManagement.
 */
package oracle.cloud.mobile.cec.sdk.management.request.item;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.ItemLanguageVariationsManagement;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableManagementRequest;

import retrofit2.Call;

/**
 * Gets the language variation set of an item (GET /content/management/api/v1.1/items/{id}/variations/language).
 */
public class GetItemLanguageVariations extends ObservableManagementRequest<ItemLanguageVariationsManagement> {
    /**
     * The variation kind sent with every call of this class.
     */
    static final String VARIATION_LANGUAGE = "language";

    private final String id;

    public GetItemLanguageVariations(ContentManagementClient client, String id) {
        super(client, ContentManagementObject.TypeName.ITEM, ItemLanguageVariationsManagement.class);
        this.id = id;
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // Both arguments are fixed at construction, so each subscription repeats the same request.
        return client.getApi().getItemVariations(id, VARIATION_LANGUAGE);
    }
}
