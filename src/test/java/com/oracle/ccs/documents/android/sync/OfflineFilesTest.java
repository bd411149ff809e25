/*
 * Follows an offline file against StandInServers from marking to removal. The file is marked from
 * its row menu, its record appears in OfflineFilesProvider, it is synced, listed under the Offline
 * filter and its details are opened. Hourly automatic sync is then turned on, a new version is
 * uploaded and a periodic sync runs, and finally the filter is switched and the file unmarked.
 * Robolectric runs no sync manager, so runRequestedSync and runPeriodicSync read what the app
 * registered with ContentResolver and call FileSyncAdapter.onPerformSync directly with those
 * extras.
 */
package com.oracle.ccs.documents.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.SyncSettingsActivity;
import com.oracle.ccs.documents.android.account.AccountSettingsActivity;
import com.oracle.ccs.documents.android.application.ShellHost;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesContentProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.sync.service.FileSyncAdapter;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import standin.StandInServers;

/** Offline files: mark, background sync (requested and periodic), the offline list, unmark. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SyncStatusShadow.class)
public class OfflineFilesTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    /**
     * Mark a file offline from its row menu; the sync downloads it; the Offline filter lists it; the periodic sync set
     * in the sync settings brings a new version down; unmark drops it.
     */
    @Test
    public void marksSyncsListsAndUnmarksAnOfflineFile() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        // addFile returns the file's id, which addVersion needs later.
        String guid = m_servers.content().addFile("casey", null, "notes.txt", "minutes".getBytes("UTF-8"));
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        // items(home, 1) returns once at least one row is listed, and the first row is taken as
        // the file.
        File file = (File) FilesHost.items(home, 1).get(0);

        assertTrue(FilesHost.rowAction(home, "notes.txt", R.id.athena_id_action_start_sync));
        // Polled, because the record appears only once the mark has been saved; the sync must not
        // run before it.
        assertTrue(AppHost.waitFor(() -> OfflineFilesProvider.get(file.getResolvedResourceId()) != null));
        // Fails inside if the app has not requested a sync.
        runRequestedSync();
        // Checks that the exact revision the list reported has been downloaded.
        assertTrue(OfflineFileUtil.isFileVersionDownloaded(file.getResolvedResourceId(), file.getRevisionId()));

        FilesHost.filter(home, R.id.documents_filter_offline);
        // The offline list is looked up again on each poll, since it appears only after the filter
        // changes.
        assertTrue(AppHost.waitFor(() -> offlineList(home) != null && FilesHost.texts(offlineList(home).getView()).contains("notes.txt")));

        // its details, from the row menu of the offline list
        offlineList(home).getView().findViewById(R.id.osn_row_action_more).performClick();
        // The latest popup is the row's menu opened just above; its listener is called with the
        // properties item, as a tap would do.
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.athena_id_action_properties));
        // The details screen is started from the intent that the menu action sent.
        Activity details = AppHost.start(FilesHost.nextExplicit(home));
        assertTrue(details instanceof SyncItemDetailsActivity);
        assertTrue(AppHost.waitFor(() -> DocsHost.texts(details).contains("notes.txt")));

        // automatic sync, every hour, set in the account's sync settings: the periodic sync brings a new version down
        Activity settings = ShellHost.openFromDrawer(home, R.id.nav_settings);
        ((PreferenceCategory) ShellHost.preferences(settings).findPreference("pref_account_category")).getPreference(0)
                .performClick(ShellHost.preferences(settings).getPreferenceScreen());
        // The account's settings screen leads on to its sync settings.
        ShellHost.click(ShellHost.openNext(settings, AccountSettingsActivity.class), "sync_settings");
        Activity sync = ShellHost.openNext(settings, SyncSettingsActivity.class);
        ((ListPreference) ShellHost.preferences(sync).findPreference("key_pref_sync_auto")).setValue("ALL_NETWORKS");
        ((ListPreference) ShellHost.preferences(sync).findPreference("key_pref_sync_freq")).setValue("3600");
        // The new version is added after automatic sync is set, so only the periodic sync can
        // bring it down.
        m_servers.content().addVersion("casey", guid, "minutes, amended".getBytes("UTF-8"));
        // Fails if the preferences set above did not turn automatic sync on.
        runPeriodicSync();
        // Reads the offline copy through the content provider's URI, the same way the app serves
        // it.
        assertEquals("minutes, amended", new String(home.getContentResolver().openInputStream(
                OfflineFilesContentProvider.getOfflineFileUri(file.getResolvedResourceId())).readAllBytes(), "UTF-8"));

        FilesHost.filter(home, R.id.documents_filter_all);
        // Waits until the offline list is gone before rows of the All list are read.
        AppHost.waitFor(() -> offlineList(home) == null);
        FilesHost.items(home, 1);
        // Stopping the sync asks for confirmation, which confirm accepts.
        assertTrue(FilesHost.rowAction(home, "notes.txt", R.id.athena_id_action_stop_sync));
        DocsHost.confirm();
        // The record goes away once unmarking completes.
        assertTrue(AppHost.waitFor(() -> OfflineFilesProvider.get(file.getResolvedResourceId()) == null));
    }

    /**
     * The first resumed SyncFilesListFragment that has a view, or null, so callers can wait for it
     * to appear or to go away.
     */
    private static SyncFilesListFragment offlineList(Activity home) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof SyncFilesListFragment && f.isResumed() && f.getView() != null) {
                return (SyncFilesListFragment) f;
            }
        }
        return null;
    }

    /** Runs the sync the app requested, as Android's sync manager runs the app's sync adapter. */
    private static void runRequestedSync() {
        Account account = syncAccount();
        // ShadowContentResolver records requestSync calls per account and authority, together with
        // their extras.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, FileSyncService.getAuthority());
        // status is null when no sync was ever requested for that account and authority.
        assertTrue("no sync requested", status != null && status.syncRequests > 0);
        runSync(account, status.syncExtras);
    }

    /** Runs the periodic sync the app set up, as Android's sync manager does when automatic sync is on. */
    private static void runPeriodicSync() {
        Account account = syncAccount();
        assertTrue("automatic sync off", ContentResolver.getSyncAutomatically(account, FileSyncService.getAuthority()));
        // Uses the first periodic sync only; its extras are those the app registered.
        runSync(account, ContentResolver.getPeriodicSyncs(account, FileSyncService.getAuthority()).get(0).extras);
    }

    private static Account syncAccount() {
        // The sync account is derived from the id of the last accessed server account.
        String accountId = ServerAccountManager.getLastAccessedAccountId();
        return FileSyncService.getFileSyncAccount(RuntimeEnvironment.getApplication(), accountId);
    }

    private static void runSync(Account account, Bundle extras) {
        // A provider client for the sync authority, passed to the adapter as the sync manager
        // would pass it.
        ContentProviderClient provider = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(FileSyncService.getAuthority());
        // Called on the test thread; the assertions after each run rely on the sync having
        // finished when this returns.
        new FileSyncAdapter(RuntimeEnvironment.getApplication(), true)
                .onPerformSync(account, extras, FileSyncService.getAuthority(), provider, new SyncResult());
    }
}
