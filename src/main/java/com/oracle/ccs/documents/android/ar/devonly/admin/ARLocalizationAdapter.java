/*
 * Renders localization policies into ARViewHolderList rows. Each bind marks selection, sets a
 * domain icon, shows the policy name in the name view and the last updater in the person-and-time
 * view, and refreshes the row's more button.
 */
package com.oracle.ccs.documents.android.ar.devonly.admin;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.ar.AbstractARAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.localization.LocalizationPolicy;

public final class ARLocalizationAdapter extends AbstractARAdapter {

    public ARLocalizationAdapter(Context context, ARLocalizationDataManager dataManager, AbstractViewHolderRecyclerView.ClickListener clickListener)
    {
        super(context, dataManager, clickListener);
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder avh, int position, int viewType)
    {
      // The cast expects the base adapter to have created an ARViewHolderList for every row.
      ARViewHolderList holder = (ARViewHolderList)avh;

      setRowSelected(holder, position);

      holder.thumbnailImage.setImageResource(R.drawable.ic_ico_domain);

      // Items come from ARLocalizationDataManager, which loads LocalizationPolicy pages, so this
      // cast matches that source.
      LocalizationPolicy item = (LocalizationPolicy)getItem(position);
      holder.nameView.setText(item.getName());
      // The person-and-time view shows only the updater here, with no time attached.
      holder.personAndTimeView.setText(item.getUpdatedBy());
      holder.updateMoreButton(this, position);
    }

}
