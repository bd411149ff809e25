package com.oracle.ccs.documents.android.documentsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.webcenter.cloud.documents.android.R;
import oracle.webcenter.sync.impl.IdMapper;

import oracle.webcenter.sync.data.ResourceId;
import org.robolectric.shadows.ShadowToast;
import java.io.FileNotFoundException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import standin.StandInServers;

/** The system file picker browses, opens, creates and deletes the user's files through the app's documents provider. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FilesProviderTest {

    /**
     * Comes from the signed-in session and is stopped in stop(); null if a test fails first.
     */
    private StandInServers m_servers;
    /**
     * One thread stands in for the binder thread, so provider calls run in submission order.
     */
    private final ExecutorService m_binder = Executors.newSingleThreadExecutor();

    @After
    public void stop() {
        // shutdownNow interrupts a call still running, so it does not outlive the test.
        m_binder.shutdownNow();
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void pickerBrowsesOpensCreatesAndDeletes() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        m_servers.content().addFile("casey", null, "notes.txt", "hello picker".getBytes(StandardCharsets.UTF_8));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String authority = FilesProvider.getAuthority();

        String root = call(() -> {
            // Reads the document id of the first root, which is the parent for the listing below.
            try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(authority), null, (android.os.Bundle) null, null)) {
                roots.moveToFirst();
                return roots.getString(roots.getColumnIndexOrThrow(DocumentsContract.Root.COLUMN_DOCUMENT_ID));
            }
        });
        List<String[]> rows = new ArrayList<>();
        // the first listing may come back while the folder is still loading
        AppHost.waitFor(() -> {
            rows.clear();
            rows.addAll(children(resolver, authority, root));
            return !rows.isEmpty();
        });
        // Each row holds the id, then the display name; notes.txt is the only seeded file, so it
        // is first.
        assertEquals("notes.txt", rows.get(0)[1]);

        // opening reads the file's content (the descriptor is left open: closing one needs java.io opened to Robolectric)
        Uri notes = DocumentsContract.buildDocumentUri(authority, rows.get(0)[0]);
        assertEquals("hello picker", call(() -> new String(new FileInputStream(
                resolver.openFileDescriptor(notes, "r").getFileDescriptor()).readAllBytes(), StandardCharsets.UTF_8)));

        Uri rootUri = DocumentsContract.buildDocumentUri(authority, root);
        Uri created = call(() -> DocumentsContract.createDocument(resolver, rootUri, "text/plain", "new.txt"));
        // The created file must appear in the server's listing of the user's top folder.
        assertTrue(m_servers.content().list("casey", null).contains("new.txt"));
        // Deleting notes.txt leaves new.txt as the only file on the server.
        assertTrue(call(() -> DocumentsContract.deleteDocument(resolver, notes)));
        assertEquals(List.of("new.txt"), m_servers.content().list("casey", null));
    }

    @Test
    public void badNamesAndFoldersAreRefused() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        String folder = m_servers.content().addFolder("casey", null, "Plans");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String authority = FilesProvider.getAuthority();
        String accountId = ServerAccountManager.getLastAccessedAccountId();
        // The root document id is built from the last accessed account and the home folder id,
        // through ResourceId.
        Uri root = DocumentsContract.buildDocumentUri(authority, new ResourceId(accountId, "@cloudHome").toString());

        // a name the server can't take is refused with the app's message, and nothing is created
        assertTrue(call(() -> refused(() -> DocumentsContract.createDocument(resolver, root, "text/plain", "a/b.txt"))));
        // The toast appears asynchronously, so the test waits for one before checking its text.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.invalid_name_error_invalid_chars)));
        // Only the seeded Plans folder is listed, so nothing was created.
        assertEquals(List.of("Plans"), m_servers.content().list("casey", null));

        // only files open
        Uri plans = DocumentsContract.buildDocumentUri(authority, new ResourceId(accountId, IdMapper.idFromFolderGUID(folder)).toString());
        assertTrue(call(() -> refused(() -> resolver.openFileDescriptor(plans, "r"))));
    }

    /**
     * True only when the call throws FileNotFoundException; a normal return gives false, and other
     * exceptions propagate.
     */
    private static boolean refused(Callable<?> call) throws Exception {
        try {
            call.call();
            return false;
        } catch (FileNotFoundException e) {
            return true;
        }
    }

    private static List<String[]> children(ContentResolver resolver, String authority, String parent) {
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = resolver.query(DocumentsContract.buildChildDocumentsUri(authority, parent), null, (android.os.Bundle) null, null)) {
            // Collects the id and display name of each row; try-with-resources closes the cursor
            // even if a column lookup throws.
            while (c.moveToNext()) {
                rows.add(new String[] {c.getString(c.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DOCUMENT_ID)),
                        c.getString(c.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME))});
            }
        }
        return rows;
    }

    /** Runs a call on a binder thread, as the picker's calls arrive, while the main looper keeps running. */
    private <T> T call(Callable<T> call) throws Exception {
        // Submitting to the one-thread executor keeps the call off the main thread, while waitFor
        // keeps the main looper running until the future is done.
        Future<T> result = m_binder.submit(call);
        AppHost.waitFor(result::isDone);
        // get rethrows a failure of the call wrapped in ExecutionException.
        return result.get();
    }
}
