/*
 * Binds each publishing channel in the paged list to a list row. The adapter reads the item at a
 * position from the data manager it was built with and casts it to PublishChannel. It then fills
 * the shared ARViewHolderList with the selection state, a fixed channel icon, the channel name and
 * its modifier.
 */
package com.oracle.ccs.documents.android.ar.devonly.admin;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.ar.AbstractARAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.model.channel.PublishChannel;

public final class ARPublishingChannelsAdapter extends AbstractARAdapter
{
    public ARPublishingChannelsAdapter(Context context, ARPublishingChannelsDataManager dataManager, AbstractViewHolderRecyclerView.ClickListener listener)
    {
        super(context, dataManager, listener);
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder holder, final int position, int viewType)
    {
        // The cast throws ClassCastException if the base adapter hands over a holder of any other
        // type.
        ARViewHolderList itemViewHolder = (ARViewHolderList) holder;
        setRowSelected(itemViewHolder, position);
        itemViewHolder.thumbnailImage.setImageResource(R.drawable.ic_ico_custom_publishing_channel_edit);
        final PublishChannel item = (PublishChannel) getItem(position);
        itemViewHolder.nameView.setText(item.getName());
        itemViewHolder.personAndTimeView.setText(item.getModifier());
        // This runs last so the more button is tied to this adapter and the current position,
        // since a recycled holder is reused for other positions.
        itemViewHolder.updateMoreButton(this, position);
    }
}
