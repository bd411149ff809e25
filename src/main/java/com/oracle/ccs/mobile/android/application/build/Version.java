package com.oracle.ccs.mobile.android.application.build;

import android.content.Context;
import android.os.Build;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.BuildConfig;

import java.util.Locale;

/**
 * Build information of the app: name, version, build string and type, and the user agents it
 * sends to the servers.
 */
public final class Version {

    /** Which client a user agent is for. */
    public enum UserAgent {
        OSN("Conversations"),
        CAAS("Content"),
        DOWNLOADER("Downloader");

        private final String m_sClient;

        UserAgent(String client) {
            m_sClient = client;
        }
    }

    private static String s_sApplicationName;

    private Version() {
    }

    /** Reads the application name once; call it when the application starts. */
    public static synchronized void initialize() {
        if (s_sApplicationName == null) {
            final Context context = GlobalContext.getContext();
            s_sApplicationName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
    }

    public static String getApplicationName() {
        initialize();
        return s_sApplicationName;
    }

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getBuildString() {
        return BuildConfig.BUILD_NAME;
    }

    /** The date part of the build name ("rel1.2 - 20230810.5" gives "20230810"); "" when it has none. */
    public static String getBuildDate() {
        final String name = BuildConfig.BUILD_NAME;
        final int start = name.lastIndexOf(" - ");
        if (start < 0) {
            return "";
        }
        final String date = name.substring(start + 3);
        final int end = date.indexOf('.');
        return end < 0 ? date : date.substring(0, end);
    }

    public static BuildType getBuildType() {
        return "debug".equalsIgnoreCase(BuildConfig.BUILD_TYPE) ? BuildType.DEBUG : BuildType.RELEASE;
    }

    public static boolean isDebugBuild() {
        return BuildConfig.DEBUG || getBuildType() == BuildType.DEBUG;
    }

    /** For example "Documents-Android-Downloader/23.8.1 (Android 14; Pixel)". */
    public static String getUserAgent(UserAgent agent) {
        return String.format(Locale.US, "Documents-Android-%s/%s (Android %s; %s)", agent.m_sClient, getVersion(),
                Build.VERSION.RELEASE, Build.MODEL);
    }
}
