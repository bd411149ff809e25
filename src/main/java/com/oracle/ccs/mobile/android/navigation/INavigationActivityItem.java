package com.oracle.ccs.mobile.android.navigation;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import java.util.Set;

/**
 * Navigation item for an Activity.
 */
public interface INavigationActivityItem {
    /**
     * Returns the message text to display for this item.
     * @return the message text
     */
    String getText();

    /**
      * Returns the resource id of the message text to display for this item.
      * @return the message text resource id
      */
    int getTextResourceId();

    /**
      * Returns the resource id of the icon image to display for this item.
      * @return the icon image resource id
      */
    int getIconResourceId();

    /**
     * Sets the icon image to display for this item.
     * Should only be invoked when {@link #getIconResourceId()} returns 0.
     *
     * @param icon the ImageView object which will render the icon image to display
     */
    void setIcon(ImageView icon);

    /**
     * Returns the class for this activity.
     * @return the Activity class
     */
    Class<? extends Activity> getIntentClass();

    /**
       * Tells if this item should be indented.
       * In general, indented items are sub-items of the previous (non-indented) item.
       * @return true if this item must be indented
       */
    boolean isIndented();

    /**
       * tells if this item has a visible selection state
       * @return true when the item has a visible selection state
       **/
    boolean hasVisibleSelectionState();

      /**
       * Tells if this item uses a custom layout
       * @return true when {@link #getCustomLayout()} should be used
       */
    boolean hasCustomLayout();

    /**
     * Returns the custom layout for the menu.
     * @return custom layout
      **/
    int getCustomLayout();

    /**
       * Returns the number to attach to this item.
       * A number of zero or less means no number.
       *
       * @return the number to show with this item.
     */
    int getBadgeCount();

    /**
     * Set the number of hidden tickets that have been seen by the user
     * Used to display newly unread tickets
     * @param overrideBadgeCount count
     */
    void setOverrideBadgeCount(int overrideBadgeCount);

    /**
     * In order to not double-dip ticket counts, we inspect
     * conversation IDs between the ticket and dashboard folder menu items
     * @param conversationId override count by 1 if this conversation ID in a daily ticket is unique
     * @return the resulting count
     */
    int incrementOverrideBadgeCount(int conversationId);

    /**
     * Get the list of unique conversation IDs that have been seen for this activity and any activity
     * where unread activity counts have not been consolidated
     * @return conversation IDs
     */
    Set<Long> getUniqueCountIds();

    /**
     * If the selection is clickable as an individual item,
     * @return else the whole group header will be clickable.
     */
    boolean isClickable();

    /**
       * Tells if this item has a footer
       * @return true when the item has a visible footer
       */
    boolean hasFooter();

    /**
       * Returns the header message text to display for this item.
       * @return the header message text
       */
    String getHeader();

    /**
     * Returns true if the server version supports the navigation category
     * @return true if the navigation category is supported
     */
    boolean isSupportedByServerVersion();

    /**
     * Lays out the given view for this item
     * @param view to be laid out
     * @return view
     */
    View layout(View view);
}
