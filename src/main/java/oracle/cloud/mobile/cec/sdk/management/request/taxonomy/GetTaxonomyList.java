/*
 * Lists taxonomies through the generic content-item search, limited to the taxonomy type path and
 * a status filter whose value is all. The filter is built when the field initialiser runs, before
 * the constructor body. getCall combines it with the inherited paging, sort, field, link and cache
 * settings.
 */
package oracle.cloud.mobile.cec.sdk.management.request.taxonomy;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.taxonomy.TaxonomyList;
import oracle.cloud.mobile.cec.sdk.management.request.ObservablePaginatedManagementRequest;
import oracle.cloud.mobile.oce.sdk.model.field.FieldName;
import oracle.cloud.mobile.oce.sdk.request.core.SearchQueryBuilder;

import retrofit2.Call;

/**
 * A RetroFit call and an Rx {@link io.reactivex.rxjava3.core.SingleOnSubscribe} class for fetching
 * a {@link TaxonomyList}.
 */
public class GetTaxonomyList extends ObservablePaginatedManagementRequest<GetTaxonomyList, TaxonomyList> {

    /**
     * Built at field initialisation, so every instance starts with the same status filter. The
     * field is not final, so code in the package can replace it before getCall runs.
     */
    String filter = new SearchQueryBuilder()
            .startExpression(FieldName.STATUS.getValue(), SearchQueryBuilder.QueryOperator.EQUALS, "all")
            .build();

    public GetTaxonomyList(ContentManagementClient client) {
        super(client, ContentManagementObject.TypeName.TAXONOMY, TaxonomyList.class);
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        return client.getApi().searchContentItems(typePath,
                filter,
                fields,
                links,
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
