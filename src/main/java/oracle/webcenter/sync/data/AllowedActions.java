package oracle.webcenter.sync.data;

/**
 * Bit tests on the server's allowed-actions mask (dAllowedActions).
 */
public final class AllowedActions {

    private AllowedActions() {
    }

    /**
     * True when any bit of the action flag is set in the mask.
     */
    public static boolean isAllowed(long allowedActions, long action) {
        return (allowedActions & action) != 0;
    }
}
