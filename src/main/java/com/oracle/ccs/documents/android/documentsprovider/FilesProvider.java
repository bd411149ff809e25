/*
 * Exposes the files of the last used server account to the Android document picker as a
 * DocumentsProvider, with one root whose id is an online home folder when the network is up and an
 * offline folder when it is down. Folder listings come from the local offline-file database for
 * the offline root, or from a folder item list manager that loads in the background; while that
 * manager is still fetching, the provider stays registered as its observer and notifies the
 * resolver so the picker queries again. Opening for read picks a downloaded offline copy, a
 * temporary download or a fresh download or resync. Opening for write hands back a pipe whose data
 * a worker thread encrypts into a local file, records as a client-modified offline file and then
 * resyncs. The fields itemListManager and downloadService are shared between the query paths, the
 * observer and the service connection, and toasts from any thread go through a handler.
 */
package com.oracle.ccs.documents.android.documentsprovider;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.widget.Toast;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BackgroundThreadFactory;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesContentProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.download.DownloadService;
import com.oracle.ccs.documents.android.download.DownloadUtil;
import com.oracle.ccs.documents.android.download.TempDownloadCache;
import com.oracle.ccs.documents.android.image.OfflineThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailKey;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.FolderItemListManager;
import com.oracle.ccs.documents.android.item.ItemListManagersAdministrator;
import com.oracle.ccs.documents.android.item.ItemNameValidator;
import com.oracle.ccs.documents.android.item.async.ItemCreatedEvent;
import com.oracle.ccs.documents.android.log.ConsoleCrashLog;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.session.LoginTask;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.sync.OfflineThumbnailKey;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.oracle.ccs.documents.android.sync.service.SyncUtil;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.documents.android.util.Crypto;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.documents.android.util.NetworkStatusChangeEvent;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.CheckinRequest;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses can change root ids, root icon, title, create support, download behaviour and the
 * temp cache through the protected hooks, without touching the query, open and save paths that
 * call them.
 */
public class FilesProvider extends DocumentsProvider {
    private static final Logger LOG = LogUtil.getLogger(FilesProvider.class);

    /**
     * Static so the static notifyChange can build the roots Uri without an instance; it stays null
     * until attachInfo runs, and both getAuthority and notifyChange depend on it being set.
     */
    private static String s_authority;

    /**
     * Used by resolveRootProjection when the caller passes a null projection, so a null request
     * gets every column that queryRoots fills.
     */
    private static final String[] DEFAULT_ROOT_PROJECTION = new String[]{
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE,
            Root.COLUMN_SUMMARY, Root.COLUMN_DOCUMENT_ID};
    /**
     * Used by resolveDocumentProjection for a null projection; the row builders fill these
     * columns, and columns a row leaves out stay null.
     */
    private static final String[] DEFAULT_DOCUMENT_PROJECTION = new String[]{
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};


    /**
     * Lookup of online items by ResourceId; getFile queries it with true and queryDocument with
     * false, and createDocument puts each new file in it so later queries and opens find that
     * file.
     */
    protected FilesProviderItemCache itemCache;

    /**
     * The single folder manager being observed; setItemListManager replaces or clears it,
     * queryChildDocuments reads it, and the observer callbacks check it for null because a
     * finished listing detaches it.
     */
    private AbstractItemListManager itemListManager;
    /**
     * Set asynchronously by serviceConnection after onCreate binds the service and cleared on
     * disconnect, so an early or late open can see null; downloadTempFile then fails with
     * FileNotFoundException.
     */
    private DownloadService downloadService;
    /**
     * Cached pool that creates threads on demand; it runs the write-pipe consumers, the thumbnail
     * producers and recent-file updates so the binder call that started them can return.
     */
    protected final Executor executor = Executors.newCachedThreadPool(
                          new BackgroundThreadFactory("files-provider"));
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * provider, and that looper shows every toast posted through showMessage.
     */
    protected ToastHandler handler = new ToastHandler(FilesProvider.this);

    /**
     * Returns null until attachInfo has run for this provider.
     */
    public static String getAuthority() {
        return s_authority;
    }

    /**
     * super.attachInfo runs first so the base provider is set up before the manifest authority is
     * recorded for Uri building.
     */
    @Override
    public void attachInfo(final Context context, final ProviderInfo info) {
        super.attachInfo(context, info);
        s_authority = info.authority;
    }

    /**
     * The default crypto key is set up first because writeLocalFile encrypts saved files with the
     * offline key. bindService with BIND_AUTO_CREATE returns before the connection exists, so
     * downloadService fills in later through serviceConnection. Returning true tells the system
     * the provider loaded.
     */
    @Override
    public boolean onCreate() {
        ContentApplication.appCtx().initDefaultCryptoKey(getContext().getContentResolver());
        itemCache = new FilesProviderItemCache();
        final Intent service = new Intent(getContext(), DownloadService.class);
        getContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        BusProvider.eventBus().register(new BusEventHandler());
        return true;
    }

    /**
     * queryRoots chooses between the online and offline root id by connectivity, so every network
     * change must make the system query roots again.
     */
    private final class BusEventHandler {
        @Subscribe
        public void onNetworkStatusChanged(NetworkStatusChangeEvent evt) {
            // Notify the system so it can refresh the roots.
            notifyChange(getContext());
        }
    }

    /**
     * Online root id; queryDocument and queryChildDocuments compare incoming ids with it to treat
     * the root specially.
     */
    protected ResourceId getRootResourceId(String accountId) {
        return new ResourceId(accountId, "@cloudHome");
    }

    /**
     * Offline root id; a listing of this id is served from the offline-file database instead of
     * the server.
     */
    protected ResourceId getOfflineRootResourceId(String accountId) {
        return new ResourceId(accountId, "@sync");
    }

    /**
     * Decides whether the root folder row advertises FLAG_DIR_SUPPORTS_CREATE; with no network the
     * flag is omitted.
     */
    protected boolean getRootCanCreate() {
        return ConnectivityUtils.isNetworkConnected(getContext());
    }

    protected String getApplicationName() {
        return getContext().getString(R.string.application_name);
    }

    /**
     * Returns true at once when a client for the account already exists, and false without trying
     * when there is no network. Otherwise it runs a login task and blocks the calling thread on
     * task.get(): SUCCESS gives true, NO_CONNECTION_PROFILE refreshes the roots so the stale
     * account disappears and gives false, and any other result, an interrupt or an execution error
     * also give false.
     */
    private boolean initSession(String accountId) {
        if (!ConnectivityUtils.isNetworkConnected(getContext())) {
            return false;
        }

        if (!SyncClientManager.isInitialized(accountId)) {
            ContentApplication app = ContentApplication.appCtx();
            LoginTask task = null;
            try {
                LOG.fine("Login from FilesProvider");
                Bundle bundle = new Bundle();
                bundle.putString("oracle.wcc.intent.extra.ACCOUNT_ID", accountId);
                // The account to log in is passed only through the bundle extra; the other
                // arguments are fixed.
                task = app.getTaskManager().executeLoginTask(null, false, false, bundle, null);
                LoginTask.LoginResult loginResult = task.get();
                switch (loginResult) {
                    case SUCCESS:
                        LOG.log(Level.FINEST, "Successful login in files provider");
                        break;
                    case NO_CONNECTION_PROFILE:
                        LOG.log(Level.WARNING, "Account no longer exists");
                        notifyChange(getContext());
                        return false;
                    default:
                        LOG.log(Level.WARNING, "Unable to connect in files provider: " + loginResult.name());
                        return false;
                }
            } catch (InterruptedException e) {
                // task is still null if executeLoginTask itself was interrupted, hence the check
                // before cancelling the running login.
                if (task != null) {
                    task.cancel(true);
                }
                LOG.log(Level.INFO, "Login interrupted in files provider");
                return false;
            } catch (ExecutionException e) {
                LOG.log(Level.WARNING, "Error during login in files provider", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Asking again for the folder already held returns early, so a re-query of a loading folder
     * keeps the same manager and its progress. Any other id unregisters the observer from the old
     * manager so that folder no longer triggers notifications, and null only detaches. A manager
     * already held by ItemListManagersAdministrator is reused before a new FolderItemListManager
     * is created. Example: listing A then B unregisters A and registers B, and listing B again
     * changes nothing.
     */
    private void setItemListManager(ResourceId id) {
        // Null out itemListManager
        if (itemListManager != null) {
            if (itemListManager.getFolderResourceId().equals(id)) {
                return;
            }

            // Stop observing the old one
            itemListManager.unregisterDataSetObserver(itemListObserver);
            itemListManager = null;
        }
        if (id != null) {
            itemListManager = ItemListManagersAdministrator.getItemListManager(id);
            if (itemListManager == null) {
                itemListManager = new FolderItemListManager(getContext(), id);
            }
            itemListManager.registerDataSetObserver(itemListObserver);
        }
    }

    /**
     * Always returns exactly one root row, for the last accessed account. The same id is used as
     * root id and document id, so opening the root lists that folder; with no network the id is
     * the offline root, so the picker shows offline files.
     */
    @Override
    public Cursor queryRoots(String[] projection) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(resolveRootProjection(projection));
        final String accountId = ServerAccountManager.getLastAccessedAccountId();
        final String accountName = ServerAccountManager.getLastAccessedAccountName();

        final MatrixCursor.RowBuilder row = result.newRow();
        final String rootId = (ConnectivityUtils.isNetworkConnected(getContext()) ?
                getRootResourceId(accountId) : getOfflineRootResourceId(accountId)).toString();
        row.add(Root.COLUMN_ROOT_ID, rootId);
        row.add(Root.COLUMN_DOCUMENT_ID, rootId);
        row.add(Root.COLUMN_TITLE, getApplicationName());
        row.add(Root.COLUMN_SUMMARY, accountName);
        // TODO: Handle offline
        // Else we should add FLAG_LOCAL_ONLY
        row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE);
        row.add(Root.COLUMN_ICON, getRootIcon());
        return result;
    }

    /**
     * Both root ids get a synthetic folder row. Any other id is looked up in the item cache and
     * then in the offline-file database, and a miss in both throws FileNotFoundException.
     * FileNotFoundException is rethrown as is, while every other exception is logged and wrapped,
     * because FileNotFoundException is the only checked exception the method declares.
     */
    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        try {
            final ResourceId resourceId = ResourceId.valueOf(documentId);
            final MatrixCursor result = new MatrixCursor(resolveDocumentProjection(projection));
            if (getRootResourceId(resourceId.serverAccountId).equals(resourceId) ||
                    getOfflineRootResourceId(resourceId.serverAccountId).equals(resourceId)) {
                includeRootDocument(result, documentId);
            } else {
                Item file = itemCache.get(resourceId, false);
                if (file != null) {
                    includeDocument(result, file);
                } else {
                    OfflineFile offlineFile = OfflineFilesProvider.get(resourceId);
                    if (offlineFile != null) {
                        includeDocument(result, offlineFile);
                    } else {
                        throw new FileNotFoundException("Item not found: id=" + documentId);
                    }
                }
            }
            return result;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error querying document " + documentId, e);
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * The Uri is built from the bare id part of a ResourceId; queryChildDocuments registers
     * cursors on it and itemListObserver notifies it, so both sides must keep building it the same
     * way.
     */
    private Uri getNotificationUri(String docId) {
        return DocumentsContract.buildDocumentUri(getAuthority(), docId);
    }

    /**
     * The stock cursor getExtras returns an immutable empty Bundle, so this cursor keeps its own
     * Bundle that can hold EXTRA_LOADING.
     */
    private final class ChildDocumentsCursor extends MatrixCursor {
        private final Bundle extras = new Bundle();

        public ChildDocumentsCursor(String[] projection) {
            super(projection);
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }
    }

    /**
     * ResourceId.valueOf runs before the try, so a malformed parent id escapes as a runtime
     * exception; failures inside the try become a toast plus whatever rows were added so far,
     * never an exception. With no network or no session the result is an empty cursor with a
     * toast. An online folder is refreshed and copied item by item; if fetching is unfinished the
     * cursor carries a notification Uri and EXTRA_LOADING, the picker shows progress, and each
     * observer notification makes it call this method again.
     */
    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        final ChildDocumentsCursor result = new ChildDocumentsCursor(resolveDocumentProjection(projection));
        final ResourceId folderId = ResourceId.valueOf(parentDocumentId);
        final String accountId = folderId.serverAccountId;

        try {
            // The login is attempted before the branch for every folder, but its result matters
            // only for online folders.
            boolean sessionInitialized = initSession(accountId);
            // The offline root lists the offline files of the account
            if (getOfflineRootResourceId(accountId).equals(folderId)) {
                // If we are connected then ensure we refresh the roots.
                if (ConnectivityUtils.isNetworkConnected(getContext())) {
                    // Being online while showing the offline root means queryRoots would now
                    // return the online root, so the roots are refreshed to switch over.
                    notifyChange(getContext());
                }
                // Offline listings need no session; they read only the local database.
                queryOfflineDocuments(result, accountId);
            } else {
                if (!ConnectivityUtils.isNetworkConnected(getContext())) {
                    // Offline and asked for an online folder: the roots are refreshed so the
                    // offline root replaces the online one, and an empty cursor with a toast is
                    // returned.
                    LOG.log(Level.FINE, "Not connected and parent id is not offline root");
                    // Ensure we refresh the roots.
                    notifyChange(getContext());
                    showMessage(R.string.no_connection_no_internet);
                    return result;
                }
                // If the login task failed to create a session on the online root then we weren't able to
                // get a connection to the server.
                if (!sessionInitialized) {
                    showMessage(R.string.no_connection_server_unavailable);
                    return result;
                }
                // Initialize the "collection" to get data
                setItemListManager(folderId);
                // An error left on the manager by an earlier fetch is shown before refreshing.
                String errorMessage = itemListManager.getErrorMessage();
                if (!StringUtils.isEmpty(errorMessage)) {
                    showMessage(errorMessage);
                }
                itemListManager.refresh(true);
                // The fetch state is read after the refresh and before copying; the loop copies
                // items until ensureItemAvailable reports the next index unavailable.
                boolean isFetchDone = itemListManager.isFetchDone();
                for (int i = 0; itemListManager.ensureItemAvailable(i); i++) {
                    includeDocument(result, (Item) itemListManager.get(i));
                }
                if (isFetchDone) {
                    // Fetching is complete, so the manager is detached and further changes to it
                    // trigger no notifications.
                    setItemListManager(null);
                } else {
                    // The cursor is tied to the folder Uri that itemListObserver notifies, so the
                    // next batch of items makes the picker query again.
                    Uri uri = getNotificationUri(itemListManager.getFolderResourceId().id);
                    result.setNotificationUri(getContext().getContentResolver(), uri);
                    result.getExtras().putBoolean(DocumentsContract.EXTRA_LOADING, true);
                }
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error querying documents in folder " + parentDocumentId, e);
            showMessage(R.string.browse_error_generic);
        }

        return result;
    }

    /**
     * Observer registered on the current folder manager. onChanged notifies the folder's Uri
     * without requesting a network sync, which makes any loading cursor re-query. onInvalidated
     * first shows the manager's error message, if any, then does the same notification so the
     * picker still refreshes with whatever was loaded.
     */
    private final DataSetObserver itemListObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (itemListManager != null) {
                Uri uri = getNotificationUri(itemListManager.getFolderResourceId().id);
                getContext().getContentResolver().notifyChange(uri, null, false);
            }
        }

        @Override
        public void onInvalidated() {
            if (itemListManager != null) {
                String errorMessage = itemListManager.getErrorMessage();
                if (!StringUtils.isEmpty(errorMessage)) {
                    showMessage(errorMessage);
                }
            }
            onChanged();
        }
    };

    /**
     * Only id, folder MIME type and, when creation is allowed, the create flag are filled; other
     * requested columns stay null, including flags when offline.
     */
    private void includeRootDocument(MatrixCursor result, String documentId) {
        // This is the root.
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
        // TODO: Handle offline
        // Else we should add FLAG_LOCAL_ONLY
        if (getRootCanCreate()) {
            row.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE);
        }
    }

    /**
     * The row id is the resolved resource id, the same form queryDocument, openDocument and
     * createDocument use. Files get size, MIME type, write support when UPDATE is granted and
     * thumbnail support when a thumbnail exists; folders get the folder MIME type and create
     * support when WRITE is granted; DELETE adds delete support to either. Example: a file with
     * UPDATE and a thumbnail but no DELETE gets FLAG_SUPPORTS_WRITE | FLAG_SUPPORTS_THUMBNAIL.
     * Folder rows carry no size.
     */
    private MatrixCursor.RowBuilder includeDocument(MatrixCursor result, Item item) {
        final MatrixCursor.RowBuilder row = result.newRow();
        // Use the ResourceId of the document or partially resolved document
        // TODO: Make sure that folders can be located by the resource
        row.add(Document.COLUMN_DOCUMENT_ID, item.getResolvedResourceId().toString());
        row.add(Document.COLUMN_DISPLAY_NAME, item.getName());
        // The item must have a modified time; a null one would throw NullPointerException here and
        // end the listing in the caller's catch.
        long time = item.getModifiedTime().getTimeInMillis();
        row.add(Document.COLUMN_LAST_MODIFIED, time);
        int flags = 0;
        if (item.isFile()) {
            File file = (File) item;
            row.add(Document.COLUMN_SIZE, file.getSize());
            // Mime type
            row.add(Document.COLUMN_MIME_TYPE, MimeTypeUtil.getMimeType(file));
            if (file.getCapability(CapabilityEnum.UPDATE)) {
                flags |= Document.FLAG_SUPPORTS_WRITE;
            }
            if (file.hasThumbnail()) {
                flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
            }
        } else {
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            if (item.getCapability(CapabilityEnum.WRITE)) {
                flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
            }
        }
        if (item.getCapability(CapabilityEnum.DELETE)) {
            flags |= Document.FLAG_SUPPORTS_DELETE;
        }
        // TODO: Handle offline
        // Else we should add FLAG_LOCAL_ONLY

        row.add(Document.COLUMN_FLAGS, flags);
        return row;
    }

    /**
     * An account with no offline files gives an empty cursor plus a toast explaining why, instead
     * of a silent empty folder.
     */
    protected void queryOfflineDocuments(MatrixCursor result, String accountId) {
        List<OfflineFile> list = OfflineFilesProvider.findFilesByAccount(accountId);
        if (list.size() <= 0) {
            showMessage(R.string.files_provider_no_offline_items);
        } else for (OfflineFile file : list) {
            includeDocument(result, file);
        }
    }

    /**
     * Offline records have no server MIME type, so it is derived from the file name. Write and
     * delete support come from two stored flag checks, and thumbnail support from a non-blank
     * thumbnail Uri, the same test readThumbnail uses for synced files.
     */
    protected void includeDocument(MatrixCursor result, OfflineFile file) {
        final MatrixCursor.RowBuilder row = result.newRow();

        row.add(Document.COLUMN_DOCUMENT_ID, file.getResourceId().toString());
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_LAST_MODIFIED, file.getTimestamp().getTimeInMillis());
        row.add(Document.COLUMN_SIZE, file.getSize());
        row.add(Document.COLUMN_MIME_TYPE, MimeTypeUtil.getMimeTypeFromFileName(file.getName()));
        int flags = 0;
        if (file.checkFlag(512)) {
            flags |= Document.FLAG_SUPPORTS_WRITE;
        }
        if (file.checkFlag(1024)) {
            flags |= Document.FLAG_SUPPORTS_DELETE;
        }
        if (!StringUtils.isBlank(file.getThumbnailUri())) {
            flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
        }
        row.add(Document.COLUMN_FLAGS, flags);
    }

    /**
     * Only ids that IdMapper recognises as files are accepted, so folders cannot be opened. The
     * login result is ignored so an offline open can still fall back to local copies. A shortcut
     * is replaced by its target, the recent-files cache is updated on the executor so the open is
     * not delayed, and the mode picks the path: "r" reads, "w" and "wt" write, anything else such
     * as "rw" throws FileNotFoundException. Other exceptions are logged and wrapped in
     * FileNotFoundException.
     */
    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        final ResourceId resourceId = ResourceId.valueOf(documentId);
        try {
            LOG.log(Level.FINE, "Open document accountId={0}, id={1}, mode={2}",
                    new Object[]{resourceId.serverAccountId, resourceId.id, mode});

            if (!IdMapper.isFileId(resourceId.id)) {
                LOG.log(Level.SEVERE, "Invalid file id {0}", documentId);
                throw new FileNotFoundException("Invalid file id " + documentId);
            }

            initSession(resourceId.serverAccountId);

            File file = getFile(resourceId);
            if (file.isShortcut()) {
                file = file.getTarget();
                if (file == null) {
                    LOG.log(Level.SEVERE, "Shortcut is missing target file");
                    throw new FileNotFoundException("Shortcut is missing target file");
                }
            }
            // file was reassigned for shortcuts, so an effectively final copy is needed for
            // capture by the Runnable.
            final File recentFile = file;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ContentApplication.appCtx().getRecentFilesCache().put(recentFile);
                }
            });

            switch (mode) {
                case "r":
                    return startRead(file, mode, signal);
                case "w":
                case "wt":
                    try {
                        // Writes are keyed by the resolved id of the target file, so saving
                        // through a shortcut updates the target.
                        return startWrite(file.getResolvedResourceId(), signal);
                    } catch (IOException e) {
                        throw new FileNotFoundException(e.getMessage());
                    }
                default:
                    LOG.log(Level.SEVERE, "Unsupported mode {0}", mode);
                    throw new FileNotFoundException("Unsupported mode: " + mode);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error opening document " + documentId, e);
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * The current revision already downloaded for offline use is read from the offline copy.
     * Otherwise a temp download of that revision is used if cached. Failing both, isTempFile is
     * true only when no version exists offline: online, the file is downloaded either as a temp
     * copy or by resync; offline, a file with no local copy at all fails, while an older offline
     * copy is opened with an out-of-date toast. Example: offline with revision 2 stored and
     * revision 3 current gives the revision 2 offline copy and the warning.
     */
    private ParcelFileDescriptor startRead(
            File file, String mode, CancellationSignal signal) throws FileNotFoundException {
        boolean isTempFile = false;
        ResourceId rid = file.getResolvedResourceId();
        String revisionId = file.getRevisionId();
        TempDownloadCache.CacheKey key = new TempDownloadCache.CacheKey(rid, revisionId);

        // Read from the offline copy if this revision of the file is downloaded
        if (!OfflineFileUtil.isFileVersionDownloaded(rid, revisionId)) {
            if (getTempDownloadCache().contains(key)) {
                isTempFile = true;
            } else {
                // Fall back to any other download if it's available
                isTempFile = !OfflineFileUtil.isFileAnyVersionDownloaded(rid);
                // The current revision was not downloaded.
                if (ConnectivityUtils.isNetworkConnected(getContext())) {
                    downloadFile(file, isTempFile, signal);
                } else {
                    // If still null then we definitely did not download the file
                    if (isTempFile && getTempDownloadCache().get(key) == null) {
                        showMessage(R.string.no_connection_no_internet);
                        throw new FileNotFoundException("No connection and file has not been downloaded");
                    }
                    showMessage(getContext().getString(R.string.files_provider_out_of_date, file.getName()));
                }
            }
        }

        // Read either the temp download or the offline copy.
        Uri uri = isTempFile ?
                OfflineFilesContentProvider.getTempDownloadFileUri(rid, revisionId) :
                OfflineFilesContentProvider.getOfflineFileUri(rid);
        ContentResolver resolver = getContext().getContentResolver();
        return resolver.openFileDescriptor(uri, mode, signal);
    }

    /**
     * forAppOnly sends the file through downloadTempFile. Otherwise a single-file resync is
     * started and the thread waits on the status object until the sync state is INACTIVE, waking
     * at least every 30 seconds or on notify to check cancellation; an interrupt or a cancel
     * throws FileNotFoundException. The file is then fetched again so the out-of-date toast
     * reflects the revision actually on disk.
     */
    protected void downloadFile(
            File file, boolean forAppOnly, CancellationSignal signal) throws FileNotFoundException {
        if (forAppOnly) {
            // Temp download
            downloadTempFile(file, forAppOnly, signal);
        } else {
            // Standard file sync
            showMessage(getContext().getString(R.string.files_provider_download, file.getName()));
            FileSyncService.Status status = FileSyncService.getStatus();
            FileSyncService.startResyncSingleFile(getContext(), file.getServerAccountId(), file.getResolvedId());
            synchronized (status) {
                while (!status.getState().equals(FileSyncService.State.INACTIVE)) {
                    try {
                        status.wait(30 * 1000);
                    } catch (InterruptedException e) {
                        LOG.log(Level.FINE, "Interrupted during resync");
                        throw new FileNotFoundException("Interrupted during resync");
                    }
                    if (isCanceled(signal)) {
                        LOG.log(Level.FINE, "Cancel during resync");
                        throw new FileNotFoundException("Cancel during resync");
                    }
                }
            }
            file = getFile(file.getResolvedResourceId());
            // If the latest revision was not downloaded then warn
            if (!OfflineFileUtil.isFileVersionDownloaded(file.getResolvedResourceId(), file.getRevisionId())) {
                showMessage(getContext().getString(R.string.files_provider_out_of_date, file.getName()));
            }
        }
    }

    /**
     * Needs a bound download service. download returns an id and getResult blocks until that
     * download finishes. An interrupt becomes an unchecked CancellationException, which
     * openDocument wraps into FileNotFoundException; an execution failure becomes
     * FileNotFoundException with the cause's message; any non-SUCCESS result is mapped to a string
     * resource, shown and thrown.
     */
    protected void downloadTempFile(
            File file, boolean isTempFile, CancellationSignal signal) throws FileNotFoundException {
        if (downloadService == null) {
            LOG.log(Level.SEVERE, "Not connected to download service");
            throw new FileNotFoundException("Not connected to download service");
        }
        showMessage(getContext().getString(R.string.files_provider_download, file.getName()));
        int downloadId = downloadService.download(file, null, true, isTempFile);
        ResultType result;
        try {
            result = downloadService.getResult(downloadId);
        } catch (InterruptedException e) {
            LOG.log(Level.WARNING, "Download was interrupted", e);
            throw new CancellationException();
        } catch (ExecutionException e) {
            LOG.log(Level.SEVERE, "Download failed", e.getCause());
            throw new FileNotFoundException(e.getCause().getMessage());
        }
        if (ResultType.SUCCESS.equals(result)) {
            return;
        }
        int errorMessage = DownloadUtil.getErrorMessage(result);
        String message = getContext().getString(errorMessage);
        LOG.log(Level.WARNING, "Error downloading file: " + message);
        showMessage(message);
        throw new FileNotFoundException(message);
    }

    /**
     * Looks in the item cache first, where a non-file item is an error, then in the offline-file
     * database, turning the record into a File; a miss in both throws FileNotFoundException.
     * Opening, saving, downloading and thumbnails all go through this lookup.
     */
    protected File getFile(ResourceId id) throws FileNotFoundException {
        Item item = itemCache.get(id, true);
        File file;
        if (item != null) {
            if (item.isFile()) {
                file = (File) item;
            } else {
                LOG.log(Level.SEVERE, "Item {0} is not a file: id", id);
                throw new FileNotFoundException("Item is not a file: id = " + id);
            }
        } else {
            // itemCache is just for online cache, so also try offlineCache
            OfflineFile offline = OfflineFilesProvider.get(id);
            if (offline == null) {
                throw new FileNotFoundException("Item not found in item cache or offline files cache");
            }
            file = OfflineFilesProvider.getFileFromOfflineFile(offline);
        }
        return file;
    }

    /**
     * Returns the write end at once to the caller, while a worker thread drains the read end into
     * saveFile. The caller closing its end ends the copy, and the reliable pipe lets it close with
     * an error that readEnd.checkError then reports.
     */
    private ParcelFileDescriptor startWrite(
            final ResourceId resolvedResourceId, final CancellationSignal signal) throws  IOException {
        final ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createReliablePipe();
        final ParcelFileDescriptor readEnd = pipe[0];
        final ParcelFileDescriptor writeEnd = pipe[1];
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveFile(resolvedResourceId, signal, readEnd);
            }
        });
        return writeEnd;
    }

    /**
     * With no offline record yet, one is built from the current File, taking the ETag of a temp
     * download of the same revision when cached, and isTemp makes writeLocalFile insert the record
     * rather than update it. The data goes to a new sync path named after the file, and a resync
     * is started only when online. A FileNotFoundException from getFile shows a not-found toast,
     * other failures a save-error toast, and the read end is closed in every case.
     */
    private void saveFile(final ResourceId resolvedResourceId, final CancellationSignal signal, final ParcelFileDescriptor readEnd) {
        try {
            OfflineFile offlineFile = OfflineFilesProvider.get(resolvedResourceId);
            boolean isTemp = false;
            //If it exists update the existing tracking in offline files
            if (offlineFile == null) {
                //if doesn't exist cache as an incoming version
                File file = getFile(resolvedResourceId);
                offlineFile = new OfflineFile(file);

                TempDownloadCache.CacheKey key = new TempDownloadCache.CacheKey(file.getResolvedResourceId(), file.getRevisionId());
                TempDownloadCache.Entry cache = getTempDownloadCache().get(key);
                if (cache != null) {
                    offlineFile.setETag(cache.getETag());
                }
                isTemp = true;
            }

            java.io.File localFile = SyncUtil.createSyncFilePath(getContext(), offlineFile.getName());
            writeLocalFile(offlineFile, isTemp, localFile, signal, readEnd);
            //Only try to resync if online
            if (ConnectivityUtils.isNetworkConnected(getContext())) {
                FileSyncService.startResyncSingleFile(getContext(), resolvedResourceId.serverAccountId, resolvedResourceId.id);
            }
        } catch (FileNotFoundException e) {
            showMessage(R.string.document_not_found_error);
            LOG.log(Level.WARNING, "Cannot save file because it's been deleted", e);
        } catch (Exception e) {
            showMessage(R.string.save_error);
            LOG.log(Level.WARNING, "Error saving local file", e);
        } finally {
            IOUtils.closeQuietly(readEnd);
        }
    }

    /**
     * A null signal means the operation cannot be cancelled, so nothing is thrown.
     */
    protected void throwIfCanceled(CancellationSignal signal) throws OperationCanceledException {
        if (signal != null) {
            signal.throwIfCanceled();
        }
    }

    /**
     * Same null rule as throwIfCanceled, returning false instead of throwing.
     */
    protected boolean isCanceled(CancellationSignal signal) {
        return signal != null && signal.isCanceled();
    }

    /**
     * Cancellation is checked before any file is opened and after each 20 KB chunk; after each
     * chunk readEnd.checkError also surfaces a writer that closed with an error. Each save gets a
     * fresh IV. On success the record is stamped with the current time, the MODIFIED_CLIENT
     * status, its revision as local revision, the byte count, path, IV and AES cipher type. A
     * cancel or any error deletes the partial local file, and both streams are closed in all
     * cases.
     */
    protected void writeLocalFile(OfflineFile offlineFile, boolean isTemp, java.io.File localFile, CancellationSignal signal, ParcelFileDescriptor readEnd) {
        throwIfCanceled(signal);
        OutputStream localFos = null;
        FileInputStream readIns = null;
        try {
            long dateStart = System.currentTimeMillis();
            readIns = new ParcelFileDescriptor.AutoCloseInputStream(readEnd);

            String iv = Crypto.generateInitializationVector();
            localFos = constructEncryptionOutputStream(localFile, iv);
            int numRead = 0;
            byte[] buf = new byte[20 * 1024];
            int n;
            while ((n = readIns.read(buf)) != -1) {
                numRead += n;
                localFos.write(buf, 0, n);
                //Will throw IOException if there is an error with the pipe.
                readEnd.checkError();
                throwIfCanceled(signal);
            }
            long dateEnd = System.currentTimeMillis();
            // Bytes per millisecond is close to kilobytes per second; Math.max keeps the divisor
            // at least 1 when the copy ends within one millisecond. Example: 2,048,000 bytes in
            // 1000 ms logs 2048.
            long transferRate = numRead / Math.max(1L, dateEnd - dateStart);
            LOG.log(Level.INFO, "Successfully wrote {0} bytes for file {1}; {2} kb/sec", new Object[]{numRead, offlineFile.getName(), transferRate});

            // Update the OfflineFile object and add it to the database.
            offlineFile.setTimestamp(Calendar.getInstance());
            offlineFile.setSyncStatus(OfflineFile.SyncStatus.MODIFIED_CLIENT);
            offlineFile.setLocalRevisionId(offlineFile.getRevisionId());
            offlineFile.setSize(numRead);
            offlineFile.setPath(localFile.getPath());
            offlineFile.setEncryptionInitialValue(iv);
            offlineFile.setCipherType(Crypto.CipherType.AES_CIPHER);
            // A temp save has no database row yet, so it is inserted as an offline file and its
            // temp cache entry removed; an existing record is updated in place.
            if (isTemp) {
                //Make sure to add offline, not temp
                OfflineFilesProvider.acquire(getContext()).insert(offlineFile).release();
                //Remove from cache
                TempDownloadCache.CacheKey key = new TempDownloadCache.CacheKey(offlineFile.getResourceId(), offlineFile.getRevisionId());
                getTempDownloadCache().remove(key);
            } else {
                OfflineFilesProvider.acquire(getContext()).update(offlineFile).release();
            }

            // Listeners are told the record changed so the offline state shown for this file is
            // refreshed.
            OfflineFileUtil.notifyOverlayChanged(offlineFile);
        } catch (OperationCanceledException e) {
            // The user will have initiated the cancel
            LOG.log(Level.INFO, "Cancel save of local file", e);
            //Delete the file
            localFile.delete();
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Error saving local file", e);
            showMessage(R.string.save_error);
            localFile.delete();
        } finally {
            IOUtils.closeQuietly(localFos);
            IOUtils.closeQuietly(readIns);
        }
    }

    /**
     * When the security manager has no offline key the bytes are written unencrypted; otherwise
     * the stream is wrapped with that key and the given IV, which writeLocalFile stores with the
     * record because decryption needs the same IV.
     */
    private OutputStream constructEncryptionOutputStream(
            java.io.File file, String iv) throws FileNotFoundException, GeneralSecurityException {
        OutputStream fos = new FileOutputStream(file);

        com.oracle.ccs.documents.android.session.SecurityManager secMgr =
                com.oracle.ccs.documents.android.session.SecurityManager.instance();
        Crypto.CredentialsHolder key = secMgr.getOfflineEncryptionKey();
        return (key != null) ? Crypto.constructEncryptionStream(fos, key, iv) : fos;
    }

    /**
     * Null-tolerant; closeWithError passes the message to the reader at the other end of a
     * reliable pipe, and an IOException while closing is ignored because there is nothing left to
     * clean up.
     */
    public static void closeWithErrorQuietly(ParcelFileDescriptor fd, String error) {
        if (fd != null) {
            try {
                fd.closeWithError(error);
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Hook over the temp download singleton; startRead, saveFile, writeLocalFile and
     * createDocument all go through it.
     */
    protected TempDownloadCache getTempDownloadCache() {
        return TempDownloadCache.getInstance();
    }

    /**
     * A validator result of -1 means the name is valid; any other value is a string resource shown
     * to the user. An empty file is created on the server with duplicate names resolved there,
     * cached, and given an empty temp file entry under its new revision, so startRead finds a
     * cached copy for the first open of the new document. The returned id is the resolved id that
     * listings use. Any failure, including the invalid-name exception thrown inside the try, also
     * shows the save-error toast, is passed to the network/server handler and is rethrown as
     * FileNotFoundException.
     */
    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        final ResourceId resourceId = ResourceId.valueOf(parentDocumentId);

        OutputStream stream = null;
        try {
            LOG.log(Level.INFO, "Creating empty new file on server: " + "name=" + displayName + "; type=" + mimeType);

            int errormsg = ItemNameValidator.validateName(displayName, true, false);
            if (errormsg != -1) {
                showMessage(errormsg);
                throw new FileNotFoundException("Invalid filename");
            }

            // Zero bytes of content, so the new server file starts empty and its length is 0.
            byte[] buffer = "".getBytes("UTF-8");
            FileContent fileContent = new FileContent(
                    new ByteArrayInputStream(buffer), mimeType, buffer.length, displayName);
            CheckinRequest request = CheckinRequest.checkinNew()
                    .parentId(resourceId.id)
                    .content(fileContent)
                    .conflictResolutionMethod(
                            ConflictResolutionMethod.ResolveDuplicates);
            File newFile = SyncClientManager.getClient(resourceId.serverAccountId).getItemsService().createFile(request);
            itemCache.put(newFile);

            // Temp file
            java.io.File tempFile = TempDownloadCache.createTempFile(displayName);
            TempDownloadCache.CacheKey key = new TempDownloadCache.CacheKey(newFile.getResolvedResourceId(), newFile.getRevisionId());
            TempDownloadCache.Entry entry = new TempDownloadCache.Entry(
                    newFile,
                    tempFile,
                    0,
                    null,
                    null,
                    null);
            getTempDownloadCache().put(key, entry);

            // Post the notification
            BusProvider.mainThreadPoster().post(new ItemCreatedEvent(newFile));

            // App is online
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);

            return newFile.getResolvedResourceId().toString();
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Error creating document " + displayName, e);
            showMessage(R.string.save_error);
            SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(e);
            throw new FileNotFoundException(e.getMessage());
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * The item is moved to the server trash rather than removed outright; success marks the app
     * connected, and a failure goes to the network/server handler before being rethrown as
     * FileNotFoundException.
     */
    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {

        final ResourceId resourceId = ResourceId.valueOf(documentId);

        try {
            // Trash it
            SyncClientManager.getClient(resourceId.serverAccountId).getTrashService().moveItemToTrash(resourceId.id);

            // App is online
            CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Error deleting document " + documentId, e);
            SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(e);
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * The read end is returned at once with start 0 and length -1, the unknown-length value, while
     * a worker writes a PNG into the write end. Only pipe creation can fail here; later failures
     * reach the reader as a pipe closed with an error.
     */
    @Override
    public AssetFileDescriptor openDocumentThumbnail(
            final String documentId, final Point sizeHint, final CancellationSignal signal) throws FileNotFoundException {
        LOG.log(Level.FINE, "Open document thumbnail id={0}", documentId);

        ParcelFileDescriptor[] pipe;
        try {
            // Make a reliable pipe. The write end will be written from another thread.
            pipe = ParcelFileDescriptor.createReliablePipe();
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Unable to create pipe");
            throw new FileNotFoundException(e.getMessage());
        }
        final ParcelFileDescriptor readEnd = pipe[0];
        final ParcelFileDescriptor writeEnd = pipe[1];
        executor.execute(new Runnable() {
            @Override
            public void run() {
                readThumbnail(documentId, sizeHint, signal, writeEnd);
            }
        });
        return new AssetFileDescriptor(readEnd, 0, -1);
    }

    /**
     * The medium size serves any hint width up to the medium dimension in pixels; one pixel wider
     * picks the large size. A synced offline record uses the offline thumbnail downloader and
     * otherwise the online File is used; a file with no thumbnail closes the pipe with an error
     * instead of sending an empty image. The bitmap is sent as PNG, whose compression ignores the
     * quality argument. Any exception, such as a null bitmap, closes the pipe with an error, and
     * an early return leaves os null for the finally block.
     */
    private void readThumbnail(String documentId, Point sizeHint,
                               CancellationSignal signal, ParcelFileDescriptor writeEnd) {
        OutputStream os = null;
        ResourceId id = ResourceId.valueOf(documentId);
        try {
            Resources res = getContext().getResources();
            ThumbnailSize thumbSize = (sizeHint.x <= res.getDimensionPixelSize(ThumbnailSize.Medium.dimension)) ?
                    ThumbnailSize.Medium : ThumbnailSize.Large;
            Bitmap bitmap;

            OfflineFile offFile = OfflineFilesProvider.get(id);
            if (offFile != null && offFile.isSynced()) {
                if (StringUtils.isBlank(offFile.getThumbnailUri())) {
                    // Routine case when a user browses to a document with no preview.
                    closeWithErrorQuietly(writeEnd, "File doesn't have a thumbnail");
                    return;
                }
                OfflineThumbnailKey key = new OfflineThumbnailKey(offFile);
                bitmap = OfflineThumbnailDownloader.instanceOf(getContext(), thumbSize, -1, GraphicsUtil.CropAndScaleMode.FILL).downloadAndCache(key);
            } else {
                File file = getFile(id);
                if (!file.hasThumbnail()) {
                    // Routine case when a user browses to a non-image.
                    closeWithErrorQuietly(writeEnd, "File doesn't have a thumbnail");
                    return;
                }
                ThumbnailKey key = new ThumbnailKey(file.getResolvedResourceId(), file.getRevisionId(), file.getName());
                bitmap = ThumbnailDownloader.instanceOf(getContext(), thumbSize, -1, GraphicsUtil.CropAndScaleMode.FILL).downloadAndCache(key);
            }

            os = new ParcelFileDescriptor.AutoCloseOutputStream(writeEnd);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error downloading thumbnail", e);
            closeWithErrorQuietly(writeEnd, "Error downloading thumbnail");
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * A null projection means all columns, so the defaults are used.
     */
    private static String[] resolveRootProjection(String[] projection) {
        return projection != null ? projection : DEFAULT_ROOT_PROJECTION;
    }

    /**
     * Same null rule as resolveRootProjection, applied to document columns.
     */
    private static String[] resolveDocumentProjection(String[] projection) {
        return projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION;
    }

    /**
     * Notifying the roots Uri makes the system call queryRoots again; the authority must already
     * be recorded by attachInfo.
     */
    public static void notifyChange(Context context) {
        context.getContentResolver().notifyChange(DocumentsContract.buildRootsUri(s_authority), null);
    }

    /**
     * Can be called from worker threads because the text travels in a message and the toast is
     * shown on the handler's thread.
     */
    protected void showMessage(String msg) {
        // Can be called from a worker thread so post message for main UI thread
        handler.obtainMessage(0, msg).sendToTarget();
        }

    /**
     * The string is resolved on the calling thread; only the display is handed to the handler.
     */
    protected void showMessage(int resId) {
        showMessage(getContext().getString(resId));
        }

    /**
     * Hook for the icon shown in the root row.
     */
    protected int getRootIcon() {
        return R.drawable.product_icon_launcher;
        }

    /**
     * Holds the provider through a WeakReference so queued messages do not keep it reachable; each
     * message's obj is the text shown as a long toast with the provider's context.
     */
    private static class ToastHandler extends Handler {
        private final WeakReference<FilesProvider> mFilesProvider;

        public ToastHandler(FilesProvider filesProvider) {
            mFilesProvider = new WeakReference<>(filesProvider);
        }

        @Override
        public void handleMessage(Message msg) {
            FilesProvider provider = mFilesProvider.get();
            String txt = (String) msg.obj;
            Toast.makeText(provider.getContext(), txt, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only a DownloadService.LocalBinder, which gives the service object directly, is accepted;
     * any other binder is logged by class name and downloadService stays null. Disconnection
     * clears the field so downloadTempFile fails instead of using a gone service.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service instanceof DownloadService.LocalBinder) {
                DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
                downloadService = binder.getService();
            } else {
                ConsoleCrashLog.log("[FilesProvider] class cast exception" + service.getClass().getName());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            downloadService = null;
        }
    };
}
