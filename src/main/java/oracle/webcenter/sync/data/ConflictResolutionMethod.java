package oracle.webcenter.sync.data;

/**
 * What the server does when a created, moved or copied item meets one of the same name.
 */
public enum ConflictResolutionMethod {
    FailDuplicates,
    ResolveDuplicates,
    ReviseDuplicates,
    Inherit
}
