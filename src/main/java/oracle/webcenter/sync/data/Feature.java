package oracle.webcenter.sync.data;

/**
 * Repository capability enumeration.
 * 
 * Lists capabilities that a particular server may support, so that callers
 * can rely on capabilities rather than on server version comparisons.
 * 
 */

public enum Feature {
    
    /**
     * Each constant is a separate capability. Suffixes such as _2, R5 or GEN3 do not imply that
     * the earlier constant is also supported, so callers check each one on its own.
     */
    FRAMEWORK_FOLDERS_2_1,
    RESERVATIONS,
    LINKS_R2,
    LINKS_R5,
    DELETE_ALL_SUBSCRIPTIONS,
    FILE_DESCRIPTION,
    SINGLE_SUBSCRIPTION,
    CONVERSATIONS,
    SITES,
    SITES_2,
    ACTIVITY,
    GEMINI,
    DEDUPLICATION,
    PRE_CHECKIN,
    SITES_CONFIG,
    CHANGE_OF_OWNER,
    GROUP,
    DIGITAL_ASSETS,
    VIDEO_TRANSCODING,
    COLLECTIONS,
    GETFILE_CONTENT_RANGE,
    CHECKIN_CHUNKED,
    CHECKIN_CHUNKED_GEN2,
    CHECKIN_CHUNKED_GEN3,
    SECURE_SITES,
    MEMBERS_BY_LOGIN_NAME,
    GET_CLOUD_DESKTOP_CLIENT_CONTENT_RANGE,
    DIRECTSHARE_NOTIFICATIONS_ASYNC,
    GROUP_MEMBERS,
    ANNOTATIONS,
    NAME_TYPE_AHEAD_SEARCH,
    TOKEN_REFRESH_EC,
    ASSET_REPOSITORY,
    NON_BIDI_PDF_HTML5_PREVIEWS,
    ASSET_REPOSITORY_ASSETS_ANNOTATIONS,
    PREVIEW_SERVICES_TAKING_CAAS_IDS,
    /**
     * This capability indicates that docIDs (GUIDs as well) as well as CaaS GUIDs can be 
     * used to specify an asset, together with a newer version format for the CaaS services.
     * 
     * For example:
     * 
     *   GET caas/assets/doc_name_or_guid;revision=2;type=application/full+json
     *   can be now done as
     *   GET caas/assets/doc_name_or_guid;version_guid=2;type=application/full+json.  
     *   
     * Similarly:
     * 
     *   GET caas/assets/guid;revision=latest;type=application/full+json
     *   can be now done as
     *   GET caas/assets/guid;version_guid=latest;type=application/full+json
     */
    ASSETS_DOCS_GUIDS_OR_CAAS_GUIDS_WITH_NEW_VERSION_FORMAT,
    /**
     * A separate constant from the one above. Supporting one does not imply the other.
     */
    ASSETS_CAAS_GUIDS_ONLY_AND_NEW_VERSION_FORMAT,
    /**
     * Content items are put in a "virus scan pending" state and the actual
     * virus scanning is done asynchronously.
     */
    ASYNC_VIRUS_SCANNING,
    
    /**
     * Exposes full path to the proper platform-specific msi file.
     */
    MSI_DOWNLOAD_URL
}
