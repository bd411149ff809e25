/*
 * Adds no fields of its own; it only reports TAXONOMY as its object type.
 */
package oracle.cloud.mobile.cec.sdk.management.model.taxonomy;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/**
 * A Taxonomy (id and name).
 */
public class Taxonomy extends ContentManagementObject {
    @Override
    public TypeName getObjectType() {
        return TypeName.TAXONOMY;
    }
}
