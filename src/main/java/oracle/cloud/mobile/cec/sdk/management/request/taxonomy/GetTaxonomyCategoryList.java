/*
 * Lists, page by page, the categories of one taxonomy whose parent matches a given id. The
 * constructor builds the search filter "parent id equals parentId" once. getCall then sends that
 * filter, the taxonomy id, and the paging, sort, field and cache settings inherited from the
 * paginated base to the category search endpoint.
 */
package oracle.cloud.mobile.cec.sdk.management.request.taxonomy;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.taxonomy.TaxonomyCategoryList;
import oracle.cloud.mobile.cec.sdk.management.request.ObservablePaginatedManagementRequest;
import oracle.cloud.mobile.oce.sdk.model.field.FieldName;
import oracle.cloud.mobile.oce.sdk.request.core.SearchQueryBuilder;

import retrofit2.Call;

/**
 * A RetroFit call and an Rx {@link io.reactivex.rxjava3.core.SingleOnSubscribe} class for fetching
 * a {@link TaxonomyCategoryList}.
 */
public class GetTaxonomyCategoryList extends ObservablePaginatedManagementRequest<GetTaxonomyCategoryList, TaxonomyCategoryList> {
    final String parentId;
    final String taxonomyId;
    /**
     * Unlike the two ids, this field is not final. It is derived from parentId in the constructor
     * and read on each getCall.
     */
    String filter;

    public GetTaxonomyCategoryList(ContentManagementClient client, String taxonomyId, String parentId) {
        super(client, ContentManagementObject.TypeName.CATEGORY, TaxonomyCategoryList.class);
        this.parentId = parentId;
        this.taxonomyId = taxonomyId;

        this.filter = new SearchQueryBuilder()
                .startExpression(FieldName.PARENTID.getValue(), SearchQueryBuilder.QueryOperator.EQUALS, parentId)
                .build();
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // The two null arguments leave those positional parameters of searchTaxonomyCategories
        // unset.
        return client.getApi().searchTaxonomyCategories(typePath,
                taxonomyId,
                filter,
                fields,
                limit,
                offset,
                getOrderByParam(),
                totalResults,
                null,
                null,
                includeAdditionalData,
                getCacheControl());
    }
}
