/*
 * Points a coach mark at one row of a ListView, or at a child view inside that row, picking the
 * row on the first position or size query instead of in the constructor and then replacing
 * targetView with it.
 */
package com.oracle.ccs.documents.android.coachmark;

import android.view.View;
import android.widget.ListView;

/**
 * A Target with a specific location on a child view of the target view.  Used to target a view of a ListView.
 */
public final class ListViewTarget extends ListTarget
{
    public ListViewTarget(String coachMarkText, ListView targetView, int rowNumber, CoachMarkLocationEnum coachMarkLocation)
    {
    	super(coachMarkText, targetView, 0, rowNumber, coachMarkLocation);
    }
    
    public ListViewTarget(String coachMarkText, ListView targetView, int childViewId, int rowNumber, CoachMarkLocationEnum coachMarkLocation)
    {
    	super(coachMarkText, targetView, childViewId, rowNumber, coachMarkLocation);
    }

    protected void initRow()
    {
        if(rowInitialised || targetView == null) return;

        ListView listView = (ListView) targetView;
        // A row number at or beyond the adapter's item count falls back to child 0; for example,
        // with 3 items and rowNumber 5 the first laid-out row is used.
        this.targetView = listView.getChildAt(listView.getAdapter().getCount() > rowNumber ? rowNumber : 0);
        if(this.childViewId > 0 && this.targetView != null)
        {
            View targetChildView = targetView.findViewById(this.childViewId);

            if(targetChildView != null)
            {
                this.targetView = targetChildView;
            }
        }

        rowInitialised = true;
    }
}
