/*
 * Pauses and resumes its own ScopedBus with the fragment's onPause and onResume, so subclasses
 * that use the bus follow the fragment's visible lifecycle.
 */
package com.oracle.ccs.documents.android;

import android.preference.PreferenceFragment;

import com.oracle.ccs.documents.android.async.ScopedBus;

public abstract class BasePreferenceFragment extends PreferenceFragment
{
    protected final ScopedBus scopedBus = new ScopedBus();

    @Override
    public void onPause()
    {
        super.onPause();
        scopedBus.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        scopedBus.resume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
