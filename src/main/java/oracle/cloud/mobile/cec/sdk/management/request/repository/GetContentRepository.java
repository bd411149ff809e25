/*
 * Fetches a single content repository by its id. The constructor forwards the client, the
 * REPOSITORY type name, the ContentRepository class token and the id to GetObjectByIdRequest. The
 * parent is typed on ContentRepository, so its result comes back as that model.
 */
package oracle.cloud.mobile.cec.sdk.management.request.repository;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.repository.ContentRepository;
import oracle.cloud.mobile.cec.sdk.management.request.GetObjectByIdRequest;

/**
 * A request to get a content repository with the given id.
 */
public class GetContentRepository
   extends GetObjectByIdRequest<ContentRepository> {

    public GetContentRepository(ContentManagementClient client,
                                String id) {

        super(client, ContentManagementObject.TypeName.REPOSITORY, ContentRepository.class, id);
    }
}
