package com.oracle.ccs.documents.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.os.Bundle;

import com.oracle.ccs.documents.android.AppHost;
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

/** D11: offline files: mark, background sync, the offline list, unmark. */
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

    /** Mark a file offline from its row menu; the sync downloads it; the Offline filter lists it; unmark drops it. */
    @Test
    public void marksSyncsListsAndUnmarksAnOfflineFile() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        m_servers.content().addFile("casey", null, "notes.txt", "minutes".getBytes("UTF-8"));
        Activity home = FilesHost.navigate(session.screen, R.id.nav_files);
        File file = (File) FilesHost.items(home, 1).get(0);

        assertTrue(FilesHost.rowAction(home, "notes.txt", R.id.athena_id_action_start_sync));
        assertTrue(AppHost.waitFor(() -> OfflineFilesProvider.get(file.getResolvedResourceId()) != null));
        runRequestedSync();
        assertTrue(OfflineFileUtil.isFileVersionDownloaded(file.getResolvedResourceId(), file.getRevisionId()));

        FilesHost.filter(home, R.id.documents_filter_offline);
        assertTrue(AppHost.waitFor(() -> offlineList(home) != null && FilesHost.texts(offlineList(home).getView()).contains("notes.txt")));

        // its details, from the row menu of the offline list
        offlineList(home).getView().findViewById(R.id.osn_row_action_more).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.athena_id_action_properties));
        Activity details = AppHost.start(FilesHost.nextExplicit(home));
        assertTrue(details instanceof SyncItemDetailsActivity);
        assertTrue(AppHost.waitFor(() -> DocsHost.texts(details).contains("notes.txt")));

        FilesHost.filter(home, R.id.documents_filter_all);
        AppHost.waitFor(() -> offlineList(home) == null);
        FilesHost.items(home, 1);
        assertTrue(FilesHost.rowAction(home, "notes.txt", R.id.athena_id_action_stop_sync));
        DocsHost.confirm();
        assertTrue(AppHost.waitFor(() -> OfflineFilesProvider.get(file.getResolvedResourceId()) == null));
    }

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
        String accountId = ServerAccountManager.getLastAccessedAccountId();
        Account account = FileSyncService.getFileSyncAccount(RuntimeEnvironment.getApplication(), accountId);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, FileSyncService.getAuthority());
        assertTrue("no sync requested", status != null && status.syncRequests > 0);
        ContentProviderClient provider = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(FileSyncService.getAuthority());
        new FileSyncAdapter(RuntimeEnvironment.getApplication(), true)
                .onPerformSync(account, status.syncExtras, FileSyncService.getAuthority(), provider, new SyncResult());
    }
}
