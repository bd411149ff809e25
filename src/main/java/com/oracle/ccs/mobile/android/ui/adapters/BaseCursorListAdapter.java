package com.oracle.ccs.mobile.android.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.widget.ResourceCursorAdapter;

import com.oracle.ccs.mobile.android.cache.LikedCache;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.star.cache.StarCache;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Abstract class that is a base adapter for list views that extracts data from
 * different Cursor implementations
 */
public abstract class BaseCursorListAdapter extends ResourceCursorAdapter
{
    // Avatar image downloader
    protected final AvatarImageDownloader m_imageDownloader;
    protected Context m_context;
    protected Resources m_resources = null;
    
    /**
     * Static, so every adapter instance shares the same star and liked caches.
     */
    protected static final StarCache s_starCache = StarCache.instanceOf();
    protected static final LikedCache s_likedCache = LikedCache.instanceOf();
    
    protected final int m_iRowActionAlpha;

    
    // Max alpha for opaque views
    protected static final int FULL_OPAQUE = 255;

    /**
     * 
     * @param context
     * @param ResourceId - resource id used for inflating the view
     * @param cursor
     */
    public BaseCursorListAdapter(Context context, int ResourceId, Cursor cursor)
    {
        // With flags 0 the adapter neither requeries nor registers a content observer, so data
        // changes only appear when a new cursor is swapped or changed in.
        super(context, ResourceId, cursor, 0);

        m_context = context;
        m_resources = context.getResources();
        // Overridable and called from the constructor, so a subclass override runs before that
        // subclass's own fields are set and must not rely on them.
        m_imageDownloader = getImageDownloader(context);
        m_iRowActionAlpha =  m_resources.getInteger(R.integer.row_action_top_level_alpha);
    }
    
    /**
     * @param currentTimeMillis
     * @return - array of two strings that represent the time ago string and another one that describe the month and day for the time ago
     */
    protected String[] getDateStrings(long currentTimeMillis)
    {
        // The result holds the time-ago text first and the month/day description second.
        return DateUtil.getTimeAgoStringWithContentDesc(m_context.getResources(), currentTimeMillis);
    }
    
    protected AvatarImageDownloader getImageDownloader(Context context)
    {
        return AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.USER, 
                                                        ImagePlaceholder.USER_LIST);
    }
}
