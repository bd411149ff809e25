/*
 * Runnable that optionally sorts an ArrayAdapter by a comparator and then notifies its observers
 * that the data changed.
 */
package com.oracle.ccs.mobile.android.async;

import android.widget.ArrayAdapter;

import java.util.Comparator;

public final class ArrayAdapterRunnable<T> implements Runnable {

    private ArrayAdapter<T> m_listAdapter = null;
    private Comparator<? super T> m_comparator = null;

    public ArrayAdapterRunnable(ArrayAdapter<T> listAdapter) {
        this(listAdapter, null);
    }

    public ArrayAdapterRunnable(ArrayAdapter<T> listAdapter, Comparator<? super T> comparator) {
        m_listAdapter = listAdapter;
        m_comparator = comparator;
    }

    @Override
    public void run() {
        if(null == m_listAdapter)
            return;
        // Sorting comes before the notification so the view redraws in sorted order; a null
        // comparator leaves the order unchanged.
        if(null != m_comparator)
            m_listAdapter.sort(m_comparator);
        m_listAdapter.notifyDataSetChanged();
    }
}
