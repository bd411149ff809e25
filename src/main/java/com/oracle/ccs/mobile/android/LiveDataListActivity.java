package com.oracle.ccs.mobile.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.OSNVolleyRequest;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.VolleySingleton;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.conversation.ui.OutsidersWarningBanner;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.like.XLikeModule;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

/**
 * Base for list screens that keep items of type T in m_backingList behind an ArrayAdapter built by
 * the subclass. The activity is both the success and the error listener for the Volley batches it
 * queues.
 */
public abstract class LiveDataListActivity <T> extends BaseListActivity implements Response.Listener<Object[]>, Response.ErrorListener
{
    @Override
    public void onErrorResponse(final VolleyError error)
    {
        // A failed batch is only logged. The list keeps whatever it already shows.
        s_logger.log(Level.WARNING, error.getMessage(), error);
    }

    @Override
    public void onResponse(final Object[] response)
    {
        // The whole result array is handed on unparsed. handleBatchedResponse does nothing here,
        // so a subclass that queues requests must override it to see any data.
        handleBatchedResponse(response);
    }

    protected void queueVolleyRequest(final List<XAPIPackage> requests)
    {
        // Passing this activity as both listeners means every batch queued here ends in onResponse
        // or onErrorResponse above.
        final OSNVolleyRequest bundledRequest = new OSNVolleyRequest(requests, this, this);
        VolleySingleton.getInstance().addToRequestQueue(bundledRequest);
    }

    /**
     * Adapter that populates the list
     */
    protected ArrayAdapter<T> m_listAdapter = null;

    /**
     * The list which contains items (of type T) that are to be displayed in the list
     */
    protected List<T> m_backingList = new ArrayList<T>(3 * NUM_ITEMS);

    /**
     * The runnable that fires when there are no items left to add to the list and we are at the end
     */
    protected final Runnable m_noMoreItemsRunnable = getNoMoreItemsRunnable();

    /**
     * The runnable that fires when there are no items left to add to the list and we are at the bottom of it.
     */
    protected final Runnable m_noMoreItemsRunnableDown = getNoMoreItemsRunnableDown();

    // region Subclass Event Handlers

    @Override
    protected void initializeList()
    {
        // The superclass creates the views first; m_listView is used right after this call.
        super.initializeList();

        // Now that the views are instantiated, we can now configure the ListAdapter that supports this listView
        if ((m_listAdapter = initializeListAdapter()) != null)
        {
            // If the subclass returns null, the ListView gets no adapter and m_listAdapter stays
            // null. refreshListActivity and sortBackingListSafely dereference it, so subclasses
            // that reach them must return an adapter.
            m_listView.setAdapter(m_listAdapter);
        }
    }

    // endregion

    // region Configuration

    @Override
    protected BaseAdapter getListAdapter()
    {
        // Null until initializeList has run, and also when the subclass supplied no adapter.
        return m_listAdapter;
    }

    @Override
    protected List<? extends T> getBackingList()
    {
        // Returns the live list rather than a copy; sortBackingListSafely locks this same object.
        return m_backingList;
    }

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called once from initializeList after the views exist. Returning null skips setAdapter.
     */
    protected abstract ArrayAdapter<T> initializeListAdapter();

    /**
     * One-shot task that takes an object ID and fetches the conversation and the user's liked IDs
     * in a single batched API call. It stores them in the provider and caches, then builds filters
     * and the outsider banner once it finishes.
     */
    protected class BaseConversationRetrievalTask extends AsyncCallbackTask<XObjectID, Void, Object[]>
    {
        /**
         * The size of the batched request
         * i.e. The number of individual calls within the batch.
         */
        protected static final int BATCHED_REQUEST_SIZE = 10;

        /**
         * A collection containing the types of requests made.
         */
        protected final List<BatchedRequestType> m_requestTypes = new ArrayList<BatchedRequestType>(BATCHED_REQUEST_SIZE);


        /**
         * Runs parallel to m_requestTypes: response entry i is interpreted by m_requestTypes[i].
         * Both lists must always be appended together and in the same order.
         */
        protected final List<XAPIPackage> m_batchedRequests = new ArrayList<XAPIPackage>(BATCHED_REQUEST_SIZE);


        /**
         * Default constructor that pulls in the associated callbacks.
         */
        public BaseConversationRetrievalTask()
        {
            super(LiveDataListActivity.this, R.id.osn_callback_id_asynctask_conversation_retrieval);
        }

        private void injectDynamicFilters(final XConversationInfo conversationInfo)
        {
            if (null == conversationInfo)
                return;

            if (false == isFilterable())
                return;

            // Check and see if we already have filters for this conversation
            final long lConversationId = conversationInfo.ID.toLong();
            // Filters are built once per conversation ID. A cache entry means an earlier retrieval
            // already added them.
            if (s_conversationFilterCache.containsKey(lConversationId))
                return;

            ObjectType.findTypeById(conversationInfo.ObjectType);

            // The members tab is always added. A tracked conversation then gets the related tab
            // and any other gets the referring tab, so exactly two tabs are added.
            addFilter(R.id.osn_tab_conversation_members, R.string.tabbar_tab_conversation_members);

            if (conversationInfo.IsTrack)
                addFilter(R.id.osn_tab_conversation_related, R.string.tabbar_tab_conversation_related);

            if (!conversationInfo.IsTrack)
                addFilter(R.id.osn_tab_conversation_referring, R.string.tabbar_tab_conversation_referring);
        }

        /**
         * Overridable so a subclass can issue a different conversation call while keeping its slot
         * in the batch.
         */
        protected void stuffConversationGetRequest(final XAPIPackage request, final XObjectID objectId)
        {
            request.stuff(XConversationModule.Server.class).getConversationIfAccessible(objectId);
        }

        /**
         * Builds the batched http request
         */
        protected void buildBatchedRequest(final XObjectID objectId)
        {
            final XAPIPackage conversationGetRequest = new XAPIPackage();
            final XAPIPackage conversationLikesRequest = new XAPIPackage();

            // This order fixes the response positions: entry 0 is the conversation and entry 1 the
            // liked IDs. Extra entries added by overrides reach handleUnknownBatchedResponse.
            stuffConversationGetRequest(conversationGetRequest, objectId);
            m_batchedRequests.add(conversationGetRequest);
            m_requestTypes.add(BatchedRequestType.CONVERSATION_RETRIEVAL);

            conversationLikesRequest.stuff(XLikeModule.Server.class).getConversationLikedIDs(objectId);
            m_batchedRequests.add(conversationLikesRequest);
            m_requestTypes.add(BatchedRequestType.CONVERSATION_LIKES);
        }

        @Override
        protected Object[] doInBackground(XObjectID... objectIds)
        {
            // Only the first ID is used. Calling with no IDs throws here, outside the try below.
            final XObjectID objectId = objectIds[0];
            s_logger.log(Level.FINE, "[Network] Making the initial calls to retrieve a conversation with ID {0} along with its various maps of data", objectId);

            // Make the batched call as defined by subclasses
            Object[] results = null;
            // Any exception stops processing of the remaining entries and is logged. results is
            // still returned if the call itself succeeded, or null if it failed.
            try
            {
                // Build the batched request
                buildBatchedRequest(objectId);

                // Actually retrieve the conversation
                results = Welvatec.getAPI().call(m_batchedRequests);
                // Relies on one result per queued package, in queue order; idx indexes
                // m_requestTypes as well as results.
                for (int idx = 0; idx < results.length; ++idx)
                {
                    final BatchedRequestType requestType = m_requestTypes.get(idx);
                    final Object payload = results[idx];
                    // An error entry is reported per request type and does not stop the entries
                    // after it.
                    if (payload instanceof XExceptionInfo)
                    {
                        raiseBatchedError((XExceptionInfo) payload, requestType);
                    }
                    else
                    {
                        // Process the various incoming types
                        switch (requestType)
                        {
                            case CONVERSATION_RETRIEVAL:    // Conversation retrieved
                            {
                                // Cast the payload
                                final XConversationGetInfo conversationGetInfo = (XConversationGetInfo)results[idx];
                                try
                                {
                                    // A storage failure is only logged; the payload still reaches
                                    // onPostExecute and the in-memory caches.
                                    ConversationProvider.INSTANCE.insert(LiveDataListActivity.this.getContentResolver(), conversationGetInfo);
                                }
                                catch (Exception ex)
                                {
                                    s_logger.log(Level.SEVERE, "Unable to store conversation in the database.", ex);
                                }
                                break;
                            }

                            case CONVERSATION_LIKES:
                            {
                                // A null list marks nothing. IDs are only ever added as liked; IDs
                                // absent from the list are not removed from s_likedCache.
                                final List<XObjectID> userLikedList = (List<XObjectID>) results[idx];
                                if (null != userLikedList)
                                {
                                    for (final XObjectID likedObjectId : userLikedList)
                                    {
                                        final Boolean isLiked = Boolean.TRUE;
                                        s_likedCache.put(likedObjectId, isLiked);
                                    }
                                }
                                break;
                            }

                            default:
                                // The default returns false, which only logs a warning. A subclass
                                // override returns true for the types it handles.
                                if (!handleUnknownBatchedResponse(requestType, results[idx]))
                                {
                                    s_logger.log(Level.WARNING, "Unable to handle unknown response type of ''{0}'' when trying to get a conversation.", requestType);
                                }
                                break;
                        }
                    }
                }
            }
            catch (Exception jaxbe)
            {
                // Something went wrong in the underlying routines
                s_logger.log(Level.SEVERE, jaxbe.getMessage(), jaxbe);
            }

            // Null when the batch call failed; onPostExecute skips null and empty arrays.
            return results;
        }

        @Override
        protected void onPostExecute(final Object[] results)
        {
            // Call into the supertype
            super.onPostExecute(results);

            if (null != results && results.length != 0)
            {
                // The conversation slot is found by type rather than assumed to be position 0.
                final int index = m_requestTypes.indexOf(BatchedRequestType.CONVERSATION_RETRIEVAL);
                final Object payload = results[index];
                // An XExceptionInfo or any other payload in that slot goes to the warning in the
                // else branch.
                if (payload instanceof XConversationGetInfo)
                {
                    final XConversationGetInfo onPostGetInfo = (XConversationGetInfo)payload;

                    // Cache the conversation
                    final XConversationInfo conversationInfo = onPostGetInfo.ConversationInfo;
                    final Conversation conversation = new Conversation(onPostGetInfo);
                    s_conversationCache.put(conversationInfo.ConversationID.toLong(), conversation);

                    // Generate the filters
                    if (isFilterable())
                        injectDynamicFilters(conversationInfo);

                    // Cache these filters
                    final long lConversationId = conversation.getId();
                    // Stores m_filters even when the screen is not filterable. So every successful
                    // retrieval adds a cache entry, and later injectDynamicFilters calls for this
                    // ID return early.
                    s_conversationFilterCache.put(lConversationId, m_filters);

                    // Generate the warning banner
                    if (isOutsiderBannerSupported())
                    {
                        final View rootView = findViewById(getOutsiderBannerParentLayoutId());
                        // A new banner is created on every retrieval. It is only shown when the
                        // conversation has outside participants.
                        m_outsidersWarning = new OutsidersWarningBanner(rootView, conversation.getId(), false);
                        if (conversationInfo.IsOutsideParticipants)
                        {
                            m_outsidersWarning.show(m_handler);
                        }
                    }
                }
                else
                {
                    // Doubled single quotes are MessageFormat escapes and print as literal quotes
                    // around the values.
                    s_logger.log(Level.WARNING, "Expected Conversation Info at position ''{0}'' was ''{1}''", new Object[]{ index, results[index] });
                }
            }
        }

        /**
         * Return true for a handled type to suppress the warning in doInBackground.
         */
        protected boolean handleUnknownBatchedResponse(final BatchedRequestType requestType, final Object response)
        {
            // By default, this method does nothing, subclasses may choose to override in order to handle their specific subset of request types.
            return false;
        }
    }

    /**
     * Virtual function that supports the ability to manually create the batched request
     * @param startingIndex
     */
    protected List<XAPIPackage> createBatchedRequest(int startingIndex, int count)
    {
        // No-op: Handled by the subclass
        return null;
    }

    /**
     * Virtual function that takes over the responsibility for handling the results of the batched request.
     * @param input
     */
    protected void handleBatchedResponse(final Object[] input)
    {
        // No-op: Handled by the subclass
    }

    /**
     * Resets paging to the first page. The adapter is cleared even when offline, but items reload
     * only while connected, so an offline refresh leaves the list empty.
     */
    @Override
    public void refreshListActivity()
    {
        // Clear out the list adapter
        m_listAdapter.clear();

        // Clear out the starting index variable
        m_startingIndex.set(0);

        // Reset the pagination flags
        m_bLastPageSizeWasZero = false;

        if (m_osnConnectionState.equals(ConnectionState.CONNECTED))
        {
            // Hide the list and display the progress indicator
            hideListAndDisplayProgress();

            // Reload the list items and refresh the ListView contents.
            getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
        }
    }

    /**
     * Safely sort the items in the ListView based on the Comparator passed in as input.
     *
     * @param comparator    The comparator object that differentiates the sorting responsibility.
     */
    protected void sortBackingListSafely(final Comparator<T> comparator)
    {
        // With nothing to sort, the no-items text is shown instead.
        if (m_listAdapter.getCount() <= 0)
        {
            // We do not have any list items in our ListView, so do nothing
            hideAllAndDisplayNoItemsText();
            return;
        }

        // Locks on the backing list so the sort does not overlap other code that locks the same
        // list. ArrayAdapter.sort notifies the view itself.
        synchronized (m_backingList)
        {
            m_listAdapter.sort(comparator);
        }
    }
}
