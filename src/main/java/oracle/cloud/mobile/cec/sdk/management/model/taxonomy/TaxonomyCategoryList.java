/*
 * Paginated list response for taxonomy categories; deserializeObj builds one TaxonomyCategory from
 * a JSON element via gson().
 */
package oracle.cloud.mobile.cec.sdk.management.model.taxonomy;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;

public class TaxonomyCategoryList extends PaginatedListResponse<TaxonomyCategory> {

    @Override
    protected TaxonomyCategory deserializeObj(JsonElement obj) {
        return gson().fromJson(obj, TaxonomyCategory.class);
    }
}
