/*
 * Performs signout in three phases. onPreExecute cancels download, upload and file sync services.
 * doInBackground unregisters the device for each stored account, deletes downloaded and synced
 * files, caches, account records and session preferences, shuts down the sync client manager, and
 * notifies the security manager and files provider. onPostExecute posts a SignoutEvent and hands
 * control back to the activity. The activity reference is shared mutable state that
 * SignoutActivity replaces through setContext after a configuration change, so the completion
 * callback reaches the current instance.
 */
package com.oracle.ccs.documents.android.session;

import android.os.AsyncTask;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.ccs.documents.android.async.AbstractThumbnailDownloader;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.documentsprovider.FilesProvider;
import com.oracle.ccs.documents.android.download.DownloadService;
import com.oracle.ccs.documents.android.download.TempDownloadCache;
import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.preview.document.bitmap.general.PreviewRequestHandlerImpl;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.oracle.ccs.documents.android.sync.service.SyncUtil;
import com.oracle.ccs.documents.android.upload.UploadService;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.SyncClient;

import org.apache.commons.lang3.Validate;

/**
 * Task that runs on the server signout. Upon completion, it will switch to the sign in screen.
 *
 */
public class SignoutTask extends AsyncTask<Void, Void, Void> {
    private static final Logger LOG = LogUtil.getLogger(SignoutTask.class);
    /**
     * Serves both as the Context for service, file and provider calls and as the target of
     * onSignoutComplete; the constructor rejects null.
     */
    protected SignoutActivity context;

    public SignoutTask(final SignoutActivity context) {
        Validate.notNull(context);
        this.context = context;
    }

    void setContext(SignoutActivity context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        LOG.log(Level.FINE, "Stopping services before completing sign out");
        // Runs on the UI thread before any background cleanup, so cancellation of downloads,
        // uploads and syncs is requested before their files and accounts are deleted.
        cancelServices();
    }

    protected void cancelServices() {
        DownloadService.cancelAll(context);
        UploadService.cancelAll(context);
        FileSyncService.cancelAllSyncs();
    }

    @Override
    protected Void doInBackground(Void... params) {
        LOG.log(Level.INFO, "Signing out from server");
        // Cleanup runs before executeExit so unregisterDevices can reuse sync clients that are
        // still initialized instead of creating a new one per account.
        performSignoutCleanup();

        ServerAccountManager.executeExit();
        SecurityManager.instance().onSignOut();

        FilesProvider.notifyChange(context);
        LOG.log(Level.INFO, "Finishing signout task");
        return null;
    }

    protected void performSignoutCleanup() {

        // Unregistration comes first because it reads the accounts from AccountProvider, which
        // deleteAll clears a few steps later.
        unregisterDevices();

        // delete downloaded files
        OfflineFileUtil.deleteAllDownloadedFiles(context);
        AccountProvider.INSTANCE.deleteAll(GlobalContext.getContext().getContentResolver());
        // Clearing the session preferences also drops the last accessed account id and name that
        // ServerAccountManager stores there.
        PreferenceKeys.getSessionPreferences(ContentApplication.appCtx()).edit().clear().apply();
        TempDownloadCache.clearCache();

        final ContentApplication app = ContentApplication.appCtx();

        // clear thumbnail cache
        ThumbnailDownloader.getDiskCacheSingleton().clearCache();
        PreviewRequestHandlerImpl.getDiskCache().clearCache();
        AbstractThumbnailDownloader.clearAllCaches();

        // clear item artifact cache
        app.getItemCache().evictAll();

        LOG.log(Level.INFO, "Deleted all caches and downloaded files on signout");

        // delete sync files
        SyncUtil.deleteAllSyncedFiles(context);
        LOG.log(Level.INFO, "Deleted all local synced files on signout");

        // remove accounts
        FileSyncService.removeAllFileSyncAccounts(context);
    }

    /**
     * For each stored account with a device id, unregisters that device through the account's
     * initialized sync client or, if none is initialized, a newly created one. An exception is
     * logged and the loop moves to the next account, but a cancellation noticed after creating a
     * client returns and skips all remaining accounts.
     */
    private void unregisterDevices() {
        for (ConnectionProfile accountProfile : AccountProvider.INSTANCE
            .getAccounts(GlobalContext.getContext().getContentResolver())) {
            String deviceToken = accountProfile.getDeviceId();
            if (deviceToken != null) {
                try {
                    // handle signout when sync is uninitialized
                    SyncClient client = null;
                    if (!SyncClientManager.isInitialized(accountProfile.getDOCSAccountId())) {
                        client = SyncClientManager.createClient(accountProfile);
                        // if we cancelled while creating a sync client, return
                        if (this.isCancelled()) {
                            return;
                        }
                    } else {
                        client = SyncClientManager.getClient(accountProfile.getDOCSAccountId());
                    }
                    // A null client skips unregistration for this account without logging.
                    if (client != null) {
                        client.getDeviceService().unregister(accountProfile.getDeviceId());
                    }
                } catch (Exception e) {
                    // this is a best effort. Don't worry if this fails. Just log a warning and move on.
                    LOG.log(Level.WARNING, "Error unregistering devices", e);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread, as onSignoutComplete requires; the event is posted first, so bus
        // subscribers learn of the signout before the activity moves on to browser sign-out or the
        // login screen.
        BusProvider.eventBus().post(new SignoutEvent());
        context.onSignoutComplete();
    }
}
