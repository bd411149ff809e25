/*
 * Represents a dotted client version as an int array and orders versions part by part. Missing
 * trailing parts read as 0, so compareTo, equals and hashCode all treat 1.2 and 1.2.0 as the same
 * version. When a string is parsed, underscores count as dots and any non-numeric part becomes
 * Integer.MAX_VALUE.
 */
package oracle.webcenter.sync.data;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Immutable data type that represents a client version. It consists of up to 5 parts: major, minor, revision,
 * build, patch.
 */
public final class ClientVersion implements Comparable<ClientVersion> {
    private static final int MAJOR = 0;

    private static final int MINOR = 1;

    private static final int REVISION = 2;

    private static final int BUILD = 3;

    private static final int PATCH = 4;

    private final int[] parts;

    public ClientVersion(final int... parts) {
        // Calling with no arguments gives an empty array, which getPart reads as all zeros.
        this.parts = parts;
    }

    public ClientVersion(final String versionStr) {
        this(getParts(versionStr));
    }

    /**
     * @return <code>true</code> if this client version is newer than the provided one
     */
    public boolean isGreaterThan(final ClientVersion other) {
        // A null argument counts as older, so every version is greater than null.
        return other == null || compareTo(other) > 0;
    }
    
    @Override
    public int compareTo(final ClientVersion other) {
        int i = 0;
        int c = 0;
        // Walks up to the longer length and stops at the first differing part. E.g. 1.2 against
        // 1.10 gives 1-1=0, then 2-10=-8, so 1.2 is older.
        for (int n = Math.max(this.parts.length, other.parts.length); i < n && c == 0; i++) {
            c = getPart(i) - other.getPart(i);
        }
        return c;
    }

    @Override
    public int hashCode() {
        int n = parts.length;
        // Trailing zeros are dropped before hashing so that 1.2 and 1.2.0, which compare equal,
        // also hash alike.
        while (n > 0 && parts[n - 1] == 0) {
            n--;
        }
        return Arrays.hashCode(Arrays.copyOf(parts, n));
    }

    @Override
    public boolean equals(final Object o) {
        return o != null && o instanceof ClientVersion && compareTo((ClientVersion) o) == 0;
    }

    public int getPart(final int i) throws ArrayIndexOutOfBoundsException {
        if (i < 0)
            throw new ArrayIndexOutOfBoundsException(i);
        // Indices past the stored parts read as 0; negative indices throw.
        return i < this.parts.length ? this.parts[i] : 0;
    }

    public int getMajor() {
        return getPart(MAJOR);
    }

    public int getMinor() {
        return getPart(MINOR);
    }

    public int getRevision() {
        return getPart(REVISION);
    }

    public int getBuild() {
        return getPart(BUILD);
    }

    public int getPatch() {
        return getPart(PATCH);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Always prints at least five parts, padding with zeros; e.g. parts {1, 2} print as
        // 1.2.0.0.0.
        for (int i = 0, n = Math.max(this.parts.length, 5); i < n; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(getPart(i));
        }
        return sb.toString();
    }

    private static int[] getParts(final String versionStr) {
        String s = StringUtils.stripToNull(versionStr);
        if (s == null) {
            // Null or blank input becomes version 0.
            return new int[] { 0 };
        }

        // E.g. "1_2.3" becomes "1.2.3" and splits into {1, 2, 3}. StringUtils.split skips empty
        // tokens, so "1..2" gives {1, 2}.
        String[] elements = StringUtils.split(s.replace('_', '.'), '.');
        int[] parts = new int[elements.length];
        for (int i = 0; i < elements.length; i++) {
            try {
                parts[i] = Integer.parseInt(elements[i]);
            } catch (NumberFormatException e) {
                // A non-numeric part such as "beta" becomes Integer.MAX_VALUE, which ranks above
                // any number in that position.
                parts[i] = Integer.MAX_VALUE;
            }
        }
        return parts;
    }
}
