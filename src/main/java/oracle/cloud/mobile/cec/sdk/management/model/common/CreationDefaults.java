package oracle.cloud.mobile.cec.sdk.management.model.common;

/**
 * Defaults of newly created objects.
 */
public final class CreationDefaults {
    public static final String LANGUAGE = "en-US";

    private CreationDefaults() {
    }
}
