/*
 * Null-safe emptiness checks in which a null collection counts as empty.
 */
package oracle.webcenter.sync.client;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * For example, isNotEmpty(null) and isNotEmpty of an empty list are both false.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
