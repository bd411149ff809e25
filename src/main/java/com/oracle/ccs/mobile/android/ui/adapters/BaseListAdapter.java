package com.oracle.ccs.mobile.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.oracle.ccs.mobile.android.cache.LikedCache;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.people.cache.ContactsCache;
import com.oracle.ccs.mobile.android.people.cache.LocationCache;
import com.oracle.ccs.mobile.android.star.cache.StarCache;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Abstract baseclass that extracts data from different ListAdapter
 * implementations
 */
public abstract class BaseListAdapter<T> extends ArrayAdapter<T>
{
    /**
     * Layout id composted with this view
     */
    protected int m_iLayoutId;

    // Avatar image downloader
    protected AvatarImageDownloader m_avatarImageDownloader;
    /**
     * One static logger for the OSN category, shared by all subclasses.
     */
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
  
    protected static final LocationCache s_locationCache = LocationCache.instanceOf();
    protected static final StarCache s_starCache = StarCache.instanceOf();
    protected static final ContactsCache s_contactsCache = ContactsCache.instanceOf();
    protected static final LikedCache s_likedCache = LikedCache.instanceOf();
    
    protected final int m_iRowActionAlpha;
	    // Max alpha for opaque views
    protected static final int FULL_OPAQUE = 255;

    /**
     * C'tor
     * 
     * @param context
     * @param ResourceId - the resourceId of the layout object that holds the list
     * @param data - data to be inflated by the adapter
     */
    public BaseListAdapter(Context context, int ResourceId, List<T> data)
    {
        super(context, ResourceId, data);
        m_iLayoutId = ResourceId;
        m_avatarImageDownloader = getAvatarDownloader();
        m_iRowActionAlpha =  context.getResources().getInteger(R.integer.row_action_top_level_alpha);

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ArrayAdapter#getView(int,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View newView;
        // This only picks a view and does no binding. A recycled convertView comes back unchanged,
        // so subclasses must fill in row data themselves.
        if (convertView == null)
            newView = newView(getContext(), position, parent);
        else
            newView = convertView;
        return newView;
    }

    /**
     * Inflate new view for the list
     * 
     * @param context - the application context
     * @param pos
     * @param parent
     * @return - the inflated list view item 
     */
    public View newView(Context context, int pos, ViewGroup parent)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // With a null root, the layout_* attributes on the row's root element are not applied by
        // the inflater.
        return layoutInflater.inflate(m_iLayoutId, null);
    }
    
    /**
     * Generate the data strings from a given date
     * 
     * @param startDate - the date used to generate date string
     * @return - array of two strings that represent the time ago string and another one that describe the month and day for the time ago
     */
    protected String[] getDateStrings(java.util.Date startDate)
    {
      // A null date yields null, not an array, so callers must check before indexing.
      if(startDate == null)
        return null;
      
      return DateUtil.getTimeAgoStringWithContentDesc(getContext().getResources(), startDate.getTime());
    }
    
    
    /**
     * Indent the name and detail only fields to line up with the icon
     * @param relativeLayout
     */
    protected void indentRelativeLayout(RelativeLayout relativeLayout) 
    {
        // setMargins takes pixels, so this is 26 px whatever the screen density.
        final int indentAmount = 26;
        final ViewGroup.LayoutParams lp = relativeLayout.getLayoutParams();
        // Copies the current size and margins so that only the start margin changes.
        final ViewGroup.MarginLayoutParams params = lp instanceof ViewGroup.MarginLayoutParams
                ? new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new ViewGroup.MarginLayoutParams(lp);
        params.setMargins(indentAmount, params.topMargin, params.rightMargin, params.bottomMargin);
        // Start and end margins override left and right once resolved for the layout direction, so
        // both are set to keep the indent in RTL layouts too.
        params.setMarginStart(indentAmount);
        params.setMarginEnd(params.rightMargin);
        // Only width, height and margins carry into the new params. They describe placement within
        // the parent, which is expected to be a RelativeLayout.
        final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(params);
        relativeLayout.setLayoutParams(rlp);
    }
    
    protected AvatarImageDownloader getAvatarDownloader()
    {
     // Default downloader for user avatars with the list placeholder. It is called from the
     // constructor, so overrides run before subclass fields exist.
     return  AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.USER, ImagePlaceholder.USER_LIST);
    }
}
