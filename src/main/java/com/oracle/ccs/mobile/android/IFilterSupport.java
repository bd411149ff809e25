package com.oracle.ccs.mobile.android;

import android.app.ActionBar;

import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;

import java.util.List;

/**
 * Defines the interface used to support content Filtering in a list / array adapter view.
 * Using the navigation / drop-down list attached to the action bar in Android 4.0 and above.
 * 
 */
public interface IFilterSupport extends ActionBar.OnNavigationListener
{
	/**
	 * Responds to a newly selected filter which was selected via the OnNavigationListener.
	 * 
	 * @param filterId  The database ID of a filterable item. Allows subclass to
	 *                         build an updated database query filter.
	 */
	void onFilterChanged(int filterId);

	/**
	 * Indicates whether or not the Adapter view supports content filtering.
	 * 
	 * @return  True if it does, false if it does not.
	 */
	boolean isFilterable();

	/**
	 * Derived class must implement the addFilters method. This allows multiple
	 * views (Fragments, etc.) All use this in unique ways.
	 */
	void addFilters();
	
	/**
	 * Add filters if they are not provided externally. 
	 * 
	 * @param list_filter The filters to use.
	 */
	void addFilters(final List<ListViewFilter> list_filter);

	/**
	 * Adds a new filter.
	 * 
	 * @param filterId    The filter ID.
	 * @param titleStrId  The filter's title string id.
	 */
	void addFilter(final int filterId, final int titleStrId);
	
	/**
	 * Add filter, if not provided externally.
	 * 
	 * @param addFilter Filter to add.
	 */
    void addFilter(final ListViewFilter addFilter);
   
	/**
	 * Adds a new filter.
	 * 
	 * @param filterId     The filter ID.
	 * @param titleString  The filter's title.
	 */
	void addFilter(final int filterId, final String titleString);

	/**
	 * This should return the current filter ID.
	 * 
	 * @return  The Specific list filter ID as a FILTER_ constant.
	 */
	int getFilterId();

	/**
	 * This should return the initial filter Id that was set on First time list filter
	 *  
	 * @return   The initial filter ID.
	 */
	int getInitialFilterId();
}
