/*
 * Binds each content repository in the paged list to a list row. The adapter reads the item at a
 * position from its data manager and casts it to ContentRepository. It then fills the shared
 * ARViewHolderList with the selection state, a fixed database icon, the repository name and the
 * user who last updated it.
 */
package com.oracle.ccs.documents.android.ar.devonly.admin;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.ar.AbstractARAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.model.repository.ContentRepository;

public final class ARRepositoriesAdapter extends AbstractARAdapter
{
    public ARRepositoriesAdapter(Context context, ARRepositoriesDataManager dataManager, AbstractViewHolderRecyclerView.ClickListener listener)
    {
        super(context, dataManager, listener);
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder holder, final int position, int viewType)
    {
        // The cast throws ClassCastException if the base adapter supplies a holder of another
        // type.
        ARViewHolderList itemViewHolder = (ARViewHolderList) holder;
        setRowSelected(itemViewHolder, position);
        itemViewHolder.thumbnailImage.setImageResource(R.drawable.ic_ico_database);
        final ContentRepository item = (ContentRepository) getItem(position);
        itemViewHolder.nameView.setText(item.getName());
        itemViewHolder.personAndTimeView.setText(item.getUpdatedBy());
        // This runs last so the more button points at this adapter and the position currently
        // bound, which changes when the holder is recycled.
        itemViewHolder.updateMoreButton(this, position);
    }
}
