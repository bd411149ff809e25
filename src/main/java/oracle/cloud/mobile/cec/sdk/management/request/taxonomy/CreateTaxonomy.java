/*
 * Binds the generic create-object request to the Taxonomy class, so a taxonomy is sent through the
 * inherited create call.
 */
package oracle.cloud.mobile.cec.sdk.management.request.taxonomy;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.taxonomy.Taxonomy;
import oracle.cloud.mobile.cec.sdk.management.request.CreateObjectRequest;

/**
 * {@link CreateObjectRequest} for a taxonomy object
 */
public class CreateTaxonomy extends CreateObjectRequest<Taxonomy> {
    public CreateTaxonomy(ContentManagementClient client, Taxonomy taxonomy) {
        // The false flag is passed to CreateObjectRequest unchanged, and its meaning is defined
        // there.
        super(client, Taxonomy.class, taxonomy, false);
    }
}
