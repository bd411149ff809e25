package com.oracle.ccs.documents.android;

/**
 * Notified when a view enters or leaves multi-selection mode.
 */
public interface ActionModeListener
{
    /**
     * Callback invoked when selection mode for a view changes state
     *
     * @param enabled
     * <code>true</code> if multi-selection mode is active
     */
    void onActionModeStateChanged(boolean enabled);
}
