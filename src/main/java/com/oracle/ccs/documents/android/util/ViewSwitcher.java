/*
 * Shows one view or a chosen subset of a fixed group of views, and sets every other view to GONE
 * so it takes no layout space.
 */
package com.oracle.ccs.documents.android.util;

import android.view.View;

/**
 * Switches between layouts when supplied a set of views.
 *
 */
public final class ViewSwitcher
{
    private final View[] views;

    public ViewSwitcher(final View... views)
    {
        this.views = views;
        // The first view is shown on construction.
        setVisibleLayer(0);
    }

    /**
     * An index outside the array hides every view.
     */
    public void setVisibleLayer(final int visibleViewIndex)
    {
        for (int i=0; i<views.length; i++)
        {
            views[i].setVisibility(i == visibleViewIndex ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every view whose id matches is shown, so views sharing an id all become visible, and no
     * match hides all of them.
     */
    public void setVisibleView(final int viewId)
    {
        for (int i=0; i<views.length; i++)
        {
            final View view = views[i];
            view.setVisibility(view.getId() == viewId ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ids that match no view in the group are ignored.
     */
    public void setVisibleViews(final int[] viewIds)
    {
        for (int i=0; i<views.length; i++)
        {
            boolean visible = false;
            for (final int viewId : viewIds)
            {
                if (views[i].getId() == viewId)
                {
                    visible = true;
                    break;
                }
            }
            views[i].setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
