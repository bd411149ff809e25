/*
 * Declares the item operations the client runs against the server. They create, read, update, move
 * and copy files and folders, read content (whole, as a byte range or as a thumbnail) and write it
 * in one check-in or chunk by chunk. They also list folder and personal items, resolve folder
 * paths and aliases, and manage reservations, version history, member links and tags. Create and
 * move calls take a ConflictResolutionMethod that governs name clashes at the destination. Two
 * boolean methods report whether chunked check-in and ranged content reads are available.
 */
package oracle.webcenter.sync.client;

import java.util.Collection;
import java.util.List;
import oracle.stellent.ridc.model.DataBinder;
import oracle.webcenter.sync.data.ChunkData;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.MemberLink;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.rest.RangeHeader;

public interface ItemsService {

    File createFile(CheckinRequest request) throws SyncException;

    Folder createFolder(Folder folderRequest, ConflictResolutionMethod conflictResolutionMethod) throws SyncException;

    Folder getFolder(String folderId) throws SyncException;

    File getFile(String fileId) throws InvalidRequestException, ResourceNotFoundException;

    File getFile(String fileId, String revision) throws InvalidRequestException, ResourceNotFoundException;

    Folder updateFolder(String folderToUpdateId, Folder folder) throws SyncException;

    File updateFile(String fileToUpdateId, File file) throws SyncException;

    File moveFile(String fileToUpdateId, String destinationFolderId, ConflictResolutionMethod conflictResolutionMethod) throws SyncException;

    Folder moveFolder(String folderToUpdateId, String destinationFolderId, ConflictResolutionMethod conflictResolutionMethod) throws SyncException;

    /**
     * The bulk move and copy calls return the raw response DataBinder instead of typed items.
     */
    DataBinder moveItems(List<String> itemIds, String destinationFolderId, ConflictResolutionMethod conflictResolutionMethod) throws SyncException;

    DataBinder copyItems(List<String> itemIds, String destinationFolderId, ConflictResolutionMethod conflictResolutionMethod) throws SyncException;

    FileContent getFileContent(String fileId, String revision, String etag) throws SyncException;

    /**
     * This overload adds a RangeHeader so that only part of the content is read, and it declares
     * no checked exception.
     */
    FileContent getFileContent(String fileId, String revision, String etag, RangeHeader rangeHeader);

    File updateFileContent(CheckinRequest checkinRequest);

    void deleteChunks(Collection<ChunkData> chunks) throws SyncException;

    void deleteAllChunks() throws SyncException;

    File updateChunk(ChunkData chunk, Integer timeout);

    File getChunk(ChunkData chunk);

    boolean isCheckinChunkedServiceAvailable();

    boolean isGetFileContentRangeSupported();

    /**
     * Personal and folder listings take the same FolderBrowseRequest, so its paging, sort, type,
     * keyword and filter settings shape the returned ItemList in both.
     */
    ItemList getPersonalItems(FolderBrowseRequest folderBrowseRequest) throws SyncException;

    ItemList getFolderItems(FolderBrowseRequest folderBrowseRequest) throws SyncException;

    Iterable<String> reverseLookupFolderAliases(String folderId);

    FileContent getThumbnail(String fileId, String revision);

    List<Folder> getFolderPaths(String itemId, boolean targetFolderGivenId);

    File setReservation(String fileId, String etag);

    /**
     * Clearing a reservation takes the holder's user name and a comment, while setting one takes
     * an etag.
     */
    File clearReservation(String fileId, String reservedByUserName, String clearComment);

    List<FileVersion> getFileVersionHistory(String fileId);

    void makeVersionCurrent(String itemId, String revisionId);

    List<MemberLink> getMemberLinks(String itemId, String itemName);

    String getItemTags(String itemId);

    void addTag(String itemId, String tag);

    void removeTag(String itemId, String tag);
}
