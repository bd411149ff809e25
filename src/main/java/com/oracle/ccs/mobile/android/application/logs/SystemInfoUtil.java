/*
 * Fills the feedback_template.txt asset by replacing ${...} tokens with the app version, the
 * user's description, Build fields and memory figures. The result becomes the mail body in
 * LaunchEmailUtil. It needs an Activity to reach ActivityManager for the memory values.
 */
package com.oracle.ccs.mobile.android.application.logs;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Debug;

import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.android.util.AssetUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Util to get system info
 */
public class SystemInfoUtil {

    /**
     * Each token is regex-quoted because replaceFirst treats its first argument as a pattern, and
     * '$', '{' and '}' are regex metacharacters.
     */
    private static final String TOKEN_APPLICATION = Pattern.quote("${application}");
    private static final String TOKEN_DEVICE = Pattern.quote("${device}");
    private static final String TOKEN_BUILD_ID = Pattern.quote("${build_id}");
    private static final String TOKEN_BUILD_TYPE = Pattern.quote("${build_type}");
    private static final String TOKEN_MANUFACTURER = Pattern.quote("${manufacturer}");
    private static final String TOKEN_MODEL = Pattern.quote("${model}");
    private static final String TOKEN_PRODUCT = Pattern.quote("${product}");
    private static final String TOKEN_SDK_VERSION = Pattern.quote("${sdk_version}");
    private static final String TOKEN_SDK_MINOR = Pattern.quote("${sdk_minor}");
    private static final String TOKEN_RELEASE = Pattern.quote("${release}");
    private static final String TOKEN_BOARD = Pattern.quote("${board}");
    private static final String TOKEN_BRAND = Pattern.quote("${brand}");
    private static final String TOKEN_TOTAL_HEAP = Pattern.quote("${total_heap}");
    private static final String TOKEN_PROCESS_MEMORY = Pattern.quote("${process_memory}");
    private static final String TOKEN_PROCESS_SHARED_MEMORY = Pattern.quote("${process_shared_memory}");
    private static final String TOKEN_AVAILABLE_MEMORY = Pattern.quote("${available_memory}");
    private static final String TOKEN_DESCRIPTION = Pattern.quote("${description}");

    static String getSystemInfo(Activity activity, String description) {
        // Each replaceFirst swaps only the first occurrence of its token. A second copy of a token
        // stays in the text, and a token missing from the template is simply skipped without
        // error.
        String result = AssetUtil.getAssetAsString("feedback_template.txt");
        result = result.replaceFirst(TOKEN_APPLICATION, Version.getVersion());
        // user text may contain '$' or '\', which are special in replacement strings
        result = result.replaceFirst(TOKEN_DESCRIPTION, Matcher.quoteReplacement(description));
        result = result.replaceFirst(TOKEN_BOARD, android.os.Build.BOARD);
        result = result.replaceFirst(TOKEN_BRAND, android.os.Build.BRAND);
        result = result.replaceFirst(TOKEN_DEVICE, android.os.Build.DEVICE);
        result = result.replaceFirst(TOKEN_MODEL, android.os.Build.MODEL);
        result = result.replaceFirst(TOKEN_PRODUCT, android.os.Build.PRODUCT);
        result = result.replaceFirst(TOKEN_MANUFACTURER, android.os.Build.MANUFACTURER);
        result = result.replaceFirst(TOKEN_RELEASE, android.os.Build.VERSION.RELEASE);
        // Joining with "" turns the int SDK level, for example 30, into the string "30" that
        // replaceFirst requires.
        result = result.replaceFirst(TOKEN_SDK_VERSION, ""
            + android.os.Build.VERSION.SDK_INT);
        // The sdk_minor token gets Build.VERSION.INCREMENTAL, which is already a string.
        result = result.replaceFirst(TOKEN_SDK_MINOR, ""
            + android.os.Build.VERSION.INCREMENTAL);
        result = result.replaceFirst(TOKEN_BUILD_ID, android.os.Build.ID);
        result = result.replaceFirst(TOKEN_BUILD_TYPE, android.os.Build.TYPE);

        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // getMemoryClass is the per-app heap limit in megabytes, for example 256. availMem is the
        // device's free memory in bytes.
        result = result.replaceFirst(TOKEN_TOTAL_HEAP, "" + activityManager.getMemoryClass());
        result = result.replaceFirst(TOKEN_AVAILABLE_MEMORY, "" + mi.availMem);

        // Asking for the current pid alone returns a one-element array, so index 0 is this
        // process. The dirty totals are in kilobytes.
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        result = result.replaceFirst(TOKEN_PROCESS_MEMORY, "" + memoryInfos[0].getTotalPrivateDirty());
        result = result.replaceFirst(TOKEN_PROCESS_SHARED_MEMORY, "" + memoryInfos[0].getTotalSharedDirty());
        return result;
    }
}
