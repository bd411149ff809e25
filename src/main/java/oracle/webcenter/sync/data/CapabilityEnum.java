package oracle.webcenter.sync.data;

/**
 * Representation of the Capability Types that a {@link User} might get by its {@link Role}
 * 
 */
public enum CapabilityEnum {
        /* Generic Capability */
        PREVIEW, DOWNLOAD,

        /* Resource Capabilities */

        READ, WRITE, UPDATE, DELETE,

        /* Copy Paste Move */
        COPY, MOVE,

        /* Direct Share Capability */
        DIRECT_SHARE_READ, DIRECT_SHARE_WRITE, DIRECT_SHARE_UPDATE, DIRECT_SHARE_DELETE,

        /** Link Share Capability */
        LINK_SHARE_READ, LINK_SHARE_WRITE, LINK_SHARE_UPDATE, LINK_SHARE_DELETE,

        /* Version Management Capability */
        DELETE_REVISION, RESTORE_REVISION, 

        /*Comment Capability */
    	VIEW_CONVERSATIONS, CREATE_CONVERSATIONS, DELETE_CONVERSATIONS, UPDATE_CONVERSATIONS;

}
