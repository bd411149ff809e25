package com.oracle.ccs.mobile.android.search;

import java.util.List;

/**
 * Base class for search delegates.
 */
public abstract class BaseSearchDelegate
{
	/**
	 * Initiates search based on the given search filter.
	 * @param offset the offset of search result items to start
	 * @param batch required search result items (sub)batch size
	 * @param eFilter search filter
	 * @return <code>true</code> if search was initiated <code>false</code> otherwise
	 */
    public abstract boolean search(int offset, int batch, SearchFilter eFilter);

    /**
     * Cancels any pending asynchronous tasks (outstanding requests).
     */
    public abstract void cancelPendingAsyncTasks();

    /**
     * Gets the available sort options for the specified search filter.
     * @param eFilter the search filter
     * @return available sort options
     */
    public abstract List<SearchSort> getSorts(SearchFilter eFilter);

    /**
     * Handler called when sort action is performed.
     */
    public abstract void onSort();

    /**
     * Gets the default sorting option for the specified search filter.
     */
    public abstract SearchSort getDefaultSort(SearchFilter cSearchFilter);
}
