package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.data.PublicLink;

/**
 * Provides the view and item views used to show the existing public links on an item in the ActionBar spinner.
 */
public final class PublicLinksExistingAdapter extends BaseAdapter {
    private final Context context;
    private final int layout;
    private int dropDownLayout;
    private final List<PublicLink> links;

    public PublicLinksExistingAdapter(Context context, int layout, List<PublicLink> links) {
        this.context = context;
        // The drop-down uses the main layout until setDropDownLayout changes it.
        this.layout = this.dropDownLayout = layout;
        this.links = links;
    }

    /**
     * Set a different drop down layout than the layout in the constructor
     */
    public void setDropDownLayout(int dropDownLayout) {
        this.dropDownLayout = dropDownLayout;
    }
    
    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public PublicLink getItem(int pos) {
        return links.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        PublicLink item = getItem(pos);
        // The id is the position itself, and -1 only for a null list entry.
        return item != null ? pos : -1;
    }

    @Override
    public View getDropDownView(int pos, View view, ViewGroup parentViewGroup) {
        return getView(pos, view, parentViewGroup, dropDownLayout);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parentViewGroup) {
        return getView(pos, view, parentViewGroup, layout);
    }
    
    private View getView(int pos, View view, ViewGroup parentViewGroup, int layoutToUse) {
        // A recycled view is reused as is, and only its name text is replaced.
        if (view == null) {            
            view = LayoutInflater.from(context).inflate(layoutToUse, parentViewGroup, false);
        }

        PublicLink publicLink = getItem(pos);

        String name = publicLink.getName();
        publicLink.getId();

        TextView v = view.findViewById(R.id.spinner_name);
        v.setText(name);

        return view;
    }

    /**
     * Returns the position of the link in the link array for the links in the actionbar drop down
     *
     * @param findLink - Link to look for
     * @return Position of the link, or -1 if it is not in the list
     */
    public int getPosition(PublicLink findLink) {
        // go through the list to find the item
        for (int i = 0; i < links.size(); i++) {
            final PublicLink link = links.get(i);
            if (link.equals(findLink)) {
                return i;
            }
        }
        return -1;
    }
}
