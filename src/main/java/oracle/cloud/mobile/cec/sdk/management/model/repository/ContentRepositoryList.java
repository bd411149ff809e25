/*
 * Paginated list response for content repositories; deserializeObj builds one ContentRepository
 * from a JSON element using the base class's gson().
 */
package oracle.cloud.mobile.cec.sdk.management.model.repository;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;

public class ContentRepositoryList extends PaginatedListResponse<ContentRepository> {

    @Override
    protected ContentRepository deserializeObj(JsonElement obj) {
        return gson().fromJson(obj, ContentRepository.class);
    }
}
