package oracle.cloud.mobile.cec.sdk.management.model.common;

import oracle.cloud.mobile.oce.sdk.ContentException;

/**
 * No object of the requested name was found.
 */
public class ContentObjectNotFoundException extends ContentException {
    public ContentObjectNotFoundException() {
        super(REASON.responseError, "Object not found");
    }
}
