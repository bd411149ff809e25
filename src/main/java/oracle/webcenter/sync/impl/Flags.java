package oracle.webcenter.sync.impl;

/**
 * Bit tests on folder/file flag fields (fFlags), e.g. 64 = in trash.
 */
public class Flags {

    protected Flags() {
    }

    /**
     * True when any bit of mask is set in flags.
     */
    public static boolean checkAny(int flags, int mask) {
        return (flags & mask) != 0;
    }
}
