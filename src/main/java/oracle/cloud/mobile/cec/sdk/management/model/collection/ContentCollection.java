/*
 * Collection model that holds only the inherited id and name; its COLLECTION type maps to the
 * "collections" path segment.
 */
package oracle.cloud.mobile.cec.sdk.management.model.collection;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/**
 * A collection of a repository: {"id","name"}.
 */
public class ContentCollection extends ContentManagementObject {
    @Override
    public TypeName getObjectType() {
        return TypeName.COLLECTION;
    }
}
