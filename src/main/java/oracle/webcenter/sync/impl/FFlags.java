package oracle.webcenter.sync.impl;

/**
 * Bit tests on revision flag fields (dFlags), e.g. 4 = scanned, 8 = virus found; same test as
 * {@link Flags}.
 */
public final class FFlags extends Flags {

    private FFlags() {
    }
}
