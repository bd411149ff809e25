/*
 * Holds the options for uploading one chunk of a file and writes them as request parameters. The
 * constructors chain down to the four-argument one; for example, ChunkCreateRequest(3) becomes (3,
 * null, null, false). addRequestParams never sends chunkIndex. CheckinRequest reads chunkIndex to
 * allow pre-check-in only on chunk 0.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.impl.IdcRequestBuilder;

public final class ChunkCreateRequest {
  public int chunkIndex;
  public String chunkID;
  /**
   * A null value means dUserTempExpiration is left out of the request.
   */
  public Integer secondsToTempExpiration;
  /**
   * No constructor sets this field, so it stays true unless assigned directly, and it is sent on
   * every request.
   */
  public boolean calculateHash = true;
  public boolean returnExpiryDate = false;

  public ChunkCreateRequest(int chunkIndex, String chunkID, Integer secondsToTempExpiration, boolean returnDate) {
    this.chunkIndex = chunkIndex;
    this.chunkID = chunkID;
    this.secondsToTempExpiration = secondsToTempExpiration;
    this.returnExpiryDate = returnDate;
  }

  public ChunkCreateRequest(int chunkIndex, String chunkID, Integer secondsToTempExpiration) {
    this(chunkIndex, chunkID, secondsToTempExpiration, false);
  }


  public ChunkCreateRequest(int chunkIndex, String chunkID) {
    this(chunkIndex, chunkID, null);
  }

  public ChunkCreateRequest(int chunkIndex) {
    this(chunkIndex, null, null);
  }

  public void addRequestParams(IdcRequestBuilder request) {
    // A null chunkID omits dObjectName.
    if (this.chunkID != null)
      request.param("dObjectName", this.chunkID);
    if (this.secondsToTempExpiration != null)
      request.param("dUserTempExpiration", this.secondsToTempExpiration.intValue());
    request.param("CalculateHash", this.calculateHash);
    if (returnExpiryDate) // The default is false. Only send it if true
      request.param("getAllData", this.returnExpiryDate);
  }
}
