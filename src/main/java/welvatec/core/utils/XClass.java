package welvatec.core.utils;

import welvatec.core.annotations.XDisallowInstantiation;

/**
 * Class helpers.
 */
@XDisallowInstantiation
public final class XClass {

    private XClass() {
    }

    /**
     * Casts without a compiler warning; the first argument only documents the caller.
     */
    @SuppressWarnings("unchecked")
    public static <T> T uncheckedCast(final Object caller, final Object object) {
        return (T) object;
    }
}
