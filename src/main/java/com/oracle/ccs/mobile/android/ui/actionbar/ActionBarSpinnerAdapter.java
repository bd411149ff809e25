/*
 * Supplies rows for an action bar spinner from a list of ListViewFilter entries. The collapsed
 * view shows a fixed title above the current filter's title, and the drop-down shows each filter
 * title, shading the row at the stored selected position. Both layout resource ids must be set
 * through their setters before any view is requested, since both view methods inflate them
 * directly. Neither view method reuses convertView; each call inflates a fresh row.
 */
package com.oracle.ccs.mobile.android.ui.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

public class ActionBarSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{
    private final List<ListViewFilter> m_list;
    private final Context              m_context;
    private final boolean              m_bRemovePadding;
    private int m_iDropDownResId;
    private int m_iSpinnerResId;
    /**
     * Holds the title view of the most recently built collapsed row; each getView call replaces
     * it.
     */
    private TextView m_titleView;
    /**
     * setTitle only affects rows built after the call, because existing rows are not refreshed.
     */
    private String m_title;
    /**
     * Starts at 0 in the constructor, so the first entry is shaded until setSelectedItemPosition
     * is called.
     */
    private int m_iSelectedItemPosition;
    

    public ActionBarSpinnerAdapter(Context context, List<ListViewFilter> list, String title, boolean bRemovePadding)
    {
        m_context         = context;
        m_list            = list;
        m_title           = title;
        m_bRemovePadding  = bRemovePadding;

        m_iSelectedItemPosition = 0;
    }

    public void setDropDownViewResource(int iResourceId)
    {
        m_iDropDownResId = iResourceId;
    }

    public void setSpinnerViewResource(int iResourceId)
    {
        m_iSpinnerResId = iResourceId;
    }

    public void setTitle(String title)
    {
        m_title = title;
    }

    public void setSelectedItemPosition(int iPosition)
    {
        m_iSelectedItemPosition = iPosition;
    }

    @Override
    public int getCount()
    {
        return m_list.size();
    }

    @Override
    public Object getItem(final int position)
    {
        return m_list.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // The id comes from the filter itself, not from its position in the list.
        return m_list.get(position).getId();
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View rowView = null;
        
        ListViewFilter activeUserFilter = m_list.get(position);
        
        rowView = View.inflate(m_context, m_iSpinnerResId, null);
        // Clears all four paddings only when the constructor was given true.
        if (m_bRemovePadding)
        {
            rowView.setPadding(0,0,0,0);
        }
        // The spinner layout must contain both the title view and the subtitle view under these
        // ids.
        m_titleView = (TextView) rowView.findViewById(R.id.actionbar_spinner_title);
        m_titleView.setText(m_title);
        ((TextView) rowView.findViewById(R.id.actionbar_spinner_subtitle)).setText(activeUserFilter.getTitle());

        return rowView;
    }
     

    @Override
    public View getDropDownView(final int position, View convertView, final ViewGroup parent) 
    {
        final ListViewFilter activeUserFilter = m_list.get(position);
        
        // The drop-down layout's root must itself be a TextView, since the inflated view is cast
        // directly.
        final TextView rowView = (TextView)View.inflate(m_context, m_iDropDownResId, null);
        rowView.setText(activeUserFilter.getTitle());

        // With a selected position of 2, row 2 gets the light gray color and every other row
        // white; both branches set the color explicitly.
        if (position == m_iSelectedItemPosition)
        {
            rowView.setBackgroundColor(m_context.getResources().getColor(R.color.oracle_light_gray));
        }
        else
        {
            rowView.setBackgroundColor(Color.WHITE);
        }
        
        return rowView;
    }
}
