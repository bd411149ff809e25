/*
 * Runs the two-part instant search: an OSN autocomplete query for conversations and users, and a
 * DOCS type-ahead query for files and folders. search() resets the shared buckets and starts both
 * tasks in parallel, recording each in asyncTaskList. Each task's onPostExecute runs on the UI
 * thread. Under asyncTaskMutex it adds its items to the buckets, rebuilds the combined
 * header/item/footer list from all buckets, and removes itself from asyncTaskList. It then hands
 * the list to the activity, either when it is the last pending task or when the list has entries.
 * Whichever task finishes second therefore sees the first task's data and posts the complete list.
 */
package com.oracle.ccs.mobile.android.search;

import android.content.Context;
import android.os.AsyncTask;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.log.LogCategory;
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

import oracle.webcenter.sync.client.NameTypeAheadSearchRequest;
import oracle.webcenter.sync.data.Item;

import welvatec.common.modules.autocomplete.XAutoCompleteModule;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteRequestInfo;
import welvatec.common.modules.search.infos.XSearchResultInfo;
import welvatec.core.api.XAPI;
import welvatec.core.info.XDTO;

/**
 * This class is used to send instant search requests to osn and
 * docs server.
 */
class InstantSearchDelegate {

    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Tags every message with an instant-search prefix and logs it at warning level, so these
     * traces show up without changing the log level.
     */
    private static void log(String s) {
        s_logger.warning("[instant search]" + s);
    }

    /**
     * Weak reference to the activity
     */
    private final WeakReference<AndroidSearchActivity> m_activityReference;

    // contains the latest instant search results
    private List<XDTO> searchResults = Collections.synchronizedList(new ArrayList<XDTO>());

    /*
    Synchronization lock used in onPostExecute of the OSN search and DOCS search tasks.
    It guards the updates of the buckets and the combined results built in processSearchResults.
    */
    private final Object asyncTaskMutex = new Object();
    /**
     * Tasks started by search() that have not yet finished. Its size drives two decisions: whether
     * addSection keeps empty sections, and whether onPostExecute posts to the activity.
     */
    private ArrayList<AsyncTask> asyncTaskList = new ArrayList<>();
    /**
     * Set in search(); each task logs its elapsed time from this point in seconds.
     */
    private long startTime;

    // buckets for appropriate ObjectTypes that are rendered onscreen
    private List<XDTO> documents = new ArrayList<>(4);
    private List<XDTO> conversations = new ArrayList<>(4);
    private List<XDTO> folders = new ArrayList<>(4);
    private List<XDTO> people = new ArrayList<>(4);

    /**
     * Holding the activity weakly keeps the background tasks from keeping it alive. Both
     * onPostExecute methods check for null before touching it.
     */
    InstantSearchDelegate(AndroidSearchActivity activity) {
        m_activityReference = new WeakReference<>(activity);
    }

    /**
     * Called from the interface
     */
    public void search(String query) {

        // clear out previous data
        documents.clear();
        // The buckets must be empty before the new tasks run, because onPostExecute only adds to
        // them.
        conversations.clear();
        folders.clear();
        people.clear();
        // Replaced rather than cleared, so the list object already handed to the activity is left
        // as it was.
        searchResults = new ArrayList<>();

        // Both tasks measure their duration from this shared start.
        startTime = System.nanoTime();

        SearchTask searchTask = new SearchTask(query);
        // THREAD_POOL_EXECUTOR lets the two tasks run at the same time instead of one after the
        // other on AsyncTask's serial executor.
        AsyncTask<Void, Void, List<XAutoCompleteInfo>> searchResult = searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        asyncTaskList.add(searchResult);

        DocsSearchTask docSearchTask = new DocsSearchTask(query, true);
        AsyncTask<Void, Void, List<XSearchResultInfo>> docResults = docSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Earlier tasks are not cancelled here; cancelPendingAsyncTasks does that. Without it, an
        // older query's results could still be added to the buckets.
        asyncTaskList.add(docResults);
    }

    void cancelPendingAsyncTasks() {
        // Holding the mutex keeps a task's onPostExecute from changing the list while it is
        // cancelled and cleared.
        synchronized (asyncTaskMutex) {
            log("asyncTaskList.size=" + asyncTaskList.size());
            for (AsyncTask asynctask : asyncTaskList) {
                // A task cancelled before it completes gets onCancelled instead of onPostExecute.
                // Its results therefore never reach the buckets.
                asynctask.cancel(true);
            }
            asyncTaskList.clear();
        }
    }

    /*
       break results into buckets based on object type
     */
    private void sortIntoBuckets(List<XAutoCompleteInfo> objectList) {

        // Only CONVERSATION and USER entries are kept. Every other object type the autocomplete
        // returns is dropped.
        for (XDTO obj : objectList) {
            // identify bucket to go into
            XAutoCompleteInfo autoCompleteInfo = (XAutoCompleteInfo) obj;
            ObjectType objType = ObjectType.findTypeById(autoCompleteInfo.ObjectType);
            switch (objType) {
                case CONVERSATION:
                    conversations.add(obj);
                    break;
                case USER:
                    people.add(obj);
                    break;
                default:
                    break;
            }
        }
    }

    /*
     Builds the displayed list from the buckets of data.
     Each section has a header followed by its items.
      */
    private List<XDTO> processSearchResults(String query) {

        log("processSearchResults");
        // Callers run this only after checking that the activity reference is still set.
        Context context = m_activityReference.get().getContext();
        List<XDTO> newsearchresults = new ArrayList<>();

        // Sections appear in a fixed order: documents, folders, conversations, people. Folders use
        // the documents resource id, so addSection treats both sections the same way.
        addSection(documents, R.string.tabbar_tab_search_documents, R.string.search_instant_no_results_documents, R.id.osn_tab_search_documents, newsearchresults, query);
        addSection(folders, R.string.tabbar_tab_search_folders, R.string.search_instant_no_results_folders, R.id.osn_tab_search_documents, newsearchresults, query);
        addSection(conversations, R.string.tabbar_tab_search_conversations, R.string.search_instant_no_results_conversations, R.id.osn_tab_search_conversations, newsearchresults, query);
        addSection(people, R.string.tabbar_tab_search_users, R.string.search_instant_no_results_conversations, R.id.osn_tab_search_users, newsearchresults, query);

        // A non-empty list here means at least one section was added. The footer only makes sense
        // then, so a list with no sections stays empty.
        final boolean isAtLeastOneHeader = !newsearchresults.isEmpty();
        if (isAtLeastOneHeader) {
            String footer = context.getString(R.string.search_header_instant_footer, query);

            // The footer carries the ALL_RESULTS filter's action id, tying it to the full search
            // view.
            FooterInfo footerInfo = new FooterInfo(footer, SearchFilter.ALL_RESULTS.getGeminiAction().getId());
            newsearchresults.add(footerInfo);
        }

        return newsearchresults;
    }

    // simple helper method to add a header section & contents to the main list (newsearchresults)
    private void addSection(List<XDTO> data, int headerTextId, int emptyTextId, int resourceId, List<XDTO> newsearchresults, String query) {

        boolean showHeader;

        Context context = m_activityReference.get().getContext();

        // Callers run this before removing their own task, so a size of 1 means the caller is the
        // last pending task. Only then are empty sections kept, with a no-results row. Example:
        // OSN finishes first with the documents bucket empty, size 2, so that section is skipped.
        // When DOCS finishes at size 1, it appears even if it is empty.
        if (asyncTaskList.size() != 1 &&
                data.isEmpty()) {
            return;
        }

        if (resourceId == R.id.osn_tab_search_documents) {
            // Documents and folders, which share this resource id, always get the header flag set.
            showHeader = true;
        } else {
            // docs are a special case since we get a mix of folders and docs in the response;
            // the other sections set the flag only when a full bucket of 4 came back
            showHeader = data.size() == 4;
        }

        // add contents
        newsearchresults.add(new HeaderInfo(context.getString(headerTextId).toUpperCase(), showHeader, resourceId));
        if (data.isEmpty()) {
            newsearchresults.add(new EmptyInfo(context.getString(emptyTextId, query)));
        } else {
            // OSN asks for 4 results per type. A full bucket of 4 therefore shows only 3 rows,
            // with the flag above set. Example: 4 users gives subList(0, 3); 2 users gives
            // subList(0, 2) with the flag false.
            int endPos = data.size() == 4 ? 3 : data.size();
            newsearchresults.addAll(data.subList(0, endPos));
        }
    }

    /**
     * Compares by identity and removes every matching entry.
     */
    private void removeAsyncTask(AsyncTask asyncTask){
        Iterator iter = asyncTaskList.iterator();

        while(iter.hasNext()){
            AsyncTask anAsyncTask = (AsyncTask)iter.next();
            if (anAsyncTask == asyncTask){
                iter.remove();
            }
        }
    }

    /*
    Used to retrieve results from the osn server. Will be done as an async task
     */
    private final class SearchTask extends AsyncTask<Void, Void, List<XAutoCompleteInfo>> {

        /**
         * Set on the background thread when the server call throws, and read in onPostExecute.
         */
        private boolean mExceptionOccured;
        private String mSearchQuery;
        final private ResultType m_resultType = ResultType.SUCCESS;


        SearchTask(String searchQuery) {
            mSearchQuery = searchQuery;
        }

        @Override
        protected List<XAutoCompleteInfo> doInBackground(Void... nothing) {
            log("In Osn SearchTask");

            // Blank queries and queries shorter than 2 characters skip the server call. The null
            // result then leaves the buckets untouched.
            if (StringUtil.isBlank(mSearchQuery) || mSearchQuery.length() < 2) {
                return null;
            } else {
                List<XAutoCompleteInfo> searchResults = null;
                try {
                    // Initialize goodies
                    XAPI api = Welvatec.getAPI();
                    XAutoCompleteRequestInfo autoCompleteRequestInfo = new XAutoCompleteRequestInfo();
                    autoCompleteRequestInfo.SearchString = mSearchQuery;
                    autoCompleteRequestInfo.LimitToStarred = false;


                    // Default to the number of results we're showing in the UI.
                    int numResultsEach = 4;
                    // 4 per type matches the "full bucket" check in addSection. Getting exactly 4
                    // back means there may be more.
                    autoCompleteRequestInfo.NumResultsConversations = numResultsEach;
                    autoCompleteRequestInfo.NumResultsUsers = numResultsEach;
                    XAutoCompleteModule.Server server = api.call(XAutoCompleteModule.Server.class);
                    searchResults = server.autoCompleteUsingInfo(autoCompleteRequestInfo);
                } catch (Exception e) {
                    // A failed call returns null and sets the flag, so onPostExecute can tell a
                    // failure apart from a short query.
                    mExceptionOccured = true;
                    s_logger.log(Level.SEVERE, "Unable to provide auto-completed search results", e);
                }

                return searchResults;
            }
        }

        @Override
        protected void onPostExecute(List<XAutoCompleteInfo> autoComplete) {
            if (mExceptionOccured) {
                // On failure the task only drops itself from the pending list; it adds nothing to
                // the buckets and posts nothing.
                removeAsyncTask(this);
                return;
            }

            log("Duration for OSN search " + (System.nanoTime() - startTime) / 1e9);
            synchronized (asyncTaskMutex) {
                AndroidSearchActivity activity = m_activityReference.get();
                if (activity == null) {
                    removeAsyncTask(this);
                    return;
                }
                // A null result, from a short query, skips rebuilding. searchResults then keeps
                // whatever the other task last built.
                if (autoComplete != null) {
                    //put the items into buckets to channelize the data input
                    sortIntoBuckets(autoComplete);
                    searchResults = processSearchResults(mSearchQuery);
                }

                // Removal happens after processSearchResults, which relies on this task still
                // being counted in asyncTaskList.
                removeAsyncTask(this);

                log("SearchTask asyncTaskList.size=" + asyncTaskList.size());

                //post the result to UI for display
                if (asyncTaskList.isEmpty() ||
                        (searchResults != null && !searchResults.isEmpty())) {
                    // Posts when this was the last pending task, even if the list is empty, so the
                    // UI can show its no-results state. It also posts earlier when there is
                    // something to show. The result type is always SUCCESS.
                    activity.onPostExecuteInstantSearch(searchResults, m_resultType);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /*
    Used to retrieve results from the DOCS server. Will be done as an async task
     */
    private final class DocsSearchTask extends AsyncTask<Void, Void, List<XSearchResultInfo>> {

        private boolean mExceptionOccured;
        private String m_sQuery;
        final private ResultType m_resultType = ResultType.SUCCESS;
        /**
         * Only used in a log message.
         */
        private boolean mFileSearch;

        DocsSearchTask(String query, boolean isFileSearch) {
            m_sQuery = query;
            mFileSearch = isFileSearch;
        }

        @Override
        protected List<XSearchResultInfo> doInBackground(Void... nothing) {
            List<XSearchResultInfo> searchResults = null;
            log("In DocsSearchTask");
            try {
                searchResults = getResultsFromDOCSSvr();
                log("Obtained results from docs server : Filesearch = " + mFileSearch);

            } catch (Exception e) {
                mExceptionOccured = true;
                s_logger.log(Level.SEVERE, "Unable to provide auto-completed docs search results", e);
            }

            return searchResults;
        }

        private List<XSearchResultInfo> getResultsFromDOCSSvr() {
            //Prepare search query
            NameTypeAheadSearchRequest searchRequest;
            searchRequest = createQuery();
            // The items come back as a raw List and are cast to Item in the loop below.
            List docItemList = SyncClientManager.getClient().getSearchService().getNameTypeAheadSearch(searchRequest).getItems();

            log("docItemList = " + docItemList.size());

            List<XSearchResultInfo> xSearchResultInfo = new ArrayList<>();

            for (Item item : (List<Item>) docItemList) {

                // Each item is wrapped in a document search result and then in an
                // XSearchResultInfo. The favorite flag is carried across as IsStarred.
                XDocumentSearchResultInfo docSearchResult = OsnDocsUtils.createXDocumentSearchResultInfoFromItem(item);

                XSearchResultInfo searchResultInfo = new XSearchResultInfo();
                searchResultInfo.ObjectInfo = docSearchResult;
                searchResultInfo.IsStarred = item.isFavorite();
                xSearchResultInfo.add(searchResultInfo);
            }

            return xSearchResultInfo;
        }

        @Override
        protected void onPostExecute(List<XSearchResultInfo> result) {
            // As in the OSN task, a failure posts nothing and only removes the task.
            if (mExceptionOccured) {
                removeAsyncTask(this);
                return;
            }

            log("Duration for Docs search " + (System.nanoTime() - startTime) / 1e9);

            synchronized (asyncTaskMutex) {
                AndroidSearchActivity activity = m_activityReference.get();
                if (activity == null) {
                    removeAsyncTask(this);
                    return;
                }
                // Each result goes into documents or folders depending on whether its item is a
                // file.
                if (result != null) {
                    for (XSearchResultInfo info : result) {
                        XDocumentSearchResultInfo resultInfo = (XDocumentSearchResultInfo) info.ObjectInfo;
                        if (resultInfo.Item.isFile()) {
                            documents.add(info);
                        } else {
                            folders.add(info);
                        }
                    }
                }

                // Unlike the OSN task, this rebuilds even when the result is null. A
                // last-finishing DOCS task therefore still produces the empty sections.
                searchResults = processSearchResults(m_sQuery);

                removeAsyncTask(this);

                log("DocsSearchTask asyncTaskList.size=" + asyncTaskList.size());

                if (asyncTaskList.isEmpty() ||
                        (searchResults != null && !searchResults.isEmpty())) {
                    // Uses the same posting rule as the OSN task: post when this is the last
                    // pending task, or when the list has entries.
                    activity.onPostExecuteInstantSearch(searchResults, m_resultType);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private NameTypeAheadSearchRequest createQuery() {
            NameTypeAheadSearchRequest searchRequest = new NameTypeAheadSearchRequest();

            searchRequest.keyword(m_sQuery);
            // At most 3 files and 3 folders are requested.
            searchRequest.maxFiles(3);
            searchRequest.maxFolders(3);

            return searchRequest;
        }
    }

}
