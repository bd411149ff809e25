package com.oracle.ccs.documents.android;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.application.TaskManager;
import com.oracle.ccs.documents.android.async.AbstractThumbnailDownloader;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.file.FileDiskCache;
import com.oracle.ccs.documents.android.item.ItemCache;
import com.oracle.ccs.documents.android.log.Diagnostics;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.sync.FileSyncEventHandler;
import com.oracle.ccs.documents.android.util.Crypto;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;

import java.util.logging.Logger;

/**
 * Root of the application class chain. Holds the process singleton and the per-application service
 * objects of the documents side.
 * <p>
 * Content providers are created before {@link #onCreate()} and already call {@link #appCtx()}, so the
 * instance is published by the constructor.
 */
public abstract class ContentApplication extends Application {

    protected static final Logger s_logger = LogUtil.getLogger(ContentApplication.class);

    /** Name of the recent files cache directory (under the cache directory). */
    private static final String RECENT_FILES_CACHE_DIR = "recent-files";
    private static final long RECENT_FILES_CACHE_BYTES = 1024 * 1024;

    private static volatile ContentApplication s_instance;

    private ItemCache m_itemCache;
    private TaskManager m_taskManager;
    private FileDiskCache m_recentFilesCache;
    private FileSyncEventHandler m_fileSyncEventHandler;
    private Crypto.CredentialsHolder m_defaultCryptoKey;

    protected ContentApplication() {
        s_instance = this;
    }

    /**
     * @return the application; set from the start of the process, before any provider runs
     */
    public static ContentApplication appCtx() {
        return s_instance;
    }

    public static ContentApplication from(Context context) {
        return (ContentApplication) context.getApplicationContext();
    }

    /**
     * Starts what the rest of the app takes as running: logging, diagnostics, the thumbnail memory
     * handler and the handler that keeps offline file records in step with item events.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.initializeLogging(this);
        Diagnostics.initDiagnostics(this);
        AbstractThumbnailDownloader.init();
        com.oracle.ccs.documents.android.image.ItemIcons.init();
        getItemCache();

        m_fileSyncEventHandler = new FileSyncEventHandler(this);
        BusProvider.eventBus().register(m_fileSyncEventHandler);
    }

    public DocsIntentGenerator getIntentGenerator() {
        return DocsIntentGenerator.INSTANCE;
    }

    /**
     * The cache registers on the main-thread bus, so it is made in {@link #onCreate()}.
     */
    public synchronized ItemCache getItemCache() {
        if (m_itemCache == null) {
            m_itemCache = new ItemCache();
        }
        return m_itemCache;
    }

    public synchronized TaskManager getTaskManager() {
        if (m_taskManager == null) {
            m_taskManager = new TaskManager(this);
        }
        return m_taskManager;
    }

    /**
     * Files recently opened through the documents provider.
     */
    public synchronized FileDiskCache getRecentFilesCache() {
        if (m_recentFilesCache == null) {
            m_recentFilesCache = new FileDiskCache(RECENT_FILES_CACHE_DIR, RECENT_FILES_CACHE_BYTES);
        }
        return m_recentFilesCache;
    }

    public boolean isDebugBuild() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public String getApplicationName() {
        return String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return e.g. "Content/4.2.0 (Android 14; Pixel 7)"
     */
    public String getBuildStringForUserAgent() {
        return getApplicationName().replace(' ', '_') + '/' + getVersionName()
               + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ')';
    }

    /**
     * Sets up the device-bound default key, used for offline files until a private key exists. Called
     * by every provider's onCreate; only the first call does the work.
     */
    public synchronized void initDefaultCryptoKey(ContentResolver resolver) {
        if (m_defaultCryptoKey == null) {
            String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
            m_defaultCryptoKey = Crypto.constructHolder(getPackageName() + ':' + androidId);
        }
    }

    /**
     * @return the key made by {@link #initDefaultCryptoKey(ContentResolver)}, or null before it
     */
    public synchronized Crypto.CredentialsHolder getDefaultCryptoKey() {
        return m_defaultCryptoKey;
    }

    public void openPrivacyPolicy(Activity activity) {
        GeneralIntentGenerator.openOraclePrivacyPolicy(activity);
    }
}
