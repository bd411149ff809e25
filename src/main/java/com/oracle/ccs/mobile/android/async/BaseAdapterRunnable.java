/*
 * Runnable that tells a BaseAdapter its data changed, so the call can be posted to another thread;
 * a null adapter makes run do nothing.
 */
package com.oracle.ccs.mobile.android.async;

import android.widget.BaseAdapter;

public final class BaseAdapterRunnable implements Runnable {

    private BaseAdapter m_listAdapter = null;

    public BaseAdapterRunnable(BaseAdapter listAdapter) {
        m_listAdapter = listAdapter;
    }

    @Override
    public void run() {
        if(null == m_listAdapter)
            return;
        m_listAdapter.notifyDataSetChanged();
    }

}
