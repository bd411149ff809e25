package com.oracle.ccs.documents.android;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.CustomRecyclerView;

import java.util.logging.Level;

/**
 * Staggered grid layout for a {@link CustomRecyclerView}; like {@link CustomLinearLayoutManager} it
 * skips a layout pass that meets an adapter changed under it.
 */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation, CustomRecyclerView recyclerView) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.getLogger(CustomStaggeredGridLayoutManager.class).log(Level.WARNING, "Grid changed during layout", e);
        }
    }
}
