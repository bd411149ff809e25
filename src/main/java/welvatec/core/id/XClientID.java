/*
 * Wraps a long id for a client instance, either random or given, and renders it as decimal text.
 */
package welvatec.core.id;

import java.security.SecureRandom;

/**
 * Id of one API client instance, sent as X-Welvatec-ClientID.
 */
public final class XClientID {

    private static final SecureRandom sRandom = new SecureRandom();

    private final long fID;

    private XClientID(final long id) {
        fID = id;
    }

    public static XClientID generate() {
        // Masking with Long.MAX_VALUE clears the sign bit, so generated ids are never negative;
        // e.g. -1 becomes 9223372036854775807.
        return new XClientID(sRandom.nextLong() & Long.MAX_VALUE);
    }

    public static XClientID valueOf(final long id) {
        return new XClientID(id);
    }

    @Override
    public String toString() {
        return Long.toString(fID);
    }
}
