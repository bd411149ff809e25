/*
 * Reports whether any activity can handle an intent by asking the PackageManager to resolve it.
 * One overload builds the intent from an action with a caller's Context; the other uses
 * GlobalContext.
 */
package com.oracle.ccs.mobile.android.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class IntentAvailability {

    public static boolean isAvailable(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT. An empty list gives
        // false.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static boolean isAvailable(Intent intent) {
        PackageManager packageManager = GlobalContext.getContext().getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos.size() > 0;
    }

}
