package com.oracle.ccs.mobile.android;

/**
 * Represents an interface of list specific behaviors to be derived by
 * Fragment's and other views consuming ArrayAdapter's or related.
 * 
 */
public interface IListActivity
{
	/**
	 * Sets the scroll position. Useful for cached list view manipulation.
	 * 
	 * @param position The position to scroll to 
	 */
	void setScrollPosition(int position);
	
	/**
	 * Gets the scroll position from the cached list view. 
	 * 
	 * @return The integer position of the list view scroller
	 */
   	int getScrollPosition();
   	
	/**
	 * Gets the pagination size. This is established by the server host.
	 * 
	 * @return The integer count of pagination size
	 */
   	int getPaginationSize();


	/**
	 * Gets the pagination index.
	 * 
	 * @return The integer count of pagination size
	 */
  	int getPaginationIndex();


	/**
	 * Hides all list view related controls (including progress bar), and shows
	 * the no items text.
	 */
  	void hideAllAndDisplayNoItemsText();

	/**
	 * Hides the list view if there are no items.
	 */
  	void hideList();

	/**
	 * Hides the list view and displays the progress bar.
	 */
  	void hideListAndDisplayProgress();

	/**
	 * Hides the progress bar and displays the list view.
	 */
  	void hideProgressAndDisplayList();

	/**
	 * Hides the progress bar and no items text or any associated list view related view.
	 * Useful when calling wish to recall a request.
	 */
  	void hideAllListAssociatedViews();
}
