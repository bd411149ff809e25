/*
 * Pages through the items whose status is in review, across all repositories. Each returned item
 * is completed with fillClientData from GetCaasItem before the page goes to
 * super.preProcessResult.
 */
package oracle.cloud.mobile.cec.sdk.management.request.item;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.ApprovalStatus;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemSearchResult;
import oracle.cloud.mobile.cec.sdk.management.request.ObservablePaginatedManagementRequest;
import oracle.cloud.mobile.oce.sdk.model.field.FieldName;
import oracle.cloud.mobile.oce.sdk.request.core.SearchQueryBuilder;

import retrofit2.Call;

/**
 * Lists the items in review, a page at a time, with their total
 * (GET /content/management/api/v1.1/items?q=status eq "inreview"&totalResults=true...).
 */
public class GetContentItemsInReview extends ObservablePaginatedManagementRequest<GetContentItemsInReview, CaasItemSearchResult> {

    public GetContentItemsInReview(ContentManagementClient client) {
        super(client, ContentManagementObject.TypeName.ITEM, CaasItemSearchResult.class);
        // The filter is built once, here, from the status field and the InReview name.
        // totalResults is on, so each page reports the overall count.
        filter = new SearchQueryBuilder()
                .startExpression(FieldName.STATUS.getValue(), SearchQueryBuilder.QueryOperator.EQUALS, ApprovalStatus.InReview.getName())
                .build();
        totalResults = true;
    }

    @Override
    protected void preProcessResult(CaasItemSearchResult result) {
        // Each item whose repository name is not cached costs one blocking repository request.
        // Items that share a repository reuse the cached name once it has been found.
        for (CaasItem item : result.getItems()) {
            GetCaasItem.fillClientData(client, item);
        }
        super.preProcessResult(result);
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // Null is passed for the repository id, so no repository restriction is sent.
        return client.getApi().searchContentItems(typePath, filter, fields, links, limit, offset, getOrderByParam(),
                totalResults, null, null, includeAdditionalData, getCacheControl());
    }
}
