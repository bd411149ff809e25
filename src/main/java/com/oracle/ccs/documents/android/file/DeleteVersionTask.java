/*
 * Deletes one version of a file after the user confirms. deleteVersion builds the dialog text and
 * attaches a ready DeleteVersionTask to the OK button. performOperation then asks the trash
 * service of the version's account to remove that revision and returns a VersionDeletedEvent.
 */
package com.oracle.ccs.documents.android.file;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.exception.SyncException;

public final class DeleteVersionTask extends SyncClientAsyncTask<VersionDeletedEvent> {
	
	public static void deleteVersion(final Context activityCtx,final FileVersion version, final File file) {
		// The revision label must be an integer string, or parseInt throws before any dialog
		// appears; a label of "3" is formatted through file_version_format with the number 3.
		String versionNumber = activityCtx.getString(R.string.file_version_format, Integer.parseInt(version.getRevisionLabel()));
		CharSequence message = null;
		CharSequence title;
		message = activityCtx.getString(R.string.delete_version_msg_cloud, activityCtx.getString(R.string.filename_and_version_string_template_non_bold, version.getName(), versionNumber));
		title = activityCtx.getString(R.string.action_delete_version_cloud);
		
		// The task is built now but only started by GenericTaskConfirmationListener when OK is
		// pressed, on the shared thread pool executor. Cancel has no listener, so the dialog just
		// closes.
		DeleteVersionTask deleteVerTask = new DeleteVersionTask(version, file);
		//Ask for confirmation before deleting the version.
		new AlertDialog.Builder(activityCtx)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(deleteVerTask, SyncClientAsyncTask.THREAD_POOL_EXECUTOR)).setNegativeButton(R.string.button_cancel, null).show();
	}
	
	private final File file;
	private final FileVersion version;
	private DeleteVersionTask(FileVersion version, File file) {
		// The error string resource is handed to the SyncClientAsyncTask base.
		super(R.string.delete_version_error_cloud);
		this.version = version;
		this.file = file;
	}

	@Override
	protected VersionDeletedEvent performOperation() throws SyncException {
		// The file's resolved id names the target file. The version supplies both the account used
		// to pick the client and the revision to delete.
		SyncClientManager.getClient(version.getServerAccountId()).getTrashService().deleteVersion(file.getResolvedId(), version.getRevisionId());
		return new VersionDeletedEvent(version);
	}
}
