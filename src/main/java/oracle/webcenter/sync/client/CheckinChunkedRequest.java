/*
 * Holds the parameters for the step that assembles a file on the server from chunks already
 * uploaded: the original file name, the chunk records, and whether those chunks are deleted on
 * completion. addRequestParams writes these three values onto an IdcRequestBuilder. The chunk list
 * is encoded as a data result set whose format depends on whether ServerInfo reports the
 * third-generation chunked check-in feature.
 */
package oracle.webcenter.sync.client;

import java.util.Collection;
import java.util.Collections;

import oracle.webcenter.sync.data.ChunkData;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.impl.IdcRequestBuilder;

public final class CheckinChunkedRequest {

  public String filename;
  public Collection<ChunkData> chunkData;
  public boolean deleteChunksAtCompletion = true;

  public CheckinChunkedRequest(String filename, Collection<ChunkData> chunkData) {
    this.filename = filename;
    // Stores a read-only view of the caller's collection rather than a copy, so later changes the
    // caller makes remain visible. A null argument fails here.
    this.chunkData = Collections.unmodifiableCollection(chunkData);
  }


  public void addRequestParams(IdcRequestBuilder request, ServerInfo serverInfo) {
    request.param("OriginalFileName", this.filename);

    // The false flag is fixed, while the last flag follows the server's CHECKIN_CHUNKED_GEN3
    // support.
    request.param("ChunkData", ChunkData.toDataResultSet(this.chunkData, false, serverInfo.supports(Feature.CHECKIN_CHUNKED_GEN3)));
    request.param("doDeleteChunksAtCompletion", deleteChunksAtCompletion);
  }

  /**
   * Construct an empty file content object with the given file name.
   * @param fileName file name
   * @return empty file content
   */
  public static FileContent createEmptyFileContent(String fileName) {
    return new FileContent(null, "application/octet-stream", 0L, fileName);
  }
}
