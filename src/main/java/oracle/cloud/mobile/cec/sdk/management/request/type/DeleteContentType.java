/*
 * Deletes one content type by handing the TYPE object type and the given id to the shared
 * delete-by-id request, which makes the call.
 */
package oracle.cloud.mobile.cec.sdk.management.request.type;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.request.DeleteObjectByIdRequest;

/**
 * {@link DeleteObjectByIdRequest} for a content type object
 */
public class DeleteContentType extends DeleteObjectByIdRequest {
    public DeleteContentType(ContentManagementClient client, String itemId) {
        super(client, ContentManagementObject.TypeName.TYPE, itemId);
    }
}
