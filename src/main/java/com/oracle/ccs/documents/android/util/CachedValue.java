package com.oracle.ccs.documents.android.util;

import android.os.SystemClock;

/**
 * Cached value with timestamp.  Stores the time since boot in ms.
 *
 */
public final class CachedValue<V> {
    /**
     * Taken from elapsedRealtime, so it counts from boot including deep sleep and is not moved by
     * wall clock changes.
     */
    public final long timestamp;
    public final V value;

    public CachedValue(V value) {
        this.timestamp = SystemClock.elapsedRealtime();
        this.value = value;
    }

    /**
     * Returns elapsed time since this value was cached.
     *
     * @return The elapsed ms time.
     */
    public long age() {
        return SystemClock.elapsedRealtime() - timestamp;
    }

    /**
     * Is this cached value still valid based on the max age.
     *
     * @param maxAge The allowed age in ms.
     */
    public boolean isValid(long maxAge) {
        // Inclusive: a value exactly maxAge ms old is still valid, and a maxAge of 0 is valid only
        // in the same millisecond.
        return age() <= maxAge;
    }
}
