/*
 * Converts server metadata rows into sync client model objects (file versions, files, assets,
 * folders, sites and collections), filling ids, dates, users, flags, tags, member links and
 * capability sets. The public entry points read fields from an IdcDataObjectWrapper and share
 * helpers: setCommonFileAssetMetadata for files and assets, addFileFolderCommonData and
 * setDateAndOwnerModifierFields for dates and owners, and getCapabilities, which either decodes an
 * allowed-actions bitmask or copies a static default set. The only instance state is the three URL
 * templates set by initUrlTemplates; until it is called, file links come back as an empty list and
 * folder links are not set. Static helpers map client field names to metadata fields and build
 * GUID-keyed maps from a DataBinder, which callers pass back in as tags and publish targets.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.data.ARApprovalStatusEnum;
import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.AllowedActions;
import oracle.webcenter.sync.data.ApprovalStatusEnum;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.ClientVersion;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.CollectionPublishTarget;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.MemberLink;
import oracle.webcenter.sync.data.Site;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.data.VirusScanEnum;
import oracle.webcenter.sync.exception.InvalidResponseException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.rest.UrlBuilder;

import org.apache.commons.lang3.StringUtils;

/**
 * Convert metadata to POJO for the sync client. Maintains internal settings.
 */
public class ItemMapper {

    /**
     * Maps common item field names to Framework Folders metadata fields.
     */
    private final static Map<String, String> FWFLD_FIELDS = new HashMap<String, String>();

    static {
        // The map works both ways here: mapCommonField turns a client field into its metadata
        // field (createdBy becomes fCreator), while setDateAndOwnerModifierFields requires each
        // value on non-collection items and looks each key up to fill the item. Adding an entry
        // therefore also makes that field required on non-collection files, folders and assets.
        FWFLD_FIELDS.put("createdTime", "fCreateDate");
        FWFLD_FIELDS.put("modifiedTime", "fLastModifiedDate");
        FWFLD_FIELDS.put("createdBy", "fCreator");
        FWFLD_FIELDS.put("modifiedBy", "fLastModifier");
        FWFLD_FIELDS.put("ownedBy", "fOwner");

    }

    /**
     * Tags starting with one of these prefixes are dropped from asset tags.
     */
    private final static String[] AR_TAGS_TO_EXCLUDE_PREFIXES = new String[] { "cecautooaa" };

    /**
     * Define some default capabilities.
     */
    private static final EnumSet<CapabilityEnum> ALL_PDR_CAPABILITIES = EnumSet.of(CapabilityEnum.PREVIEW, CapabilityEnum.DOWNLOAD, CapabilityEnum.READ,
            CapabilityEnum.DIRECT_SHARE_READ, CapabilityEnum.LINK_SHARE_READ, CapabilityEnum.COPY);

    static {
        // ALL_PDR_CAPABILITIES is the fallback for items the current user does not own when no
        // allowed-actions value exists; getCapabilitiesOtherServices copies it before removing
        // anything, so these additions show up in each such result.
        ALL_PDR_CAPABILITIES.add(CapabilityEnum.VIEW_CONVERSATIONS);
        ALL_PDR_CAPABILITIES.add(CapabilityEnum.CREATE_CONVERSATIONS);
    }

    /**
     * EnumSet.range takes every constant declared between PREVIEW and LINK_SHARE_DELETE in
     * CapabilityEnum, so inserting or reordering constants in that enum changes this default for
     * owned folders.
     */
    private static final EnumSet<CapabilityEnum> DEFAULT_CAPABILITIES_FOR_OWNED_FOLDERS = EnumSet.range(CapabilityEnum.PREVIEW, CapabilityEnum.LINK_SHARE_DELETE);
    static {
        DEFAULT_CAPABILITIES_FOR_OWNED_FOLDERS.add(CapabilityEnum.VIEW_CONVERSATIONS);
        DEFAULT_CAPABILITIES_FOR_OWNED_FOLDERS.add(CapabilityEnum.CREATE_CONVERSATIONS);
        DEFAULT_CAPABILITIES_FOR_OWNED_FOLDERS.add(CapabilityEnum.DELETE_CONVERSATIONS);
        DEFAULT_CAPABILITIES_FOR_OWNED_FOLDERS.add(CapabilityEnum.UPDATE_CONVERSATIONS);
    }

    /**
     * Owned files start from the declaration-order range PREVIEW through MOVE; capabilities
     * outside that range are present only when added one by one below.
     */
    private final static EnumSet<CapabilityEnum> DEFAULT_CAPABILITIES_FOR_OWNED_FILES = EnumSet.range(CapabilityEnum.PREVIEW, CapabilityEnum.MOVE);

    static {

        DEFAULT_CAPABILITIES_FOR_OWNED_FILES.add(CapabilityEnum.LINK_SHARE_READ);
        DEFAULT_CAPABILITIES_FOR_OWNED_FILES.add(CapabilityEnum.LINK_SHARE_WRITE);
        DEFAULT_CAPABILITIES_FOR_OWNED_FILES.add(CapabilityEnum.LINK_SHARE_UPDATE);
        DEFAULT_CAPABILITIES_FOR_OWNED_FILES.add(CapabilityEnum.LINK_SHARE_DELETE);

        DEFAULT_CAPABILITIES_FOR_OWNED_FILES.add(CapabilityEnum.VIEW_CONVERSATIONS);
        DEFAULT_CAPABILITIES_FOR_OWNED_FILES.add(CapabilityEnum.CREATE_CONVERSATIONS);
        DEFAULT_CAPABILITIES_FOR_OWNED_FILES.add(CapabilityEnum.DELETE_CONVERSATIONS);
        DEFAULT_CAPABILITIES_FOR_OWNED_FILES.add(CapabilityEnum.UPDATE_CONVERSATIONS);

    }

    /**
     * Chosen for the trash browse action when trashLocalServiceFolder is true; otherwise
     * TRASH_CAPABILITIES, holding only DELETE, is used.
     */
    private final static EnumSet<CapabilityEnum> ALL_TRASH_PDR_CAPABILITIES = EnumSet.of(CapabilityEnum.PREVIEW, CapabilityEnum.DOWNLOAD, CapabilityEnum.READ);

    private final static EnumSet<CapabilityEnum> TRASH_CAPABILITIES = EnumSet.of(CapabilityEnum.DELETE);

    /**
     * Templated URLs for generating links to the actual files and folders. If not set, the matching member link is omitted.
     */
    private String fileViewUrlTemplate = null;
    /**
     * Each non-null template ends with its name placeholder once initUrlTemplates has run, and
     * UrlBuilder fills it with the escaped item name next to the GUID parameter.
     */
    private String fileDownloadUrlTemplate = null;
    private String folderUrlTemplate = null;

    /**
     * Supplies the server account id used when constructing the returned objects, plus the user
     * service, server info and id mapper consulted for ownership, thumbnails and GUID conversion.
     */
    private final SyncClientImpl syncClient;

    /**
     * The URL templates start null, so links stay absent until initUrlTemplates is called with
     * settings.
     */
    public ItemMapper(SyncClientImpl client) {
        syncClient = client;
    }

    /**
     * Maps a common field name to its metadata field.
     * 
     * @param field - the field to map
     * @return the mapped field, or the field itself if it has no mapping
     */
    public static String mapCommonField(String field) {
        // Example: "modifiedTime" maps to "fLastModifiedDate", while a name with no entry such as
        // "size" comes back unchanged.
        if (FWFLD_FIELDS.containsKey(field)) {
            return FWFLD_FIELDS.get(field);
        }
        return field;
    }

    /**
     * Reads the file view, file download and folder URL templates from the settings,
     * appending a name segment to each template that lacks it.
     * @param settings
     */
    protected void initUrlTemplates(Map<String, String> settings) {
        // A null settings map leaves all three templates as they were. stripToNull turns a missing
        // or blank setting into null, which makes the member-link builders skip that link.
        if (settings != null) {
            fileViewUrlTemplate = StringUtils.stripToNull(settings.get("FileTemplate"));
            // Example: a FileTemplate of "/view" becomes "/view/<$fFileName$>", while one already
            // ending with "/<$fFileName$>" is kept, so calling this again never appends the
            // segment twice.
            if ((fileViewUrlTemplate != null) && (!StringUtils.endsWith(fileViewUrlTemplate, "/<$fFileName$>"))) {
                fileViewUrlTemplate += "/<$fFileName$>";
            }

            fileDownloadUrlTemplate = StringUtils.stripToNull(settings.get("MemberDownloadTemplate"));
            if ((fileDownloadUrlTemplate != null) && (!StringUtils.endsWith(fileDownloadUrlTemplate, "/<$fFileName$>"))) {
                fileDownloadUrlTemplate += "/<$fFileName$>";
            }

            // Folder templates get the folder-name placeholder instead, matching the fFolderName
            // parameter that getFolderMemberLinks fills.
            folderUrlTemplate = StringUtils.stripToNull(settings.get("FolderTemplate"));
            if ((folderUrlTemplate != null) && (!StringUtils.endsWith(folderUrlTemplate, "/<$fFolderName$>"))) {
                folderUrlTemplate += "/<$fFolderName$>";
            }
        }
    }

    /**
     * Builds a URL-safe name: the result always starts with '_', each character from the unsafe
     * set becomes '_', and the whole string is then URL-encoded. Example: "a b/c" becomes "_a_b_c"
     * before encoding. Null input returns null.
     */
    public static String escapeItemNameForUrl(String srcName) {
        if (srcName == null) {
            return null;
        }
        // Capacity is the name length plus one for the leading underscore.
        StringBuilder sbDest = new StringBuilder(srcName.length() + 1);
        sbDest.append('_');

        for (int i = 0; i < srcName.length(); i++) {
            char ch = srcName.charAt(i);
            // remove unsafe characters
            if (-1 != "-$+,:;=?@ \"<>#%{}|\\^~[]`/&".indexOf(ch)) {
                sbDest.append('_');
            } else {
                sbDest.append(ch);
            }
        }
        // URL-escape the result
        return UrlBuilder.urlEncode(sbDest.toString());
    }

    /*
     * File Versions
     */

    public FileVersion fileVersionInfo(IdcDataObjectWrapper data, IdcDataObjectWrapper itemData) {

        // The GUID is read from itemData rather than data; when that read yields null the response
        // is rejected with InvalidResponseException before anything is built.
        String fileGuid = itemData.getString("fFileGUID", "fItemGUID");
        if (fileGuid == null) {
            throw new InvalidResponseException();
        }

        String id = IdMapper.idFromFileGUID(fileGuid);
        String name = itemData.getString("fFileName", "fItemName");

        FileVersion fileData = new FileVersion(syncClient.getServerAccountId(), id);

        // dRevLabel feeds both revisionId and revisionLabel, while revisionNumber holds
        // dRevisionID, or -1 when absent.
        fileData.setRevisionId(itemData.getString("dRevLabel"));
        fileData.setName(name);
        fileData.setFormat(itemData.getString("dFormat"));
        fileData.setRevisionLabel(itemData.getString("dRevLabel"));
        fileData.setRevisionNumber(itemData.getInteger("dRevisionID", -1));

        String parentGuid = itemData.getString("fParentGUID");
        fileData.setParentId(IdMapper.idFromFolderGUID(parentGuid));

        // A version is current when its dRevisionID string equals the one in data;
        // StringUtils.equals also counts two nulls as equal.
        fileData.setIsCurrentVersion(StringUtils.equals(data.getString("dRevisionID"), itemData.getString("dRevisionID")));

        // Size reads dFileSize or VaultFileSize.
        fileData.setSize(itemData.getLong("dFileSize", "VaultFileSize"));

        fileData.setVersionDate(itemData.getCalendar("fCreateDate"));
        fileData.setVersionCreator(itemData.getUserInfo("fCreator", syncClient));

        // Capabilities come from data's allowed actions, not itemData's, so every version built
        // against the same data gets the same set.
        fileData.setCapabilities(getFileVersionCapabilities(data));

        return fileData;
    }

    /**
     * Decodes the allowed-actions string as a long bitmask: 64 gives PREVIEW, 128 gives both READ
     * and DOWNLOAD, 512 RESTORE_REVISION and 1024 DELETE_REVISION. Example: "704" (64+128+512)
     * yields PREVIEW, READ, DOWNLOAD and RESTORE_REVISION. Long.parseLong throws
     * NumberFormatException on a non-numeric string.
     */
    private EnumSet<CapabilityEnum> getFileVersionCapabilities(IdcDataObjectWrapper data) {
        String allowedActionsString = FrameworkFoldersUtils.getAllowedActionsString(data);
        long allowedActions = Long.parseLong(allowedActionsString);
        EnumSet<CapabilityEnum> capabilities = EnumSet.noneOf(CapabilityEnum.class);

        if (AllowedActions.isAllowed(allowedActions, 64L)) {
            capabilities.add(CapabilityEnum.PREVIEW);
        }

        if (AllowedActions.isAllowed(allowedActions, 128L)) {
            capabilities.add(CapabilityEnum.READ);
        }

        if (AllowedActions.isAllowed(allowedActions, 128L)) {
            capabilities.add(CapabilityEnum.DOWNLOAD);
        }

        if (AllowedActions.isAllowed(allowedActions, 512L)) {
            capabilities.add(CapabilityEnum.RESTORE_REVISION);
        }

        if (AllowedActions.isAllowed(allowedActions, 1024L)) {
            capabilities.add(CapabilityEnum.DELETE_REVISION);
        }

        return capabilities;
    }

    /*
     * Files
     */

    public File fileInfo(IdcDataObjectWrapper data, String action, IdcDataObjectWrapper itemData) {
        // Delegates with a null tag map, so addTagsMetadata leaves the file's tags unset.
        return fileInfo(data, action, itemData, null);
    }

    public File fileInfo(IdcDataObjectWrapper data, String action, IdcDataObjectWrapper itemData, Map<String, Map<String, String>> tags) {

        // With no GUID the row may describe an upload chunk: for the six chunk actions a chunk
        // File is built from the object name and expiry fields and returned early, skipping all
        // other mapping; any other action is rejected.
        String fileGuid = data.getString("fFileGUID", "fItemGUID");
        // special case for chunked uploads
        if (fileGuid == null) {
            if (action.equals("CHUNK_CREATE") || action.equals("CHUNK_INFO") || action.equals("CHUNK_UPDATE")
                    || action.equals("FILECHUNK_CREATE") || action.equals("FILECHUNK_INFO") || action.equals("FILECHUNK_UPDATE")) {
                String containerId = data.getString("dObjectName");
                String status = data.getString("dContainerId");
                Calendar expirationDate = data.getCalendar("dExpiryDate");
                int expirySecond = data.getInteger("dUserTempExpiration", -1);

                // Expiry seconds default to -1 when dUserTempExpiration is missing.
                File chunkFileData = new File(this.syncClient.getServerAccountId(), containerId);
                chunkFileData.setIsChunk(true);
                chunkFileData.setChunkContainerID(status);
                chunkFileData.setChunkExpiryDate(expirationDate);
                chunkFileData.setChunkExpiryInSeconds(expirySecond);
                return chunkFileData;
            }
            throw new InvalidResponseException();
        }
        String fileId = IdMapper.idFromFileGUID(fileGuid);
        File fileData = new File(this.syncClient.getServerAccountId(), fileId);

        // Must run first: it sets the revision number that the latest-active fallback below reads
        // and the name that getFileMemberLinks escapes.
        this.setCommonFileAssetMetadata(data, fileData);

        ApprovalStatusEnum appStatus = ApprovalStatusEnum.getApprovalStatusEnum(data.getString(this.getApprovalStatusMetadataFieldName(fileData.getType())));
        fileData.setApprovalStatus(appStatus);
        fileData.setType("file");

        // Both latest revision ids default to -1 when the fields are missing.
        int latestRevId = data.getInteger("dLatestRevisionID", -1);
        int latestActRevId = data.getInteger("dLatestActiveRevisionID", -1);
        fileData.setLatestRevisionId(latestRevId);
        // When dLatestActiveRevisionID is missing (-1) and an action is given, an action starting
        // with FLD_BROWSE falls back to this row's dRevisionID and any other action to
        // dLatestRevisionID; a null or blank action keeps -1. Example: action FLD_BROWSE_PERSONAL
        // with dRevisionID 7 gives 7, action DOC_INFO with dLatestRevisionID 9 gives 9.
        fileData.setLatestActiveRevisionId((latestActRevId == -1) && (StringUtils.stripToNull(action) != null) ? (StringUtils.startsWith(action, "FLD_BROWSE") ? fileData.getRevisionNumber() : latestRevId) : latestActRevId);
        // Fills dates, users, real id, trash state, link role, conversation and device; the owner
        // set here feeds the ownership check inside getCapabilities further down.
        this.addFileFolderCommonData(data, fileData);

        String docFormatType = data.getString("dDocFormatType");
        fileData.setDocFormatType(docFormatType);

        String r1 = data.getString("dRendition1");
        String r2 = data.getString("dRendition2");
        fileData.setRenditions(r1, r2);

        // dFlags defaults to 0, so a missing value reads as no bits set; each FFlags.checkAny call
        // below tests one bit.
        int flags = data.getInteger("dFlags", 0);
        fileData.setFlags(flags);

        boolean isScanned = FFlags.checkAny(flags, 4);
        boolean isVirusFound = FFlags.checkAny(flags, 8);
        boolean isVirusScheduled = FFlags.checkAny(flags, 512);

        if (isScanned && isVirusFound) {
            fileData.setVirusScanStatus(VirusScanEnum.CLEAN);
        } else if (isScanned && !isVirusFound) {
            fileData.setVirusScanStatus(VirusScanEnum.INFECTED);
        } else if (!isScanned && !isVirusFound) {
            fileData.setVirusScanStatus((isVirusScheduled) ? VirusScanEnum.REQUESTED : VirusScanEnum.UNAVAILABLE);
        } else if (!isScanned && isVirusFound) {
            fileData.setVirusScanStatus(VirusScanEnum.SKIPPED);
        }

        // Bits 256 and 1024 of dFlags set the two encryption flags independently.
        boolean hasEnryptedVault = FFlags.checkAny(flags, 256);
        boolean isPDFEncrypt = FFlags.checkAny(flags, 1024);
        fileData.setEncrypted(hasEnryptedVault);
        fileData.setIsPDFEncryptedFile(isPDFEncrypt);

        // a shortcut points to a target file
        String targetGuid = StringUtils.stripToNull(data.getString("fTargetGUID"));
        boolean isShortcut = (StringUtils.stripToNull(targetGuid) != null);
        fileData.setShortcut(isShortcut);

        if (isShortcut) {
            String targetId = IdMapper.idFromFileGUID(targetGuid);
            File targetItem = new File();
            targetItem.setId(targetId);
            targetItem.setSource(this.syncClient);
            fileData.setTarget(targetItem);
        }

        fileData.setReservedBy(data.getUserInfo("fReservedBy", this.syncClient));
        fileData.setReservationDate(data.getCalendar("fReservationDate"));
        // The reservation flag compares the reserving user with the current user through the user
        // service.
        fileData.setIsReservedByMe(this.syncClient.getUserService().isCurrentUser(fileData.getReservedBy()));
        fileData.setPublishedVersion(data.getInteger("xPublishedVersion", 0));

        String publishedTargets = data.getString("xPublishedTargets");
        // A missing xPublishedTargets becomes an empty array rather than null; StringUtils.split
        // drops empty tokens, so "a,,b" gives two targets.
        fileData.setPublishedTargets((publishedTargets != null) ? StringUtils.split(publishedTargets, ",") : new String[0]);
        fileData.setItemStatus(ItemStatusImpl.create(this.syncClient, data, fileData, itemData));

        // Must stay after addFileFolderCommonData, because ownership, and so owner defaults and
        // MOVE, depend on the owner it set.
        fileData.setCapabilities(this.getCapabilities(fileData, data, action, itemData, false));
        // With no file templates configured the returned list is empty; otherwise it holds the
        // view link, the download link or both, in that order.
        fileData.setMembersLinks(this.getFileMemberLinks(fileData, fileGuid));
        fileData.setMetadataLevel(this.getItemMetadataLevel(itemData, action));
        fileData.setPseudoOwner(data.getUserInfo("fPseudoOwner", this.syncClient));

        // Tags come from the caller's GUID-keyed map; a null map or missing entry leaves them
        // unset.
        this.addTagsMetadata(fileData, tags);

        // The three external-access flags default to false when absent.
        fileData.setHasExternalUserAccess(data.getBoolean("hasExternalUserAccess", false));
        fileData.setHasExternalLinks(data.getBoolean("hasExternalLinks", false));
        fileData.setParentExternalUsersDisabled(data.getBoolean("parentExternalUsersDisabled", false));

        return fileData;
    }

    /**
     * "asset" and "content_item", compared case-insensitively, read xARApprovalStatus; any other
     * type, including null, reads xApprovalState.
     */
    private String getApprovalStatusMetadataFieldName(String type) {
        if (StringUtils.equalsIgnoreCase(type, "asset") || StringUtils.equalsIgnoreCase(type, "content_item")) {
            return "xARApprovalStatus";
        }
        // approval status metadata on content item/asset is called xARApprovalStatus, but should use xApprovalState for regular file/folder.
        return "xApprovalState";
    }

    /**
     * The name is escaped once up front and passed with encoding turned off, so both links share
     * the same escaped segment; each link is added only when its template is set.
     */
    protected List<MemberLink> getFileMemberLinks(Item fileData, String fileGuid) {
        List<MemberLink> linkList = new ArrayList<MemberLink>();

        // per-call for guid, name created for urls
        String name = escapeItemNameForUrl(fileData.getName());

        String viewUrlTemplate = this.fileViewUrlTemplate;
        if (viewUrlTemplate != null) {
            String viewUrl = UrlBuilder.forUrlTemplate(viewUrlTemplate).param("fFileGUID", fileGuid).param("fFileName", name, false) // name is already escaped
                            .build(this.syncClient);
            MemberLink viewLink = new MemberLink(MemberLink.MemberLinkType.VIEW_ONLINE, viewUrl);
            linkList.add(viewLink);
        }

        String downloadUrlTemplate = this.fileDownloadUrlTemplate;
        if (downloadUrlTemplate != null) {
            String downloadUrl = UrlBuilder.forUrlTemplate(downloadUrlTemplate).param("fFileGUID", fileGuid).param("fFileName", name, false) // name is already escaped
                            .build(this.syncClient);
            MemberLink downloadLink = new MemberLink(MemberLink.MemberLinkType.DOWNLOAD, downloadUrl);
            linkList.add(downloadLink);
        }

        return linkList;
    }

    /**
     * Example: "name" maps to fItemName when useItemName is true and to fFileName otherwise,
     * "date" to dInDate, and an unlisted field such as "ownedBy" goes through mapCommonField to
     * fOwner.
     */
    public String mapFileField(String field, boolean useItemName) {
        switch (field) {
            case "name":
            case "fFileName":
                return useItemName ? "fItemName" : "fFileName";
            case "date":
                return "dInDate";
            case "author":
                return "dDocAuthor";
            case "size":
                return "dFileSize";
            case "realItemGUID":
                return "fRealItemGUID";
            default:
                return mapCommonField(field);
        }
    }

    /*
     * Asset
     */

    public Asset toAsset(IdcDataObjectWrapper data, String action) {
        // Delegates with no item info, so role name, repository id and repository name come only
        // from data or, for the id, the parent.
        return toAsset(data, null, action);
    }

    public Asset toAsset(IdcDataObjectWrapper data, IdcDataObjectWrapper itemInfoData, String action) {
        String assetGuid = data.getString("fFileGUID", "fItemGUID");
        String assetId = IdMapper.idFromFileGUID(assetGuid);

        Asset assetData = new Asset(this.syncClient.getServerAccountId(), assetId);

        // Shared with fileInfo; it throws SyncException when dRevLabel is blank, so an asset row
        // needs a revision label too.
        this.setCommonFileAssetMetadata(data, assetData);
        // Assets are not collections, so every mapped date and user field except fOwner must be
        // present.
        this.setDateAndOwnerModifierFields(data, assetData);

        assetData.setItemStatus(ItemStatusImpl.create(this.syncClient, data, assetData, itemInfoData));

        // data's role name wins; item info fills it only when data's is blank.
        if ((StringUtils.stripToNull(assetData.getRoleName()) == null) && (itemInfoData != null)) {
            assetData.setRoleName(itemInfoData.getString("dRoleName"));
        }

        assetData.setCapabilities(this.getCapabilities(assetData, data, action, itemInfoData, false));

        // The type must be set before parseTags below, which returns content item tags unfiltered
        // and filters only the others.
        if (StringUtils.equalsIgnoreCase(assetData.getApplication(), "contentitem")) {
            assetData.setType("content_item");
        } else {
            assetData.setType("asset");
        }

        // can be got from: item, metadata, or both
        if (data.containsKey("repositoryId")) {
            assetData.setRepositoryId(IdMapper.idFromRepositoryGUID(data.getString("repositoryId")));
        } else if (data.containsKey("repository")) {
            assetData.setRepositoryId(IdMapper.idFromRepositoryGUID(data.getString("repository")));
        } else if ((itemInfoData != null) && itemInfoData.containsKey("repositoryId")) {
            assetData.setRepositoryId(IdMapper.idFromRepositoryGUID(itemInfoData.getString("repositoryId")));
        } else {
            assetData.setRepositoryId(assetData.getParentId());
        }

        // the repository is used as the parent
        if (StringUtils.stripToNull(assetData.getRepositoryId()) != null) {
            assetData.setParentId(assetData.getRepositoryId());
        }

        // Repository name precedence: data's repositoryName, then item info's repositoryName, then
        // item info's name; when none is present the name stays unset.
        if (data.containsKey("repositoryName")) {
            assetData.setRepositoryName(data.getString("repositoryName"));
        } else if ((itemInfoData != null) && itemInfoData.containsKey("repositoryName")) {
            assetData.setRepositoryName(itemInfoData.getString("repositoryName"));
        } else if ((itemInfoData != null) && itemInfoData.containsKey("name")) {
            assetData.setRepositoryName(itemInfoData.getString("name"));
        }

        if (data.containsKey("dIdentifier")) {
            assetData.setIdentifier(data.getString("dIdentifier"));
        }

        if (data.containsKey("xARContentType")) {
            assetData.setARContentType(data.getString("xARContentType"));
        }

        String arCaasGuid = data.getString("xARCaaSGUID");
        assetData.setARCaaSGUID(arCaasGuid);

        String assetFormatType = data.getString("dAssetFormatType");
        assetData.setAssetFormatType(assetFormatType);

        String arTags = data.getString("xARTags");
        assetData.setTags(parseTags(assetData, arTags));

        String arCollections = data.getString("xARCollections");

        // Each comma-separated GUID becomes an ARCollection holding only the account and id; a
        // blank value leaves the list unset rather than empty.
        if (StringUtils.stripToNull(arCollections) != null) {
            List<ARCollection> collectionsList = new ArrayList<ARCollection>();

            for (String arCollGuid : StringUtils.split(arCollections, ',')) {
                ARCollection curColl = new ARCollection(this.syncClient.getServerAccountId(), IdMapper.idFromARCollectionGuid(arCollGuid));
                collectionsList.add(curColl);
            }

            assetData.setARCollections(collectionsList);
        }

        String arLangValue = data.getString("xARLanguageValue");
        assetData.setARLanguageValue(arLangValue);

        String arLangVariationSetId = data.getString("xARLanguageVariationSetId");
        assetData.setARLanguageVariationSetId(arLangVariationSetId);

        // Language master and translatable flags default to true when missing, while both
        // published flags default to false.
        boolean arLangIsMaster = data.getBoolean("xARLanguageIsMaster", true);
        assetData.setARLanguageIsMaster(arLangIsMaster);

        String appStatus = data.getString("xARApprovalStatus");
        assetData.setARApprovalStatus(ARApprovalStatusEnum.getARApprovalStatusEnum(appStatus));

        boolean arIsPub = data.getBoolean("xARIsPublished", false);
        assetData.setARIsPublished(arIsPub);

        boolean arIsLatestPub = data.getBoolean("xARIsLatestPublished", false);
        assetData.setARIsLatestPublished(arIsLatestPub);

        String pubChannels = data.getString("xARPublishedChannels");

        // Published, targeted and LVS published channels are parsed the same way: split on commas
        // with empty tokens dropped, each GUID turned into a Channel id, and a blank value leaving
        // the list unset.
        if (StringUtils.stripToNull(pubChannels) != null) {
            String[] pubChannelGuidsArray = StringUtils.split(pubChannels, ',');
            List<Channel> pubChannelsList = new ArrayList<Channel>();

            for (String pubChannelGuid : pubChannelGuidsArray) {
                Channel curPubChannel = new Channel(this.syncClient.getServerAccountId(), IdMapper.idFromChannelGuid(pubChannelGuid));
                pubChannelsList.add(curPubChannel);
            }

            assetData.setARPublishedChannels(pubChannelsList);
        }

        String arPubVersion = data.getString("xARPublishedVersion");
        assetData.setARPublishedVersion(arPubVersion);

        boolean arIsTranslationable = data.getBoolean("xARIsTranslatable", true);
        assetData.setxARIsTranslatable(arIsTranslationable);

        String targetedChannels = data.getString("xARTargetedChannels");

        if (StringUtils.stripToNull(targetedChannels) != null) {
            String[] targetedChannelsGuidsArray = StringUtils.split(targetedChannels, ',');
            List<Channel> targetedChannelsList = new ArrayList<Channel>();

            for (String pubChannelGuid : targetedChannelsGuidsArray) {
                Channel curPubChannel = new Channel(this.syncClient.getServerAccountId(), IdMapper.idFromChannelGuid(pubChannelGuid));
                targetedChannelsList.add(curPubChannel);
            }

            assetData.setARTargetedChannels(targetedChannelsList);
        }

        String lvsAppStatus = data.getString("xARLVSApprovalStatus");
        assetData.setARLVSApprovalStatus(ARApprovalStatusEnum.getARApprovalStatusEnum(lvsAppStatus));

        String lvsPubChannels = data.getString("xARLVSPublishedChannels");

        if (StringUtils.stripToNull(lvsPubChannels) != null) {
            String[] lvsPubChannelGuidsArray = StringUtils.split(lvsPubChannels, ',');
            List<Channel> lvsPubChannelsList = new ArrayList<Channel>();

            for (String lvsPubChannelGuid : lvsPubChannelGuidsArray) {
                Channel curLvsPubChannel = new Channel(this.syncClient.getServerAccountId(), IdMapper.idFromChannelGuid(lvsPubChannelGuid));
                lvsPubChannelsList.add(curLvsPubChannel);
            }

            assetData.setARLVSPublishedChannels(lvsPubChannelsList);
        }

        // Score is set only when the field exists; otherwise it keeps the Asset default.
        if (data.containsKey("score")) {
            assetData.setScore(data.getInteger("score", 0));
        }

        return assetData;
    }

    /**
     * Parse the Asset-specific tags, dropping tags with an excluded prefix. Content items are returned unchanged.
     * 
     * @param asset
     * @param arTags
     * @return
     */
    public static String parseTags(Asset asset, String arTags) {

        // Only types other than content_item are filtered, and null or blank tag strings come back
        // unchanged. Example: "cecautooaa1,red,blue" becomes "red,blue".
        if (!"content_item".equals(asset.getType())) {

            if (StringUtils.stripToNull(arTags) != null) {

                List<String> filteredTagsList = new ArrayList<String>();

                if ((AR_TAGS_TO_EXCLUDE_PREFIXES != null) && (AR_TAGS_TO_EXCLUDE_PREFIXES.length > 0)) {

                    // StringUtils.split drops empty tokens, so "red,,blue" comes back as
                    // "red,blue" even when no tag is excluded; prefix matching is case-sensitive.
                    String[] arTagsList = StringUtils.split(arTags, ",");

                    // copy each into a list, filter to remove matching prefixes.

                    for (String tagVal : arTagsList) {

                        boolean skip = false;

                        for (String prefix : AR_TAGS_TO_EXCLUDE_PREFIXES) {
                            // The first matching prefix is enough to drop the tag.
                            if (StringUtils.startsWith(tagVal, prefix)) {
                                skip = true;
                                break;
                            }
                        }

                        if (!skip) {
                            filteredTagsList.add(tagVal);
                        }
                    }

                    // use the filtered list
                    arTags = StringUtils.join(filteredTagsList, ",");
                }
            }
        }
        return arTags;
    }

    /**
     * Common metadata shared by files and assets.
     * 
     * @param data
     * @param o13File
     */
    private void setCommonFileAssetMetadata(IdcDataObjectWrapper data, File o13File) {

        // A missing or blank dRevLabel aborts the whole mapping with SyncException before any
        // field is set.
        String rev = data.getString("dRevLabel");
        if (StringUtils.stripToNull(rev) == null) {
            throw new SyncException("Invalid revision, {0}");
        }
        o13File.setRevisionId(rev);
        o13File.setRevisionLabel(data.getString("dRevLabel"));
        o13File.setRevisionNumber(data.getInteger("dRevisionID", -1));

        String parentGuid = data.getString("fParentGUID");
        o13File.setParentId(IdMapper.idFromFolderGUID(parentGuid));

        o13File.setName(data.getString("fFileName", "fItemName"));

        o13File.setDescription(data.getString("fFileDescription"));
        
        o13File.setApplication(data.getString("fApplication"));

        String extension = data.getString("dExtension");
        o13File.setExtension(extension);

        o13File.setFormat(data.getString("dFormat"));
        // Follows the extension read above because hasThumbnail checks that extension.
        o13File.setHasThumbnail(this.hasThumbnail(data, extension));
        o13File.setdOriginalName(data.getString("dOriginalName"));
        o13File.setSize(data.getLong("dFileSize", "VaultFileSize"));

        o13File.setRoleName(data.getString("dRoleName"));
    }

    private boolean hasThumbnail(IdcDataObjectWrapper data, String extension) {
        // True when the server lists the extension for on-demand thumbnails or dRendition1 marks a
        // thumbnail rendition.
        return this.syncClient.getServerInfo().isExtensionInOnDemandThumnailsExtensions(extension) || isThumbnailRendition(data.getString("dRendition1"));
    }

    private static boolean isThumbnailRendition(String renditionValue) {
        // A rendition counts only when it is exactly one character among T, G, P and W: "G" gives
        // true, while "GP" and "" give false even though String.contains would match them.
        return ((renditionValue != null) && (renditionValue.length() == 1) && ("TGPW".contains(renditionValue)));
    }

    /*
     * Folders
     */
    public Folder folderInfo(IdcDataObjectWrapper data, String action, IdcDataObjectWrapper itemInfoData) {
        // Uses the non-local trash capabilities and no tag map.
        return folderInfo(data, action, itemInfoData, false, null);
    }

    public Folder folderInfo(IdcDataObjectWrapper data, String action, IdcDataObjectWrapper itemInfoData, boolean trashLocalServiceFolder, Map<String, Map<String, String>> tags) {
        // All three checks run before any object is built: the description, one of the two name
        // fields and one of the two GUID fields are required.
        data.assertHasFields("fFolderDescription");
        data.assertHasEitherField("fFolderName", "fItemName");
        data.assertHasEitherField("fFolderGUID", "fItemGUID");

        String folderGuid = data.getString("fFolderGUID", "fItemGUID");
        String folderId = IdMapper.idFromFolderGUID(folderGuid);
        // getFolderData fills the instance passed in and returns that same object, which lets
        // siteInfo and collectionInfo cast the result back to their own types.
        Folder folderData = getFolderData(new Folder(this.syncClient.getServerAccountId(), folderId), folderGuid, data, action, itemInfoData, trashLocalServiceFolder);

        this.addTagsMetadata(folderData, tags);

        return folderData;
    }

    public Site siteInfo(IdcDataObjectWrapper data, String action, IdcDataObjectWrapper itemInfoData) {
        // Defaults to a fully populated site.
        return siteInfo(data, action, itemInfoData, true);
    }

    public Site siteInfo(IdcDataObjectWrapper data, String action, IdcDataObjectWrapper itemInfoData, boolean populate) {
        data.assertHasFields("fFolderDescription");
        data.assertHasEitherField("fFolderName", "fItemName");
        data.assertHasEitherField("fFolderGUID", "fItemGUID");

        String folderGuid = data.getString("fFolderGUID", "fItemGUID");
        String siteId = IdMapper.idFromFolderGUID(folderGuid);
        Site siteData = new Site(this.syncClient.getServerAccountId(), siteId);

        // With populate false only the name is filled; capabilities, dates, status and links are
        // skipped.
        if (populate) {
            return (Site) getFolderData(siteData, folderGuid, data, action, itemInfoData, false);
        } else {
            siteData.setName(data.getString("fFolderName", "fItemName"));
            return siteData;
        }
    }
    
    public CollectionFolder collectionInfo(IdcDataObjectWrapper data, String action, IdcDataObjectWrapper itemInfoData, Map<String, Map<String, String>> tags, Map<String, List<CollectionPublishTarget>> publishTargets) {
        // Unlike folderInfo and siteInfo, collections do not require fFolderDescription.
        data.assertHasEitherField("fFolderName", "fItemName");
        data.assertHasEitherField("fFolderGUID", "fItemGUID");

        String folderGuid = data.getString("fFolderGUID", "fItemGUID");
        String folderId = IdMapper.idFromFolderGUID(folderGuid);
        CollectionFolder collectionData = new CollectionFolder(this.syncClient.getServerAccountId(), folderId);

        // The cast holds because getFolderData returns collectionData itself, so result and
        // collectionData are the same object.
        CollectionFolder result = (CollectionFolder) getFolderData(collectionData, folderGuid, data, action, itemInfoData, false);
                
        // Both lookups below key on the folder GUID rebuilt from the item id; a map keyed any
        // other way finds nothing, leaving the policies and publish targets unset.
        String id = syncClient.idMapper.toFolderGUID(collectionData.getId());
        if (tags != null && tags.containsKey(id)) {
            Map<String, String> metadata = tags.get(id);
            if (metadata != null) { 
                // A missing policy key sets that policy to null.
                String approvalPolicy = metadata.get("xApprovalPolicy");
                String publishPolicy = metadata.get("xPublishPolicy");
        
                result.setApprovalPolicy(approvalPolicy);
                result.setPublishPolicy(publishPolicy);
            }
        }
        if (publishTargets != null && publishTargets.containsKey(id)) {
            result.setCollectionPublishTargets(publishTargets.get(id));
        }


        
        return result;
    }
        

    /**
     * Fills in the folder fields from the metadata.
     * 
     * @param folderData
     * @param folderGuid
     * @param data
     * @param action
     * @param itemInfoData
     * @param trashLocalServiceFolder - selects the trash capabilities used for the trash browse action
     * @return
     */
    private Folder getFolderData(Folder folderData, String folderGuid, IdcDataObjectWrapper data, String action, IdcDataObjectWrapper itemInfoData, boolean trashLocalServiceFolder) {

        // The type is forced to "folder" for Site and CollectionFolder objects too.
        folderData.setParentId(IdMapper.idFromFolderGUID(data.getString("fParentGUID")));
        folderData.setName(data.getString("fFolderName", "fItemName"));
        folderData.setDescription(data.getString("fFolderDescription"));
        folderData.setApplication(data.getString("fApplication"));
        folderData.setType("folder");

        // size count in bytes
        folderData.setFolderSize(data.getLong("fFolderSize"));
        // Child counts default to 0 when missing.
        folderData.setChildItemsCount(data.getInteger("fChildItemsCount", 0));
        folderData.setChildFilesCount(data.getInteger("fChildFilesCount", 0));
        folderData.setChildFoldersCount(data.getInteger("fChildFoldersCount", 0));

        // Through setDateAndOwnerModifierFields, CollectionFolder instances may lack date and user
        // fields, while other folders must carry them all.
        this.addFileFolderCommonData(data, folderData);

        folderData.setItemStatus(ItemStatusImpl.create(this.syncClient, data, folderData, itemInfoData));

        folderData.setRoleName(data.getString("dRoleName"));

        // set capabilities
        folderData.setCapabilities(this.getCapabilities(folderData, data, action, itemInfoData, trashLocalServiceFolder));

        // per-folder templated link generation
        if ((this.folderUrlTemplate != null) && (folderGuid != null)) {
            // When the template or GUID is null the members links are not touched at all, unlike
            // files, which always receive a list.
            folderData.setMembersLinks(this.getFolderMemberLinks(folderData, folderGuid));
        }

        folderData.setMetadataLevel(this.getItemMetadataLevel(itemInfoData, action));

        folderData.setPseudoOwner(data.getUserInfo("fPseudoOwner", this.syncClient));

        folderData.setHasExternalUserAccess(data.getBoolean("hasExternalUserAccess", false));
        folderData.setHasExternalLinks(data.getBoolean("hasExternalLinks", false));
        folderData.setParentExternalUsersDisabled(data.getBoolean("parentExternalUsersDisabled", false));

        return folderData;
    }

    protected List<MemberLink> getFolderMemberLinks(Item folderData, String folderGuid) {
        // Capacity 1 because at most one folder link is produced.
        List<MemberLink> linkList = new ArrayList<MemberLink>(1);
        String folderUrlTemplate = this.folderUrlTemplate;
        if (folderUrlTemplate != null) {
            // add per-call for guid, name created for urls
            String name = escapeItemNameForUrl(folderData.getName());
            String folderUrl = UrlBuilder.forUrlTemplate(folderUrlTemplate).param("fFolderGUID", folderGuid).param("fFolderName", name, false) // name is already escaped
                            .build(this.syncClient);
            MemberLink folderLink = new MemberLink(MemberLink.MemberLinkType.VIEW_ONLINE, folderUrl);
            linkList.add(folderLink);
        }
        return linkList;
    }

    /**
     * Example: "author" maps to fOwner and "date" to fLastModifiedDate, the same field as
     * modifiedTime; unlisted names go through mapCommonField.
     */
    public static String mapFolderField(String field, boolean useItemName) {
        if (field.equals("name")) {
            return useItemName ? "fItemName" : "fFolderName";
        }
        if (field.equals("author")) {
            return "fOwner";
        }
        if (field.equals("date")) {
            return "fLastModifiedDate";
        }
        if (field.equals("description")) {
            return "fFolderDescription";
        }
        if (field.equals("realItemGUID")) {
            return "fRealItemGUID";
        }
        if (field.equals("application")) {
            return "fApplication";
        }

        // otherwise, project the field.
        return mapCommonField(field);
    }

    /**
     * A missing calendar gives timestamp 0, so items without a modified time get server timestamp
     * 0.
     */
    private static long asTimestamp(Calendar cal) {
        return (cal != null) ? cal.getTimeInMillis() : 0;
    }

    /**
     * Doesn't always have all dates fields.
     * 
     * @param data
     * @param item
     */
    private void setDateAndOwnerModifierFields(IdcDataObjectWrapper data, Item item) {

        // collections will not have all fields.
        boolean isCollection = item instanceof CollectionFolder;
        // Collections may lack any of the five fields and each is set only when present; other
        // items must have all five, except assets, which may omit fOwner.
        boolean isAsset = item instanceof Asset;
        
        if (!isCollection) {
            // all fields are required, except fOwner on assets
            for (String mVal : FWFLD_FIELDS.values()) {
                if(mVal.equals("fOwner") && isAsset) {
                    continue;
                }
                data.assertHasFields(mVal);
            }
        }

        if (!isCollection || data.containsKey(FWFLD_FIELDS.get("createdTime"))) {
            Calendar c = data.getCalendar(FWFLD_FIELDS.get("createdTime"));
            item.setCreatedTime(c);
        }
        if (!isCollection || data.containsKey(FWFLD_FIELDS.get("modifiedTime"))) {
            item.setModifiedTime(data.getCalendar(FWFLD_FIELDS.get("modifiedTime")));
        }
        if (!isCollection || data.containsKey(FWFLD_FIELDS.get("createdBy"))) {
            item.setCreatedBy(data.getUserInfo(FWFLD_FIELDS.get("createdBy"), syncClient));
        }
        if (!isCollection || data.containsKey(FWFLD_FIELDS.get("modifiedBy"))) {
            item.setModifiedBy(data.getUserInfo(FWFLD_FIELDS.get("modifiedBy"), syncClient));
        }
        if (!isCollection || data.containsKey(FWFLD_FIELDS.get("ownedBy"))) {
            item.setOwnedBy(data.getUserInfo(FWFLD_FIELDS.get("ownedBy"), syncClient));
        }

        // server timestamp always uses the modified time
        item.setServerTimestamp(asTimestamp(item.getModifiedTime()));
    }

    /**
     * Used for files and for every folder kind; assets call setDateAndOwnerModifierFields directly
     * from toAsset instead.
     */
    private void addFileFolderCommonData(IdcDataObjectWrapper data, Item o13item) {

        this.setDateAndOwnerModifierFields(data, o13item);
        String realId = data.getString("fRealItemGUID");
        // fRealItemGUID is mapped with the file or folder id form depending on isFile.
        o13item.setRealId(o13item.isFile() ? IdMapper.idFromFileGUID(realId) : IdMapper.idFromFolderGUID(realId));

        // Trash state comes from bit 64 of fFlags (default 0), a different field from the dFlags
        // read in fileInfo.
        boolean isInTrash = Flags.checkAny(data.getInteger("fFlags", 0), 64);
        o13item.setInTrash(isInTrash);

        // Reads the item's default link role or the inherited one; stripToNull turns a blank value
        // into null before LinkRole.parse.
        String linkStr = data.getString("fDefaultLinkRole", "fInheritedDefaultLinkRole");
        LinkRole linkRole = LinkRole.parse(StringUtils.stripToNull(linkStr));
        o13item.setDefaultLinkRole(linkRole);

        // public link ID, if defined
        o13item.setPublicLinkId(data.getString("dLinkID"));

        // A pinned conversation is recorded only when it is set on this item itself and is
        // non-zero; an inherited id or 0 leaves the conversation id unset.
        long conversationID = data.getLong("pinnedConversationID");
        boolean isConversationIDInherited = data.getBoolean("pinnedConversationIsInherited", false);
        if (!isConversationIDInherited && conversationID != 0) {
            o13item.setConversationId(conversationID);
        }

        // A blank device GUID is stored as null.
        o13item.setModifiedByDeviceId(StringUtils.stripToNull(data.getString("dDeviceGUID")));
    }

    /**
     * Retrieves the default folder metadata collection, keyed by identifier.
     * 
     * @param binder
     * @return
     */
    public static Map<String, Map<String, String>> getDefaultFolderMetaCollection(DataBinder binder) {
        // Each row of dDefaultFolderMetaCollection becomes a field map keyed by its dIdentifier,
        // the GUID-keyed shape that addTagsMetadata and collectionInfo look up.
        return generateGUIDtoNameValueMap(binder, "dDefaultFolderMetaCollection", "dIdentifier");
    }

    /**
     * Retrieves the metadata collection from the given binder as a name-value pair map.
     * 
     * @param binder
     * @param collectionName
     * @param guidFieldName
     * @return
     */
    private static Map<String, Map<String, String>> generateGUIDtoNameValueMap(DataBinder binder, String collectionName, String guidFieldName) {
        // Rows become GUID to field-value maps with the GUID field left out of the inner map; when
        // two rows share a GUID the later replaces the earlier, and an empty result set gives an
        // empty map. Example: a row with dIdentifier G1 and xTags "a,b" becomes G1 mapped to
        // {xTags=a,b}.
        List<DataObject> rsList = IdcUtils.getResultSetRows(binder, collectionName);

        Map<String, Map<String, String>> collMetaMap = new HashMap<String, Map<String, String>>();
        if (rsList.size() > 0) {
            for (DataObject curRowData : rsList) {
                String guid = curRowData.get(guidFieldName);
                Map<String, String> metaMap = new HashMap<String, String>();
                for (String key : curRowData.keySet()) {
                    if (!StringUtils.equals(key, guidFieldName)) {
                        String value = curRowData.get(key);
                        metaMap.put(key, value);
                    }
                }
                collMetaMap.put(guid, metaMap);
            }
        }
        return collMetaMap;
    }
    
    /**
     * Groups xAssociatedPublishTargetsCollection rows by dParentMetadataUnitID, keeping row order
     * inside each list. Example: two rows under parent P and one under Q give P with [t1, t2] and
     * Q with [t3].
     */
    public static Map<String, List<CollectionPublishTarget>> getAssociatedPublishTargetsCollection(DataBinder binder) {
        List<DataObject> rsList = IdcUtils.getResultSetRows(binder, "xAssociatedPublishTargetsCollection");

        // keyed by parent metadata unit id
        Map<String, List<CollectionPublishTarget>> collMetaMap = new HashMap<String, List<CollectionPublishTarget>>();
        
        if (rsList.size() > 0) {
            for (DataObject curRowData : rsList) {
                String parentId = curRowData.get("dParentMetadataUnitID");
                String identifier = curRowData.get("dIdentifier");
                String name = curRowData.get("xAssociatedPublishTargetName");
                String assignedMetaCollection = curRowData.get("dAbsoluteAssignedMetaCollection");
                String xAssociatedPublishTargetID = curRowData.get("xAssociatedPublishTargetID");
                int metaInheritLevel = curRowData.getInteger("dMetadataInheritLevel");
                
                CollectionPublishTarget target = new CollectionPublishTarget(parentId, identifier, name, assignedMetaCollection, xAssociatedPublishTargetID, metaInheritLevel);
                
                List<CollectionPublishTarget> metaMap = collMetaMap.get(parentId);
                
                if (metaMap == null) {
                    metaMap = new ArrayList<CollectionPublishTarget>();
                }
                metaMap.add(target);

                // Stores a newly created list; for an existing list it puts back the same
                // reference.
                collMetaMap.put(parentId, metaMap);
            }
        }
        return collMetaMap;
    }
    
    /**
     * Sets the tag info, if present.
     * @param item
     * @param tags
     */
    private void addTagsMetadata(Item item, Map<String, Map<String, String>> tags) {
        // Tag maps are keyed by GUID, so the item id is converted back first; only xTags is read,
        // and a missing entry or key leaves the item's tags as they were.
        String id = this.syncClient.idMapper.toGUID(item.getId());

        if (tags != null && tags.containsKey(id)) {
            Map<String, String> metadata = tags.get(id);
            if (metadata != null && metadata.containsKey("xTags")) {
                item.setTags(metadata.get("xTags"));
            }
        }
    }

    /**
     * Sort a comma-delimited list into a consistently-ordered list of Tags, if any. Can be used
     * to ensure consistency outside of applications generating Tag lists. If a standard order is needed
     * for allowing string comparisons. 
     * @param inputListStr
     * @return
     */
    public static String sortTags(String inputListStr) {
        // String.split keeps empty tokens between commas but drops trailing ones, then the
        // case-insensitive sort is stable, so tags equal apart from case keep their input order.
        // Example: "b,A,c" becomes "A,b,c". Null or blank input is returned unchanged.
        if (StringUtils.stripToNull(inputListStr) != null) {
            String[] tags = inputListStr.split(",");
            Arrays.sort(tags, String.CASE_INSENSITIVE_ORDER);
            inputListStr = StringUtils.join(tags, ',');
        }
        return inputListStr;
    }

    /**
     * Trash browsing gets a fixed set; any other action decodes allowed actions, and fixed-folder
     * detection runs only for folders.
     */
    private EnumSet<CapabilityEnum> getCapabilities(Item item, IdcDataObjectWrapper data, String action, IdcDataObjectWrapper itemData, boolean trashLocalServiceFolder) {
        EnumSet<CapabilityEnum> capabilities = null;

        boolean isFixed = false;

        // at the moment fixed folder is only for folder, not for file
        if (item.isFolder()) {
            // fixed folder map from current user empty guid
            String userId = this.syncClient.getUserService().getCurrentUser().getId();
            // The item id is unaliased for the current user and turned into a GUID so it can be
            // compared with each fixed-folder GUID once that entry's {user} placeholder is
            // replaced by the user id.
            String guid = this.syncClient.idMapper.toFolderGUID(this.syncClient.idMapper.unaliasFolderGUID(item.getId(), userId));

            for (String fixedGuid : this.syncClient.idMapper.FIXED_FOLDER_GUIDS) {
                if (fixedGuid.replace("{user}", userId).equals(guid)) {
                    isFixed = true;
                    break;
                }
            }
        }

        // For trash, additional capabilities derived from DOC_INFO do not apply.
        if (action == null) {
            // Treating null as empty keeps the string switch from throwing NullPointerException
            // and sends it to the default branch.
            action = "";
        }

        switch (action) {
            case "FLD_BROWSE_TRASH":
                // trash does not require much more info
                capabilities = trashLocalServiceFolder ? ALL_TRASH_PDR_CAPABILITIES : TRASH_CAPABILITIES;
                break;
            default:
                // data's allowed actions are read always, item info's only when item info was
                // passed.
                String allowedActions = FrameworkFoldersUtils.getAllowedActionsString(data);
                String itemAllowedActions = (itemData != null) ? FrameworkFoldersUtils.getAllowedActionsString(itemData) : null;
                capabilities = this.getCapabilitiesOtherServices(item.getId(), item.isFolder(), allowedActions, itemAllowedActions, item.getOwnedBy(), isFixed);
                break;
        }

        return capabilities;
    }

    private EnumSet<CapabilityEnum> getCapabilitiesOtherServices(String objectId, boolean isFolder, String allowedActions, String itemAllowedActions, User o13Owner, boolean isFixed) {
        EnumSet<CapabilityEnum> capabilities;

        // Ownership compares the owner mapped earlier with the current user, so owner defaults and
        // MOVE depend on the owner fields having been filled before this call.
        boolean isOwner = this.syncClient.getUserService().isCurrentUser(o13Owner);

        // Three sources in order: data's allowed actions, then item info's, then a copied static
        // default chosen by ownership and item kind.
        if (allowedActions != null) {
            capabilities = this.getCapabilityFromAllowedActions(allowedActions, isFolder, isOwner, isFixed);
        } else if (itemAllowedActions != null) {
            capabilities = this.getCapabilityFromAllowedActions(itemAllowedActions, isFolder, isOwner, isFixed);

            // direct share capabilities from item info do not apply to files
            if (!isFolder) {
                capabilities.remove(CapabilityEnum.DIRECT_SHARE_READ);
                capabilities.remove(CapabilityEnum.DIRECT_SHARE_WRITE);
                capabilities.remove(CapabilityEnum.DIRECT_SHARE_UPDATE);
                capabilities.remove(CapabilityEnum.DIRECT_SHARE_DELETE);
            }
        } else {
            // copies keep the shared defaults unchanged by later removals
            if (isOwner) {
                capabilities = EnumSet.copyOf(isFolder ? DEFAULT_CAPABILITIES_FOR_OWNED_FOLDERS : DEFAULT_CAPABILITIES_FOR_OWNED_FILES);
            } else {
                capabilities = EnumSet.copyOf(ALL_PDR_CAPABILITIES);
            }
        }

        // items under the digital assets folder can't be deleted, moved, shared or discussed
        if (objectId.startsWith(IdMapper.idFromFolderGUID("F:DIGITALASSETS"))) {
            capabilities.remove(CapabilityEnum.DELETE);
            capabilities.remove(CapabilityEnum.MOVE);
            
            capabilities.remove(CapabilityEnum.DIRECT_SHARE_READ);
            capabilities.remove(CapabilityEnum.DIRECT_SHARE_WRITE);
            capabilities.remove(CapabilityEnum.DIRECT_SHARE_UPDATE);
            capabilities.remove(CapabilityEnum.DIRECT_SHARE_DELETE);

            capabilities.remove(CapabilityEnum.LINK_SHARE_READ);
            capabilities.remove(CapabilityEnum.LINK_SHARE_WRITE);
            capabilities.remove(CapabilityEnum.LINK_SHARE_UPDATE);
            capabilities.remove(CapabilityEnum.LINK_SHARE_DELETE);
            
            capabilities.remove(CapabilityEnum.VIEW_CONVERSATIONS);
            capabilities.remove(CapabilityEnum.CREATE_CONVERSATIONS);
            capabilities.remove(CapabilityEnum.DELETE_CONVERSATIONS);
            capabilities.remove(CapabilityEnum.UPDATE_CONVERSATIONS);
        }
        return capabilities;
    }

    
    public EnumSet<CapabilityEnum> getCapabilityFromAllowedActions(String allowedActions, boolean isFolder, boolean isCurrentUser, boolean isFixed) {
        boolean isFile = !isFolder;
        // Parses a decimal bitmask; Long.parseLong throws NumberFormatException on null or
        // non-numeric input.
        long actions = Long.parseLong(allowedActions);
        EnumSet<CapabilityEnum> capabilties = EnumSet.noneOf(CapabilityEnum.class);

        // majorVersion becomes 1 only when the server's preferred client major version exceeds 1;
        // with no preferred version it stays 0, and MOVE then needs ownership.
        int majorVersion = 0;
        ClientVersion preferredClientVersion = syncClient.getServerInfo().getPreferredClientVersion();
        if (preferredClientVersion != null) {
            majorVersion = (preferredClientVersion.getMajor() > 1) ? 1 : 0;
        }

        // add caps based on allowed actions
        if ((isFile && AllowedActions.isAllowed(actions, 64L)) || (isFolder && AllowedActions.isAllowed(actions, 1L))) {
            capabilties.add(CapabilityEnum.PREVIEW);
        }
        
        if ((isFile && AllowedActions.isAllowed(actions, 128L)) || (isFolder && AllowedActions.isAllowed(actions, 2L))) {
            capabilties.add(CapabilityEnum.DOWNLOAD);
            capabilties.add(CapabilityEnum.COPY);
        }
        
        if ((isFile && AllowedActions.isAllowed(actions, 128L)) || (isFolder && (AllowedActions.isAllowed(actions, 2L) || AllowedActions.isAllowed(actions, 4096L)))) {
            capabilties.add(CapabilityEnum.READ);
        }
        
        // isFixed withholds WRITE only on the file branch; folders ignore it here.
        if ((!isFixed && isFile && AllowedActions.isAllowed(actions, 256L)) || (isFolder && (AllowedActions.isAllowed(actions, 4L) || AllowedActions.isAllowed(actions, 8192L)))) {
            capabilties.add(CapabilityEnum.WRITE);
        }
        
        if ((isFile && AllowedActions.isAllowed(actions, 512L)) || (isFolder && (AllowedActions.isAllowed(actions, 8L) || AllowedActions.isAllowed(actions, 16384L)))) {
            capabilties.add(CapabilityEnum.UPDATE);
            // Example: a file with 704 (64+128+512) owned by another user gets PREVIEW, DOWNLOAD,
            // COPY, READ and UPDATE, plus MOVE when the current user owns it or the preferred
            // client major version is 2 or more.
            if (majorVersion != 0 || isCurrentUser) {
                capabilties.add(CapabilityEnum.MOVE);
            }
        }
        
        if ((isFile && AllowedActions.isAllowed(actions, 1024L)) || (isFolder && (AllowedActions.isAllowed(actions, 16L) || AllowedActions.isAllowed(actions, 32768L)))) {
            capabilties.add(CapabilityEnum.DELETE);
        }
        
        // The sharing and conversation bits below grant the same capabilities to files and folders
        // alike.
        if (AllowedActions.isAllowed(actions, 4096L)) {
            capabilties.add(CapabilityEnum.DIRECT_SHARE_READ);
        }
        if (AllowedActions.isAllowed(actions, 8192L)) {
            capabilties.add(CapabilityEnum.DIRECT_SHARE_WRITE);
        }
        if (AllowedActions.isAllowed(actions, 16384L)) {
            capabilties.add(CapabilityEnum.DIRECT_SHARE_UPDATE);
        }
        
        if (AllowedActions.isAllowed(actions, 32768L)) {
            capabilties.add(CapabilityEnum.DIRECT_SHARE_DELETE);
        }
        if (AllowedActions.isAllowed(actions, 65536L)) {
            capabilties.add(CapabilityEnum.LINK_SHARE_READ);
        }
        if (AllowedActions.isAllowed(actions, 131072L)) {
            capabilties.add(CapabilityEnum.LINK_SHARE_WRITE);
        }
        
        if (AllowedActions.isAllowed(actions, 262144L)) {
            capabilties.add(CapabilityEnum.LINK_SHARE_UPDATE);
        }
        if (AllowedActions.isAllowed(actions, 524288L)) {
            capabilties.add(CapabilityEnum.LINK_SHARE_DELETE);
        }
        if (AllowedActions.isAllowed(actions, 16777216L)) {
            capabilties.add(CapabilityEnum.VIEW_CONVERSATIONS);
        }
        if (AllowedActions.isAllowed(actions, 33554432L)) {
            capabilties.add(CapabilityEnum.CREATE_CONVERSATIONS);
        }
        if (AllowedActions.isAllowed(actions, 67108864L)) {
            capabilties.add(CapabilityEnum.UPDATE_CONVERSATIONS);
        }
        if (AllowedActions.isAllowed(actions, 134217728L)) {
            capabilties.add(CapabilityEnum.DELETE_CONVERSATIONS);
        }
        return capabilties;
    }

    /**
     * Levels run from 4 for the info actions, 3 for personal browsing and edits, 2 for FLD_BROWSE,
     * 1 for the creation, check-in, restore, favorites, trash, reservation and search actions and
     * for a null action, down to 0 for any other action.
     */
    private int getItemMetadataLevel(IdcDataObjectWrapper itemData, String action) {
        int result;

        // null or blank action
        if (StringUtils.strip(action) == null) {
            result = 1;
        } else {
            switch (action) {
                case "FLD_INFO":
                case "DOC_INFO_BY_NAME":
                case "DOC_INFO":
                    result = 4;
                    break;
                case "FLD_BROWSE_PERSONAL":
                case "FLD_EDIT_FILE":
                case "UPDATE_AND_GET_NEW_DOCINFO":
                case "FLD_EDIT_FOLDER":
                    result = 3;
                    break;
                case "FLD_BROWSE":
                    result = 2;
                    break;
                case "FLD_CREATE_FOLDER":
                case "CHECKIN_UNIVERSAL":
                case "FLD_RESTORE":
                case "CHECKIN_CHUNKED":
                case "FLD_BROWSE_FAVORITES":
                case "FLD_CLEAR_RESERVATION":
                case "FLD_BROWSE_TRASH":
                case "CHECKIN_CHUNKED_FILE":
                case "FLD_SET_RESERVATION":
                case "GET_SEARCH_RESULTS":
                    result = 1;
                    break;
                default:
                    result = 0;
                    break;
            }
        }

        return result;
    }
}
