/*
 * Creates a category under a given parent. getCall does not use the inherited create call: it
 * serialises the category with Gson and posts it to the taxonomy-category endpoint, keyed by
 * parentId.
 */
package oracle.cloud.mobile.cec.sdk.management.request.taxonomy;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.taxonomy.TaxonomyCategory;
import oracle.cloud.mobile.cec.sdk.management.request.CreateObjectRequest;

import retrofit2.Call;

/**
 * {@link CreateObjectRequest} for a taxonomy category object
 */
public class CreateTaxonomyCategory extends CreateObjectRequest<TaxonomyCategory> {

    /**
     * Sent as the parent key of the create call and fixed when the request is constructed.
     */
    final String parentId;

    public CreateTaxonomyCategory(ContentManagementClient client, TaxonomyCategory category, String parentId) {
        super(client, TaxonomyCategory.class, category, false);
        this.parentId = parentId;
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // The shared Gson instance turns the model into a JSON tree, because the API method takes
        // a JsonElement body.
        JsonElement element = gson().toJsonTree(contentObject);
        return client.getApi().createTaxonomyCateogry(parentId, element);
    }
}
