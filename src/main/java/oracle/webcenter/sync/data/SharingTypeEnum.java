package oracle.webcenter.sync.data;

/**
 * How an item is shared as seen by the current user.
 */
public enum SharingTypeEnum {
    PRIVATE,
    SHARED_BY_ME,
    SHARED_WITH_ME
}
