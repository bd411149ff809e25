/*
 * Renders content type definitions into ARViewHolderList rows. Each bind marks the row's
 * selection, sets a fixed content-item icon, shows the type name and refreshes the more button for
 * that position.
 */
package com.oracle.ccs.documents.android.ar.devonly.admin;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.ar.AbstractARAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeDefinition;

public final class ARContentTypesAdapter extends AbstractARAdapter {

    public ARContentTypesAdapter(Context context, ARContentTypesDataManager dataManager, AbstractViewHolderRecyclerView.ClickListener clickListener)
    {
        super(context, dataManager, clickListener);
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder avh, int position, int viewType)
    {
      // The cast expects every row holder created by the base adapter to be an ARViewHolderList.
      ARViewHolderList holder = (ARViewHolderList)avh;

      setRowSelected(holder, position);

      holder.thumbnailImage.setImageResource(R.drawable.ic_ico_content_item);

      // Items come from ARContentTypesDataManager, which loads ContentTypeDefinition pages, so
      // this cast matches that source.
      ContentTypeDefinition item = (ContentTypeDefinition)getItem(position);
      holder.nameView.setText(item.getName());
      // Passes this adapter and the position so the more button acts on this row.
      holder.updateMoreButton(this, position);
    }

}
