/*
 * Paginated list response for content type definitions; deserializeObj builds one
 * ContentTypeDefinition from a JSON element via gson().
 */
package oracle.cloud.mobile.cec.sdk.management.model.type;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;

public class ContentTypeDefinitionList extends PaginatedListResponse<ContentTypeDefinition> {

    @Override
    protected ContentTypeDefinition deserializeObj(JsonElement obj) {
        return gson().fromJson(obj, ContentTypeDefinition.class);
    }

}
