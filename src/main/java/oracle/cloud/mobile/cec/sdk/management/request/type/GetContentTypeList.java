/*
 * Lists content type definitions page by page. Unlike the taxonomy and settings lists, it does not
 * override getCall. The paginated base request's own call is therefore used with the TYPE object
 * type, and results are parsed into ContentTypeDefinitionList.
 */
package oracle.cloud.mobile.cec.sdk.management.request.type;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeDefinitionList;
import oracle.cloud.mobile.cec.sdk.management.request.ObservablePaginatedManagementRequest;

/**
 * {@link io.reactivex.rxjava3.core.SingleOnSubscribe} for a content type list
 */
public class GetContentTypeList extends ObservablePaginatedManagementRequest<GetContentTypeList, ContentTypeDefinitionList>
{
    public GetContentTypeList(ContentManagementClient client) {
        super(client, ContentManagementObject.TypeName.TYPE, ContentTypeDefinitionList.class);
    }
}
