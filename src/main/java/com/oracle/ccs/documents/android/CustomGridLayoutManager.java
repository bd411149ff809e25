package com.oracle.ccs.documents.android;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.CustomRecyclerView;

import java.util.logging.Level;

/**
 * Grid layout for a {@link CustomRecyclerView}; like {@link CustomLinearLayoutManager} it skips a
 * layout pass that meets an adapter changed under it.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, CustomRecyclerView recyclerView) {
        super(context, spanCount, orientation, false);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.getLogger(CustomGridLayoutManager.class).log(Level.WARNING, "Grid changed during layout", e);
        }
    }
}
