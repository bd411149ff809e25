/*
 * Searches items with the paging, filter, field and ordering settings inherited from the paginated
 * base, and adds an optional repository restriction.
 */
package oracle.cloud.mobile.cec.sdk.management.request.item;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemSearchResult;
import oracle.cloud.mobile.cec.sdk.management.request.ObservablePaginatedManagementRequest;

import retrofit2.Call;

/**
 * Lists the items matching the filter, optionally in one repository
 * (GET /content/management/api/v1.1/items?q=...&repositoryId=...).
 */
public class GetContentItemsBySearch extends ObservablePaginatedManagementRequest<GetContentItemsBySearch, CaasItemSearchResult> {
    /**
     * Null until repository() is called; the value is passed straight to the search call.
     */
    private String repositoryId = null;

    public GetContentItemsBySearch(ContentManagementClient client) {
        super(client, ContentManagementObject.TypeName.ITEM, CaasItemSearchResult.class);
    }

    /**
     * Returns this so it chains with the inherited builder methods.
     */
    public GetContentItemsBySearch repository(String repositoryId) {
        this.repositoryId = repositoryId;
        return this;
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // Every other argument comes from the base request's current state, so set those before
        // the call is built.
        return client.getApi().searchContentItems(typePath, filter, fields, links, limit, offset, getOrderByParam(),
                totalResults, repositoryId, null, includeAdditionalData, getCacheControl());
    }
}
