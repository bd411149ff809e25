package oracle.cloud.mobile.cec.sdk.management.model.common;

import oracle.cloud.mobile.oce.sdk.ContentResponse;

/**
 * Result of a reply without body; keeps the reply for its headers (e.g. Location).
 */
public class ContentNoResultObject extends ContentManagementObject {
    public ContentNoResultObject(ContentResponse contentResponse) {
        setContentResponse(contentResponse);
    }

    @Override
    public TypeName getObjectType() {
        return null;
    }
}
