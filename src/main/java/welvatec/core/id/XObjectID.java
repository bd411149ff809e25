/*
 * Value type wrapping a long object id, whose equality, hashing, ordering and text all use that
 * number. valueOf keeps instances in a process-wide concurrent cache, so repeated lookups of one
 * id return the same object, while the public constructor always makes a new one.
 */
package welvatec.core.id;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Immutable server object id. Written as a decimal string in API JSON.
 */
public final class XObjectID implements Serializable, Comparable<XObjectID> {

    private static final long serialVersionUID = 1L;

    private static final ConcurrentHashMap<Long, XObjectID> sCache = new ConcurrentHashMap<Long, XObjectID>();

    private final long fID;

    public XObjectID(final long id) {
        fID = id;
    }

    public static XObjectID valueOf(final long id) {
        XObjectID objectID = sCache.get(id);
        if (objectID == null) {
            objectID = new XObjectID(id);
            // putIfAbsent settles a race: if another thread cached this id first, its instance is
            // returned and this one is dropped.
            final XObjectID previous = sCache.putIfAbsent(id, objectID);
            if (previous != null) {
                objectID = previous;
            }
        }
        return objectID;
    }

    /**
     * @return the id for a decimal string, or null for null or blank text
     */
    public static XObjectID valueOf(final String id) {
        if (id == null || id.trim().length() == 0) {
            return null;
        }
        // Surrounding whitespace is trimmed, e.g. " 42 " gives id 42; text that is not a number
        // throws NumberFormatException.
        return valueOf(Long.parseLong(id.trim()));
    }

    public static void clearCachedIds() {
        // Ids handed out before clearing still equal newly created ones, since equals compares
        // only the number.
        sCache.clear();
    }

    public long toLong() {
        return fID;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof XObjectID && ((XObjectID) o).fID == fID;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(fID);
    }

    @Override
    public int compareTo(final XObjectID other) {
        return Long.compare(fID, other.fID);
    }

    @Override
    public String toString() {
        return Long.toString(fID);
    }
}
