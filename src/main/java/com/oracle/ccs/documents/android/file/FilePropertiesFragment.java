/*
 * Concrete file properties fragment: newInstance bundles its arguments, and the fragment reads the
 * locally synced copy of the file and shows a large thumbnail preview. onCreate fetches the
 * OfflineFile once so that createSummaryAdapter can pass it to the FileSummaryAdapter.
 * onCreateView starts a CursorLoader on the internal files content provider for this file. Each
 * load result replaces syncedFile, hands it to the adapter, redisplays the properties and rebuilds
 * the options menu. displaySmallPreview applies trash, virus, thumbnail, SVG and encrypted-PDF
 * rules to decide whether the preview layout is shown.
 */
package com.oracle.ccs.documents.android.file;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.dam.CollectionsForItemObtainedEvent;
import com.oracle.ccs.documents.android.database.offline.InternalFilesContentProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailKey;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.item.AbstractItemSummaryAdapter;
import com.oracle.ccs.documents.android.preview.FilePreviewFragmentContainer;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.documents.android.util.SVGUtils;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;

/*
 * fragment to represent a file properties page
 */

public class FilePropertiesFragment extends AbstractFilePropertiesFragment {

	/**
	 * The request context is stored only when non-null, while the DAM flag and the collection
	 * folder are always stored, the folder even when null.
	 */
	public static FilePropertiesFragment newInstance(File file, final RequestContext requestContext, boolean invokedFromDAM, CollectionFolder collectionFolder) {
		Bundle args = new Bundle();
		args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", file);
		if(requestContext != null) {
			args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
		}
		args.putBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM", invokedFromDAM);
		args.putSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION", collectionFolder);
		FilePropertiesFragment fragment = new FilePropertiesFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	protected OfflineFile syncedFile = null;
	public FilePropertiesFragment() {
		scopedBus.register(new FileEventHandler());
	}
	
	private final class FileEventHandler {
		@Subscribe
		public void onDAMCollectionsForItemObtainedEvent(CollectionsForItemObtainedEvent event) {
			FileSummaryAdapter summaryAdapter = (FileSummaryAdapter)getSummaryAdapter();
			summaryAdapter.setDAMCollections(event.collections);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here so syncedFile holds a value before the loader's first result arrives; each
		// load result later replaces it.
		syncedFile = OfflineFilesProvider.get(getFile().getResourceId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container,savedInstanceState);
		// Loader id 3 keys this loader in the fragment's LoaderManager. initLoader reuses an
		// existing loader with that id, for example after a configuration change, instead of
		// creating a new one.
		getLoaderManager().initLoader(3, null, syncDbChangeLoaderHandler);
		return toReturn;
	}

	@Override
	protected void displaySmallPreview() {
		boolean imageThumbnailAvailable = false;
		File file = getFile();
		if(!isFileInTrashOrHasVirus()){ // do not display preview if file is in deleted or has virus.
			// Either a server thumbnail or an SVG file counts as previewable.
			imageThumbnailAvailable = file.hasThumbnail() || SVGUtils.isSVG(file);
		}

		// The preview for PDF encrypted file will only show if previous preview request was success and flag enabled in server side.
		if(imageThumbnailAvailable && file.isPDFEncryptedFile()){
			// For example, an encrypted PDF with a thumbnail stays hidden if its last preview
			// request failed, even when the server allows encrypted previews.
			if(FilePreviewFragmentContainer.hasPreviousPreviewRequestFailed(file) || !SyncClientManager.allowEncryptedPDFPreview()){
				imageThumbnailAvailable = false;
			}
		}
		// Showing the layout also renders the drawable, sets or clears the click listener through
		// canPreview, and makes the layout focusable.
		if(imageThumbnailAvailable) {
			previewThumbnailLayout.setVisibility(View.VISIBLE);
			renderFileSmallPreview(file);
			addPreviewOnClickListener();
			previewThumbnailLayout.setFocusable(true);
		} else {
			previewThumbnailLayout.setVisibility(View.GONE);
		}
	}

	private void renderFileSmallPreview(File file) {
		Drawable placeHoulderThumbnail = ContextCompat.getDrawable(getActivity(), R.drawable.thumbnail_placeholder_blank);
		Drawable previewDrawable = getPreviewThumbnail(file, placeHoulderThumbnail);  // get thumbnail for the file with a fall back to placeHoulderThumbnail if thumbnail cannot be found
		previewThumbnailImage.setImageDrawable(previewDrawable);
	}

	protected Drawable getPreviewThumbnail(File file, Drawable placeholder) {
		// Requests Large thumbnails in FILL crop mode, and the fragment's request context goes
		// with the download.
		ThumbnailDownloader downloader = ThumbnailDownloader.instanceOf(getActivity(), ThumbnailSize.Large, -1, GraphicsUtil.CropAndScaleMode.FILL);
		return downloader.getDrawable(getResources(), new ThumbnailKey(file), placeholder, requestContext);
	}

	private final LoaderManager.LoaderCallbacks<Cursor> syncDbChangeLoaderHandler = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle loaderArgs) {
			Uri fileUri = InternalFilesContentProvider.getFileUri(item.getResourceId());
			return new CursorLoader(getActivity(), fileUri, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// A null or empty cursor, or one that cannot move to its first row, means the file is
			// not in the local database.
			boolean fileExistsInLocal = (cursor != null) && cursor.getCount() > 0 && cursor.moveToFirst();
			if(fileExistsInLocal) {
				syncedFile = OfflineFilesProvider.instance(cursor);
			} else {
				syncedFile = null; // not available in db.
			}
			FileSummaryAdapter fileSummaryAdapter = (FileSummaryAdapter)getSummaryAdapter();
			fileSummaryAdapter.setSyncedFile(syncedFile);
			// Properties and menu are refreshed only after the adapter has the new synced state,
			// so both reflect the latest load result.
			displayProperties();
			invalidateOptionsMenu();

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {}
	};

	@Override
	protected AbstractItemSummaryAdapter createSummaryAdapter(LinearFormLayout linearFormLayout) {
		// The negated own-activity flag and the tag and location settings pass straight through.
		// syncedFile is whatever onCreate or the loader set last.
		return new FileSummaryAdapter(linearFormLayout, getActivity(), requestContext, getFile(), syncedFile, !fragmentDisplayedInOwnActivity, isTagsSectionEnabled(), isLocationEnabled());
	}

	@Override
	public int getInlineMenuResourceId() {
		// Files get their own inline menu resource.
		return R.menu.docs_details_inline_menu_file;
	}

}
