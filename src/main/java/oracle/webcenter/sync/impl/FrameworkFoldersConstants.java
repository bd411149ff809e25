/*
 * String constants, with no behaviour, for the content server's folders subsystem: fixed folder
 * GUIDs, per-user GUID templates, service command names, application names and duplicate-handling
 * modes.
 */
package oracle.webcenter.sync.impl;

/**
 * Constants for Oracle WebCenter Content 'Framework Folders' subsystem.
 */
public final class FrameworkFoldersConstants {
    /**
     * Each _TMPLT value is its base GUID followed by a colon and USER_TOKEN, which marks where a
     * user name goes. For example, USER_HOME_FOLDER_GUID "F:USER" becomes "F:USER:{user}".
     */
    public static final String USER_FOLDER_GUID_TMPLT      = "F:USER:{user}";

    public static final String USER_HOME_FOLDER_GUID       = "F:USER";
    public static final String DIGITAL_ASSETS_FOLDER_GUID  = "F:DIGITALASSETS";
    public static final String DIGITAL_ASSETS_GUID_TMPLT   = "F:DIGITALASSETS:{user}";
    public static final String TRASH_FOLDER_GUID           = "F:TRASH";
    public static final String TRASH_FOLDER_GUID_TMPLT     = "F:TRASH:{user}";
    public static final String COLLECTIONS_FOLDER_GUID     = "F:COLLECTION";
    public static final String COLLECTIONS_FOLDER_GUID_TMPLT = "F:COLLECTION:{user}";
    public static final String REPOSITORIES_GUID           = "F:REPOSITORIES";
    public static final String REPOSITORIES_GUID_TMPLT     = "F:REPOSITORIES:{user}";

    /**
     * This is the placeholder that appears in every GUID template in this class.
     */
    public static final String USER_TOKEN                  = "{user}";

    /**
     * Service command names that are sent to the server.
     */
    public static final String GET_SEARCH_RESULTS       = "GET_SEARCH_RESULTS";
    public static final String FLD_BROWSE               = "FLD_BROWSE";
    public static final String FLD_BROWSE_FAVORITES     = "FLD_BROWSE_FAVORITES";
    public static final String FLD_BROWSE_COLLECTIONS   = "FLD_BROWSE_COLLECTIONS";
    public static final String FLD_BROWSE_TRASH         = "FLD_BROWSE_TRASH";
    public static final String FLD_BROWSE_PERSONAL      = "FLD_BROWSE_PERSONAL";
    /**
     * Application name values, kept separate from the command names above.
     */
    public static final String F_APPLICATION_FRAMEWORK  = "framework";
    public static final String F_APPLICATION_DAM        = "framework.dam";
    public static final String F_APPLICATION_AR_CONTENT_ITEM = "contentitem";
    public static final String F_APPLICATION_AR_ASSET   = "assets";
    public static final String INHERIT                  = "Inherit";

    /**
     * Every fixed folder GUID and template above begins with this prefix.
     */
    public static final String GUID_PREFIX              = "F:";

    /**
     * Three values naming how duplicates are handled.
     */
    public static final String FAIL_DUPLICATES = "FailDuplicates";
    public static final String RESOLVE_DUPLICATES = "ResolveDuplicates";
    public static final String REVISE_DUPLICATES = "ReviseDuplicates";
}
