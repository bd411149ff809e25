package com.oracle.ccs.documents.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Intent helpers.
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /**
     * Same test as {@code IntentAvailability.isAvailable(Intent)}, with the caller's context.
     *
     * @return true if some activity can handle the whole intent
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                       .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                       .isEmpty();
    }
}
