/*
 * Shows a folder's properties inside the item details screen. newInstance stores the folder, and
 * the request context when present, in the arguments under intent-extra keys. The rename action
 * opens the edit-folder dialog. The open-folder action launches the folder's children listing, and
 * the thumbnail click listener does the same. Any other menu id goes to the base class. Summary
 * rows come from FolderSummaryAdapter. When the fragment sits inside ItemDetailsTabbedFragment and
 * the tutorial preference still calls for coach marks, it gives the parent one coach mark on the
 * inline actions container, placed according to screen size and orientation.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.coachmark.Target;
import com.oracle.ccs.documents.android.coachmark.ViewTarget;
import com.oracle.ccs.documents.android.item.AbstractItemPropertiesFragment;
import com.oracle.ccs.documents.android.item.AbstractItemSummaryAdapter;
import com.oracle.ccs.documents.android.item.ItemDetailsTabbedFragment;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Folder;

public class FolderPropertiesFragment extends AbstractItemPropertiesFragment {

    protected Folder getFolder() {
        // item is the base-class field, so the cast holds only when the fragment was created with
        // a Folder, as newInstance does.
        return (Folder) item;
    }

    public static FolderPropertiesFragment newInstance(Folder folder, RequestContext requestContext) {
        final Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", folder);
        // A null request context is left out of the bundle entirely instead of being stored as
        // null.
        if(requestContext != null) {
            args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        }
        final FolderPropertiesFragment fragment = new FolderPropertiesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(int item) {
        if (item == R.id.athena_id_action_rename) {
            EditFolderDialogFragment.newInstance(getFolder(), requestContext).show(getActivity().getSupportFragmentManager(), "edit_folder_dialog_fragment");
            return true;
        } else if (item == R.id.athena_id_action_open_folder) {
            openFolderListing();
            return true;
        } else if (super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    private void openFolderListing() {
        // The listing intent is built from the folder's resolved resource id and the current
        // request context.
        startActivity(ContentApplication.appCtx().getIntentGenerator().buildFolderChildrenIntent(getActivity(), getFolder().getResolvedResourceId(), requestContext));
    }

    @Override
    protected AbstractItemSummaryAdapter createSummaryAdapter(LinearFormLayout linearLayout) {
        return new FolderSummaryAdapter(linearLayout, getActivity(), requestContext, getFolder(), isTagsSectionEnabled(), isLocationEnabled());
    }

    ////////////////////////
    // Thumbnail loading //
    ///////////////////////
    private final View.OnClickListener thumbnailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A thumbnail click opens the same listing as the open-folder menu action.
            openFolderListing();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Fragment parentFragment = getParentFragment();
        // Coach marks are added only when the parent is ItemDetailsTabbedFragment, since that
        // parent collects and shows them.
        if (parentFragment != null && parentFragment instanceof ItemDetailsTabbedFragment) {

            // The internal tutorial preference key decides whether the folder-properties coach
            // marks still need to be shown.
            if (CoachMarkManager.isCoachMarksRequired(getActivity(), getCoachMarkPreferenceKey())) {
                List<Target> coachMarkTargets = getCoachMarkTargets(view);
                ((ItemDetailsTabbedFragment) parentFragment).onAddCoachMarks(coachMarkTargets);
            }
        }
        return view;
    }

    private String getCoachMarkPreferenceKey() {
        return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FOLDER_PROPERTIES_TUTORIAL.getId();
    }

    public List<Target> getCoachMarkTargets(View rootView) {
        List<Target> targets = new ArrayList<>();

        ViewTarget.CoachMarkLocationEnum inlineActionCoachMarkLocation;

        Configuration config = getResources().getConfiguration();
        // Screen size buckets below LARGE in landscape count as a handset in landscape. A
        // normal-size phone held sideways gets TOP_LEFT_OF_VIEW, while a large tablet in
        // landscape, or any screen in portrait, gets TOP_MIDDLE_OF_VIEW.
        boolean isHandsetAndLandscape = ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE)
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE;

        inlineActionCoachMarkLocation = isHandsetAndLandscape ? ViewTarget.CoachMarkLocationEnum.TOP_LEFT_OF_VIEW : ViewTarget.CoachMarkLocationEnum.TOP_MIDDLE_OF_VIEW;

        View inlineActionContainer = rootView.findViewById(R.id.docs_properties_inline_actions_container);
        ViewTarget target = new ViewTarget(getString(R.string.coach_marks_item_properties_inline_actions), inlineActionContainer, inlineActionCoachMarkLocation);
        target.setClearTarget(true);
        targets.add(target);

        return targets;
    }

    @Override
    public int getInlineMenuResourceId() {
        // Supplies the folder variant of the inline actions menu, which holds the rename and
        // open-folder ids handled above.
        return R.menu.docs_details_inline_menu_folder;
    }

}
