package oracle.webcenter.sync.client;

import java.util.Collection;
import java.util.Map;

import oracle.webcenter.sync.data.ChunkData;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.Digest;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ServerInfo;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.impl.IdcRequestBuilder;

/**
 * Settings for one check-in call. The chunk fields choose between plain, chunk-create and chunked
 * check-in services.
 */
public class CheckinRequest {

  /**
   * Defines the modes in which file content will be sent as part of a check-in operation.
   */
  public enum SendContentMode {

    /**
     * Content should always be sent as part of check-in request.
     * Depending on what is specified in the {@link CheckinRequest},
     * Content may be sent in full or as a chunk
     */
    YES,

    /**
     * Content should never be sent as part of the check-in request.
     */
    NO,

    /**
     * Content should only be sent as part of the check-in request
     * if the pre-check-in action requires it.
     */
    IF_REQUIRED
  }

  public static final String RESERVED_BY_NONE = "none";

  /**
   * Null for a new file, as set by checkinNew().
   */
  public final String id;

  public final String revisionId;
  public String parentId;
  public FileContent content;
  public String description;
  /**
   * Defaults to FailDuplicates when not set.
   */
  public ConflictResolutionMethod conflictResolutionMethod = ConflictResolutionMethod.FailDuplicates;
  public boolean clearReservation = true;
  public String reservedById = null;
  public Map<String, String> metadata;
  /**
   * Null until requestResponseTime is called; the value is in seconds.
   */
  public Integer requestResponseTimeout = null;
  /**
   * Copied from the static default when an instance is created, so changing the default later
   * leaves existing requests as they are.
   */
  public SendContentMode sendContentMode = defaultSendContentMode;

  public ChunkCreateRequest chunkCreateRequest;
  public CheckinChunkedRequest checkinChunkedRequest;

  /**
   * The default mode for content upload with check-in requests
   * where content mode was not explicitly set via {@link CheckinRequest#sendContentMode(SendContentMode)}
   */
  public static SendContentMode defaultSendContentMode = SendContentMode.YES;

  /**
   * Create a new Check-In Request for a new file
   * @return file check in request
   */
  public static CheckinRequest checkinNew() {
    // Null id and revision mark a check-in of a new file.
    return new CheckinRequest(null, null);
  }

  /**
   * Create a new Check-In Request for the given file id
   * @param fileId file id
   * @return file check in request
   */
  public static CheckinRequest checkinRev(String fileId, String revisionId) {
    return new CheckinRequest(fileId, revisionId);
  }

  public static CheckinRequest checkinRev(File file) {
    // Takes the id, revision and parent from the file, which must not be null.
    return new CheckinRequest(file.getId(), file.getRevisionId()).parentId(file.getParentId());
  }

  protected CheckinRequest(String fileId, String revisionId) {
    this.id = fileId;
    this.revisionId = revisionId;
  }

  /**
   * Set the optional parent folder id for the new file
   * @param folderId parent folder id
   * @return check-in request
   */
  public CheckinRequest parentId(String folderId) {
    this.parentId = folderId;
    return this;
  }

  /**
   * Set the optional parent folder for the new file
   * @param folder parent folder
   * @return check-in request
   */
  public CheckinRequest parent(Folder folder) {
    this.parentId = folder.getId();
    return this;
  }

  /**
   * Set the file content for this check-in request
   * @param content file content data object
   * @return check-in request
   */
  public CheckinRequest content(FileContent content) {
    this.content = content;
    return this;
  }

  /**
   * Set the description for this file.
   * @param description file's description
   * @return check-in request
   */
  public CheckinRequest description(String description) {
    this.description = description;
    return this;
  }

  /**
   * Set the conflict resolution policy to apply when attempting to check-in a new file with the same name as an existing
   * file.
   * @param policy conflict resolution policy
   * @return check-in request
   */
  public CheckinRequest conflictResolutionMethod(ConflictResolutionMethod policy) {
    this.conflictResolutionMethod = policy;
    return this;
  }

  /**
   * Set whether check-in should delete an existing reservation.
   * @param clearReservation clear existing reservation
   * @return check-in request
   */
  public CheckinRequest clearReservation(boolean clearReservation) {
    this.clearReservation = clearReservation;
    return this;
  }

  /**
   * Set the user which holds a reservation on this file
   * @param reservedById user reserving the file
   * @return check-in request
   */
  public CheckinRequest reservedById(User reservedById) {
    // The user must not be null; only its id is kept.
    return reservedById(reservedById.getId());
  }

  /**
   * Set the user id which holds a reservation on this file
   * @param userId user id reserving the file
   * @return check-in request
   */
  public CheckinRequest reservedById(String userId) {
    this.reservedById = userId;
    return this;
  }

  /**
   * Provide metadata to apply to this file.
   * @param metadata metadata to apply
   * @return check-in request
   */
  public CheckinRequest metadata(Map<String,String> metadata) {
    this.metadata = metadata;
    return this;
  }

  /**
   * Set the time to wait for a response from the server to this request.
   * @param secondsResponseTime timeout of seconds to wait for response from server
   * @return check-in request
   */
  public CheckinRequest requestResponseTime(int secondsResponseTime) {
    this.requestResponseTimeout = secondsResponseTime;
    return this;
  }

  /**
   * Set the mode by which content will be uploaded for the request.
   * When send mode is not explicitly set using this method,
   * mode will default to {@link CheckinRequest#defaultSendContentMode}
   */
  public CheckinRequest sendContentMode(SendContentMode sendContentMode) {
    this.sendContentMode = sendContentMode;
    return this;
  }

  /**
   * Create a chunk create request for this item.
   *
   * File content is split into smaller chunks for upload; call this for each chunk of content
   * that will be uploaded to the server.
   *
   * @param chunkLocation indicates which chunk of the file will be uploaded
   * @return chunk_create request
   */
  public CheckinRequest chunkCreateRequest(int chunkLocation) {
    // Replaces any chunk create request set earlier; a request holds one chunk at a time.
    this.chunkCreateRequest = new ChunkCreateRequest(chunkLocation);
    return this;
  }

  /**
   * Create a chunk create request for this item.
   *
   * File content is split into smaller chunks for upload; call this for each chunk of content
   * that will be uploaded to the server.
   * @param chunkLocation indicates which chunk of the file will be uploaded
   * @param chunkId chunk id to use
   * @return chunk_create request
   */
  public CheckinRequest chunkCreateRequest(int chunkLocation, String chunkId) {
    this.chunkCreateRequest = new ChunkCreateRequest(chunkLocation, chunkId);
    return this;
  }

  public CheckinRequest chunkCreateRequest(ChunkCreateRequest chunkCreateRequest) {
    this.chunkCreateRequest = chunkCreateRequest;
    return this;
  }

  /**
   * Create a check-in chunked request for this item.
   *
   * The file is assembled on the server from chunks that have already been uploaded;
   * the uploaded chunks are listed in the request.
   *
   * @param filename name of the file to check in
   * @param chunks collection of chunk data objects
   * @return check-in chunked request
   */
  public CheckinRequest checkinChunkedRequest(String filename, Collection<ChunkData> chunks) {
    // Replaces any chunked request set earlier.
    this.checkinChunkedRequest = new CheckinChunkedRequest(filename, chunks);
    return this;
  }

  public CheckinRequest checkinChunkedRequest(CheckinChunkedRequest chunkedRequest) {
    this.checkinChunkedRequest = chunkedRequest;
    return this;
  }

  /**
   * Order matters: pre-checkin wins, then chunk create, then chunked check-in, else
   * CHECKIN_UNIVERSAL. If both chunk objects are set, the chunk create service is named, though
   * addRequestParams still adds both sets of parameters. Example: a chunk create against a server
   * without CHECKIN_CHUNKED_GEN3 gives "CHUNK_CREATE".
   */
  public String getCheckinServiceName(boolean preCheckIn, ServerInfo serverInfo) {
    if (preCheckIn)
      return "PRE_CHECKIN_UNIVERSAL";
    else if (chunkCreateRequest != null)
      return serverInfo.supports(Feature.CHECKIN_CHUNKED_GEN3)
          ? "FILECHUNK_CREATE"
          : "CHUNK_CREATE";
    else if (checkinChunkedRequest != null) {
      return serverInfo.supports(Feature.CHECKIN_CHUNKED_GEN3)
          ? "CHECKIN_CHUNKED_FILE"
          : "CHECKIN_CHUNKED";
    }
    else
      return "CHECKIN_UNIVERSAL";
  }

  /**
   * Adds only the chunk parameters; the other fields are not sent here.
   */
  public void addRequestParams(IdcRequestBuilder request, ServerInfo serverInfo) {
    if (chunkCreateRequest != null) {
      chunkCreateRequest.addRequestParams(request);
    }
    if (checkinChunkedRequest != null) {
      checkinChunkedRequest.addRequestParams(request, serverInfo);
    }
  }

  /**
   * Check if this request supports pre-checkin. It requires a digest and,
   * for a chunk create, the first chunk.
   *
   * @return true if this can use pre-checkin mechanism
   */
  public boolean allowPreCheckin() {
    // Without a digest, pre-checkin is not possible.
    if (this.content.getDigest() == null) {
      return false;
    }

    // The first chunk has index 0.
    if (this.chunkCreateRequest != null) {
      // If we're doing a chunk create, then we can allow pre-checkin if the
      // chunk is the first one.
      return this.chunkCreateRequest.chunkIndex == 0;
    }
    else {
      // Not chunk_create so just needs to have digest.
      return true;
    }
  }

  /**
   * A null digest adds no headers. content must be set before this and before allowPreCheckin, or
   * they throw NullPointerException.
   */
  public void setDigestHeaders(IdcRequestBuilder request) {
    DigestHeaderUtils.setHeaders(request, this.content.getDigest());
  }
}
