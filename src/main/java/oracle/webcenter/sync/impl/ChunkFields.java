/*
 * Holds field names used in chunking requests and responses, so callers refer to one constant
 * instead of repeating the literal. Each constant's string equals its own identifier.
 */
package oracle.webcenter.sync.impl;

/**
 * IDC field constants for Chunking operations
 * 
 */
public class ChunkFields {
  public static final String CalculateHash = "CalculateHash";
  public static final String ChunkData = "ChunkData";
  public static final String Length = "Length";
  public static final String StartIndex = "StartIndex";
  public static final String OriginalFileName = "OriginalFileName";
  public static final String dLastModifiedDate = "dLastModifiedDate";
  public static final String dObjectName = "dObjectName";
  public static final String dExpiryDate = "dExpiryDate";
  public static final String dContainerId = "dContainerId";
  public static final String dUserTempExpiration = "dUserTempExpiration";
  public static final String doDeleteChunksAtCompletion = "doDeleteChunksAtCompletion";
  public static final String getAllData = "getAllData";
}
