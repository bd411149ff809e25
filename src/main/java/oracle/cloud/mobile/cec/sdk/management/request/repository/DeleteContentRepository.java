/*
 * Deletes one content repository by its id. The constructor only forwards the client, the
 * REPOSITORY type name and the id to the generic DeleteObjectByIdRequest, and that parent does all
 * of the work.
 */
package oracle.cloud.mobile.cec.sdk.management.request.repository;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.request.DeleteObjectByIdRequest;

/**
 * A request to delete a content repository with the given id.
 */
public class DeleteContentRepository
        extends DeleteObjectByIdRequest {

    public DeleteContentRepository(ContentManagementClient client,
                                   String id) {

        super(client, ContentManagementObject.TypeName.REPOSITORY, id);
    }
}
