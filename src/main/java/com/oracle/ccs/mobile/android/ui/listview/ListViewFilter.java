package com.oracle.ccs.mobile.android.ui.listview;

import android.content.Context;

import com.oracle.ccs.mobile.android.application.GlobalContext;

import java.io.Serializable;

/**
 * Filter group for a ListView.
 *
 */
public class ListViewFilter implements Serializable
{
    /**
     * The serialized form is only the ID and both resolved title strings; the titles are not
     * looked up again after deserialization.
     */
    private static final long serialVersionUID = 1;

    private final int m_iId;
    private final String m_sTitle;
    private final String m_sTitleCaps;

    public ListViewFilter(int iId, int iTitleId)
    {
        // Without a caps title resource, the caps title becomes an empty string.
        this(iId, iTitleId, 0);
    }

    /**
     * Constructs a ListViewFilter from string resource IDs. A resource ID of 0 yields an empty string.
     * This method will call {@link GlobalContext#getContext()} to retrieve the context to use.
     * @param iId
     * @param iTitleId
     * @param iTitleCapsId
     */
    public ListViewFilter(int iId, int iTitleId, int iTitleCapsId)
    {
        final Context context = GlobalContext.getContext();

        m_iId = iId;
        m_sTitle = (iTitleId != 0) ? context.getString(iTitleId) : "";
        m_sTitleCaps = (iTitleCapsId != 0) ? context.getString(iTitleCapsId) : "";
    }

    /**
     * Titles are stored exactly as given, so a null stays null here, unlike the resource-ID
     * constructor.
     */
    public ListViewFilter(int iId, String sTitle, String sTitleCaps)
    {
        m_iId = iId;
        m_sTitle = sTitle;
        m_sTitleCaps = sTitleCaps;
    }

    /**
     * The ID of a filter.
     * @return  The filter ID.
     */
    public int getId()
    {
        return m_iId;
    }

    /**
     *
     * @return  A Title for display.
     */
    public String getTitle()
    {
        return m_sTitle;
    }

    @Override
    public boolean equals(Object o_)
    {
        if (o_ == this)
        {
            return true;
        }

        // Because the classes are compared, a subclass instance never equals a plain
        // ListViewFilter, even when the IDs match.
        if (o_ == null || o_.getClass() != this.getClass())
        {
            return false;
        }

        ListViewFilter additionalFilter = (ListViewFilter)o_;

        // Equality and the hash depend only on the ID, so filters that differ only in their titles
        // count as the same filter.
        return m_iId == additionalFilter.m_iId;
    }

    @Override
    public int hashCode()
    {
        return m_iId;
    }
}
