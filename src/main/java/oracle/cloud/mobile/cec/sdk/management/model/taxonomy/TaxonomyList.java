/*
 * Paginated list response for taxonomies; deserializeObj builds one Taxonomy from a JSON element
 * via gson().
 */
package oracle.cloud.mobile.cec.sdk.management.model.taxonomy;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;

public class TaxonomyList extends PaginatedListResponse<Taxonomy> {

    @Override
    protected Taxonomy deserializeObj(JsonElement obj) {
        return gson().fromJson(obj, Taxonomy.class);
    }

}
