/*
 * Holds field names for the cloud storage container fetch. Each constant's string equals its
 * identifier, so renaming a constant changes the name on the wire.
 */
package oracle.webcenter.sync.impl;

/**
 * IDC field constants for Cloud Storage container fetch
 */
public class CloudStorageContainerFields {
  public static final String isCloudStorageConfigured = "isCloudStorageConfigured";
  public static final String SLOFileSizeSegmentSizeTuples = "SLOFileSizeSegmentSizeTuples";
  public static final String ChunkExtensionLimit = "ChunkExtensionLimit";
  public static final String DefaultStorageRule = "DefaultStorageRule";
  public static final String ChunkExpiryTimeSeconds = "ChunkExpiryTimeSeconds";
  public static final String SLOTriggerThreshold = "SLOTriggerThreshold";
}
