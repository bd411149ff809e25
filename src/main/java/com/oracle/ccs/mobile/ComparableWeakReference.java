package com.oracle.ccs.mobile;

import java.lang.ref.WeakReference;

/**
 * A weak reference that is equal to another one holding the same referent, so that a set of them
 * can be searched and emptied with a fresh reference to the object.
 */
public class ComparableWeakReference<T> extends WeakReference<T> {

    private final int m_iHashCode;

    public ComparableWeakReference(T referent) {
        super(referent);
        m_iHashCode = referent == null ? 0 : referent.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ComparableWeakReference)) {
            return false;
        }
        final Object mine = get();
        return mine != null && mine.equals(((ComparableWeakReference<?>) other).get());
    }

    /** Kept from construction so that a cleared reference can still be found and removed. */
    @Override
    public int hashCode() {
        return m_iHashCode;
    }
}
