/*
 * Holds a single process-wide callback slot. register replaces any earlier callback, and
 * reportProgress forwards to whichever callback is set, dropping the report when none is.
 */
package welvatec.core.progress;

import welvatec.core.annotations.XDisallowInstantiation;

/**
 * Holds the one callback that transfer code reports its progress to.
 */
@XDisallowInstantiation
public final class XProgressManager {

    private static volatile XProgressCallback sCallback;

    private XProgressManager() {
    }

    public static void register(final XProgressCallback callback) {
        sCallback = callback;
    }

    public static void unregister() {
        sCallback = null;
    }

    public static void reportProgress(final int percent) {
        // The local copy keeps a concurrent unregister from nulling the field between the check
        // and the call.
        final XProgressCallback callback = sCallback;
        if (callback != null) {
            callback.reportProgress(percent);
        }
    }
}
