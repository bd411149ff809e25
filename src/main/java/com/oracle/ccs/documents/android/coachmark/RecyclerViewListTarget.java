/*
 * Points a coach mark at one row of a RecyclerView, or at a child view inside that row, using the
 * supplied adapter's item count to decide whether the requested row exists. The row is picked
 * once, on the first position or size query, after which targetView holds the row or child view
 * instead of the RecyclerView.
 */
package com.oracle.ccs.documents.android.coachmark;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A Target with a specific location on a child view of the target view.  Used to target a view in RecyclerView.
 */
public final class RecyclerViewListTarget extends ListTarget
{
    /**
     * Read only for its item count in initRow.
     */
    private RecyclerView.Adapter recyclerViewAdapter;

    public RecyclerViewListTarget(String coachMarkText, RecyclerView recyclerView, int rowNumber, CoachMarkLocationEnum coachMarkLocation, RecyclerView.Adapter recyclerViewAdapter)
    {
    	this(coachMarkText, recyclerView, 0, rowNumber, coachMarkLocation, recyclerViewAdapter);
    }

    public RecyclerViewListTarget(String coachMarkText, RecyclerView recyclerView, int childViewId, int rowNumber, CoachMarkLocationEnum coachMarkLocation, RecyclerView.Adapter recyclerViewAdapter)
    {
        super(coachMarkText, recyclerView, childViewId, rowNumber, coachMarkLocation);
        this.recyclerViewAdapter = recyclerViewAdapter;
    }

    @Override
    protected void initRow()
    {
        if(!rowInitialised && targetView != null)
        {
            RecyclerView recyclerView = (RecyclerView) targetView;
            // getChildAt indexes the currently attached children, so rowNumber counts laid-out
            // rows rather than adapter positions.
            this.targetView = recyclerView.getChildAt(recyclerViewAdapter.getItemCount() > rowNumber ? rowNumber : 0);
            if(this.childViewId > 0 && targetView != null)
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
}
