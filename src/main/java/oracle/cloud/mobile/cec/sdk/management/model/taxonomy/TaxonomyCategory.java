/*
 * Adds no fields of its own; it only reports CATEGORY as its object type.
 */
package oracle.cloud.mobile.cec.sdk.management.model.taxonomy;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/**
 * A TaxonomyCategory (id and name).
 */
public class TaxonomyCategory extends ContentManagementObject {
    @Override
    public TypeName getObjectType() {
        return TypeName.CATEGORY;
    }
}
