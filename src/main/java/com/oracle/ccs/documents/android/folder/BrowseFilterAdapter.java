/*
 * Supplies an array of browse filters to a spinner. The closed spinner shows a two-line view, with
 * a fixed heading above the label of the selected filter. The open list shows only each filter's
 * label. Both kinds of view reuse a passed-in view when one is given, and item ids come from the
 * filters themselves and are reported as stable.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.oracle.webcenter.cloud.documents.android.R;

public final class BrowseFilterAdapter extends BaseAdapter {
   private final LayoutInflater layoutInflater;
   private final BrowseFilter[] filters;
   private final int filterHeading;

   /**
    * filterHeading is a string resource id, shown as the first line of every closed-spinner view.
    */
   public BrowseFilterAdapter(Context context, BrowseFilter[] filters, int filterHeading) {
      this.layoutInflater = LayoutInflater.from(context);
      this.filters = filters;
      this.filterHeading = filterHeading;
   }

   @Override
   public int getCount() {
      return filters.length;
   }

   @Override
   public BrowseFilter getItem(int position) {
      return filters[position];
   }

   @Override
   public long getItemId(int position) {
      // Ids come from each filter's getId, so the stable-ids claim holds only while those ids are
      // unique and fixed for each filter.
      return getItem(position).getId();
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
         convertView = layoutInflater.inflate(R.layout.docs_actionbar_spinner_two_lines, parent, false);
      }

      TextView line1 = (TextView) convertView.findViewById(R.id.actionbar_spinner_line_1);
      TextView line2 = (TextView) convertView.findViewById(R.id.actionbar_spinner_line_2);

      line1.setText(filterHeading);
      line2.setText(getItem(position).getLabel());

      return convertView;
   }

   @Override
   public View getDropDownView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
         convertView = layoutInflater.inflate(R.layout.docs_actionbar_spinner_dropdown_item, parent, false);
      }

      // The dropdown layout's root view is cast directly to TextView and labelled.
      TextView view = (TextView) convertView;
      view.setText(getItem(position).getLabel());

      return convertView;
   }
   
   @Override
   public boolean hasStableIds() {
      return true;
   }

   /**
    * A filter exposes an id, a string resource label and a folder alias; this adapter reads only
    * the id and the label.
    */
   public static interface BrowseFilter {
      long getId();
      @StringRes int getLabel();
      String getFolderAlias();
   }
}
