/*
 * Carries out the sync client's item operations over content-server service calls: creating,
 * reading, renaming, moving and copying files and folders, downloading content and thumbnails,
 * listing folders, building breadcrumbs, and handling reservations, versions, tags, chunks and
 * allowed actions. Most methods build a request with idcGET or idcPOST, add parameters and the
 * public-link parameter, execute it, and map the returned binder to File, Folder or list objects
 * through syncClient.itemMapper. New files and new versions share one check-in path: fileCheckIn
 * picks a pre-check-in or a full upload and retries with content when the server signals
 * ContentRequiredException. Folder listings pass through wccRunBrowseService, which adds
 * pagination, keyword, facet and sort parameters before the rows are split into child items. An
 * IdcClientException caught here is turned into a SyncException through exceptionMapper.
 */
package oracle.webcenter.sync.impl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.client.CheckinRequest;
import oracle.webcenter.sync.client.DigestHeaderUtils;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.ServerInteraction;
import oracle.webcenter.sync.data.ChunkData;
import oracle.webcenter.sync.data.CloudStorageConfig;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.Digest;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemAllowedActions;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.MemberLink;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.exception.ContentRequiredException;
import oracle.webcenter.sync.exception.DigestException;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.rest.ContentRange;
import oracle.webcenter.sync.rest.HttpDateConverter;
import oracle.webcenter.sync.rest.PaginationParams;
import oracle.webcenter.sync.rest.RangeHeader;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.http.HeaderElement;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicHeaderValueParser;
import org.apache.hc.core5.http.message.ParserCursor;

/**
 * Holds no per-call state apart from the shared idMapper, so its methods depend only on their
 * arguments and on the owning client's server info, config and user service.
 */
final public class ItemsServiceImpl extends BaseService implements ItemsService {

    /**
     * Used throughout to validate ids against allowed prefixes, resolve folder aliases for the
     * current user, and convert ids to GUIDs.
     */
    private final IdMapper idMapper;

    /**
     * @param syncClient Sync Client impl
     */
    public ItemsServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);
        // Reads the owning client's own idMapper, so id translation here goes through the same
        // mapper the client already holds.
        this.idMapper = syncClient.idMapper;
    }

    @Override
    public File createFile(CheckinRequest request) throws SyncException {
        // The anonymous FileCheckInFunction only routes the built request to createFileInternal;
        // fileCheckIn decides whether that request is a pre-check-in and whether to retry it with
        // content.
        return fileCheckIn(new FileCheckInFunction() {
            @Override
            public File checkIn(CheckinRequest request, IdcRequestBuilder builder, boolean preCheckin) {
                return createFileInternal(request, builder, preCheckin);
            }
        }, request);
    }

    private String getUserId() {
        // Asks the user service on each call; the result resolves folder aliases and replaces the
        // @me filter value in folder listings.
        return syncClient.getUserService().getUserId();
    }

    /**
     * Builds the POST for the service that the request names for the given pre-check-in flag and
     * server. A pre-check-in sends only the file name as primaryFile. A full check-in attaches the
     * content object as primaryFile, unless checkinChunkedRequest is set, in which case no
     * primaryFile is added here.
     */
    private IdcRequestBuilder createCheckInService(CheckinRequest checkinRequest, boolean preCheckinService) {
        IdcRequestBuilder createFileRequestBuilder =
                idcPOST(checkinRequest.getCheckinServiceName(preCheckinService, syncClient.getServerInfo()));
        if (preCheckinService) {
            createFileRequestBuilder.param("primaryFile", checkinRequest.content.getFileName());
            // Listing 200 as valid keeps that status from being treated as an error, which lets
            // checkForContentRequired later read a 200 answer as the request for content.
            createFileRequestBuilder.param("ridc:valid-http-codes", "201,200");
        } else {
            if (checkinRequest.checkinChunkedRequest == null)
                createFileRequestBuilder.param("primaryFile", checkinRequest.content);
        }
        // Runs after primaryFile has been set, so CheckinRequest adds its own parameters for the
        // current server on top of those.
        checkinRequest.addRequestParams(createFileRequestBuilder, syncClient.getServerInfo());
        return createFileRequestBuilder;
    }

    /**
     * Fills the prepared builder with the create-time parameters and executes it. The chunk-create
     * services CHUNK_CREATE and FILECHUNK_CREATE skip description, conflict method and
     * ClearReservation. After execution, a pre-check-in answered with 200 becomes
     * ContentRequiredException. Otherwise the binder is mapped to a File and the content's ETag is
     * refreshed from the response.
     */
    public File createFileInternal(CheckinRequest checkinRequest, IdcRequestBuilder createFileRequestBuilder, boolean preCheckinService) throws SyncException {
        try {
            String checkinServiceName =
                    checkinRequest.getCheckinServiceName(preCheckinService, syncClient.getServerInfo());
            // The parent is left out only when parentId is null and the service is a chunk-create
            // one. A non-chunk service with a null parentId still sends whatever unaliasFolderGUID
            // returns for null.
            if (!(checkinRequest.parentId == null)
                    || !(checkinServiceName.equals("CHUNK_CREATE") || checkinServiceName.equals("FILECHUNK_CREATE"))) {
                createFileRequestBuilder
                        .param("parent", idMapper.unaliasFolderGUID(checkinRequest.parentId, getUserId()));
            }
            if (!(checkinServiceName.equals("CHUNK_CREATE") || checkinServiceName.equals("FILECHUNK_CREATE"))) {
                // trimToNull drops blank or whitespace-only descriptions, so no fFileDescription
                // parameter is sent for them.
                String desc = StringUtils.trimToNull(checkinRequest.description);
                if (desc != null)
                    createFileRequestBuilder.param("fFileDescription", desc);
                createFileRequestBuilder.param(checkinRequest.conflictResolutionMethod);
                createFileRequestBuilder.param("ClearReservation", checkinRequest.clearReservation);
            }

            if (checkinRequest.reservedById != null)
                createFileRequestBuilder.param("ReservedBy", checkinRequest.reservedById);

            // Client-side creation and modification times are sent in ISO 8601 form, each only
            // when the content carries it.
            if (checkinRequest.content.getCreated() != null)
                createFileRequestBuilder
                        .paramISO8601("UserCreateDate", checkinRequest.content.getCreated());

            if (checkinRequest.content.getLastModified() != null)
                createFileRequestBuilder
                        .paramISO8601("UserLastModifiedDate", checkinRequest.content.getLastModified());


            // Digest headers come from the request. Send-content mode NO depends on them, which is
            // why fileCheckIn rejects that mode when the content has no digest.
            checkinRequest.setDigestHeaders(createFileRequestBuilder);

            if (checkinRequest.metadata != null) {
                // Each metadata entry becomes a request parameter named by its key, added after
                // the standard fields.
                for (Map.Entry<String, String> field : checkinRequest.metadata.entrySet()) {
                    createFileRequestBuilder.param(field.getKey(), field.getValue());
                }
            }

            if (checkinRequest.requestResponseTimeout != null) {
                createFileRequestBuilder.requestResponseTimeout(checkinRequest.requestResponseTimeout);
            }

            addPublicLinkParam(createFileRequestBuilder);

            ServiceResponse responseData = createFileRequestBuilder.execute();

            // Must run before the body is read. For a PRE_CHECKIN_UNIVERSAL request answered with
            // 200 it closes the response and throws, so the retry in fileCheckIn can upload the
            // content.
            checkForContentRequired(createFileRequestBuilder, responseData);

            File file;
            // The eTag header is stored first. The branches below may replace it with a value from
            // the body for chunk creates, or from the ETag header for chunked check-ins.
            checkinRequest.content.setETag(responseData.getHeader("eTag"));

            IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(responseData.getResponseAsBinder());
            file = syncClient.itemMapper.fileInfo(fileInfo, createFileRequestBuilder.getService(), null);
            // For a chunk create, the body's ossETag is preferred over its ETag field, and the
            // file returns at once without the size fallback below.
            if (checkinRequest.chunkCreateRequest != null) {
                String ossETag = fileInfo.getString("ossETag");
                String eTag = ossETag != null ? ossETag : fileInfo.getString("ETag");
                checkinRequest.content.setETag(eTag);
                return file;
            } else if (checkinRequest.checkinChunkedRequest != null) {
                checkinRequest.content.setETag(responseData.getHeader("ETag"));
            }
            //Ensure we always have a file size
            if (file.getSize() <= 0 && checkinRequest.content.getSize() > 0)
                file.setSize(checkinRequest.content.getSize());

            return file;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating document", e);
        }
    }

    /**
     * The status header is parsed only for PRE_CHECKIN_UNIVERSAL, because the && stops evaluation
     * for other services. There a 200, rather than 201, is treated as the server asking for the
     * file content.
     */
    private void checkForContentRequired(IdcRequestBuilder requestBuilder, ServiceResponse responseData) {
        if (requestBuilder.getService().equals("PRE_CHECKIN_UNIVERSAL")
                && Integer.parseInt(responseData.getHeader(
                "ridc-http-status-code")) == HttpURLConnection.HTTP_OK) {
            // release the pending response before signalling that content is required
            responseData.close();
            throw new ContentRequiredException();
        }
    }


    /**
     * runCreateFolderService builds and runs its own request, so the service name for the mapper
     * is given here as the literal FLD_CREATE_FOLDER.
     */
    @Override
    public Folder createFolder(Folder folderRequest, ConflictResolutionMethod conflictResolutionMethod)
            throws SyncException {
        try {
            DataBinder folderInfoBinder = runCreateFolderService(folderRequest, conflictResolutionMethod);
            IdcDataObjectWrapper folderInfo = new IdcDataObjectWrapper(folderInfoBinder, "FolderInfo");
            return syncClient.itemMapper.folderInfo(folderInfo, "FLD_CREATE_FOLDER", null);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating folder", e);
        }
    }

    /**
     * Public so a caller can take the raw binder. The parent id is resolved for the current user,
     * a null description sends no fFolderDescription, and IdcClientException is left for the
     * caller to handle.
     */
    public DataBinder runCreateFolderService(Folder request, ConflictResolutionMethod conflictResolutionMethod)
            throws IdcClientException {
        String parent = idMapper.unaliasFolderGUID(request.getParentId(), getUserId());
        IdcRequestBuilder createFolderRequestBuilder = idcPOST("FLD_CREATE_FOLDER");
        createFolderRequestBuilder.param("parent", parent);
        createFolderRequestBuilder.param("fFolderName", request.getName());
        createFolderRequestBuilder.param(conflictResolutionMethod);
        if (request.getDescription() != null)
            createFolderRequestBuilder.param("fFolderDescription", request.getDescription());

        addPublicLinkParam(createFolderRequestBuilder);

        return createFolderRequestBuilder.executeSimple();
    }

    @Override
    public Folder getFolder(String folderId)
            throws SyncException {
        // The alias is resolved before getFolderInternal validates the id, so an alias is checked
        // in its resolved form.
        DataBinder folderInfoBinder = getFolderInternal(idMapper.unaliasFolderGUID(folderId, getUserId()));

        IdcDataObjectWrapper folderInfo =
                new IdcDataObjectWrapper(folderInfoBinder, "FolderInfo", "FldDeviceInfo");
        folderInfo = new IdcDataObjectWrapper(folderInfoBinder, folderInfo);
        //populate default folder meta collection
        Map<String, Map<String, String>> folderMetaCollection =
                ItemMapper.getDefaultFolderMetaCollection(folderInfoBinder);

        // The service name passed to the mapper is read from the response's IdcService local.
        // trashLocalServiceFolder is false because this is a single-folder lookup, not a trash
        // browse.
        return syncClient.itemMapper.folderInfo(folderInfo, folderInfoBinder.getLocal("IdcService"), null,
                                                false/* trashLocalServiceFolder*/, folderMetaCollection);

    }

    /**
     * Validates the id against the fFolderGUID: and path: prefixes before any request is made. It
     * then runs FLD_INFO with doRetrieveMetadata from the client config and returns the raw binder
     * for the caller to map.
     */
    private DataBinder getFolderInternal(String folderId)
            throws SyncException {
        idMapper.validateId(folderId, "fFolderGUID:", "path:");
        DataBinder folderInfoBinder;
        try {
            IdcRequestBuilder getFolderRequestBuilder = idcGET("FLD_INFO");
            getFolderRequestBuilder.param("item", folderId);
            addPublicLinkParam(getFolderRequestBuilder);
            getFolderRequestBuilder.param("doRetrieveMetadata", syncClient.getConfig().getDoRetrieveMetadata());
            folderInfoBinder = getFolderRequestBuilder.executeSimple();

        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting item information", e);
        }
        return folderInfoBinder;
    }


    @Override
    public File getFile(String fileId)
            throws InvalidRequestException, ResourceNotFoundException {
        // A null revision sends FLD_INFO without dRevLabel.
        return getFile(fileId, null);
    }

    @Override
    public File getFile(String fileId, String revision)
            throws InvalidRequestException, ResourceNotFoundException {
        // Follows the same steps as getFolder but reads FileInfo. The default folder meta
        // collection from the same response is handed to the mapper together with the file row.
        DataBinder fileInfoBinder = getFileInfoInternal(fileId, revision);
        IdcDataObjectWrapper fileInfo =
                new IdcDataObjectWrapper(fileInfoBinder, "FileInfo", "FldDeviceInfo");
        fileInfo = new IdcDataObjectWrapper(fileInfoBinder, fileInfo);
        //populate default folder meta collection
        Map<String, Map<String, String>> folderMetaCollection =
                ItemMapper.getDefaultFolderMetaCollection(fileInfoBinder);
        return syncClient.itemMapper.fileInfo(fileInfo, fileInfoBinder.getLocal("IdcService"), null,
                                              folderMetaCollection);
    }

    /**
     * Accepts only ids with the fFileGUID: prefix. A non-null revision is checked by
     * validateRevision and sent as dRevLabel.
     */
    private DataBinder getFileInfoInternal(String fileId, String revision)
            throws SyncException {
        idMapper.validateId(fileId, "fFileGUID:");

        DataBinder fileInfo;
        try {
            IdcRequestBuilder fileInfoRequestBuilder = idcGET("FLD_INFO");
            fileInfoRequestBuilder.param("item", fileId);
            if (revision != null)
                fileInfoRequestBuilder.param("dRevLabel", idMapper.validateRevision(revision, false));
            fileInfoRequestBuilder.param("doRetrieveMetadata", syncClient.getConfig().getDoRetrieveMetadata());
            addPublicLinkParam(fileInfoRequestBuilder);
            fileInfo = fileInfoRequestBuilder.executeSimple();

        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting item information", e);
        }

        return fileInfo;
    }

    /**
     * Returns as soon as any argument is non-null and throws only when every value is null. For
     * example, (null, null) fails, while (null, "") passes because an empty description is not
     * null.
     */
    private void verifySomethingToUpdate(Object... values) {
        for (Object value : values) {
            if (value != null)
                return;
        }
        throw invalidRequest("Can not update item, no new parent id or new name was specified");
    }

    @Override
    public Folder updateFolder(String folderToUpdateId, Folder folder)
            throws SyncException {
        Folder updateFolder;
        // Trimming turns a blank id or name into null, but the description is kept as given, so an
        // empty description still counts as an update.
        folderToUpdateId = StringUtils.trimToNull(folderToUpdateId);
        String newName = StringUtils.trimToNull(folder.getName());
        String newDescription = folder.getDescription();
        verifySomethingToUpdate(newName, newDescription);


        if (newName == null && newDescription == null) {
            DataBinder folderInfoBinder = getFolderInternal(folderToUpdateId);
            IdcDataObjectWrapper folderInfo = new IdcDataObjectWrapper(folderInfoBinder, "FolderInfo");
            //populate default folder meta collection
            Map<String, Map<String, String>> folderMetaCollection =
                    ItemMapper.getDefaultFolderMetaCollection(folderInfoBinder);
            updateFolder =
                    syncClient.itemMapper.folderInfo(folderInfo, folderInfoBinder.getLocal("IdcService"), null,
                                                     false/* trashLocalServiceFolder*/, folderMetaCollection);

        } else {
            // Either value may be null; updateFolderMeta sends only the non-null ones.
            updateFolder = updateFolderMeta(folderToUpdateId, newName, newDescription);
        }

        return updateFolder;
    }

    @Override
    public File updateFile(String fileToUpdateId, File file)
            throws SyncException {
        File updateFile;
        fileToUpdateId = StringUtils.trimToNull(fileToUpdateId);
        String newName = StringUtils.trimToNull(file.getName());
        String newDescription = file.getDescription();

        // The id is validated before the check for changes, so a bad id is reported even when
        // nothing would change.
        idMapper.validateId(fileToUpdateId, "fFileGUID:");

        verifySomethingToUpdate(newName, newDescription);

        updateFile = updateFileMeta(fileToUpdateId, newName, newDescription);

        return updateFile;
    }

    @Override
    public File moveFile(String fileToUpdateId, String destinationFolderId,
                         ConflictResolutionMethod conflictResolutionMethod)
            throws SyncException {
        // Moves through the bulk FLD_MOVE with a one-element list, then reads the file again with
        // FLD_INFO so the returned File comes from the state after the move.
        fileToUpdateId = StringUtils.trimToNull(fileToUpdateId);
        idMapper.validateId(fileToUpdateId, "fFileGUID:");
        moveItem(fileToUpdateId, destinationFolderId, conflictResolutionMethod);
        DataBinder fileInfoBinder = getFileInfoInternal(fileToUpdateId, null);
        IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(fileInfoBinder, "FileInfo");

        //populate default folder meta collection
        Map<String, Map<String, String>> folderMetaCollection =
                ItemMapper.getDefaultFolderMetaCollection(fileInfoBinder);
        return syncClient.itemMapper.fileInfo(fileInfo, fileInfoBinder.getLocal("IdcService"), null,
                                              folderMetaCollection);

    }

    @Override
    public Folder moveFolder(String folderToUpdateId, String destinationFolderId,
                             ConflictResolutionMethod conflictResolutionMethod) throws SyncException {
        // Uses the same two steps for folders. The id is checked by validateIds in moveItems and
        // again by getFolderInternal before the re-read.
        folderToUpdateId = StringUtils.trimToNull(folderToUpdateId);
        moveItem(folderToUpdateId, destinationFolderId, conflictResolutionMethod);
        DataBinder folderInfoBinder = getFolderInternal(folderToUpdateId);
        IdcDataObjectWrapper folderInfo = new IdcDataObjectWrapper(folderInfoBinder, "FolderInfo");
        //populate default folder meta collection
        Map<String, Map<String, String>> folderMetaCollection =
                ItemMapper.getDefaultFolderMetaCollection(folderInfoBinder);
        return syncClient.itemMapper.folderInfo(folderInfo, folderInfoBinder.getLocal("IdcService"), null,
                                                false/* trashLocalServiceFolder*/, folderMetaCollection);
    }

    private DataBinder moveItem(String itemToMoveId, String destinationFolderId,
                                ConflictResolutionMethod conflictResolutionMethod)
            throws SyncException {
        // Wraps the single id in an immutable singleton list so moves always go through moveItems.
        return moveItems(Collections.singletonList(itemToMoveId), destinationFolderId, conflictResolutionMethod);

    }

    @Override
    public DataBinder moveItems(List<String> itemIds, String destinationFolderId,
                                ConflictResolutionMethod conflictResolutionMethod) throws SyncException {
        // All ids are validated before the destination alias is resolved. They are then joined by
        // commas into one items parameter, so [a, b] is sent as a,b in a single FLD_MOVE call.
        idMapper.validateIds(itemIds);
        destinationFolderId = idMapper.unaliasFolderGUID(destinationFolderId, getUserId());

        try {
            IdcRequestBuilder moveItemRequestBuilder = idcPOST("FLD_MOVE");
            moveItemRequestBuilder.param("destination", destinationFolderId);
            moveItemRequestBuilder.param("items", StringUtils.join(itemIds, ','));
            moveItemRequestBuilder.param(conflictResolutionMethod);
            addPublicLinkParam(moveItemRequestBuilder);
            return moveItemRequestBuilder.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error moving items", e);
        }
    }

    @Override
    public DataBinder copyItems(List<String> itemIds, String destinationFolderId,
                                ConflictResolutionMethod conflictResolutionMethod) throws SyncException {
        // Follows the same steps as moveItems with FLD_COPY. makeVersionCurrent also uses
        // FLD_COPY, with the item as its own destination.
        idMapper.validateIds(itemIds);
        destinationFolderId = idMapper.unaliasFolderGUID(destinationFolderId, getUserId());

        try {
            IdcRequestBuilder copyItemRequestBuilder = idcPOST("FLD_COPY");
            copyItemRequestBuilder.param("destination", destinationFolderId);
            copyItemRequestBuilder.param("items", StringUtils.join(itemIds, ','));
            copyItemRequestBuilder.param(conflictResolutionMethod);
            addPublicLinkParam(copyItemRequestBuilder);
            return copyItemRequestBuilder.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error copying items", e);
        }
    }


    /**
     * A new name also sets ConflictResolutionMethod to FailDuplicates, so the conflict method for
     * a rename is fixed here and not taken from the caller. The result set that is read depends on
     * the id: FileInfo when IdMapper.isFileId is true, DOC_INFO otherwise.
     */
    private File updateFileMeta(String fileGuid, String newName, String newDescription)
            throws SyncException {
        idMapper.validateId(fileGuid, "fFileGUID:");

        try {
            IdcRequestBuilder editFileRequestBuilder = idcPOST("FLD_EDIT_FILE");
            editFileRequestBuilder.param("item", fileGuid);
            if (newName != null) {
                editFileRequestBuilder.param("fFileName", newName);
                editFileRequestBuilder.param("ConflictResolutionMethod", "FailDuplicates");
            }
            if (newDescription != null)
                editFileRequestBuilder.param("fFileDescription", newDescription);

            addPublicLinkParam(editFileRequestBuilder);

            DataBinder responseData = editFileRequestBuilder.executeSimple();
            String fileInfoResultSetName = IdMapper.isFileId(fileGuid) ? "FileInfo" : "DOC_INFO";
            IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(responseData, fileInfoResultSetName);

            return syncClient.itemMapper.fileInfo(fileInfo, responseData.getLocal("IdcService"), null);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error renaming item", e);
        }

    }


    /**
     * Mirrors updateFileMeta for folders: a rename sends FailDuplicates, a null description is
     * left out, and the FolderInfo set is mapped with FLD_EDIT_FOLDER as the service name.
     */
    private Folder updateFolderMeta(String folderGuid, String newFolderName, String newDescription)
            throws SyncException {
        idMapper.validateId(folderGuid, "fFolderGUID:");

        try {
            IdcRequestBuilder editFolderRequestBuilder = idcPOST("FLD_EDIT_FOLDER");
            editFolderRequestBuilder.param("item", folderGuid);
            if (newFolderName != null) {
                editFolderRequestBuilder.param("fFolderName", newFolderName);
                editFolderRequestBuilder.param("ConflictResolutionMethod", "FailDuplicates");
            }
            if (newDescription != null)
                editFolderRequestBuilder.param("fFolderDescription", newDescription);

            addPublicLinkParam(editFolderRequestBuilder);

            DataBinder responseData = editFolderRequestBuilder.executeSimple();
            IdcDataObjectWrapper folderInfo = new IdcDataObjectWrapper(responseData, "FolderInfo");

            return syncClient.itemMapper.folderInfo(folderInfo, "FLD_EDIT_FOLDER", null);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error renaming item", e);
        }

    }

    @Override
    public FileContent getFileContent(String fileId, String revision, String etag)
            throws SyncException {
        // A null RangeHeader means only a 200 response is accepted as valid.
        return getFileContent(fileId, revision, etag, null /*RangeHeader*/);
    }

    /**
     * A non-null etag goes out as If-None-Match, the standard HTTP conditional header. A range
     * request adds the Range header and accepts 206 as well as 200, so partial content reaches
     * createFileContent.
     */
    @Override
    public FileContent getFileContent(String fileId, String revision, String etag, RangeHeader rangeHeader) {
        try {
            IdcRequestBuilder getFileRequestBuilder = idcGET("GET_FILE");
            addGetFileParams(getFileRequestBuilder, fileId, revision);
            if (etag != null)
                getFileRequestBuilder.header("If-None-Match", etag);

            if (rangeHeader != null) {
                getFileRequestBuilder.header("Range", rangeHeader.toString());
                getFileRequestBuilder.param("ridc:valid-http-codes", "200,206");
            }

            addPublicLinkParam(getFileRequestBuilder);

            ServiceResponse responseData = getFileRequestBuilder.execute();

            return createFileContent(responseData, fileId, revision);

        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting document content {0}", e, fileId);
        }
    }

    protected void addGetFileParams(IdcRequestBuilder getFileRequestBuilder, String fileId, String revision) {
        idMapper.validateId(fileId, "fFileGUID:");
        final boolean isLatest;
        final boolean isLatestReleased;
        {
            String revValue = idMapper.validateRevision(revision, true);
            isLatest = ("@latest".equals(revValue));
            isLatestReleased = ("@latestReleased".equals(revValue));
            if (isLatest || isLatestReleased) {
                getFileRequestBuilder.param("item", fileId);
            } else {
                getFileRequestBuilder.param("item", fileId);
                getFileRequestBuilder.param("dRevLabel", revValue);
            }
        }
    }

    /**
     * An inner class, not static, so each instance can reach syncClient and createCheckInService
     * of this service. Subclasses supply only what to do with an already built request, and the
     * two-argument checkIn builds that request.
     */
    public abstract class FileCheckInFunction {
        public File checkIn(CheckinRequest request, boolean preCheckin) {
            // pre-checkin is only used when the server and the request both allow it
            boolean usePreCheckinService = preCheckin && syncClient.getServerInfo().supports(Feature.PRE_CHECKIN)
                    && request.allowPreCheckin();
            // The builder follows usePreCheckinService, while the callee receives the caller's
            // preCheckin flag and uses it to choose its service name.
            return checkIn(request, createCheckInService(request, usePreCheckinService), preCheckin);
        }

        public abstract File checkIn(CheckinRequest request, IdcRequestBuilder builder, boolean preCheckin);
    }

    /**
     * Needs content or a chunked request, otherwise it fails before any call. IF_REQUIRED tries a
     * pre-check-in first, and NO needs a digest and runs only a pre-check-in. Any other mode runs
     * a full check-in.
     */
    public File fileCheckIn(final FileCheckInFunction checkInFunction, CheckinRequest checkinRequest) {
        File createdFile;
        FileContent fileContent = checkinRequest.content;

        if (fileContent == null && checkinRequest.checkinChunkedRequest == null) {
            throw invalidRequest("No file content is specified for file");
        }
        try {
            // Example: with IF_REQUIRED, a server answering the pre-check-in with 200 makes
            // checkForContentRequired throw, and the second call, with preCheckin false, builds a
            // full request that carries the content.
            if (checkinRequest.sendContentMode == CheckinRequest.SendContentMode.IF_REQUIRED) {
                try {
                    createdFile = checkInFunction.checkIn(checkinRequest, true);
                } catch (ContentRequiredException cre) {
                    createdFile = checkInFunction.checkIn(checkinRequest, false);
                }
            } else if ((checkinRequest.sendContentMode == CheckinRequest.SendContentMode.NO)
                    && (checkinRequest.content.getDigest() == null)) {
                throw new DigestException(DigestException.Reason.HASH_DATA_IS_MISSING);
            } else {
                createdFile =
                        checkInFunction.checkIn(checkinRequest, checkinRequest.sendContentMode ==
                                CheckinRequest.SendContentMode.NO);
            }
        } finally {
            // Runs after both attempts and on failure, so the retry can still read the content and
            // the content is closed whatever the outcome.
            checkinRequest.content.close();
        }
        return createdFile;
    }

    @Override
    public File updateFileContent(CheckinRequest checkinRequest) {
        // Routes the built request to updateFileContentInternal; pre-check-in choice and retry
        // come from fileCheckIn as in createFile.
        return fileCheckIn(new FileCheckInFunction() {
            @Override
            public File checkIn(CheckinRequest request, IdcRequestBuilder builder, boolean preCheckin) {
                return updateFileContentInternal(request, builder, preCheckin);
            }
        }, checkinRequest);
    }

    /**
     * Validates the revision and file id before building anything. Unlike createFileInternal, it
     * sends the description and a non-null parent for every service, and the parent goes out
     * unresolved. A stored ETag becomes If-Match, the standard HTTP precondition, so the new
     * version is accepted only against that version. item is left out for chunk-create services.
     */
    public File updateFileContentInternal(CheckinRequest checkinRequest, IdcRequestBuilder createNewVersionRequestBuilder, boolean isPreCheckin) {
        idMapper.validateRevision(checkinRequest.revisionId, false);
        idMapper.validateFileId(checkinRequest.id);
        try {
            String checkinServiceName =
                    checkinRequest.getCheckinServiceName(isPreCheckin, syncClient.getServerInfo());
            if (!(checkinServiceName.equals("CHUNK_CREATE") || checkinServiceName.equals("FILECHUNK_CREATE"))) {
                createNewVersionRequestBuilder.param(checkinRequest.conflictResolutionMethod);
                createNewVersionRequestBuilder.param("ClearReservation", checkinRequest.clearReservation);
            }

            String desc = StringUtils.trimToNull(checkinRequest.description);
            if (desc != null)
                createNewVersionRequestBuilder.param("fFileDescription", desc);

            if (checkinRequest.reservedById != null)
                createNewVersionRequestBuilder.param("ReservedBy", checkinRequest.reservedById);

            if (checkinRequest.content.getCreated() != null)
                createNewVersionRequestBuilder
                        .paramISO8601("UserCreateDate", checkinRequest.content.getCreated());

            if (checkinRequest.content.getLastModified() != null)
                createNewVersionRequestBuilder
                        .paramISO8601("UserLastModifiedDate", checkinRequest.content.getLastModified());

            if (checkinRequest.parentId != null) {
                createNewVersionRequestBuilder.param("parent", checkinRequest.parentId);
            }

            String etag = checkinRequest.content.getETag();
            if (etag != null)
                createNewVersionRequestBuilder.header("If-Match", etag);

            checkinRequest.setDigestHeaders(createNewVersionRequestBuilder);

            if (!(checkinServiceName.equals("CHUNK_CREATE") || checkinServiceName.equals("FILECHUNK_CREATE")))
                createNewVersionRequestBuilder.param("item", checkinRequest.id);

            if (checkinRequest.requestResponseTimeout != null) {
                createNewVersionRequestBuilder.requestResponseTimeout(checkinRequest.requestResponseTimeout);
            }

            addPublicLinkParam(createNewVersionRequestBuilder);

            ServiceResponse responseData = createNewVersionRequestBuilder.execute();

            checkForContentRequired(createNewVersionRequestBuilder, responseData);
            // Stored before the trash check, so the content's ETag is updated even when
            // ResourceIsInTrashException follows.
            checkinRequest.content.setETag(responseData.getHeader("eTag"));

            DataBinder checkinFileResponseBinder = responseData.getResponseAsBinder();

            // Check if isInTrash
            boolean isInTrash = checkinFileResponseBinder.getLocalData().getBoolean("isInTrash", false);
            if (isInTrash) {
                throw new ResourceIsInTrashException();
            }

            IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(checkinFileResponseBinder, "FileInfo");
            return syncClient.itemMapper.fileInfo(fileInfo, createNewVersionRequestBuilder.getService(), null);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating new version of document", e);
        }


    }

    @Override
    public void deleteChunks(Collection<ChunkData> chunks) throws SyncException {
        // Gen-3 service names are used when the server supports CHECKIN_CHUNKED_GEN3. The same
        // flag goes to ChunkData.toDataResultSet, so the result set is built for the service being
        // called.
        IdcRequestBuilder deleteChunks =
                idcPOST(syncClient.getServerInfo().supports(Feature.CHECKIN_CHUNKED_GEN3) ?
                        "FILECHUNK_BULK_DELETE" : "CHUNK_BULK_DELETE");
        deleteChunks.param("ChunkData", ChunkData.toDataResultSet(chunks, true, syncClient.getServerInfo().supports(Feature.CHECKIN_CHUNKED_GEN3)));
        try {
            deleteChunks.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error deleting chunks", e);
        }

    }

    @Override
    public void deleteAllChunks() throws SyncException {
        // Does nothing on servers without CHECKIN_CHUNKED_GEN3. Where supported,
        // ChunkSelectionMethod All replaces a listed ChunkData set in the bulk delete.
        if (syncClient.getServerInfo().supports(Feature.CHECKIN_CHUNKED_GEN3)) {
            IdcRequestBuilder deleteChunks =
                    idcPOST("FILECHUNK_BULK_DELETE");
            deleteChunks.param("ChunkSelectionMethod", "All");
            try {
                deleteChunks.executeSimple();
            } catch (IdcClientException e) {
                throw exceptionMapper.createSyncException("Error deleting chunks", e);
            }
        }
    }

    @Override
    public File updateChunk(ChunkData chunk, Integer timeout) {
        // A null timeout leaves dUserTempExpiration unset; otherwise it is sent as an int. The
        // whole response binder, not a named result set, is mapped to a File.
        IdcRequestBuilder updateChunks =
                idcPOST(syncClient.getServerInfo().supports(Feature.CHECKIN_CHUNKED_GEN3) ?
                        "FILECHUNK_UPDATE" : "CHUNK_UPDATE");
        updateChunks.param("dObjectName", chunk.chunkID);
        updateChunks.param("dContainerId", chunk.containerID);
        if (timeout != null)
            updateChunks.param("dUserTempExpiration", timeout.intValue());
        try {
            DataBinder chunkServiceResponseBinder = updateChunks.executeSimple();

            IdcDataObjectWrapper chunkDataObject = new IdcDataObjectWrapper(chunkServiceResponseBinder);
            return syncClient.itemMapper.fileInfo(chunkDataObject,
                    updateChunks.getService(), null);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error updating chunks", e);
        }

    }

    @Override
    public File getChunk(ChunkData chunk) {
        // Picks the service name by the same gen-3 check as the other chunk calls, and maps the
        // whole binder as updateChunk does.
        IdcRequestBuilder chunkInfoRequest =
                idcPOST(syncClient.getServerInfo().supports(Feature.CHECKIN_CHUNKED_GEN3) ?
                        "FILECHUNK_INFO" : "CHUNK_INFO");
        chunkInfoRequest.param("dObjectName", chunk.chunkID);
        chunkInfoRequest.param("dContainerId", chunk.containerID);
        try {
            DataBinder chunkInfoResponseBinder = chunkInfoRequest.executeSimple();
            IdcDataObjectWrapper chunkDataObject = new IdcDataObjectWrapper(chunkInfoResponseBinder);

            return syncClient.itemMapper.fileInfo(chunkDataObject, chunkInfoRequest.getService(), null);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting chunk information", e);
        }
    }

    @Override
    public boolean isCheckinChunkedServiceAvailable() {
        // True only when the server supports either chunked check-in feature and the client has a
        // cloud storage config marked configured. A null config gives false.
        boolean serviceAvailable = syncClient.getServerInfo().supports(Feature.CHECKIN_CHUNKED) ||
                syncClient.getServerInfo().supports(Feature.CHECKIN_CHUNKED_GEN3);
        if (!serviceAvailable) {
            return false;
        }
        CloudStorageConfig config = syncClient.getCloudStorageConfig();
        return (config != null && config.cloudStorageConfigured);
    }

    @Override
    public boolean isGetFileContentRangeSupported() {
        // Needs both the GETFILE_CONTENT_RANGE feature and a configured cloud storage config; a
        // missing config means ranged downloads are reported as unsupported.
        if (!syncClient.getServerInfo().supports(Feature.GETFILE_CONTENT_RANGE))
            return false;
        CloudStorageConfig config = syncClient.getCloudStorageConfig();
        return (config != null && config.cloudStorageConfigured);
    }

    @Override
    public ItemList getPersonalItems(FolderBrowseRequest folderBrowseRequest) throws SyncException {
        IdcRequestBuilder folderBrowseRequestBuilder = idcGET("FLD_BROWSE_PERSONAL");
        // Maps the parent alias to the source parameter: @sharedWithMe sends shared and @me sends
        // owned. A null parent or @cloudHome sends no source, and any other value is rejected
        // before the browse runs.
        if (StringUtils.equals(folderBrowseRequest.parentId, "@sharedWithMe"))
            folderBrowseRequestBuilder.param("source", "shared");
        else if (StringUtils.equals(folderBrowseRequest.parentId, "@me"))
            folderBrowseRequestBuilder.param("source", "owned");
        else if (folderBrowseRequest.parentId != null && !folderBrowseRequest.parentId.equals("@cloudHome"))
            throw invalidRequest("Invalid folder browse personal source: {0}", folderBrowseRequest.parentId);
        return getBrowseItemList(folderBrowseRequestBuilder, folderBrowseRequest);
    }

    @Override
    public ItemList getFolderItems(FolderBrowseRequest folderBrowseRequest) throws SyncException {
        // parentId may name several folders; unaliasFolderGUIDList turns them into the single
        // items value.
        String folderIds = idMapper.unaliasFolderGUIDList(folderBrowseRequest.parentId, getUserId());
        IdcRequestBuilder folderBrowseRequestBuilder = idcGET("FLD_BROWSE");
        folderBrowseRequestBuilder.param("items", folderIds);
        addPublicLinkParam(folderBrowseRequestBuilder);
        return getBrowseItemList(folderBrowseRequestBuilder, folderBrowseRequest);
    }

    /**
     * Runs the browse and maps the listed folder when FolderInfo has exactly one row. It then maps
     * the children and builds an ItemList whose offset and limit echo the request and whose totals
     * come from the response locals.
     */
    protected ItemList getBrowseItemList(final IdcRequestBuilder folderBrowseRequestBuilder,
                                         final FolderBrowseRequest folderBrowseRequest)
            throws SyncException {
        try {
            DataBinder responseData = wccRunBrowseService(folderBrowseRequestBuilder, folderBrowseRequest);

            IdcDataObjectWrapper parentFolder = null;
            Folder targetFolder = null;

            // FolderInfo ResultSet
            DataResultSet folderInfoResultSet = responseData.getResultSet("FolderInfo");
            // No FolderInfo set, or several rows, leaves parentFolder null. Children are then
            // mapped without a parent, and no parent folder is set on the list.
            if (folderInfoResultSet != null && folderInfoResultSet.getRows().size() == 1)
                parentFolder = new IdcDataObjectWrapper(responseData, "FolderInfo");


            DataObject localData = responseData.getLocalData();

            // ChildItems local data
            int totalFileCount = Math.max(0, localData.getInteger("TotalChildFilesCount"));
            int totalFolderCount = Math.max(0, localData.getInteger("TotalChildFoldersCount"));
            int totalItemCount = Math.max(0, localData.getInteger("TotalChildItemsCount"));
            Math.max(0, localData.getInteger("numFiles"));
            Math.max(0, localData.getInteger("numFolders"));

            // Folder
            Map<String, Map<String, String>> folderMetaCollection = ItemMapper.getDefaultFolderMetaCollection(responseData);
            if (parentFolder != null) {
                // In a trash browse, only the listed folder itself gets the preview, download and read
                // capabilities. Children get delete only.
                boolean trashLocalServiceFolder = true;
                targetFolder =
                        syncClient.itemMapper.folderInfo(parentFolder, folderBrowseRequestBuilder.getService(), null, trashLocalServiceFolder, folderMetaCollection);

            }

            // Process result sets.
            List<Item> folderChildrenList = processResultsSets(responseData, folderBrowseRequestBuilder.getService(), parentFolder);

            // Create the list
            PaginationParams pagination = folderBrowseRequest.pagination;
            // pagination is non-null here because wccRunBrowseService already rejected a null one.
            ItemList itemListResult = new ItemList(folderChildrenList, pagination.getOffset(), pagination.getLimit(),
                                                   totalItemCount);
            itemListResult.setTotalFileCount(totalFileCount);
            itemListResult.setTotalFolderCount(totalFolderCount);
            if (targetFolder != null)
                itemListResult.setParentFolder(targetFolder);

            return itemListResult;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error listing child items", e);
        }
    }

    /**
     * Handles two response shapes. A combined ChildItems set is read row by row, with fItemType
     * choosing File or Folder. Separate ChildFolders and ChildFiles sets put every folder before
     * every file. Row order within each set is kept.
     */
    private List<Item> processResultsSets(DataBinder responseData, String serviceName,
                                          IdcDataObjectWrapper parentFolder) {
        List<Item> folderChildrenList = new ArrayList<Item>();

        Map<String, Map<String, String>> folderMetaCollection = ItemMapper.getDefaultFolderMetaCollection(responseData);
        if (responseData.getResultSet("ChildItems") != null) {
            List<DataObject> folders = IdcUtils.getResultSetRows(responseData, "ChildItems");
            for (DataObject currentNode : folders) {
                IdcDataObjectWrapper folderChild = new IdcDataObjectWrapper(currentNode);

                // Any fItemType other than File is mapped as a folder.
                if (folderChild.getString("fItemType").equals("File")) {
                    File file =
                            syncClient.itemMapper.fileInfo(folderChild, serviceName, parentFolder, folderMetaCollection);
                    folderChildrenList.add(file);
                } else {
                    // Folder
                    Folder folder =
                            syncClient.itemMapper.folderInfo(folderChild, serviceName, parentFolder,
                                    false /* trashLocalServiceFolder*/, folderMetaCollection);
                    folderChildrenList.add(folder);
                }
            }
        } else {
            //folders info
            List<DataObject> folders = IdcUtils.getResultSetRows(responseData, "ChildFolders");
            for (DataObject currentNode : folders) {
                IdcDataObjectWrapper folderChild = new IdcDataObjectWrapper(currentNode);
                Folder folder =
                        syncClient.itemMapper.folderInfo(folderChild, serviceName, parentFolder,
                                false /* trashLocalServiceFolder*/, folderMetaCollection);
                folderChildrenList.add(folder);
            }

            //files info
            List<DataObject> files = IdcUtils.getResultSetRows(responseData, "ChildFiles");
            for (DataObject currentNode : files) {
                IdcDataObjectWrapper folderChild = new IdcDataObjectWrapper(currentNode);
                File file =
                        syncClient.itemMapper.fileInfo(folderChild, serviceName, parentFolder, folderMetaCollection);
                folderChildrenList.add(file);
            }

        }
        return folderChildrenList;
    }


    /**
     * Public and lets IdcClientException through. Pagination is checked before any parameter is
     * added. Facets run after the per-type parameters, and sorting runs after facets;
     * doRetrieveMetadata is added last.
     */
    public DataBinder wccRunBrowseService(IdcRequestBuilder folderBrowseRequestBuilder,
                                          FolderBrowseRequest folderBrowseRequest)
            throws IdcClientException {
        PaginationParams pagination = folderBrowseRequest.pagination;
        if (pagination == null) {
            throw invalidRequest("Invalid pagination settings");
        }

        folderBrowseRequestBuilder.param("doFilterSystemFolders", "1");

        addCountsToFolderListingRequest(folderBrowseRequestBuilder, folderBrowseRequest, pagination);
        // A keyword becomes a substring query on fFileName and another on fFolderName, so files
        // and folders are both filtered by it.
        if (folderBrowseRequest.hasKeyword()) {

            String filesQueryText =
                    QueryTextBuilder.queryText().substring("fFileName", folderBrowseRequest.keyword);
            folderBrowseRequestBuilder.param("filesFilterQuery", filesQueryText);

            String foldersQueryText =
                    QueryTextBuilder.queryText().substring("fFolderName", folderBrowseRequest.keyword);
            folderBrowseRequestBuilder.param("foldersFilterQuery", foldersQueryText);
        }

        addFacetsToFolderListingRequest(folderBrowseRequestBuilder, folderBrowseRequest);

        addOrderByToFolderListingRequest(folderBrowseRequestBuilder, folderBrowseRequest);

        folderBrowseRequestBuilder.param("doRetrieveMetadata", syncClient.getConfig().getDoRetrieveMetadata());

        return folderBrowseRequestBuilder.executeSimple();
    }

    /**
     * Files-only or folders-only requests use per-type row parameters, but only on
     * FLD_BROWSE_PERSONAL and FLD_BROWSE. Requests for both types use a folders-first combined
     * page on any service. Example: files only, offset 20, limit 10 on FLD_BROWSE sends itemType
     * File, fileStartRow 20, fileCount 10 and testedFileCount 10. A request for neither type, or
     * for one type on another service, is rejected.
     */
    private void addCountsToFolderListingRequest(IdcRequestBuilder folderBrowseRequestBuilder,
                                                 FolderBrowseRequest folderBrowseRequest,
                                                 PaginationParams pagination) {
        if (folderBrowseRequest.includeFiles() && !folderBrowseRequest.includeFolders() &&
                (folderBrowseRequestBuilder.getService().equals("FLD_BROWSE_PERSONAL") ||
                        folderBrowseRequestBuilder.getService().equals("FLD_BROWSE"))) {
            folderBrowseRequestBuilder.param("itemType", "File");
            folderBrowseRequestBuilder.param("fileStartRow", pagination.getOffset());
            folderBrowseRequestBuilder.param("fileCount", pagination.getLimit());
            folderBrowseRequestBuilder.param("testedFileCount", pagination.getLimit());
        } else if (!folderBrowseRequest.includeFiles() && folderBrowseRequest.includeFolders() &&
                (folderBrowseRequestBuilder.getService().equals("FLD_BROWSE_PERSONAL") ||
                        folderBrowseRequestBuilder.getService().equals("FLD_BROWSE"))) {
            folderBrowseRequestBuilder.param("itemType", "Folder");
            folderBrowseRequestBuilder.param("folderStartRow", pagination.getOffset());
            folderBrowseRequestBuilder.param("folderCount", pagination.getLimit());
        } else if (folderBrowseRequest.includeFiles() && folderBrowseRequest.includeFolders()) {
            folderBrowseRequestBuilder.param("doCombinedBrowse", true);
            folderBrowseRequestBuilder.param("foldersFirst", true);
            folderBrowseRequestBuilder.param("combinedStartRow", pagination.getOffset());
            folderBrowseRequestBuilder.param("combinedCount", pagination.getLimit());
        } else {
            // Invalid configuration settings
            throw invalidRequest("Invalid folder browse type");
        }
    }


    /**
     * Add orderBy fields to the folder listing request
     *
     * @param folderBrowseRequestBuilder request builder
     * @param folderBrowseRequest folderBrowseRequest
     */
    private void addOrderByToFolderListingRequest(IdcRequestBuilder folderBrowseRequestBuilder,
                                                  FolderBrowseRequest folderBrowseRequest) {
        // Only folders-only requests on FLD_BROWSE_PERSONAL use the folder sort parameters. Every
        // other case, including folders-only on FLD_BROWSE, uses the combined ones, and the two
        // cases pass different second arguments to mapFolderField.
        if (folderBrowseRequest.orderBy != null) {
            String fieldName = folderBrowseRequest.orderBy.getFieldName();
            // Folders
            if (!folderBrowseRequest.includeFiles() && folderBrowseRequest.includeFolders() &&
                    folderBrowseRequestBuilder.getService().equals("FLD_BROWSE_PERSONAL")) {
                folderBrowseRequestBuilder
                        .param("foldersSortField", ItemMapper.mapFolderField(fieldName, false));
                folderBrowseRequestBuilder
                        .param("foldersSortOrder", folderBrowseRequest.orderBy.getSortOrder());
            } else {
                folderBrowseRequestBuilder
                        .param("combinedSortField", ItemMapper.mapFolderField(fieldName, true));
                folderBrowseRequestBuilder
                        .param("combinedSortOrder", folderBrowseRequest.orderBy.getSortOrder());
            }
        }
    }

    /**
     * Add query fields to the folder listing request
     *
     * @param folderBrowseRequestBuilder request builder
     * @param folderBrowseRequest        folderBrowseRequest
     */
    private void addFacetsToFolderListingRequest(IdcRequestBuilder folderBrowseRequestBuilder,
                                                 FolderBrowseRequest folderBrowseRequest) {


        List<String> filesFacetList = new ArrayList<String>();
        List<String> foldersFacetList = new ArrayList<String>();

        if (folderBrowseRequest.hasFilters()) {
            for (Map.Entry<String, String> filter : folderBrowseRequest.filters.entrySet()) {
                String fieldname = filter.getKey();
                String value = filter.getValue();

                // The @me placeholder in a filter value is replaced with the current user id
                // before it is sent.
                if (value.equals("@me")) {
                    value = getUserId();
                }

                // A filter is sent for files only when mapFileField changes its name, and for
                // folders only when mapFolderField does. A field that neither mapper changes is
                // dropped. Each sent name is recorded for the matching FilterParams parameter.
                String mappedFileField = syncClient.itemMapper.mapFileField(fieldname, false);
                if (!fieldname.equals(mappedFileField)) {
                    folderBrowseRequestBuilder.param(mappedFileField, value);
                    filesFacetList.add(mappedFileField);
                }

                String mappedFolderField = ItemMapper.mapFolderField(fieldname, false);
                if (!fieldname.equals(mappedFolderField)) {
                    folderBrowseRequestBuilder.param(mappedFolderField, value);
                    foldersFacetList.add(mappedFolderField);
                }
            }
        }

        // With digital-asset support and a request that wants the DAM default, fApplication is
        // merged. Any comma-separated values already on the builder are kept, framework and
        // framework.dam are added if missing, and trash browses also get framework.trash.revision.
        // Example: an existing value custom becomes custom, framework, framework.dam.
        if (syncClient.getServerInfo().supports(Feature.DIGITAL_ASSETS) &&
                folderBrowseRequest.addDAMFrameworkByDefault()) {
            String apps = folderBrowseRequestBuilder.getParam("fApplication");

            Collection<String> fApplicationValues = new ArrayList();
            if (apps != null) {
                fApplicationValues.addAll(Arrays.asList(apps.split(",")));
            }

            if (!fApplicationValues.contains("framework")) {
                fApplicationValues.add("framework");
            }

            if (!fApplicationValues.contains("framework.dam")) {
                fApplicationValues.add("framework.dam");
            }

            if (folderBrowseRequestBuilder.getService().equals("FLD_BROWSE_TRASH")) {
                fApplicationValues.add("framework.trash.revision");
            }

            folderBrowseRequestBuilder.param("fApplication", fApplicationValues);

            foldersFacetList.add("fApplication");
            filesFacetList.add("fApplication");
        }

        // Add filesFilterParams and foldersFilterParams
        if (filesFacetList.size() > 0) {
            // An empty list sends no FilterParams parameter, so a browse with no mapped filters
            // and no DAM default carries neither.
            folderBrowseRequestBuilder.param("filesFilterParams", filesFacetList);
        }

        if (foldersFacetList.size() > 0) {
            folderBrowseRequestBuilder.param("foldersFilterParams", foldersFacetList);
        }
    }

    /**
     * Parses the Content-Disposition header sent by the server.
     *
     * @param contentDisposition Content-Disposition Header
     * @return Returns the filename parameter
     * parsed from this header.
     */
    public String getFilenameFromContentDisposition(String contentDisposition) {
        final BasicHeaderValueParser parser = new BasicHeaderValueParser();
        final HeaderElement[] parsedElements =
                parser.parseElements(contentDisposition, new ParserCursor(0, contentDisposition.length()));

        // A bare element named filename is returned first. Otherwise the parameters of each
        // element are searched, and the first parameter named exactly filename wins. Example: for
        // inline; filename=a.txt the element inline carries filename=a.txt, which is returned, and
        // a filename* parameter never matches. No match gives null.
        for (HeaderElement e : parsedElements) {
            if ("filename".equals(e.getName())) {
                return e.getValue();
            } else {
                NameValuePair[] param = e.getParameters();
                for (NameValuePair pair : param) {
                    if ("filename".equals(pair.getName())) {
                        return pair.getValue();
                    }
                }
            }
        }

        return null;
    }

    FileContent createFileContent(ServiceResponse serviceResponse, String fileKey) throws SyncException {
        // With no revision, a synthesized file name carries no revision suffix.
        return createFileContent(serviceResponse, fileKey, null);
    }


    /**
     * Turns a GET_FILE or GET_THUMBNAIL response into FileContent. A binder response with 200 or
     * 206 is treated as a stream. Any other binder status, or another response type, becomes a
     * SyncException for the given id. The response stream is handed to FileContent unread, along
     * with the values collected from the headers.
     */
    FileContent createFileContent(ServiceResponse responseData, String guidOrId, String revisionId)
            throws SyncException {

        try {
            int responseCode = Integer.parseInt(responseData.getHeader("ridc-http-status-code"));
            ServiceResponse.ResponseType responseType = responseData.getResponseType();
            if (responseType == ServiceResponse.ResponseType.BINDER) {
                //A binder response with status 200 or 206 carries the content stream.
                if ((responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) &&
                        responseType == ServiceResponse.ResponseType.BINDER) {
                    responseType = ServiceResponse.ResponseType.STREAM;
                } else {
                    DataBinder responseBodyBinder = responseData.getResponseAsBinder();
                    throw exceptionMapper.createSyncException("Error getting document content {0}", null, guidOrId);
                }
            }

            if (responseType == ServiceResponse.ResponseType.STREAM) {
                InputStream fileContentStream;
                String contentType;
                long contentLength;
                Calendar lastModified;
                String filename;
                String eTag;

                fileContentStream = responseData.getResponseStream();
                contentType = responseData.getHeader("Content-Type");
                // A missing or blank Content-Length gives 0; a non-numeric value throws
                // NumberFormatException from Long.parseLong.
                contentLength = StringUtils.stripToNull(responseData.getHeader("Content-Length")) != null ?
                        Long.parseLong(responseData.getHeader("Content-Length")) : 0;

                String contentDisposition = responseData.getHeader("Content-Disposition");

                //Content-Disposition
                //attachment; filename=testReport80276.pdf; filename*=utf-8''testReport80276.pdf
                if (contentDisposition != null) {
                    filename = getFilenameFromContentDisposition(contentDisposition);
                } else {
                    // Without Content-Disposition, the extension is the MIME subtype, for example
                    // jpeg from image/jpeg. A type without a slash is used whole, and png is used
                    // only when there is no Content-Type. With GUID g and revision 3 the name is
                    // g_3.jpeg; without a revision it is g.jpeg.
                    String extension = "png";
                    if (contentType != null) {
                        if (contentType.lastIndexOf("/") > -1) {
                            extension = contentType.substring(contentType.lastIndexOf("/") + 1);
                        } else {
                            extension = contentType;
                        }
                    }

                    String guid = idMapper.toGUID(guidOrId);
                    filename = (revisionId != null) ? guid + "_" + revisionId + "." + extension :
                            guid + "." + extension;
                }

                // Last-Modified is converted from its HTTP date text to a Calendar by
                // HttpDateConverter.
                lastModified = HttpDateConverter.convertStringToCalendar(responseData.getHeader("Last-Modified"));
                eTag = responseData.getHeader("eTag");

                // Any digest the server sent in the response headers is read by DigestHeaderUtils
                // and passed on with the content.
                Digest digest = DigestHeaderUtils.createFromResponse(responseData);

                ContentRange range;
                // A malformed Content-Range is reported as a SyncException for this item instead
                // of a ParseException. A missing header gives a null range.
                try {
                    String contentRangeText = responseData.getHeader("Content-Range");
                    range = contentRangeText == null ? null : new ContentRange(contentRangeText);
                } catch (ParseException e) {
                    throw exceptionMapper.createSyncException("Error getting document content {0}", null, guidOrId);
                }

                return new FileContent(fileContentStream, contentType, contentLength, filename, lastModified, eTag,
                                       digest, range);
            } else {
                responseData.getResponseAsBinder();
                throw exceptionMapper.createSyncException("Error getting document content {0}", null, guidOrId);
            }
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting document content {0}", e, guidOrId);
        }
    }


    /**
     * Blank names fail before any pattern is built. The length, leading-space, trailing-space and
     * special-character checks exclude one another in that order. The reserved-word checks after
     * them run independently and overwrite the cause, so the reported cause is the last rule that
     * matched.
     */
    public static void validateItemName(String itemName, boolean shouldCheckForInternalFolders)
            throws InvalidNameException {
        String message = null;
        InvalidNameException.InvalidNameCauseEnum invalidNameCause =
                InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_UNKNOWN;

        if (StringUtils.isBlank(itemName)) {
            invalidNameCause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_EMPTY;
            message = "Empty names are not allowed. Please add a name";
        } else {

            //Regular Names

            //1. White space at beginning
            Matcher startWhiteSpaceVerifyMatch = Pattern.compile("(^\\s.)").matcher(itemName);

            //2. Trailing white space at end
            Matcher endWhiteSpaceVerifyMatch = Pattern.compile("(.\\s$)").matcher(itemName);

            //3. Special Characters : / * < > | ? : \ "
            Matcher specialCharactersVerifyMatch = Pattern.compile("[/*<>|?:\\\\\"]").matcher(itemName);

            // Length is checked first, so a 300-character name that also starts with a space is
            // reported only as too long. \s covers tabs and other whitespace, and each pattern
            // needs one other character next to the whitespace, which any non-blank name has.
            if (itemName.length() > 250) {
                invalidNameCause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_TOO_LONG;
                message = "The name is too long";
            } else if (startWhiteSpaceVerifyMatch.find()) {
                invalidNameCause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_START_WITH_SPACE;
                message = "The name cannot start with a space";
            } else if (endWhiteSpaceVerifyMatch.find()) {
                invalidNameCause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_END_WITH_SPACE;
                message = "The name cannot end with a space";
            } else if (specialCharactersVerifyMatch.find()) {
                invalidNameCause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_INVALID_CHARS;
                message = "The name contains invalid characters (/\\*\"<>!?:)";
            }

            //Internal Words
            Matcher internalWordsVerifyMatch =
                    Pattern.compile("^(\\.|\\.\\.|CON|PRN|AUX|CLOCK\\$|NUL|NULL|COM0|COM1|COM2|COM3|COM4|COM5|COM6|COM7|COM8|COM9|LPT0|LPT1|LPT2|LPT3|LPT4|LPT5|LPT6|LPT7|LPT8|LPT9)$",
                                    Pattern.CASE_INSENSITIVE).matcher(itemName);
            // The whole name must equal a reserved word, ignoring case: con matches, con.txt does
            // not, and neither do the dots in a.b.
            if (internalWordsVerifyMatch.find()) {
                invalidNameCause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_INTERNAL_WORD;
                message = "The name cannot be an internal word";
            }

            // These folder names are reserved only when the caller asks for that check. The
            // REALITEMS and _REAL_ITEMS check below applies to every call.
            if (shouldCheckForInternalFolders && Pattern.compile(
                    "^(Shared By Me|Shared With Me|Favorites|Trash|Personal Libraries)$",
                    Pattern.CASE_INSENSITIVE).matcher(itemName).find()) {
                invalidNameCause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_INTERNAL_WORD;
                message = "The name cannot be an internal word";
            }

            if (shouldCheckForInternalFolders && Pattern.compile("^(Users|_shortcuts)$",
                                                                 Pattern.CASE_INSENSITIVE).matcher(itemName).find()) {
                invalidNameCause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_INTERNAL_WORD;
                message = "The name cannot be an internal word";
            }

            if (Pattern.compile("^(REALITEMS|_REAL_ITEMS)$", Pattern.CASE_INSENSITIVE).matcher(itemName).find()) {
                invalidNameCause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_INTERNAL_WORD;
                message = "The name cannot be an internal word";
            }
        }

        if (message != null) {
            // The cause enum travels with the message, so callers can tell the rule that failed
            // without parsing text.
            throw new InvalidNameException(message, invalidNameCause, null);
        }
    }

    @Override
    public Iterable<String> reverseLookupFolderAliases(String folderId) {
        // Resolves aliases for the current user, so the same folder id can give different aliases
        // for different users.
        return idMapper.reverseLookupAliases(folderId, getUserId());
    }

    /**
     * Uses the same item and revision parameters and response handling as getFileContent, but with
     * no ETag or range. The fallback name uses the returned Content-Type subtype.
     */
    @Override
    public FileContent getThumbnail(String fileId, String revision) {
        try {
            IdcRequestBuilder getThumbnailRequestBuilder = idcGET("GET_THUMBNAIL");
            addGetFileParams(getThumbnailRequestBuilder, fileId, revision);

            addPublicLinkParam(getThumbnailRequestBuilder);

            ServiceResponse responseData = getThumbnailRequestBuilder.execute();
            return createFileContent(responseData, fileId, revision);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting item thumbnail", e);
        }
    }

    @Override
    public List<Folder> getFolderPaths(String itemId, boolean targetFolderGivenId) {
        // Builds a breadcrumb from the PathFolders rows in the order returned. The requested
        // item's own row is dropped unless the id is a folder id and targetFolderGivenId is true.
        idMapper.validateId(itemId); // Validate id first
        boolean isFolderId = IdMapper.isFolderId(itemId);

        try {
            IdcRequestBuilder breadcrumbPathRequestBuilder = idcGET("FLD_GET_PATH_FOLDERS");
            breadcrumbPathRequestBuilder.param("items", itemId);
            addPublicLinkParam(breadcrumbPathRequestBuilder);

            DataBinder responseData = breadcrumbPathRequestBuilder.executeSimple();

            List<DataObject> folderPath = IdcUtils.getResultSetRows(responseData, "PathFolders");
            int breadcrumbNodeCount = folderPath.size();
            List<Folder> breadcrumbPath = new ArrayList<Folder>(folderPath.size());

            // No rows give an empty list, without the @cloudHome entry.
            if (breadcrumbNodeCount == 0)
                return breadcrumbPath;

            DataObject firstResult = folderPath.get(0);
            String firstResultGUID = firstResult.get("fItemGUID");
            // When the first row's GUID does not start with F:USER, a synthetic @cloudHome folder
            // is put in front. Otherwise the first row itself is renamed to @cloudHome below.
            boolean addCloudHome = !StringUtils.startsWith(firstResultGUID, "F:USER");

            if (addCloudHome) {
                Folder cloudHome = new Folder();
                cloudHome.setId("@cloudHome");
                cloudHome.setSource(syncClient);
                cloudHome.setName("@cloudHome");
                breadcrumbPath.add(cloudHome);
            }

            String guid = idMapper.toGUID(itemId);
            for (int i = 0; i <= breadcrumbNodeCount - 1; ++i) {
                DataObject object = folderPath.get(i);

                // Skip the item itself unless a folder id was given as target
                if ((!isFolderId || !targetFolderGivenId) && StringUtils.equals(guid, object.get("fItemGUID")))
                    continue;

                // Every entry's parent id is converted as a folder GUID, including the entry
                // renamed to @cloudHome.
                String parentId = IdMapper.idFromFolderGUID(object.get("fParentGUID"));
                String id;
                String name;

                if (i == 0 && !addCloudHome) {
                    id = "@cloudHome";
                    name = "@cloudHome";
                } else {
                    name = object.get("fItemName");
                    // For a file id, a last row that was not skipped gets its id from
                    // idFromFileGUID; every other row uses idFromFolderGUID.
                    if (i == breadcrumbNodeCount - 1 && !isFolderId)
                        id = IdMapper.idFromFileGUID(object.get("fItemGUID"));
                    else
                        id = IdMapper.idFromFolderGUID(object.get("fItemGUID"));
                }

                // Add a new folder
                Folder folder = new Folder();
                folder.setId(id);
                folder.setSource(syncClient);
                folder.setName(name);
                folder.setParentId(parentId);
                breadcrumbPath.add(folder);
            }

            return breadcrumbPath;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting item's path information", e);
        }
    }

    @Override
    public File setReservation(String fileId, String etag) {
        // A non-null etag becomes If-Match, so the reservation depends on the file matching that
        // version. A response flagged isInTrash raises ResourceIsInTrashException instead of
        // returning a File.
        idMapper.validateId(fileId, "fFileGUID:");
        try {
            IdcRequestBuilder setReservationRequestBuilder = idcPOST("FLD_SET_RESERVATION");
            setReservationRequestBuilder.param("item", fileId);
            if (etag != null) {
                setReservationRequestBuilder.header("If-Match", etag);
            }
            DataBinder fileResponseBinder = setReservationRequestBuilder.executeSimple();
            boolean isInTrash = fileResponseBinder.getLocalData().getBoolean("isInTrash", false);
            if (isInTrash) {
                throw new ResourceIsInTrashException();
            }
            IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(fileResponseBinder, "FileInfo");
            return syncClient.itemMapper.fileInfo(fileInfo, "FLD_SET_RESERVATION", null);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error setting a reservation for file {0}", e);
        }
    }

    @Override
    public File clearReservation(String fileId, String reservedByUserName, String clearComment) {
        // fReservedBy names the user whose reservation is cleared. A null comment sends no
        // dClearedMessage.
        idMapper.validateId(fileId, "fFileGUID:");
        try {
            IdcRequestBuilder clearReservationRequestBuilder = idcPOST("FLD_CLEAR_RESERVATION");
            clearReservationRequestBuilder.param("item", fileId);
            clearReservationRequestBuilder.param("fReservedBy", reservedByUserName);
            if (clearComment != null) {
                clearReservationRequestBuilder.param("dClearedMessage", clearComment);
            }
            DataBinder fileResponseBinder = clearReservationRequestBuilder.executeSimple();
            IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(fileResponseBinder, "FileInfo");
            return syncClient.itemMapper.fileInfo(fileInfo, "FLD_CLEAR_RESERVATION", null);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error clearing the reservation of file {0} for user {1}", e);
        }
    }

    @Override
    public List<FileVersion> getFileVersionHistory(String fileId) {
        // Each REVISIONS row is mapped together with the file's FileInfo, then sorted by
        // FileVersion.FileVersionComparator. The returned order is the comparator's, not the
        // server's row order.
        idMapper.validateId(fileId, "fFileGUID:");
        try {
            IdcRequestBuilder fileHistoryRequestBuilder = idcPOST("FLD_FILE_REVISIONS");
            fileHistoryRequestBuilder.param("item", fileId);
            DataBinder fileResponseBinder = fileHistoryRequestBuilder.executeSimple();
            IdcDataObjectWrapper parentFileInfo = new IdcDataObjectWrapper(fileResponseBinder, "FileInfo");
            List<DataObject> versionHistory =
                        IdcUtils.getResultSetRows(fileResponseBinder, "REVISIONS");
            List<FileVersion> fileVersions = new ArrayList<FileVersion>(versionHistory.size());

            for (DataObject object : versionHistory) {
                IdcDataObjectWrapper fileInfo = new IdcDataObjectWrapper(object);
                FileVersion revision = syncClient.itemMapper.fileVersionInfo(parentFileInfo, fileInfo);
                fileVersions.add(revision);
            }

            Collections.sort(fileVersions, new FileVersion.FileVersionComparator());

            return fileVersions;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting file's version history", e);
        }
    }

    @Override
    public void makeVersionCurrent(String itemId, String revisionId) {
        try {
            // Copies the item onto itself with FLD_COPY. dRevLabel picks the revision to copy, and
            // ReviseDuplicates is the conflict method for the item colliding with itself. The item
            // id is sent without validation.
            IdcRequestBuilder makeCurrentVersionRequestBuilder = idcPOST("FLD_COPY");
            makeCurrentVersionRequestBuilder.param("items", itemId);
            makeCurrentVersionRequestBuilder.param("destination", itemId);
            makeCurrentVersionRequestBuilder.param("dRevLabel", revisionId);
            makeCurrentVersionRequestBuilder.param(ConflictResolutionMethod.ReviseDuplicates);
            makeCurrentVersionRequestBuilder.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error making version {0} the current version", e, revisionId);
        }
    }


    @ServerInteraction(mode = ServerInteraction.Mode.LOCAL)
    @Override
    public List<MemberLink> getMemberLinks(String itemId, String itemName) {
        // Makes no idc request itself. A File or Folder is built from the account id and item id,
        // named by the caller, and the item mapper builds the links from the matching GUID.
        idMapper.validateId(itemId);
        if (IdMapper.isFileId(itemId)) {
            File file = new File(syncClient.getServerAccountId(), itemId);
            file.setName(itemName);

            String customFileLinkUrl = idMapper.toFileGUID(itemId);
            return syncClient.itemMapper.getFileMemberLinks(file, customFileLinkUrl);
        } else {
            Folder folder = new Folder(syncClient.getServerAccountId(), itemId);
            folder.setName(itemName);

            String customFolderLinkUrl = idMapper.toFolderGUID(itemId);
            return syncClient.itemMapper.getFolderMemberLinks(folder, customFolderLinkUrl);
        }
    }

    @Override
    public String getItemTags(String itemId) {
        // Reads xTags from the GET_METADATA locals. If that value is blank, it falls back to the
        // dDefaultFolderMetaCollection rows and sorts their xTags with ItemMapper.sortTags. With
        // several rows the last one wins, and with none the blank local value is returned.
        idMapper.validateId(itemId, "fFileGUID:", "fFolderGUID:");

        try {
            IdcRequestBuilder getMetadataRequestBuilder = idcGET("GET_METADATA");
            getMetadataRequestBuilder.param("item", itemId);
            addPublicLinkParam(getMetadataRequestBuilder);
            DataBinder responseData = getMetadataRequestBuilder.executeSimple();
            String tagsString = responseData.getLocal("xTags");
            if (StringUtils.stripToNull(tagsString) == null) {
                List<DataObject> folderMetaCollection =
                        IdcUtils.getResultSetRows(responseData, "dDefaultFolderMetaCollection");
                for (DataObject metadataMap : folderMetaCollection) {
                    tagsString = ItemMapper.sortTags(metadataMap.get("xTags"));
                }
            }

            return tagsString;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("GET_METADATA error", e);
        }
    }

    @Override
    public void addTag(String itemId, String tag) {
        updateTagMetadata(itemId, tag, true);
    }

    @Override
    public void removeTag(String itemId, String tag) {
        updateTagMetadata(itemId, tag, false);
    }

    private void updateTagMetadata(String itemId, String tag, boolean addTag) {
        // The parameter name carries the action: xTags+ adds the tag and xTags- removes it, within
        // the default folder meta collection.
        idMapper.validateId(itemId, "fFileGUID:", "fFolderGUID:");

        try {
            IdcRequestBuilder setMetadataRequestBuilder = idcPOST("SET_METADATA");
            setMetadataRequestBuilder.param("items", itemId);
            setMetadataRequestBuilder.param(addTag ? "xTags+" : "xTags-", tag);
            setMetadataRequestBuilder.param("collection", "dCollectionName:dDefaultFolderMetaCollection");
            addPublicLinkParam(setMetadataRequestBuilder);
            setMetadataRequestBuilder.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(addTag ? "An error occurred while adding tag {0} to item" :
                                                      "An error occurred while removing tag {0} from item", e, tag);
        }
    }


    /**
     * Returns an empty map for null or empty input without calling the server. One item is read
     * from the response locals and keyed by the GUID made from its id. Several items are read from
     * the AllowedActions rows, each keyed by its fItemGUID, and a repeated GUID keeps the last
     * row.
     */
    public Map<String, ItemAllowedActions> getAllowedActions(List<Item> items) {
        Map<String, ItemAllowedActions> allowedActions = new HashMap<String, ItemAllowedActions>();
        if (items != null && items.size() > 0) {
            String ids = Resource.getIdsAsString(items);
            try {
                IdcRequestBuilder requestBuilder = idcPOST("GET_ALLOWED_ACTIONS");
                requestBuilder.param("items", ids);
                addPublicLinkParam(requestBuilder);
                DataBinder responseData = requestBuilder.executeSimple();

                if (items.size() == 1) {
                    String itemGuid = idMapper.toGUID(items.get(0).getId());
                    String result = FrameworkFoldersUtils.getAllowedActionsString(responseData.getLocalData());
                    String roleName = responseData.getLocal("dRoleName");
                    allowedActions.put(itemGuid, new ItemAllowedActions(itemGuid, result, roleName));
                } else {
                    List<DataObject> results = IdcUtils.getResultSetRows(responseData, "AllowedActions");

                    for (DataObject resultObject : results) {
                        String result = FrameworkFoldersUtils.getAllowedActionsString(resultObject);
                        String itemGuid = resultObject.get("fItemGUID");
                        String roleName = resultObject.get("dRoleName");
                        allowedActions.put(itemGuid, new ItemAllowedActions(itemGuid, result, roleName));
                    }
                }
            } catch (IdcClientException e) {
                throw exceptionMapper.createSyncException(
                        "An error occurred while getting the allowed actions for items", e);
            }
        }
        return allowedActions;
    }
}
