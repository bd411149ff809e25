package oracle.cloud.mobile.cec.sdk.management.model.osn;

/**
 * Kind of artifact a conversation belongs to; the constant name is sent to the server.
 */
public enum ArtifactType {
    DIGITAL_ASSET,
    CONTENT_ITEM,
    FILE,
    FOLDER
}
