/*
 * Runs one search against two back ends at once: the collaboration server through the XAPI search
 * module, and the documents server through the sync client's search service. search() fills in a
 * filter object from the activity's query and sort. It then starts a SearchTask for non-file
 * filters and a DocsSearchTask for all-results, documents and folders, each on the thread-pool
 * executor and each recorded in asyncTaskList. Each task's onPostExecute runs on the UI thread and
 * does its work under asyncTaskMutex: it merges its items into the shared searchResults, removes
 * itself from the list and reports to the activity. For ALL_RESULTS the items go into per-type
 * buckets, and processSearchResults rebuilds a sectioned list with one header per non-empty
 * bucket.
 */
package com.oracle.ccs.mobile.android.search;

import android.content.Context;
import android.os.AsyncTask;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.preferences.AdvancedFragment;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.query.SortOrder;
import com.oracle.ccs.mobile.util.OsnDocsUtils;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.SearchRequest;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.rest.OrderByParam;

import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.search.XSearchModule;
import welvatec.common.modules.search.enums.XContentServerSearchSortField;
import welvatec.common.modules.search.enums.XSearchSortField;
import welvatec.common.modules.search.infos.XAbstractSearchFilterInfo;
import welvatec.common.modules.search.infos.XContentServerSearchFilterInfo;
import welvatec.common.modules.search.infos.XConversationSearchFilterInfo;
import welvatec.common.modules.search.infos.XGroupSearchFilterInfo;
import welvatec.common.modules.search.infos.XMessageSearchFilterInfo;
import welvatec.common.modules.search.infos.XSearchResultInfo;
import welvatec.common.modules.search.infos.XSummarySearchFilterInfo;
import welvatec.common.modules.search.infos.XUserSearchFilterInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.api.exceptions.XAPIException;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.info.XDTO;

/**
 * Search delegate that queries the OSN server and the documents server.
 *
 */
class NewSearchDelegate extends BaseSearchDelegate {

    /**
     * Shared by both tasks and the delegate for their warnings and errors, under the OSN log
     * category.
     */
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final int BATCHED_REQUEST_SIZE = 2; // summary, messages

    /**
     * Refreshed at the start of every search() from the connection status, then read on
     * SearchTask's background thread to skip the OSN call while disconnected.
     */
    protected boolean osnServerAvailable = true;


    /**
     * Stamped with System.nanoTime() by search() and read by both tasks' onPostExecute, so a new
     * search resets the baseline for any task still in flight.
     */
    private long startTime;
    private final List<BatchedRequestType> m_requestTypes = new ArrayList<BatchedRequestType>(BATCHED_REQUEST_SIZE);
    private final List<XAPIPackage> m_batchedRequests = new ArrayList<XAPIPackage>(BATCHED_REQUEST_SIZE);


    /**
     * The list handed to the activity; tasks append to it, or in the ALL_RESULTS path replace it
     * with the list that processSearchResults builds, always inside asyncTaskMutex.
     */
    private List<XDTO> searchResults = Collections.synchronizedList(new ArrayList<XDTO>());
    /**
     * Lock taken by both tasks' onPostExecute and by cancelPendingAsyncTasks, so list removal,
     * result merging and delivery happen as one step per task.
     */
    private final Object asyncTaskMutex = new Object();
    /**
     * Tasks started by search() that have not yet reached onPostExecute; when it becomes empty,
     * the finishing task delivers results even if there are none.
     */
    private ArrayList<AsyncTask> asyncTaskList = new ArrayList<AsyncTask>();
    /**
     * Per-type buckets for the ALL_RESULTS view, cleared in search() only for that filter; four is
     * the per-request limit, and addSection reads exactly four as "more available".
     */
    private List<XDTO> messages = new ArrayList<XDTO>(4);
    private List<XDTO> documents = new ArrayList<XDTO>(4);
    private List<XDTO> conversations = new ArrayList<XDTO>(4);
    private List<XDTO> people = new ArrayList<XDTO>(4);
    private List<XDTO> groups = new ArrayList<XDTO>(4);

    /**
     * Held weakly so running tasks don't keep the activity reachable; every callback fetches it
     * again with get().
     */
    private final WeakReference<AndroidSearchActivity> m_activityReference;


    NewSearchDelegate(AndroidSearchActivity activity) {
        m_activityReference = new WeakReference<AndroidSearchActivity>(activity);
    }

    /**
     * Returns true once at least one task has been started, and false when nothing is started,
     * which happens when the OSN server is not connected and the filter is anything but
     * ALL_RESULTS or DOCUMENTS, FOLDERS included.
     */
    @Override
    public boolean search(int firstResult, int numResults, SearchFilter filter) {
        osnServerAvailable = CloudDocumentsApplication.getOSNConnectionStatus() == ConnectionState.CONNECTED;
        AndroidSearchActivity activity = m_activityReference.get();

        // Clears earlier items so that results appended by this search's tasks are not mixed with
        // the previous query's.
        searchResults.clear();
        // Reuses and mutates the activity's filter object; the casts below need its class to match
        // the filter (summary for ALL_RESULTS, content-server for DOCUMENTS).
        Object m_filter = activity.m_filter;
        if (m_filter == null) {
            // no filter yet, create a new one (and change as necessary)
            m_filter = SearchFilterInfoFactory.getDefaultSearchFilterInfo(filter);
        }

        // Only the query string is set here; the tasks fix paging for the summary view themselves
        // (four messages, four documents).
        if (filter == SearchFilter.ALL_RESULTS) {
            ((XSummarySearchFilterInfo) m_filter).SearchString = activity.m_sQueryText;
            messages.clear();
            documents.clear();
            conversations.clear();
            people.clear();
            groups.clear();
        } else {
            // DOCUMENTS uses the content-server filter and sort enum; every other filter, FOLDERS
            // included, goes through XAbstractSearchFilterInfo with XSearchSortField.
            if (filter == SearchFilter.DOCUMENTS) {
                ((XContentServerSearchFilterInfo) m_filter).FirstResult = firstResult;
                ((XContentServerSearchFilterInfo) m_filter).NumResults = numResults;
                ((XContentServerSearchFilterInfo) m_filter).SearchString = activity.m_sQueryText;
                // With no sort chosen, the reused filter keeps whatever sort it already held; the
                // descending flag is the inverse of the SearchSort's ascending flag.
                if (activity.m_searchSort != null) {
                    ((XContentServerSearchFilterInfo) m_filter).SortField =
                            (XContentServerSearchSortField) activity.m_searchSort.getSortField();
                    ((XContentServerSearchFilterInfo) m_filter).SortOrderDescending = !activity.m_searchSort.isAscending();
                }
            } else {
                ((XAbstractSearchFilterInfo) m_filter).FirstResult = firstResult;
                ((XAbstractSearchFilterInfo) m_filter).NumResults = numResults;
                ((XAbstractSearchFilterInfo) m_filter).SearchString = activity.m_sQueryText;
                if (activity.m_searchSort != null) {
                    ((XAbstractSearchFilterInfo) m_filter).SortOrder =
                            (XSearchSortField) activity.m_searchSort.getSortField();
                    ((XAbstractSearchFilterInfo) m_filter).SortOrderDescending = !activity.m_searchSort.isAscending();
                }
            }


        }
        // DOCUMENTS and FOLDERS count as file searches, and those never start an OSN SearchTask.
        boolean fileSearch = (filter == SearchFilter.DOCUMENTS || filter == SearchFilter.FOLDERS);
        boolean otherSearch = !(filter == SearchFilter.DOCUMENTS || filter == SearchFilter.FOLDERS);
        startTime = System.nanoTime();
        // ALL_RESULTS and DOCUMENTS pass even when disconnected; an ALL_RESULTS SearchTask then
        // returns null at once, so only documents results appear.
        if (filter == SearchFilter.ALL_RESULTS || filter == SearchFilter.DOCUMENTS || osnServerAvailable) {
            if (!fileSearch && otherSearch) {
                SearchTask searchTask =
                        new SearchTask(filter, activity.m_sQueryText);
                AsyncTask<Object, Void, List<XSearchResultInfo>> asyncTask =
                        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m_filter);

                // executeOnExecutor is called on the UI thread, and onPostExecute is posted back
                // to that thread, so the task is in the list before its own onPostExecute looks
                // for it.
                asyncTaskList.add(asyncTask);

            }

            /* Perform doc search for filter = document, folder and all search */
            if (filter == SearchFilter.ALL_RESULTS || filter == SearchFilter.DOCUMENTS || filter == SearchFilter.FOLDERS) {
                // Gets the same filter object; for ALL_RESULTS that is the summary filter, so
                // DocsSearchTask leaves filterInfo null and sends no ordering.
                DocsSearchTask docsSearchTask = new DocsSearchTask(filter, activity.m_sQueryText, true);
                AsyncTask<Object, Void, List<XSearchResultInfo>> asyncTask =
                        docsSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m_filter);
                asyncTaskList.add(asyncTask);

            }

            return true;
        }
        return false;
    }

    /**
     * Runs the OSN search for one filter off the UI thread; result type and exception are captured
     * in doInBackground and reported from onPostExecute.
     */
    private final class SearchTask extends AsyncTask<Object, Void, List<XSearchResultInfo>> {

        private SearchFilter mSearchFilter;
        /**
         * Starts as SUCCESS and becomes INVALID on an XAPIException or FAIL on any other
         * exception; when not SUCCESS, onPostExecute reports an error instead of delivering.
         */
        private ResultType m_resultType = ResultType.SUCCESS;
        private Exception m_exception = null;
        private String m_sQuery;

        SearchTask(SearchFilter filter, String sQueryText) {
            super();
            mSearchFilter = filter;
            m_sQuery = sQueryText;
        }

        @Override
        protected List<XSearchResultInfo> doInBackground(final Object... params) {
            List<XSearchResultInfo> returnList = null;
            log("In Osn SearchTask");
            SearchFilter filterToUse = mSearchFilter;
            // Returns null with SUCCESS kept, so onPostExecute adds nothing but still removes the
            // task and may deliver what the documents task found.
            if (!osnServerAvailable && mSearchFilter != SearchFilter.DOCUMENTS) {
                return returnList;
            }

            try {

                final XAPI api = Welvatec.getAPI();

                // params[0] is the filter object prepared by search(), and each case casts it to
                // the filter class its server call takes.
                switch (filterToUse) {
                    case USERS:
                        returnList =
                                api.call(XSearchModule.Server.class).
                                        searchUsers((XUserSearchFilterInfo) params[0]);

                        break;
                    case ALL_RESULTS:
                        // Combines a summary request and a four-message request into one batched
                        // API call.
                        log("[search]all");
                        // These lists are built for each task, so every search has its own
                        // batch.
                        final List<XAPIPackage> batchedRequests = new ArrayList<XAPIPackage>(BATCHED_REQUEST_SIZE);
                        final List<BatchedRequestType> requestTypes = new ArrayList<BatchedRequestType>(BATCHED_REQUEST_SIZE);
                        // create request for search summary
                        XAPIPackage xapiPackage = new XAPIPackage();
                        // The summary request carries the filter that search() filled in with the
                        // query string.
                        XSummarySearchFilterInfo summaryFilterInfo = (XSummarySearchFilterInfo) (params[0]);
                        xapiPackage.stuff(XSearchModule.Server.class).searchSummary(summaryFilterInfo);
                        batchedRequests.add(xapiPackage);
                        requestTypes.add(BatchedRequestType.SEARCH_SUMMARY);

                        // create request for first 4 messages
                        XMessageSearchFilterInfo msgFilterInfo = SearchFilterInfoFactory.getDefaultMessageFilterInfo();
                        // A fresh message filter limited to the first four hits; if exactly four
                        // come back, addSection shows three rows and marks the header as having
                        // more.
                        msgFilterInfo.FirstResult = 0;
                        msgFilterInfo.NumResults = 4;
                        msgFilterInfo.SearchString = m_sQuery;
                        xapiPackage = new XAPIPackage();
                        xapiPackage.stuff(XSearchModule.Server.class).searchMessages(msgFilterInfo);
                        batchedRequests.add(xapiPackage);
                        requestTypes.add(BatchedRequestType.SEARCH_MESSAGES);

                        // The responses come back in the same order the packages were added, and
                        // requestTypes is a parallel list read by the same index. Any new
                        // request must be added to both lists at the same position.
                        final Object[] responses = api.call(batchedRequests);
                        returnList = new ArrayList<XSearchResultInfo>();
                        for (int i = 0; i < responses.length; i++) {
                            final BatchedRequestType requestType = requestTypes.get(i);
                            final Object response = responses[i];
                            // A failed sub-request comes back as an XExceptionInfo in its slot; it
                            // is logged and skipped, so the other request's items still count and
                            // the task stays SUCCESS.
                            if (response instanceof XExceptionInfo) {
                                s_logger.log(Level.WARNING, "[search]Exception while executing ALL search : "
                                        + ((XExceptionInfo) responses[i]).Message);
                            } else {
                                switch (requestType) {
                                    case SEARCH_SUMMARY:
                                    case SEARCH_MESSAGES:
                                        log("[search]=" + requestType + ":" + ((List) response).size());
                                        // Summary and message items are merged into one list here;
                                        // sortIntoBuckets later splits them by object type.
                                        returnList.addAll((List<XSearchResultInfo>) response);
                                        break;
                                    default:
                                        s_logger.log(
                                                Level.WARNING,
                                                "[search]Unable to handle unknown response type of ''{0}'' when trying to retrieve a person's profile page.",
                                                requestType);
                                        break;
                                }
                            }
                        }
                        break;

                    case CONVERSATIONS:
                        returnList = api.call(XSearchModule.Server.class).
                                searchConversations((XConversationSearchFilterInfo) params[0]);
                        break;

                    case GROUPS:
                        returnList = api.call(XSearchModule.Server.class).
                                searchGroups((XGroupSearchFilterInfo) (params[0]));
                        // Deleted groups are collected first and removed afterwards, because
                        // removing inside the for-each loop would throw
                        // ConcurrentModificationException.
                        List<XSearchResultInfo> deletedGroups = new ArrayList<>();
                        for (XSearchResultInfo searchResultInfo : returnList) {
                            if (isDeletedGroup(searchResultInfo)) {
                                deletedGroups.add(searchResultInfo);
                            }
                        }
                        returnList.removeAll(deletedGroups);
                        break;

                    case MESSAGES:
                        returnList = api.call(XSearchModule.Server.class).
                                searchMessages((XMessageSearchFilterInfo) params[0]);
                        break;

                    // Any filter without its own case falls back to a conversation search and
                    // needs a conversation filter object in params[0].
                    default:
                        returnList = api.call(XSearchModule.Server.class).
                                searchConversations((XConversationSearchFilterInfo) params[0]);
                }
            } catch (XAPIException xape) {
                m_exception = xape;
                // A server-side API failure is logged at INFO and marked INVALID; other exceptions
                // are logged as SEVERE and marked FAIL below.
                s_logger.log(Level.INFO, xape.getMessage(), xape);
                m_resultType = ResultType.INVALID;
            } catch (Exception e) {
                m_exception = e;
                m_resultType = ResultType.FAIL;
                s_logger.log(Level.SEVERE, "Some search results aren't shown because they cannot be retrieved", e);
            }

            return returnList;
        }

        @Override
        protected void onPostExecute(List<XSearchResultInfo> searchResultInfos) {
            // Nanoseconds to seconds, e.g. 1,500,000,000 ns elapsed logs as 1.5.
            log("Duration for OSN search " + (System.nanoTime() - startTime) / 1000000000.0);
            synchronized (asyncTaskMutex) {
                if (searchResultInfos != null) {
                    if (mSearchFilter == SearchFilter.ALL_RESULTS) {
                        // Bucketing then rebuilding from all buckets means the sectioned list also
                        // contains any documents the other task has already added.
                        sortIntoBuckets(searchResultInfos);
                        searchResults = processSearchResults();
                    } else {
                        searchResults.addAll(searchResultInfos);
                    }
                }
                Iterator<AsyncTask> i = asyncTaskList.iterator();

                while (i.hasNext()) {
                    AsyncTask task = i.next();
                    // Removed by identity, so only this task's entry leaves the list.
                    if (task == this) {
                        i.remove();
                    }
                }
                log("SearchTask asyncTaskList.size=" + asyncTaskList.size());

                // An error is reported as soon as this task fails, even while the other task is
                // still pending.
                if (m_resultType != ResultType.SUCCESS) {
                    m_activityReference.get().onAsyncTaskError(
                            -1,
                            m_resultType,
                            null,
                            m_exception,
                            R.string.error_search_results
                    );
                } else if (asyncTaskList.isEmpty() || (searchResults != null && !searchResults.isEmpty())) {
                    // Delivers when no task is pending or when something was found; e.g. if OSN
                    // finishes first with nothing and docs is pending, nothing is delivered until
                    // docs returns, so an early empty screen is avoided.
                    m_activityReference.get().onPostExecuteSearch(searchResults, m_resultType);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            m_activityReference.get().onPreExecuteSearch(this);
        }
    }


    /**
     * Async task that searches the documents server.
     *
     */
    private final class DocsSearchTask extends AsyncTask<Object, Void, List<XSearchResultInfo>> {

        private SearchFilter mSearchFilter;
        private boolean mFileSearch;
        /**
         * Set only when params[0] is a content-server filter; it stays null for ALL_RESULTS, and
         * createQuery then adds no ordering.
         */
        private XContentServerSearchFilterInfo filterInfo;

        private ResultType m_resultType = ResultType.SUCCESS;
        private Exception m_exception = null;

        private String m_sQuery;

        DocsSearchTask(SearchFilter filter, String sQueryText, boolean fileSearch) {
            super();
            mSearchFilter = filter;
            m_sQuery = sQueryText;
            mFileSearch = fileSearch;
        }

        @Override
        protected List<XSearchResultInfo> doInBackground(final Object... params) {
            List<XSearchResultInfo> returnList = null;
            log("In DocsSearchTask");
            int firstResult = 0;
            int numResults = 0;

            if (params[0] instanceof XContentServerSearchFilterInfo) {
                filterInfo = (XContentServerSearchFilterInfo) params[0];
            }

            // The inverse of mFileSearch.
            boolean filesAlso = !mFileSearch;
            // Paging comes from the filter for FOLDERS and DOCUMENTS; for ALL_RESULTS it is the
            // first four hits from offset 0, and any other filter keeps 0 and 0.
            switch (mSearchFilter) {
                case FOLDERS:
                    firstResult = ((XContentServerSearchFilterInfo) params[0]).FirstResult;
                    numResults = ((XContentServerSearchFilterInfo) params[0]).NumResults;
                    break;

                case DOCUMENTS:
                    firstResult = ((XContentServerSearchFilterInfo) params[0]).FirstResult;
                    numResults = ((XContentServerSearchFilterInfo) params[0]).NumResults;
                    break;

                case ALL_RESULTS:
                    // Four, matching the OSN message request, so addSection can show three and
                    // flag more.
                    numResults = 4;
                    break;

            }
            List<XSearchResultInfo> searchResultsFromDocs = null;
            // Any failure leaves the result null and marks FAIL, which makes onPostExecute report
            // the error.
            try {
                searchResultsFromDocs = getResultsFromDOCSSvr(filesAlso, mFileSearch, firstResult, numResults);
                log("Obtained results from docs server : Filesearch = " + mFileSearch);
            } catch (Exception ex) {
                m_exception = ex;
                m_resultType = ResultType.FAIL;
                s_logger.log(Level.SEVERE, "Docs search results aren't shown because they cannot be retrieved", ex);
            }

            returnList = searchResultsFromDocs;

            return returnList;
        }


        /**
         * Builds the request and runs the documents search synchronously on the background thread.
         * Each returned Item, in order, is wrapped in an XSearchResultInfo whose ObjectInfo is the
         * converted document info and whose star flag follows the item's favourite flag.
         * Exceptions propagate to doInBackground.
         */
        private List<XSearchResultInfo> getResultsFromDOCSSvr(boolean filesAlso,
                                                              boolean fileSearch,
                                                              int firstResult,
                                                              int numResults) {
            final SearchRequest searchRequest = createQuery(filesAlso, fileSearch, firstResult, numResults);
            final List<Item> searchtems =
                    SyncClientManager.getClient().getSearchService().search(searchRequest).getItems();
            List<XSearchResultInfo> searchResultInfoList = new ArrayList<>();
            for (Item item : searchtems) {
                XDocumentSearchResultInfo docInfo =
                        OsnDocsUtils.createXDocumentSearchResultInfoFromItem
                                (item);
                XSearchResultInfo searchResultInfo = new XSearchResultInfo();
                searchResultInfo.ObjectInfo = docInfo;
                searchResultInfo.IsStarred = item.isFavorite() ? true : false;
                searchResultInfoList.add(searchResultInfo);
            }
            return searchResultInfoList;
        }

        @Override
        protected void onPostExecute(List<XSearchResultInfo> searchResultInfos) {
            log("Duration for Docs search " + (System.nanoTime() - startTime) / 1000000000.0);
            synchronized (asyncTaskMutex) {
                if (searchResultInfos != null) {
                    if (mSearchFilter == SearchFilter.ALL_RESULTS) {
                        // Appended to the documents bucket, which search() cleared;
                        // processSearchResults then rebuilds every section, OSN buckets included.
                        documents.addAll(searchResultInfos);
                        searchResults = processSearchResults();
                    } else {
                        searchResults.addAll(searchResultInfos);
                    }
                }
                Iterator<AsyncTask> i = asyncTaskList.iterator();

                while (i.hasNext()) {
                    AsyncTask task = i.next();
                    if (task == this) {
                        i.remove();
                    }
                }
                log("DocsSearchTask asyncTaskList.size=" + asyncTaskList.size());

                if (m_resultType != ResultType.SUCCESS) {
                    m_activityReference.get().onAsyncTaskError(
                            -1,
                            m_resultType,
                            null,
                            m_exception,
                            R.string.error_search_results
                    );
                } else if (asyncTaskList.isEmpty() || (searchResults != null && !searchResults.isEmpty())) {
                    m_activityReference.get().onPostExecuteSearch(searchResults, m_resultType);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            m_activityReference.get().onPreExecuteSearch(this);
        }


        /**
         * Sets the keyword and the offset/count pagination, then adds an "orderByField:direction"
         * clause when a content-server filter is present; e.g. NAME with descending gives
         * "name:desc".
         */
        private SearchRequest createQuery(
                boolean filesAlso,
                boolean fileSearch,
                int firstResult,
                int numResults) {

            final SearchRequest searchRequest = SearchRequest.search();
            searchRequest.keyword(m_sQuery);
            searchRequest.pagination(firstResult, numResults);
            if (filterInfo != null) {
                String orderByField = null;
                // Maps the content-server sort enum to the documents server's field names.
                switch (filterInfo.SortField) {
                    case LAST_MODIFIED_DATE: {
                        orderByField = "fLastModifiedDate";
                        break;
                    }
                    case NAME: {
                        orderByField = "name";
                        break;
                    }
                    case FILE_SIZE: {
                        orderByField = "size";
                        break;
                    }
                }
                String orderBy = orderByField +
                        ":" + (filterInfo.SortOrderDescending ? "desc" : "asc");
                searchRequest.orderBy(OrderByParam.valueOf(orderBy));
            }

            return searchRequest;
        }
    }

    @Override
    public void cancelPendingAsyncTasks() {
        synchronized (asyncTaskMutex) {
            log("asyncTaskList.size=" + asyncTaskList.size());
            for (final AsyncTask task : asyncTaskList) {
                task.cancel(true);
            }
            asyncTaskList.clear();
        }
    }

    @Override
    public List<SearchSort> getSorts(SearchFilter filter) {
        List<SearchSort> sortOptions = new ArrayList<SearchSort>();
        switch (filter) {
            case ALL_RESULTS:
                //no sorting options for ALL_RESULTS
                break;
            case MESSAGES:
                sortOptions.add(new SearchSort(
                        ActionButton.SEARCH_SORT_RELEVANCE,
                        SortOrder.DESCENDING,
                        XSearchSortField.RELEVANCE
                ));
                sortOptions.add(new SearchSort(
                        ActionButton.SEARCH_SORT_DATE,
                        SortOrder.DESCENDING,
                        XSearchSortField.CREATED_DATE
                ));
                // Item-name sorting for messages sorts by the conversation name field.
                sortOptions.add(new SearchSort(
                        ActionButton.SEARCH_SORT_ITEM_NAME,
                        SortOrder.DESCENDING,
                        XSearchSortField.CONVERSATION_NAME
                ));
                break;
            case USERS:
                //no sorting options for Users
                break;
            case DOCUMENTS:
                sortOptions.add(new SearchSort(
                        ActionButton.SEARCH_SORT_LAST_UPDATED,
                        SortOrder.DESCENDING,
                        XContentServerSearchSortField.LAST_MODIFIED_DATE
                ));
                sortOptions.add(new SearchSort(
                        ActionButton.SEARCH_SORT_NAME,
                        SortOrder.ASCENDING,
                        XContentServerSearchSortField.NAME
                ));
                sortOptions.add(new SearchSort(
                        ActionButton.SEARCH_SORT_SIZE,
                        SortOrder.DESCENDING,
                        XContentServerSearchSortField.FILE_SIZE
                ));
                break;
            case FOLDERS:
                sortOptions.add(new SearchSort(
                        ActionButton.SEARCH_SORT_LAST_UPDATED,
                        SortOrder.DESCENDING,
                        XContentServerSearchSortField.LAST_MODIFIED_DATE
                ));
                sortOptions.add(new SearchSort(
                        ActionButton.SEARCH_SORT_NAME,
                        SortOrder.ASCENDING,
                        XContentServerSearchSortField.NAME
                ));
                break;
            case GROUPS:
                //no sorting options for groups
                break;
            // CONVERSATIONS and any filter without its own case get last-updated and name, both
            // ascending.
            default:
                sortOptions.add(new SearchSort(
                        ActionButton.SEARCH_SORT_LAST_UPDATED,
                        SortOrder.ASCENDING,
                        XSearchSortField.UPDATED_DATE
                ));
                sortOptions.add(new SearchSort(
                        ActionButton.SEARCH_SORT_NAME,
                        SortOrder.ASCENDING,
                        XSearchSortField.CONVERSATION_NAME
                ));
        }
        return sortOptions;
    }

    @Override
    public SearchSort getDefaultSort(SearchFilter filter) {
        SearchSort searchSort = null;
        switch (filter) {
            case ALL_RESULTS:
                //no sorting options for ALL_RESULTS
                break;
            case MESSAGES:
                searchSort = new SearchSort(
                        ActionButton.SEARCH_SORT_DATE,
                        SortOrder.DESCENDING,
                        XSearchSortField.CREATED_DATE
                );
                break;
            case USERS:
                //no sorting options for Users
                break;
            case DOCUMENTS:
            case FOLDERS:
                searchSort = new SearchSort(
                        ActionButton.SEARCH_SORT_LAST_UPDATED,
                        SortOrder.DESCENDING,
                        XContentServerSearchSortField.LAST_MODIFIED_DATE
                );
                break;
            case GROUPS:
                //no sorting options for groups
                break;
            case CONVERSATIONS:
                searchSort = new SearchSort(
                        ActionButton.SEARCH_SORT_LAST_UPDATED,
                        SortOrder.ASCENDING,
                        XSearchSortField.UPDATED_DATE
                );
                break;
            // Any filter without its own case defaults to relevance, descending.
            default:
                searchSort = new SearchSort(
                        ActionButton.SEARCH_SORT_RELEVANCE,
                        SortOrder.DESCENDING,
                        XSearchSortField.RELEVANCE
                );
        }
        return searchSort;
    }

    @Override
    public void onSort() {
        AndroidSearchActivity searchActivity = m_activityReference.get();

        if (StringUtil.isBlank(searchActivity.m_sQueryText)) {
            // blank search
            return;
        }

        searchActivity.refreshListActivity();
    }

    private static void log(String msg) {
    }

    //Sort into buckets
    private void sortIntoBuckets(List<XSearchResultInfo> searchResultInfos) {
        for (XDTO object : searchResultInfos) {
            if (object instanceof HeaderInfo || object instanceof FooterInfo) {
                continue;
            }
            XSearchResultInfo resultInfo = (XSearchResultInfo) object;
            // ObjectType is looked up from the numeric id on the result's object info.
            ObjectType objectType = ObjectType.findTypeById(resultInfo.ObjectInfo.ObjectType);
            log("objectType=" + objectType);
            switch (objectType) {
                case CHAT:
                    messages.add(object);
                    break;

                case CONVERSATION:
                    conversations.add(object);
                    break;

                case USER:
                    people.add(object);
                    break;

                case GROUP:
                    if (!isDeletedGroup(resultInfo)) {
                        groups.add(object);
                    }
                    break;
            }
        }
    }

    /**
     * False when ObjectInfo is not an XGroupInfo, null included; true only for a group whose
     * Deleted flag is set.
     */
    private boolean isDeletedGroup(XSearchResultInfo resultInfo) {
        XGroupInfo groupInfo = null;
        if (resultInfo.ObjectInfo instanceof XGroupInfo) {
            groupInfo = (XGroupInfo) resultInfo.ObjectInfo;
        }
        return groupInfo != null && groupInfo.Deleted;
    }

    //Build the sectioned result list, one header per non-empty bucket
    private List<XDTO> processSearchResults() {
         log("processSearchResults");
        Context context = m_activityReference.get().getContext();
        ArrayList<XDTO> results = new ArrayList<XDTO>();
        addSection(documents, context.getString(R.string.tabbar_tab_search_documents),
                R.id.osn_tab_search_documents, results);
        addSection(conversations, context.getString(R.string.tabbar_tab_search_conversations),
                R.id.osn_tab_search_conversations, results);
        addSection(messages, context.getString(R.string.tabbar_tab_search_messages),
                R.id.osn_tab_search_messages, results);
        addSection(people, context.getString(R.string.tabbar_tab_search_users),
                R.id.osn_tab_search_users, results);
        // The groups section appears only when group search is enabled in the advanced
        // preferences.
        if (AdvancedFragment.isGroupsSearchEnabled()) {
            addSection(groups, context.getString(R.string.tabbar_tab_search_groups),
                    R.id.osn_tab_search_groups, results);
        }
        return results;
    }

    /**
     * Empty buckets add nothing. Exactly four items add a header flagged as having more, followed
     * by the first three; e.g. four documents give a header and three rows. Any other size,
     * including more than four, adds every item under a header with hasMore false.
     */
    private void addSection(List<XDTO> section, String headerSection, int viewId, List<XDTO> results) {
        if (section.isEmpty()) {
            return;
        }

        final boolean hasMore = section.size() == 4;
        results.add(new HeaderInfo(headerSection, hasMore, viewId));
        results.addAll(section.subList(0, section.size() == 4
                ? 3 : section.size()));
    }
}
