package oracle.webcenter.sync.data;

/**
 * Security metadata attached to an item.
 */
public class SecurityMetadata extends SyncDTO {
    private static final long serialVersionUID = 1L;
}
