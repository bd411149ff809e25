package com.oracle.ccs.documents.android.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.ccs.documents.android.AbstractBusFragment;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * A fragment that is used in the {@link PaginatedPreviewPagerAdapter} as a placeholder whilst the dataManager is loading the next page of items.
 */
public class PaginatedPreviewFragmentLoading extends AbstractBusFragment {

    public static PaginatedPreviewFragmentLoading newInstance(){
        return new PaginatedPreviewFragmentLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.file_preview_fragment_loading, container, false);
    }

    /**
     * Clears the subtitle and rebuilds the menu when this page becomes visible, so the previous
     * file's details are not shown. Nothing happens while detached from an activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            getSupportActionBar().setSubtitle("");
            getActivity().supportInvalidateOptionsMenu();
        }
    }
}
