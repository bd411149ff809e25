package com.oracle.ccs.mobile.android;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;

import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.BaseAdapterRunnable;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.cache.CursorListRequestCache;
import com.oracle.ccs.mobile.android.database.BaseProvider;
import com.oracle.ccs.mobile.query.Restriction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Base list view activity which uses a Cursor to retrieve its data.
 * 
 */
public abstract class CursorListActivity extends BaseListActivity implements LoaderManager.LoaderCallbacks<Cursor>
{

  /**
   * Key for the list position.
   */
  public static final String LIST_POSITION = "LIST_POSITION";

  /**
   * Key for the start index.
   */
  protected static String START_INDEX = "StartIndex";

  /**
   * Key for the end of data on server flag.
   */
  protected static String END_OF_DATA = "EndOfDataOnServer";

  /**
   * The cursor adapter.
   */
  protected CursorAdapter m_listAdapter = null;

  /**
   * The cursor.
   */
  protected Cursor m_cursor;

  /**
   * Initial list item IDs.
   */
  protected List<Long> m_initialListItemIds = new ArrayList<Long>();

  /**
   * This will build a content provider query based on a filter / search / action.
   * 
   * @return Restriction object that represents the content provider query.
   */
  protected Restriction buildRestriction()
  {
    return null;
  }

  /**
   * Gets the list type for the subclass. This is used to manage the request cache.
   * 
   * @return The list type.
   */
  protected abstract CursorListRequestCache.CursorListType getListType();

  /**
   * Creates an asynchronous task to retrieve the list items from either the network or the local cache.
   * 
   * @param startIndex  The start index of the data to retrieve.
   * @param numItems  The number of items to retrieve.
   */
  protected abstract void startAsynchronousRequestTask(int startIndex, int numItems);

  /**
   * Gets the URI that retrieves the list items.
   * 
   * @return The URI that retrieves the list items.
   */
  protected abstract Uri getListItemsUri();

  /**
   * Gets the list item ID from the cursor.
   * 
   * @return The list item ID.
   */
  protected abstract long getListItemIdFromCursor();

  /**
   * Base task for lists fetched in a single request rather than in pages.
   */
  protected abstract class BaseNonPaginatedRetrievalTask extends PooledAsyncTask<Void, Void, Integer>
  {
    // Default implementation for Most cursor list activities.

    /**
     * Whether this task was created for the initial request, read on the creating thread.
     */
    private final boolean m_bInitialRequest = isInitialRequest();

    /**
     * Deletes all of the rows available from the list items URI on the initial request.
     * 
     * @param uris Unused.
     * @return The number of rows deleted.
     */
    @Override
    protected Integer doInBackground(Void... uris)
    {
      int numRowsDeleted = 0;
      // Only the first request clears local rows. Later requests keep them.
      if (m_bInitialRequest)
      {
        Uri uri = null;

        // The finally block records the list type in the request cache even if the delete fails.
        // After that, isInitialRequest is false until the filter changes or
        // refreshListActivity(true) removes the entry.
        try
        {
          uri = getListItemsUri();

          // Delete all contents from this URI.
          numRowsDeleted = BaseProvider.deleteAllContents(getContentResolver(), uri);

          if (s_logger.isLoggable(Level.FINE))
          {
            s_logger.log(Level.FINE, "Deleted {0} rows from URI ''{1}''", new Object[]{numRowsDeleted, uri});
          }
        }
        catch (Exception e)
        {
          // uri is still null here if getListItemsUri itself threw.
          s_logger.log(Level.SEVERE, "Unable to delete contents from URI: " + uri, e);
        }
        finally
        {
          // Add this type of list to the cursor list cache now that all rows were deleted for the table.
          s_cursorListRequestCache.put(getListType());
        }
      }
      return numRowsDeleted;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
    }
  }


  /**
   * With resetCache true, three things happen: the loader is restarted, the list type is dropped
   * from the request cache so the next task clears local rows, and the offset returns to 0. With
   * false, retrieval resumes from the current offset.
   */
  protected void refreshListActivity(boolean resetCache)
  {
    // Hide all and display the progress bar for now.
    displayProgressBarHideAll();

    if (resetCache)
    {
      // Restart the current loader ...
      getLoaderManager().restartLoader(m_iFilterId, null, this);

      // Remove this list type from the cursor request cache.
      s_cursorListRequestCache.remove(getListType());

      // Reset the list offset.
      m_startingIndex.set(0);
    }

    // Execute the asynchronous task and retrieve data from either
    // the local cache or the remote server host for this list.
    getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
  }

  /**
   * Overrides the refreshListActivity to call the refreshListActivity (boolean) with the default value true
   */
  @Override
  public void refreshListActivity()
  {
    refreshListActivity(true);
  }

  /**
   * Determine if this is the initial request for the list. This function must be called before the data is retrieved from the server.
   * 
   * @return True if this list type has no entry in the request cache or the filter has changed, false otherwise.
   */
  protected boolean isInitialRequest()
  {
    return s_cursorListRequestCache.get(getListType()) == null || m_hasFilterChanged;
  }

  protected boolean m_hasFilterChanged = false;

  @Override
  public void onFilterChanged(int filterId)
  {
    super.onFilterChanged(filterId);
    // Makes isInitialRequest true until onLoadFinished clears it, even when the request cache
    // already holds this list type.
    m_hasFilterChanged = true;

    // Reset the list offset.
    m_startingIndex.set(0);

    // Retrieve all the items for the loaded list.
    if (m_osnConnectionState.equals(ConnectionState.CONNECTED))
    {
      // Only the connection state is checked here; getListItemsAsynchronously also requires a
      // logged-in user before contacting the server.
      getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
    }

    // Recreate the new cursor. After the request is made: the loader of a filter shown before
    // hands back its rows at once, and onLoadFinished then clears the filter-changed flag.
    getLoaderManager().initLoader(m_iFilterId, null, this);
  }

  /**
   * Gets the projected columns. The default is null.
   * 
   * @return The projection to use with the query.
   */
  protected String[] getProjectionColumns()
  {
    return null;
  }

  @Override
  protected List<?> getBackingList()
  {
    return null;
  }

  /**
   * Retrieves list items either from the local cursor or through an asynchronous request.
   * 
   * @param startIndex  The start index of the data to retrieve.
   * @param numItems  The number of items in the list.
   */
  @Override
  protected void getListItemsAsynchronously(int startIndex, int numItems)
  {
    super.getListItemsAsynchronously(startIndex, numItems);

    // Reset when an offset of 0 is received.
    if (startIndex == 0)
    {
      // Offset 0 starts a fresh listing, so the end-of-data flags from earlier paging are cleared.
      m_bLastPageSizeWasZero = false;
      m_bEndOfDataOnServer = false;
    }

    if ((startIndex != 0) && isPaginatedList())
    {
      // We are paginating ...
      if (m_cursor == null)
      {
        return;
      }

      int newCount = m_cursor.getCount();

      // The comparison is against m_startingIndex, not startIndex. If the cursor holds no more
      // rows than already shown, the next page comes from the server. Example: 25 rows and index
      // 25 sends a request; 40 rows and index 25 skips the network, sets the index to 40 and
      // refreshes the list. An empty cursor does neither.
      if ((newCount <= m_startingIndex.get()) && (newCount != 0))
      {
        // Only talk to the network if there is an internet connection ...
        if ((m_osnConnectionState == ConnectionState.CONNECTED) && Welvatec.isLoggedIn())
        {
          startAsynchronousRequestTask(startIndex, numItems);
        }
      }
      else
      {
        // Else we are getting back offline data available only from an earlier offset ...
        resetManagedQuery();

        // Set the starting index to whatever is in the cursor.
        int count = m_cursor.getCount();

        m_startingIndex.set(count);

        final Runnable updateListRunnable = m_updateListRunnable;

        // Post the stub to be called on the UI thread.
        m_handler.post(updateListRunnable);
      }
    }
    else
    {
      // Only talk to the network if there is an internet connection ...
      if (m_osnConnectionState
          .equals(ConnectionState.CONNECTED) && Welvatec.isLoggedIn())
      {
        startAsynchronousRequestTask(startIndex, numItems);
      }
    }
  }

  @Override
  protected Runnable getTimerRunnable()
  {
    return new BaseAdapterRunnable(m_listAdapter);
  }

  @Override
  protected Runnable getNoMoreItemsRunnable()
  {
    return m_noMoreItemsRunnable;
  }

  /**
   * No more items available.
   */
  protected final Runnable m_noMoreItemsRunnable = new Runnable() {

    @Override
    public void run()
    {
      // For an empty list with no message configured (string id <= 0 and string null), only the
      // list is hidden. Otherwise the no-items text is shown. A non-empty list means the end was
      // reached, so scroll-triggered fetching stops.
      if ((m_listAdapter != null) && (m_listAdapter.getCount() == 0)) {
        if ((getNoItemsStringId() <= 0) && (getNoItemsString() == null)) {
          hideList();
        }
        else {
          hideAllAndDisplayNoItemsText();
        }
      }
      else {
        hideProgressAndDisplayList();
        disableFetchingItemsOnScroll();
      }

      // Allow items to be fetched again.
      m_retreivingItems.set(false);
    }
  };

  /**
   * Updates the list after the data has been retrieved from the local cache or from the server host for this mobile application.
   */
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data)
  {
    // Results from loaders other than the current filter's are ignored.
    if (loader.getId() != m_iFilterId) {
      return;
    }

    m_cursor = data;

    if (isInitialRequest())
    {
      // Initial request and/or data may be stored locally.

      // Build initial list item IDs for data currently loaded in cursor.
      m_initialListItemIds.clear();
      if (m_cursor.moveToFirst())
      {
        // The do-while is entered only after moveToFirst succeeded, so at least one row exists.
        // The list was cleared above, so it holds only the IDs of this cursor.
        do
        {
          m_initialListItemIds.add(getListItemIdFromCursor());

          m_cursor.moveToNext();
        } while (!m_cursor.isAfterLast());

        // Rewinds the cursor so the adapter reads from the first row.
        m_cursor.moveToFirst();
      }

      // Create list adapter for current cursor.
      m_listAdapter = (CursorAdapter) getListAdapter();

      m_listView.setAdapter(m_listAdapter);
      // swapCursor does not close the previous cursor; the loader manages cursor lifetime.
      m_listAdapter.swapCursor(data);

      // Set the initial data count here ...
      m_startingIndex.set(m_cursor.getCount());

      // If we have data in the cursor ...
      if (m_cursor.getCount() > 0)
      {
        hideProgressAndDisplayList();
      }
      else {
        // No data in cursor and we are online ...
        if (m_osnConnectionState.equals(ConnectionState.CONNECTED)) {
          // Hide list and display the progress bar while data is requested from the server.
          m_listView.setVisibility(View.INVISIBLE);
          // The server request is still running. Its rows arrive through a later onLoadFinished.
          hideListAndDisplayProgress();
        }
        else {
          // There is no data in the cursor and we are running offline ...
          hideAllAndDisplayNoItemsText();
        }
      }
    }
    else {
      // A data set request has been completed, and we are paginating ...
      if (null == m_listAdapter) {
        // Create list adapter for current cursor.
        m_listAdapter = (CursorAdapter) getListAdapter();

        m_listView.setAdapter(m_listAdapter);
      }

      m_listAdapter.swapCursor(data);

      // The next page starts after the last row now in the cursor.
      m_startingIndex.set(data.getCount());

      if (m_cursor.getCount() > 0) {
        // Post the stub to be called on the UI thread.
        m_handler.post(m_updateListRunnable);
      }
      else {
        // A page that loaded zero rows is treated as the end of the list.
        m_handler.post(m_noMoreItemsRunnable);
      }
    }

    // The filter change has been handled.
    m_hasFilterChanged = false;

  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader)
  {
	  if (loader.getId() == m_iFilterId)
	  {
		  // The loader is about to close this cursor, so both references to it are dropped.
		  m_listAdapter.swapCursor(null);
		  m_cursor = null;
	  }
  }

  @Override
  public void onTrimMemory(int level) 
  {
    super.onTrimMemory(level);
    // Releases memory SQLite holds that is not needed, whatever the trim level.
    SQLiteDatabase.releaseMemory();
  }

  /**
   * Creates the cursor adapter loader.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // On first creation the loader is initialised. On recreation it is restarted so the query is
    // rebuilt from current state.
    if (null == savedInstanceState)
    {
      // Initial onLoaderFinished will be called ...
      getLoaderManager().initLoader(m_iFilterId, null, this);
    }
    else 
    {
      // Restart the loader when the activity is recreated.
      getLoaderManager().restartLoader(m_iFilterId, null, this);
    }
  }

  /**
   * The id argument is ignored; the query always uses the current URI, restriction, projection and
   * sort.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    m_cursor = null;
    Uri uri = getListItemsUri();
    String sortSQL = null;
    String where = null;
    String[] whereArgs = null;
    Restriction restriction = buildRestriction();
    if (restriction != null) {
      where = restriction.toString();
      whereArgs = restriction.getArguments();
    }
    String[] projectionParameters = getProjectionColumns();
    // With no sort set, sortSQL stays null and the provider's default order applies.
    if (m_sort != null)
      sortSQL = m_sort.getSqlSortClause();
    return new CursorLoader(this, uri, projectionParameters, where, whereArgs, sortSQL);

  }

  /**
   * Does nothing.
   */
  protected final void resetManagedQuery()
  {
  }
}
