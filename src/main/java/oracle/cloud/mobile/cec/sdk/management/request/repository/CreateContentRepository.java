/*
 * Builds a request that creates a content repository. The constructor hands the client, the
 * ContentRepository class token and the repository to send to the generic CreateObjectRequest,
 * which carries out the request.
 */
package oracle.cloud.mobile.cec.sdk.management.request.repository;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.repository.ContentRepository;
import oracle.cloud.mobile.cec.sdk.management.request.CreateObjectRequest;

/**
 * A request to create a content repository.
 */
public class CreateContentRepository
        extends CreateObjectRequest<ContentRepository> {

    public CreateContentRepository(ContentManagementClient client,
                                   ContentRepository repository) {

       super(client, ContentRepository.class, repository, false);
    }
}
