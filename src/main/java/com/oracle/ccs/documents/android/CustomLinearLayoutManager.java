package com.oracle.ccs.documents.android;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.CustomRecyclerView;

import java.util.logging.Level;

/**
 * Vertical list layout for a {@link CustomRecyclerView}. The list data changes from background
 * events; a layout pass that meets an adapter already changed under it is skipped (logged) instead
 * of crashing, and the next pass lays out the new data.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, CustomRecyclerView recyclerView) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.getLogger(CustomLinearLayoutManager.class).log(Level.WARNING, "List changed during layout", e);
        }
    }
}
