package com.oracle.ccs.mobile.android.util;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Removes a row from a list with an animation: the row fades out, then its item leaves the
 * backing list and the adapter redraws.
 */
public class ListViewAnimationHelper<T>
{
    private static final long DURATION_MS = 250;

    private final ArrayAdapter<T> m_adapter;
    private final ListView m_listView;
    private final List<T> m_backingList;

    public ListViewAnimationHelper(ArrayAdapter<T> adapter, ListView listView, List<T> backingList)
    {
        m_adapter = adapter;
        m_listView = listView;
        m_backingList = backingList;
    }

    /** Animates the removal of the item shown by the given row; a null or detached row is ignored. */
    public void animateRemoval(final View row)
    {
        if (row == null)
        {
            return;
        }
        final int position = m_listView.getPositionForView(row);
        if (position == ListView.INVALID_POSITION)
        {
            return;
        }
        final T item = m_adapter.getItem(position);
        row.animate().alpha(0f).setDuration(DURATION_MS).withEndAction(new Runnable()
        {
            @Override
            public void run()
            {
                row.setAlpha(1f);
                m_backingList.remove(item);
                m_adapter.notifyDataSetChanged();
            }
        });
    }
}
