/*
 * Fetches one content type definition by id through the shared get-by-id request. The TYPE object
 * type and the ContentTypeDefinition class tell the base request what to fetch and how to parse
 * the response.
 */
package oracle.cloud.mobile.cec.sdk.management.request.type;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeDefinition;
import oracle.cloud.mobile.cec.sdk.management.request.GetObjectByIdRequest;

/**
 * {@link io.reactivex.rxjava3.core.SingleOnSubscribe} to fetch a content type
 */
public class GetContentType extends GetObjectByIdRequest<ContentTypeDefinition> {

    public GetContentType(ContentManagementClient client, String id) {
        super(client, ContentManagementObject.TypeName.TYPE, ContentTypeDefinition.class, id);
    }
}
