/*
 * Holds the string constants that FrameworkFolders IDC service requests and responses use as field
 * names, parameter names and result-set names, so callers read and write binder data through one
 * shared name instead of repeated literals. Nearly every constant's value is its own name. The
 * exceptions are the two item-type values, which are values stored under fItemType rather than
 * keys. Other classes use these through static imports or qualified names: FrameworkFoldersUtils
 * reads the allowed-actions pair, and IdcClientProvider reads IdcService to label each request.
 */
package oracle.webcenter.sync.impl;

/**
 * Constants for field names used by FrameworkFolders IDC Services
 */
public final class FrameworkFoldersFields {
    // General
    public static final String items = "items";
    /**
     * Each value is the literal key that is sent or read, so changing a value changes which field
     * the code touches, while renaming a constant only affects Java callers.
     */
    public static final String item = "item";
    public static final String hasExternalLinks = "hasExternalLinks";
    public static final String parent = "parent";
    /**
     * The Total* keys are separate strings from the fChild*Count keys listed with the folder
     * fields, so code reading counts has to pick the spelling the response actually uses.
     */
    public static final String TotalChildFoldersCount = "TotalChildFoldersCount";
    public static final String TotalChildFilesCount = "TotalChildFilesCount";
    public static final String TotalChildItemsCount = "TotalChildItemsCount";
    public static final String ConflictResolutionMethod = "ConflictResolutionMethod";

    // Parameters
    public static final String doRetrieveMetadata = "doRetrieveMetadata";
    public static final String destination = "destination";

    // Folder
    public static final String FldCopyOfStringKey = "FldCopyOfStringKey";

    // Folder fields
    public static final String fFolderGUID = "fFolderGUID";
    public static final String fFolderName = "fFolderName";
    public static final String fFolderDescription = "fFolderDescription";
    public static final String fFolderType = "fFolderType";
    public static final String fFolderSize = "fFolderSize";
    public static final String fChildFilesCount = "fChildFilesCount";
    public static final String fChildFoldersCount = "fChildFoldersCount";
    public static final String fChildItemsCount = "fChildItemsCount";
    public static final String fParentGUID = "fParentGUID";
    public static final String fCreator = "fCreator";
    public static final String fLastModifier = "fLastModifier";
    public static final String fCreateDate = "fCreateDate";
    /**
     * UserCreateDate and UserLastModifiedDate are separate keys from fCreateDate and
     * fLastModifiedDate, and nothing here maps one onto the other.
     */
    public static final String UserCreateDate = "UserCreateDate";
    public static final String fLastModifiedDate = "fLastModifiedDate";
    public static final String UserLastModifiedDate = "UserLastModifiedDate";
    public static final String dRoleName = "dRoleName";
    public static final String dUser = "dUser";
    public static final String fOwner = "fOwner";
    public static final String fFlags = "fFlags";
    public static final String xApprovalState = "xApprovalState";

    public static final String fReservedBy = "fReservedBy";
    public static final String fReservedByFullName = "fReservedByFullName";
    public static final String fReservationDate = "fReservationDate";

    // CAAS Folder fields
    public static final String fPublishedFileName = "fPublishedFileName";
    public static final String fPseudoOwner = "fPseudoOwner";

    //Type of framework folders item
    public static final String fItemType = "fItemType";
    /**
     * fItemTypeFolder and fItemTypeFile are values, not keys: compare the string read under
     * fItemType against them, case included, to tell a folder item from a file item.
     */
    public static final String fItemTypeFolder = "Folder";
    public static final String fItemTypeFile = "File";

    // Item properties
    public static final String fItemGUID = "fItemGUID";
    public static final String fItemName = "fItemName";
    public static final String fRealItemGUID = "fRealItemGUID";
    public static final String fTargetGUID = "fTargetGUID";

    // Complex containers
    public static final String AllowedActions = "AllowedActions";


    // File metadata
    public final static String dIdentifier = "dIdentifier";
    /**
     * FrameworkFoldersUtils reads these two as a pair, trying dAllowedActionsLong first and
     * falling back to dAllowedActions only when the long key's value is null.
     */
    public static final String dAllowedActions = "dAllowedActions";
    public static final String dAllowedActionsLong = "dAllowedActionsLong";
    public static final String dMetadataInheritLevel = "dMetadataInheritLevel";
    public static final String dAbsoluteAssignedMetaCollection = "dAbsoluteAssignedMetaCollection";
    public static final String dParentMetadataUnitID = "dParentMetadataUnitID";

    // File Fields
    public static final String fFileGUID = "fFileGUID";
    public static final String fFileName = "fFileName";
    public static final String fFileType = "fFileType";
    public static final String fFileDescription = "fFileDescription";

    // File published metadata fields
    public static final String xPublishedVersion = "xPublishedVersion";
    public static final String xTags = "xTags";

    // CAAS file metadata fields
    public static final String xPublishedTargets = "xPublishedTargets";
    public static final String xAssociatedPublishTargetName = "xAssociatedPublishTargetName";
    public static final String xAssociatedPublishTargetID = "xAssociatedPublishTargetID";
    public static final String xAssociatedPublishTargetsCollection = "xAssociatedPublishTargetsCollection";

    // Device and reference info
    public static final String FldDeviceInfo = "FldDeviceInfo";
    public static final String dDeviceGUID = "dDeviceGUID";
    public static final String parentShared = "parentShared";
    public static final String parentExternalUsersDisabled = "parentExternalUsersDisabled";
    public static final String hasExternalUserAccess = "hasExternalUserAccess";

    public static final String PathFolders = "PathFolders";

    public static final String ChildFolders = "ChildFolders";
    public static final String ChildFiles = "ChildFiles";
    public static final String ChildItems = "ChildItems";

    /**
     * IdcClientProvider reads the request's local value under this key to name the request for
     * listeners, and reports _Request_Unknown when the value is missing or empty.
     */
    public static final String IdcService = "IdcService";
    public static final String dDefaultFolderMetaCollection = "dDefaultFolderMetaCollection";

    public static final String path = "path";
    public static final String numFiles = "numFiles";
    public static final String numFolders = "numFolders";

    public static final String fApplication = "fApplication";
    public static final String FolderInfo = "FolderInfo";
    public static final String FileInfo = "FileInfo";
}
