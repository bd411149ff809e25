package oracle.cloud.mobile.oce.sdk.model;

import java.io.Serializable;

/**
 * Base of all content models. Models are Serializable so the app can pass them in intents and
 * bundles.
 */
public class ContentObject implements Serializable {
    public ContentObject() {
    }
}
