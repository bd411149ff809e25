/*
 * Keeps an optional empty view in step with the adapter. An observer on the current adapter
 * recomputes the empty view's visibility on full changes, inserts and removes. setAdapter and
 * setEmptyView recompute it at once. The empty view is visible when there is no adapter or it has
 * no items, and gone otherwise.
 */
package com.oracle.ccs.documents.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with an empty view: the empty view is shown while the adapter has no items.
 */
public class CustomRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Only the callbacks that can alter the item count are overridden; range changes and moves
     * leave the count as it was.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer comes off the old adapter before the swap, so a replaced adapter can no
        // longer change this view's empty state.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Also runs for a null adapter, which shows the empty view.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            Adapter adapter = getAdapter();
            emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
