package com.oracle.ccs.documents.android.util;

import android.app.PendingIntent;
import android.os.Build;

public class PendingIntentFlag {

    /**
     * Adds PendingIntent.FLAG_IMMUTABLE to the given flags from Android S (SDK 31) on
     * @param flags the pending intent flags to modify (without FLAG_IMMUTABLE)
     * @return original flags if SDK < 31, flags added to PendingIntent.FLAG_IMMUTABLE otherwise
     */
    public static int get(final int flags) {
        // From Android 12 on, every PendingIntent must state its mutability; this always chooses
        // immutable.
        return Build.VERSION.SDK_INT >= 31 ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
