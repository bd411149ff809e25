/*
 * Binds the generic create-object request to ContentTypeDefinition, so a content type definition
 * is sent through the inherited create call and the result is parsed as that class.
 */
package oracle.cloud.mobile.cec.sdk.management.request.type;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeDefinition;
import oracle.cloud.mobile.cec.sdk.management.request.CreateObjectRequest;

/**
 * {@link CreateObjectRequest} for a content type object
 */
public class CreateContentType extends CreateObjectRequest <ContentTypeDefinition> {

    public CreateContentType(ContentManagementClient client, ContentTypeDefinition contentType) {
        super(client, ContentTypeDefinition.class, contentType, false);
    }
}
