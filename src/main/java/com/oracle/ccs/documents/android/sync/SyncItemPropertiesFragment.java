package com.oracle.ccs.documents.android.sync;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.file.FilePropertiesFragment;
import com.oracle.ccs.documents.android.image.OfflineThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.File;

/**
 * The properties fragment for synced (offline) files.
 */
public final class SyncItemPropertiesFragment extends FilePropertiesFragment {

	/**
	 * Uri of the locally stored thumbnail.
	 */
	private Uri thumbnailUri;

	/**
	 * Helper method to create instance of this fragment with required
	 * parameters to it.
	 *
	 * @param item Item to show the details for.
	 *
	 * @return Fragment created with the required arguments.
	 */
	public static SyncItemPropertiesFragment newInstance(File item, Uri thumbnailUri) {
		final Bundle      args    = new Bundle();
		// These keys are the ones SyncItemDetailsActivity uses for the same values.
		args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", item);
		args.putParcelable("oracle.wcc.intent.extra.OFFLINE_THUMBNAIL_URI", thumbnailUri);

		final SyncItemPropertiesFragment fragment = new SyncItemPropertiesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Null when the file has no stored thumbnail. The thumbnail key then carries a null Uri.
		this.thumbnailUri = getArguments().getParcelable("oracle.wcc.intent.extra.OFFLINE_THUMBNAIL_URI");
	}

	@Override
	protected boolean isLocationEnabled() {
		return false;
	}

	@Override
	protected boolean isTagsSectionEnabled() {
		return false;
	}

	/**
	 * Deliberately empty, so this fragment never refreshes metadata itself.
	 */
	@Override
	protected void refreshMetadata ()
	{
		// Do Nothing
	}

	@Override
	public void onCreateInlineMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.docs_details_inline_menu_offline, menu);

		OfflineFile offlineFile = this.syncedFile;
		// A null syncedFile means the file is not synced. Then only start sync is offered, and
		// send and open stay visible.
		boolean hasOfflineFile = offlineFile != null;
		// we hide the open and the send button only while a file modified on the server
		// is being synced and has no local revision yet
		boolean showFileOptions = !(hasOfflineFile && offlineFile.isSyncInProgress()
				&& offlineFile.getSyncStatus() == OfflineFile.SyncStatus.MODIFIED_SERVER
				&& offlineFile.getLocalRevisionId() == null);

		MenuUtil.setVisible(menu, R.id.athena_id_action_send, showFileOptions);
		MenuUtil.setVisible(menu, R.id.athena_id_action_open, showFileOptions);

		// Start sync and resync/stop sync are mutually exclusive on whether a synced record
		// exists.
		MenuUtil.setVisible(menu, R.id.athena_id_action_start_sync, !hasOfflineFile);
		MenuUtil.setVisible(menu, R.id.athena_id_action_resync, hasOfflineFile && docsServerAvailable);
		MenuUtil.setVisible(menu, R.id.athena_id_action_stop_sync, hasOfflineFile && docsServerAvailable);
	}



	@Override
	protected Drawable getPreviewThumbnail(final File file, final Drawable defaultIcon) {

		final Drawable preview;

		// The downloader reads the locally stored thumbnail at large size, filling the target by
		// crop and scale.
		final OfflineThumbnailDownloader thumbnailDownloader = OfflineThumbnailDownloader.instanceOf(
				getContext(),
				ThumbnailSize.Large,
				-1,
				GraphicsUtil.CropAndScaleMode.FILL);

		// Specify thumbnail parameters and obtain its image.
		final OfflineThumbnailKey thumbnailKey = new OfflineThumbnailKey (
				thumbnailUri,
				file.getName());

		// The default icon is passed as a fallback and no listener is passed.
		preview = thumbnailDownloader.getDrawable(
				getResources(),
				thumbnailKey,
				defaultIcon,
				null); // No listener.

		return preview;
	}
}
