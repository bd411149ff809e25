package oracle.cloud.mobile.oce.sdk.model.field;

/**
 * Implemented by text fields that may hold HTML.
 */
public interface CheckForRichText {
    boolean isRichText();
}
