package com.oracle.ccs.documents.android;

/**
 * An interface for categorizing list adapters (grids, listviews, scroll views)
 * that are accessibility aware
 */
public interface AccessibleListAdapter
{
    /**
     * Return the number of items that are visible
     *
     * @return the number of visible items
     */
    int getNumberVisibleItems();
}
