/*
 * Base for file property screens: it treats the inherited item as a File, sets up the preview
 * thumbnail and the inline-actions coach mark, and reacts to bus events. Two handlers are
 * registered on scopedBus. The one registered in the constructor takes DAM collection results, and
 * the one registered in onCreate takes infected-thumbnail and task-failure events. When the screen
 * was opened from DAM, updateMetadata starts GetCollectionsForItemTask, and the
 * CollectionsForItemObtainedEvent it yields is handed to the FileSummaryAdapter. setupUIElements
 * needs the root view to exist, and addPreviewOnClickListener relies on the preview layout it
 * finds there.
 */
package com.oracle.ccs.documents.android.file;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.coachmark.Target;
import com.oracle.ccs.documents.android.coachmark.ViewTarget;
import com.oracle.ccs.documents.android.dam.CollectionsForItemObtainedEvent;
import com.oracle.ccs.documents.android.dam.GetCollectionsForItemTask;
import com.oracle.ccs.documents.android.image.InfectedFileThumbnailFound;
import com.oracle.ccs.documents.android.item.AbstractItemPropertiesFragment;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.item.ItemDetailsTabbedFragment;
import com.oracle.ccs.documents.android.item.VirusScanStatus;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.exception.ItemAlreadyReservedException;

public abstract class AbstractFilePropertiesFragment extends AbstractItemPropertiesFragment {
	protected View previewThumbnailLayout;
	protected ImageView previewThumbnailImage = null;
	
	/**
	 * Casts the inherited item, so a ClassCastException follows if the fragment was given an item
	 * that is not a File.
	 */
	public final File getFile() {
		return (File)item;
	}
	
	public AbstractFilePropertiesFragment() {
		// This handler is registered in the constructor, earlier than BusEventHandler, which is
		// registered in onCreate.
		scopedBus.register(new FileEventHandler());
	}
	
	private final class FileEventHandler {
		@Subscribe
		public void onDAMCollectionsForItemObtainedEvent(CollectionsForItemObtainedEvent event) {
			// The cast assumes the subclass's createSummaryAdapter returns a FileSummaryAdapter.
			FileSummaryAdapter summaryAdapter = (FileSummaryAdapter)getSummaryAdapter();
			summaryAdapter.setDAMCollections(event.collections);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scopedBus.register(new BusEventHandler());
	}
	
	@Override
	protected void setupUIElements() {
		previewThumbnailLayout = view.findViewById(R.id.file_details_preview_layout);
		previewThumbnailImage = (ImageView)view.findViewById(R.id.file_details_preview_image);
	}
	
	@Override
	protected boolean includeInlineMenu() {
		return fragmentDisplayedInOwnActivity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container,savedInstanceState);
		Fragment parent = getParentFragment();
		// Coach marks need four things: the fragment runs in its own activity, the file can be
		// previewed, the parent is an ItemDetailsTabbedFragment that will show them, and the
		// tutorial preference still asks for them.
		if(fragmentDisplayedInOwnActivity) { 
			if(canPreview() && parent != null && parent instanceof ItemDetailsTabbedFragment) {
				if(CoachMarkManager.isCoachMarksRequired(getActivity(), getCoachMarkPreferenceKey())) {
					//add coach mark targets for item properties page. 
					List<Target> targets = getCoachMarkTargets(view); 
					((ItemDetailsTabbedFragment) parent).onAddCoachMarks(targets);
				}
			}
		}
		return toReturn;
	}

	public List<Target> getCoachMarkTargets(View rootView) {// visible when preview is also available
		// create different targets as per orientation and screen layout.
		List<Target> targets = new ArrayList<Target>();
		Configuration currentConfig = getResources().getConfiguration();
		// Any size bucket below LARGE counts as small, including SMALL, NORMAL and UNDEFINED. For
		// example, a NORMAL phone in landscape gets TOP_LEFT_OF_VIEW, while a LARGE tablet in
		// landscape gets TOP_MIDDLE_OF_VIEW.
		boolean isScreenSmall = ((currentConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE);
		boolean isOrientationLandscape = currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// for smaller than large screens in landscape mode, show target at the top left, otherwise at the top middle
		ViewTarget.CoachMarkLocationEnum cmle = isScreenSmall && isOrientationLandscape ? ViewTarget.CoachMarkLocationEnum.TOP_LEFT_OF_VIEW : ViewTarget.CoachMarkLocationEnum.TOP_MIDDLE_OF_VIEW;
		View inlineActionContainer = rootView.findViewById(R.id.docs_properties_inline_actions_container);
		// Exactly one target is returned, pointing at the inline actions container found under
		// rootView and labelled with the tutorial string.
		ViewTarget target = new ViewTarget(getString(R.string.coach_marks_item_properties_inline_actions), inlineActionContainer, cmle);
		target.setClearTarget(true);
		targets.add(target);
		return targets;
	}
	
	private String getCoachMarkPreferenceKey() {
		return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FILE_PROPERTIES_TUTORIAL.getId();
	}

	@Override
	protected abstract void displaySmallPreview();

	/**
	 * True when the file is in the trash or its virus scan status is infected or blocked; used to
	 * suppress the thumbnail.
	 */
	protected boolean isFileInTrashOrHasVirus() {
		return (getFile().isInTrash() || VirusScanStatus.isInfectedOrBlocked(getFile()));
	}

	@Override
	protected boolean isSmallPreviewDisplayed() {
		return fragmentDisplayedInOwnActivity;
	}

	protected void addPreviewOnClickListener() {
		if(canPreview()) {
			previewThumbnailLayout.setOnClickListener(thumbnailClickListener);
		} else {
			// setOnClickListener makes a view clickable even when given null, so the listener is
			// cleared first and clickability is turned off after. Swapping these two calls would
			// leave the layout clickable.
			previewThumbnailLayout.setOnClickListener(null);
			previewThumbnailLayout.setClickable(false);
		}
	}

	private final View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			// A shortcut, when present, is previewed instead of the item, with the fragment's
			// request context and DAM collection passed along.
			Item itemToPreview = (shortcutItem != null) ? shortcutItem : item;
			ItemActions.handle(getActivity(), itemToPreview, R.id.athena_id_action_preview, requestContext, invokedFromDAM, collectionFolder);
		}
	};

	protected boolean canPreview() {
		return ItemActions.canPreview(getFile());
	}
	
	@Override
	protected void updateMetadata(Item file) {
		super.updateMetadata(file);
		// Only DAM-launched screens fetch collections, and the result comes back through
		// CollectionsForItemObtainedEvent to FileEventHandler.
		if(invokedFromDAM) {
			GetCollectionsForItemTask.createAndExecute(file);
		}
	}
	
	private final class BusEventHandler {

		@Subscribe
		public void onInfectedFileFound(InfectedFileThumbnailFound infectedFileInfo) {
			File thisFile = getFile();
			// Both id and revision must match, so a report for another file, or for another
			// revision of this one, is ignored.
			if(thisFile.getId().equals(infectedFileInfo.fileId) && thisFile.getRevisionId().equals(infectedFileInfo.fileRevision)) {
				ItemActions.handleInfectedFile(getActivity(), thisFile);
			}
		}

		@Subscribe
		public void onSyncAsyncTaskFailure(SyncAsyncTaskFailure errorEvent) {
			// Only a reservation conflict triggers a metadata refresh; other task failures are
			// ignored here.
			if(errorEvent.cause instanceof ItemAlreadyReservedException) {
				refreshMetadata(true);
			}
		}

	}
}
