/*
 * Base list fragment for items fetched over the network. It holds an ArrayAdapter built by the
 * subclass and takes Volley batched responses through its listener methods. Requests are queued
 * with this fragment as both success and error listener: successes go to handleBatchedResponse,
 * which subclasses override, and errors are only logged. refreshListActivity clears the adapter,
 * resets paging and reloads from index 0 when connected. The inner BaseConversationRetrievalTask
 * fetches one conversation and its liked ids in one batched call, stores the conversation through
 * the content provider, marks liked ids in s_likedCache and caches the built Conversation in
 * s_conversationCache.
 */
package com.oracle.ccs.documents.android;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.OSNVolleyRequest;
import com.oracle.ccs.mobile.VolleySingleton;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.like.XLikeModule;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

public abstract class LiveDataListFragment<T> extends BaseOsnListFragment implements Response.Listener<Object[]>, Response.ErrorListener {
	protected ArrayAdapter<T>  m_listAdapter = null;
	protected List<T>          m_backingList = new ArrayList<T>(NUM_ITEMS * 3);

	/**
	 * Both runnables are obtained once from the base class factories when the instance is created
	 * and reused afterwards.
	 */
	protected final Runnable m_noMoreItemsRunnable = getNoMoreItemsRunnable();
	protected final Runnable m_noMoreItemsRunnableDown = getNoMoreItemsRunnableDown();

    @Override
    public void onErrorResponse(final VolleyError error) {
        s_logger.log(Level.WARNING, error.getMessage(), error);
    }

    @Override
    public void onResponse(final Object[] response) {
        handleBatchedResponse(response);
    }

    /**
     * Returns null here; subclasses supply the packages for a page starting at startIndex.
     */
    protected List<XAPIPackage> createBatchedRequest(final int startIndex, final int numItems) {
    	return null;
    }

    /**
     * Passing this twice makes the fragment both the success and the error listener, so results
     * arrive in onResponse and onErrorResponse.
     */
    protected void queueVolleyRequest(final List<XAPIPackage> listPackages) {
    	final OSNVolleyRequest r = new OSNVolleyRequest(listPackages, this, this);

    	VolleySingleton.getInstance().addToRequestQueue(r);
    }

    @Override
    protected void initializeList() {
        super.initializeList();

        // m_listAdapter is assigned even when the subclass returns null, but only a non-null
        // adapter is attached to the list.
        if ((m_listAdapter = initializeListAdapter()) != null) {
            m_listView.setAdapter(m_listAdapter);
        }
    }

    @Override
    protected BaseAdapter getListAdapter() {
        return m_listAdapter;
    }

    @Override
    protected List<? extends T> getBackingList() {
        return m_backingList;
    }

    protected abstract ArrayAdapter<T> initializeListAdapter();

    protected void handleBatchedResponse(final Object[] response) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void refreshListActivity()
    {
        // Clearing the adapter and resetting the start index and the empty-page flag makes paging
        // begin again from the first page.
        m_listAdapter.clear();
        m_startingIndex.set(0);
        m_bLastPageSizeWasZero = false;
        
        // When not connected, the list is left cleared and no fetch is started.
        if (CloudDocumentsApplication.getOSNConnectionStatus().equals(ConnectionState.CONNECTED))
        {
            hideListAndDisplayProgress();
            getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
        }

    }

    protected void sortBackingListSafely(final Comparator<T> comparator) {

        // An empty adapter shows the no-items text instead of sorting.
        if (m_listAdapter.getCount() <= 0) {
            hideAllAndDisplayNoItemsText();
        } else {
            // Sorting under the backing list's lock keeps other code that synchronizes on the same
            // list from seeing it mid-sort.
            synchronized (m_backingList) {
                m_listAdapter.sort(comparator);
            }
        }
    }

    /**
     * Base task that performs the initial retrieval of conversation data directly from the server.
     */
    public class BaseConversationRetrievalTask extends AsyncCallbackTask<XObjectID, Void, Object[]> {
        protected static final int BATCHED_REQUEST_SIZE = 10;
        /**
         * Kept parallel to m_batchedRequests: entry i names the kind of package i, and so the kind
         * of output[i].
         */
        protected final List<BatchedRequestType> m_requestTypes = new ArrayList<BatchedRequestType>(BATCHED_REQUEST_SIZE);
        protected final List<XAPIPackage> m_batchedRequests = new ArrayList<XAPIPackage>(BATCHED_REQUEST_SIZE);

        public BaseConversationRetrievalTask() {
            super(null, R.id.osn_callback_id_asynctask_conversation_retrieval);
        }

        protected void stuffConversationGetRequest(final XAPIPackage apiPackage, final XObjectID conversationID) {
            apiPackage.stuff(XConversationModule.Server.class).getConversationIfAccessible(conversationID);
        }

        /**
         * Adds the conversation request and then the likes request, so for one call
         * CONVERSATION_RETRIEVAL sits at index 0 and CONVERSATION_LIKES at index 1.
         */
        protected void buildBatchedRequest(final XObjectID conversationID) {
            final XAPIPackage conversation = new XAPIPackage();
            final XAPIPackage likes = new XAPIPackage();

            stuffConversationGetRequest(conversation, conversationID);

            m_batchedRequests.add(conversation);
            m_requestTypes.add(BatchedRequestType.CONVERSATION_RETRIEVAL);

            likes.stuff(XLikeModule.Server.class).getConversationLikedIDs(conversationID);

            m_batchedRequests.add(likes);
            m_requestTypes.add(BatchedRequestType.CONVERSATION_LIKES);
        }

        @Override
        protected Object[] doInBackground(final XObjectID... ids) {
            // Only the first id is used; any further ids are ignored.
            final XObjectID conversationID = ids[0];

            s_logger.log(Level.WARNING, "[Network] Making the initial calls to retrieve a conversation with ID {0} along with its various maps of data", conversationID);

            Object[] output = null;
            try {
                buildBatchedRequest(conversationID);

                // The returned array lines up with m_batchedRequests, which is why each entry is
                // typed by the same index in m_requestTypes.
                output = Welvatec.getAPI().call(m_batchedRequests);

                for (int i = 0; i < output.length; ++i) {
                    final BatchedRequestType type = m_requestTypes.get(i);

                    // A server error in one entry is passed to raiseBatchedError with its type,
                    // and the remaining entries are still processed.
                    if (output[i] instanceof XExceptionInfo) {
                        raiseBatchedError((XExceptionInfo) output[i], type);
                    } else {
                        switch (type) {
                            case CONVERSATION_RETRIEVAL:
                                final XConversationGetInfo retrievedConversationInfo = (XConversationGetInfo) output[i];

            					// A database failure is logged and does not stop the liked ids
            					// from being cached.
            					try {
                	    			ConversationProvider.INSTANCE.insert(getActivity().getContentResolver(), retrievedConversationInfo);
            					} catch (final Exception e) {
                	    			s_logger.log(Level.SEVERE, "Unable to store conversation in the database.", e);
            					}

                                break;
                            case CONVERSATION_LIKES:
                                @SuppressWarnings("unchecked") final List<XObjectID> likedIDs = (List<XObjectID>) output[i];

                                // A null liked-id list is skipped, leaving s_likedCache unchanged.
                                if (likedIDs != null) {
                                    for (final XObjectID item : likedIDs) {
                                        s_likedCache.put(item, Boolean.TRUE);
                                    }
                                }

                                break;
                            default:
                                // Subclasses that add other request types handle them here and
                                // return true to suppress the warning.
                                if (!handleUnknownBatchedResponse(type, output[i])) {
                                    s_logger.log(Level.WARNING, "Unable to handle unknown response type of ''{0}'' when trying to get a conversation.", type);
                                }
                                break;
                        }
                    }
                }
            } catch (final Exception e) {
                s_logger.log(Level.SEVERE, e.getMessage(), e);
            }

            return output;
        }

        @Override
        protected void onPostExecute(final Object[] result) {
            super.onPostExecute(result);

            // A null or empty result means no conversation was retrieved, so nothing is cached.
            if ((result == null) || (result.length == 0)) {
                s_logger.log(Level.SEVERE, "NO CONVERSATION TO DISPLAY!!!!!");
            } else {
                // The position is looked up by type rather than assumed, so subclasses that add
                // requests before it still find it; with the default build it is 0.
                final int conversationPosition = m_requestTypes.indexOf(BatchedRequestType.CONVERSATION_RETRIEVAL);

                if (!(result[conversationPosition] instanceof XConversationGetInfo)) {
                    s_logger.log(Level.WARNING, "Expected Conversation Info at position ''{0}'' was ''{1}''", new Object[] { conversationPosition,
                        result[conversationPosition] });
                } else {
                    final XConversationGetInfo conversationInfo = (XConversationGetInfo) result[conversationPosition];
                    final XConversationInfo rootConversation = conversationInfo.ConversationInfo;
                    final Conversation newConversation = new Conversation(conversationInfo);

                    // Keyed by the root conversation's id as a Long.
                    s_conversationCache.put(Long.valueOf(rootConversation.ConversationID.toLong()), newConversation);
                }
            }
        }

        /**
         * Default hook: reports every unknown type as unhandled.
         */
        protected boolean handleUnknownBatchedResponse(final BatchedRequestType type, final Object response) {
            return false;
        }
    }
}
