/*
 * Makes an older version of a file its current version, after the user confirms in a dialog. On
 * confirmation the task runs on the thread pool and asks the server to make the version's revision
 * current on the file. It then refetches the item, marks its favorite state and returns it in a
 * VersionPromotedEvent.
 */
package com.oracle.ccs.documents.android.file;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Collections;

import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.exception.SyncException;

public final class MakeVersionCurrentTask extends SyncClientAsyncTask<VersionPromotedEvent>
{
    private final FileVersion version;
    private final File file;

    /**
     * This is the only entry point, since the constructor is private; nothing runs until the OK
     * button is pressed.
     */
    public static void makeVersionCurrent(Context context, FileVersion version, File file)
    {
        MakeVersionCurrentTask task = new MakeVersionCurrentTask(version, file);
        new AlertDialog.Builder(context)
                .setTitle(R.string.action_make_version_current)
                .setMessage(R.string.promote_version_msg_cloud)
                .setPositiveButton(R.string.button_ok,
                        new GenericTaskConfirmationListener(task, THREAD_POOL_EXECUTOR))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    private MakeVersionCurrentTask(FileVersion version, File file)
    {
        super(R.string.promote_version_error_cloud);
        this.version = version;
        this.file = file;
    }

    @Override
    protected VersionPromotedEvent performOperation() throws SyncException
    {
        // The client comes from the version's server account, not the file's.
        SyncClient syncClient = SyncClientManager.getClient(version.getServerAccountId());
        ItemsService itemsService = syncClient.getItemsService();
        File whereToPut = file;

        // The file's resolved id selects the target file, and the version's revision id selects
        // which revision becomes current.
        itemsService.makeVersionCurrent(whereToPut.getResolvedId(), version.getRevisionId());

        //get fresh copy of the file after promoting the version
        File itemRevisionAfterMakeCurrent = itemsService.getFile(version.getId());

        // Favorite state is marked on the refetched item before it is wrapped in the event.
        syncClient.getFavoritesService().markFavorites(Collections.singletonList(itemRevisionAfterMakeCurrent));

        return new VersionPromotedEvent(itemRevisionAfterMakeCurrent);
    }
}
