/*
 * Lets the user pick a conversation to reference and returns an HTML link to it as the activity
 * result. Three filters drive loading. Recent conversations and favorites go through
 * createBatchedRequest and a queued batched request, whose reply arrives in handleBatchedResponse.
 * The search filter shows a search bar; typing is debounced, and then a SearchThread calls the
 * autocomplete service. Every path refills the shared m_backingList and m_startingIndex, drops the
 * conversation whose ID came in the intent extras, and posts either m_updateListRunnable or
 * m_noMoreItemsRunnable to m_handler. Tapping a row builds the link in returnResults and finishes
 * the activity.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.LiveDataListActivity;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.ui.searchbar.ISearchBarSupport;
import com.oracle.ccs.mobile.android.ui.searchbar.SearchBar;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.autocomplete.XAutoCompleteModule;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteConversationInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteRequestInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.star.XStarModule;
import welvatec.common.modules.star.enums.XStarSummarySortField;
import welvatec.common.modules.star.infos.XStarInfo;
import welvatec.common.modules.star.infos.XStarSummaryFilterInfo;
import welvatec.common.modules.star.infos.XStarSummaryInfo;
import welvatec.common.modules.user.XUserModule;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.info.XDTO;

/**
 * The list holds XDTO rows of mixed kinds: WelvatecObject wrappers from the batched filters and
 * XAutoCompleteConversationInfo items from search. InsertReferenceListAdapter renders both kinds.
 */
public final class InsertReferenceActivity extends LiveDataListActivity<XDTO> implements ISearchBarSupport {

    /**
     * Gives the debounced search one fixed Runnable instance, so m_handler.removeCallbacks can
     * cancel a pending search before another is scheduled.
     */
    private final class ExecuteSearchRunnable implements Runnable {

        @Override
        public void run() {
            onSearchBarExecuteSearch();
        }
    }


    /**
     * Performs one autocomplete call off the UI thread and is started through getListItems from
     * onSearchBarExecuteSearch. The list work and the runnable choice happen on this thread; only
     * the posted runnable runs on the UI thread.
     */
    private class SearchThread extends Thread {
        private final int m_iStartIndex;
        /**
         * Sent as NumResultsConversations, the maximum number of conversations the server should
         * return.
         */
        private final int m_iLength;

        SearchThread( int iStartIndex, int iLength) {
            m_iStartIndex = iStartIndex;
            m_iLength = iLength;
        }

        // Runs the autocomplete search for conversations matching the search query
        // and posts the list update to the UI unless an error occurred.
        @Override
        public void run() {
            // Set to 1 on any failure, and then the no-more-items runnable is posted to the handler.
            int iErrorToSignal = 0;
            List<XAutoCompleteInfo> conversations = null;
            Runnable uiPostExecute = null;
            Runnable finalUiPostExecute;

            try {
                String searchString = m_searchbar.getSearchQuery();
                // A blank query returns early, so the list is not refilled and no runnable is
                // posted.
                if (StringUtil.isBlank(searchString)) {
                    return;
                }

                XAPI api = Welvatec.getAPI();

                XAutoCompleteRequestInfo req = new XAutoCompleteRequestInfo();
                req.SearchString = searchString;
                req.NumResultsConversations = m_iLength;

                XAutoCompleteModule.Server apiConversations = api.call(XAutoCompleteModule.Server.class);
                conversations = apiConversations.autoCompleteUsingInfo(req);
            } catch (Exception e) {
                s_logger.severe(e.getMessage());
                iErrorToSignal = 1;
                conversations = null;
            }

            // The list is rebuilt here, before any UI runnable is posted. m_startingIndex counts
            // every returned item, including the skipped current conversation. For example, 5
            // results that include the current conversation leave 4 rows and an index of 5.
            m_backingList.clear();
            m_startingIndex.set(0);

            if (conversations != null && conversations.size() > 0) {
                for (XAutoCompleteInfo c : conversations) {

                    m_startingIndex.incrementAndGet();
                    // Leaves out the conversation the reference is being inserted into.
                    if (m_lConversationId == c.ConversationID.toLong()) {
                        continue;
                    }

                    m_backingList.add(c);
                }

                uiPostExecute = m_updateListRunnable;
            } else {
                uiPostExecute = m_noMoreItemsRunnable;
            }

            finalUiPostExecute = uiPostExecute;
            // A failed call posts the no-more-items runnable. An empty or null result also posts
            // the no-more-items runnable instead of the list update.
            if (iErrorToSignal == 0) {
                m_handler.post(finalUiPostExecute);
            } else {
                m_handler.post(m_noMoreItemsRunnable);
            }
        }
    }

    private final Runnable m_executeSearchRunnable = new ExecuteSearchRunnable();
    /**
     * ID of the conversation being edited, read from the intent extras and 0 when the extra is
     * absent. accept and the search loop leave items with this ID out of every list.
     */
    private long m_lConversationId = 0;
    private SearchBar m_searchbar = null;
    private View m_searchbarLayout = null;

    @Override
    public int getInitialFilterId() {
        return R.id.osn_tab_reference_recent_conversations;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.insert_reference;
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        // The bar becomes visible only when the search filter is chosen in onFilterChanged.
        // Searches are triggered by typing through onSearchQueryChanged rather than by the hidden
        // button.
        m_searchbarLayout = findViewById(R.id.oracle_searchbar);
        m_searchbar = new SearchBar(this, m_searchbarLayout, getActionbarColor(), R.string.search_hint_conversation);
        m_searchbar.getSearchButton().setVisibility(View.GONE);
        m_searchbarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initializeIntentExtras(Bundle b) {
        super.initializeIntentExtras(b);

        m_lConversationId = b.getLong("osn.intent.conversation.id", 0);
    }

    @Override
    protected void initializeList() {
        super.initializeList();
        // Single choice, because one tap selects the single item whose link is returned.
        m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected ArrayAdapter<XDTO> initializeListAdapter() {
        return new InsertReferenceListAdapter(this, m_backingList);
    }

    @Override
    protected boolean isPaginatedList() {
        return false;
    }

    @Override
    protected boolean isDarkGrayDialogActivity() {
        return true;
    }

    @Override
    protected boolean isScrollListenerEnabled() {
        return false;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.ref_title;
    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return false;
    }

    @Override
    public boolean isFilterable() {
        return true;
    }

    @Override
    public void addFilters() {
        addFilter(R.id.osn_tab_reference_recent_conversations, R.string.ref_actionbar_choice_recent_conversations);
        addFilter(R.id.osn_tab_reference_favorites, R.string.ref_actionbar_choice_favorites);
        addFilter(R.id.osn_tab_reference_search, R.string.ref_actionbar_choice_search);
    }

    /**
     * @param objects - Will be the following...
     * <br>
     * objects[0] = list of XConversationGetInfo, an XStarSummaryInfo or an XExceptionInfo
     */
    @Override
    protected void handleBatchedResponse(Object[] objects) {

        Runnable uiUpdateRunnable = null;
        // Only the first element is read, which matches the single package that
        // createBatchedRequest builds.
        Object objToWorkWith = objects[0];

        //Report the error if one occurred.
        if (objToWorkWith instanceof XExceptionInfo) {
            XExceptionInfo xe = (XExceptionInfo)objToWorkWith;
            raiseBatchedError(xe, BatchedRequestType.CHAT_RETRIEVAL);
            return;
        }

        // The list is cleared only after the error check, so an error reply leaves the previous
        // rows in place.
        m_backingList.clear();

        // The reply is cast according to the filter that is current now. Recent conversations
        // expect a List of XConversationGetInfo, and favorites expect an XStarSummaryInfo.
        switch(m_iFilterId) {
            case R.id.osn_tab_reference_recent_conversations:
                @SuppressWarnings("unchecked")
                List<XConversationGetInfo> conversations = (List<XConversationGetInfo>)objToWorkWith;
                uiUpdateRunnable = handleConversationResponse(conversations);
                break;

            case R.id.osn_tab_reference_favorites:
                XStarSummaryInfo favorites = (XStarSummaryInfo)objToWorkWith;
                uiUpdateRunnable = handleFavoritesResponse(favorites);
                break;
        }

        // The adapter is notified of the rebuilt list first, and then the chosen update or
        // no-more-items runnable is posted.
        m_listAdapter.notifyDataSetChanged();
        m_handler.post(uiUpdateRunnable);
    }


    /**
     * Adds the starred conversations, except the current one, to the list.
     */
    private Runnable handleFavoritesResponse(XStarSummaryInfo response) {

        Runnable uiUpdateRunnable = null;
        // Only stars whose object type maps to CONVERSATION are added; stars of any other type
        // match no case and are skipped. Here m_startingIndex counts each conversation star,
        // including the excluded current one. Rows are wrapped as CONVERSATION, so onItemClick
        // reads them through wo.ConversationInfo.
        List<XStarInfo> favorites = response.StarInfos;
        ObjectType eType;

        // Format the various objects before posting to the UI for display
        //
        if (favorites != null && favorites.size() > 0) {

            for (XStarInfo xsi : favorites) {
                eType = ObjectType.findTypeById(xsi.StarInfo.ObjectType);
                switch (eType) {

                    case CONVERSATION:
                        m_startingIndex.incrementAndGet();
                        XConversationInfo co = (XConversationInfo)xsi.StarInfo;
                        if (!accept(co)) {
                            continue;
                        }
                        else {
                            m_backingList.add(WelvatecObject.wrap(co, ObjectType.CONVERSATION));
                        }
                        break;
                }
            }

            uiUpdateRunnable = m_updateListRunnable;
        } else {
            uiUpdateRunnable = m_noMoreItemsRunnable;
        }

        return uiUpdateRunnable;
    }


    /**
     * Wraps each recent conversation except the current one as CONVERSATION_GETINFO, and
     * onItemClick reads these through wo.ConversationGetInfo. Unlike the favorites path,
     * m_startingIndex counts only the accepted items. A non-empty reply chooses the update
     * runnable even when every item was filtered out.
     */
    private Runnable handleConversationResponse(List<XConversationGetInfo> conversations) {

        Runnable vointUiPostAction = null;

        if (conversations != null && conversations.size() > 0) {
            for (XConversationGetInfo cgi : conversations) {
                if (!accept(cgi)) {
                    continue;
                }

                m_startingIndex.incrementAndGet();
                ObjectType.findTypeById(cgi.ConversationInfo.ObjectType);
                m_backingList.add(WelvatecObject.wrap(cgi, ObjectType.CONVERSATION_GETINFO));
            }

            vointUiPostAction = m_updateListRunnable;
        } else {
            vointUiPostAction = m_noMoreItemsRunnable;
        }

        return vointUiPostAction;
    }

    @Override
    protected List<XAPIPackage> createBatchedRequest(int skip, int top) {

        // Builds one package holding a single call chosen by the current filter. For any other
        // filter the package is returned with no call stuffed into it.
        XAPIPackage apiPackage = new XAPIPackage();

        // Stuff the request based on the current filter
        //
        switch (m_iFilterId) {
            case R.id.osn_tab_reference_recent_conversations:
                stuffConversationsRequest(apiPackage);
                break;

            case R.id.osn_tab_reference_favorites:
                stuffFavoritesRequest(apiPackage);
                break;
        }

        return Collections.singletonList(apiPackage);
    }

    private void stuffConversationsRequest(XAPIPackage apiPackage) {
        // Stuffing records the call into the package; the request is sent later, when
        // onFilterChanged queues the package.
        XUserModule.Server server = apiPackage.stuff(XUserModule.Server.class);
        server.getRecentConversations();
    }

    /**
     * Requests the starred conversations, most recently starred first.
     */
    private void stuffFavoritesRequest(XAPIPackage apiPackage) {

        XStarSummaryFilterInfo filterParams = new XStarSummaryFilterInfo();

        filterParams.FirstResult = 0;
        // Asks for the first 20 stars only, restricted to the conversation object type.
        filterParams.NumResults = 20;
        filterParams.LimitToType = Arrays.asList(new String[] {ObjectType.CONVERSATION.getId()});
        filterParams.IncludeClosed = false;
        filterParams.IncludeOpen = false;
        filterParams.LimitToGadgetID = null;
        filterParams.SortOrderDescending = true;
        filterParams.SortField = XStarSummarySortField.STARRED_DATE;
        filterParams.ExcludeGadgetedConversations = false;

        XStarModule.Server server = apiPackage.stuff(XStarModule.Server.class);
        server.getStars(filterParams);
    }


    @Override
    public void onFilterChanged( int iId) {
        super.onFilterChanged(iId);

        // When not connected, only the no-items text is shown and nothing is requested.
        if (m_osnConnectionState != ConnectionState.CONNECTED) {
            hideAllAndDisplayNoItemsText();
            return;
        }

        switch (m_iFilterId) {

            case R.id.osn_tab_reference_recent_conversations:
            case R.id.osn_tab_reference_favorites:
            case R.id.osn_tab_reference_recent_documents:

                // The batched filters hide the keyboard and the search bar, then show progress
                // until handleBatchedResponse posts its runnable.
                hideSoftKeyboard(m_searchbar.getSearchTextField());
                m_searchbarLayout.setVisibility(View.GONE);
                hideListAndDisplayProgress();

                // The reply for this request is delivered to handleBatchedResponse.
                List<XAPIPackage> packages = createBatchedRequest(m_startingIndex.get(), NUM_ITEMS);
                queueVolleyRequest(packages);
                break;

            // The search filter starts from an empty list and an empty query, with the bar and
            // keyboard shown. Results appear only once the user types and the debounce in
            // onSearchQueryChanged fires.
            case R.id.osn_tab_reference_search:
                showSoftKeyboard(m_searchbar.getSearchTextField());
                m_backingList.clear();
                m_searchbarLayout.setVisibility(View.VISIBLE);
                hideAllAndDisplayNoItemsText();
                m_searchbar.getSearchTextField().setText("");
                break;

            default:
                s_logger.log(Level.WARNING, "Unable to handle Insert Reference list filter change for filter with ID ''{0}''",
                                            iId);
                break;
        }
    }


    @Override
    protected int getBoilerplateImage() {
        // A filter not listed below keeps the conversations watermark.
        int iRet = R.drawable.watermark_conversations;

        switch (m_iFilterId) {
        case R.id.osn_tab_reference_recent_conversations:
            iRet = R.drawable.watermark_conversations;
            break;
        case R.id.osn_tab_reference_search:
            iRet = R.drawable.watermark_search;
            break;
        case R.id.osn_tab_reference_favorites:
            iRet = R.drawable.watermark_favorite;
            break;
        }
        return iRet;
    }



    @Override
    protected int getNoItemsStringId() {
        // A filter not listed below keeps the documents string and is logged at fine level.
        int iRet = R.string.no_items_documents;

        switch (m_iFilterId) {
        case R.id.osn_tab_reference_recent_conversations:
            iRet = R.string.no_items_conversations;
            break;
        case R.id.osn_tab_reference_search:
            iRet = R.string.no_items_search;
            break;
        case R.id.osn_tab_reference_favorites:
            iRet = R.string.no_items_favorites;
            break;
        default:
            s_logger.fine("Unknown tab ");
            break;
        }
        return iRet;
    }


    @Override
    public void onItemClick( AdapterView<?> l, View v, int position, long id) {
        // Reads the title, type and ID according to the row's kind, stores the link as the result,
        // and then always finishes. A WelvatecObject of any other type is logged and finishes
        // without a result being set.
        XDTO objObject = m_backingList.get(position);
        long lObjectId;

        if (objObject instanceof WelvatecObject) {
            WelvatecObject wo = (WelvatecObject)objObject;

            switch (wo.Type) {
            case CONVERSATION:
                XConversationInfo co = wo.ConversationInfo;
                lObjectId = co.ID.toLong();
                returnResults(co.Name, co.ObjectType, lObjectId);
                break;

            case CONVERSATION_GETINFO:
                XConversationGetInfo cgi = wo.ConversationGetInfo;
                lObjectId = cgi.ConversationInfo.ID.toLong();
                returnResults(cgi.ConversationInfo.Name, cgi.ConversationInfo.ObjectType, lObjectId);
                break;

            default:
                s_logger.log(Level.SEVERE, "Unknown object type of {0} for insert reference onItemClick(...)", wo.Type);
                break;
            }
        }

        else if (objObject instanceof XAutoCompleteConversationInfo) {
            XAutoCompleteConversationInfo oac = (XAutoCompleteConversationInfo)objObject;
            lObjectId = oac.ID.toLong();
            returnResults(oac.ConversationName, oac.ObjectType, lObjectId);
        }

        finish();
    }

    /**
     * Builds an HTML anchor whose href is "WAG:" followed by the mapped type, "=" and the ID, with
     * sTitle as the link text. It is returned with RESULT_OK under the
     * "osn.intent.internal.reference" extra. For example, a type ending in "/file" with ID 42
     * gives an href of WAG:artifact=42.
     */
    private void returnResults(final String sTitle, String sObjectType, long lId) {
        Intent i = new Intent();

        String sUrl = "<a href=\"WAG:" + getType(sObjectType) + "=" + lId + "\">" + sTitle + "</a>" ;
        i.putExtra("osn.intent.internal.reference", sUrl);
        setResult(RESULT_OK, i);
    }

    private String getType( String sType) {
        // Keeps the text after the first '/'. When there is no '/', indexOf returns -1, so
        // substring starts at 0 and the whole string is kept. Three suffixes are then renamed:
        // "file" becomes "artifact", "wall-group" becomes "group", and "wall" becomes "user".
        String sRet = sType.substring(sType.indexOf('/') + 1);
        if (sRet.equals("file")) {
            sRet = "artifact";
        }
        if (sRet.equals("wall-group")) {
            sRet = "group";
        }
        if (sRet.equals("wall")) {
            sRet = "user";
        }

        return sRet;
    }

    @Override
    public void onSearchBarExecuteSearch() {
        // Resets the index and the list, shows progress, then starts a SearchThread, which reads
        // the query itself and clears the list again before refilling it.
        hideListAndDisplayProgress();
        m_startingIndex.set(0);
        m_backingList.clear();

        getListItems(new SearchThread(m_startingIndex.get(), NUM_ITEMS));
    }

    @Override
    public void onSearchBarHideSoftKeyboard( View searchTextField) {
        hideSoftKeyboard(searchTextField);
    }

    /**
     * Cancels any pending debounced search and hides the list.
     */
    @Override
    public void onSearchBarClear() {
        m_handler.removeCallbacks(m_executeSearchRunnable);
        m_listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each change cancels the pending search and schedules a new one 800 ms later, so a search
     * runs only after typing pauses. For example, keystrokes at 0, 300 and 600 ms produce one
     * search at about 1400 ms.
     */
    @Override
    public void onSearchQueryChanged() {
        m_handler.removeCallbacks(m_executeSearchRunnable);
        m_handler.postDelayed(m_executeSearchRunnable, 800);
    }

    protected boolean accept(XConversationGetInfo cgi) {
        return accept(cgi.ConversationInfo);
    }

    /**
     * Returns false only for the conversation being edited. With the default ID of 0, every
     * conversation with a non-zero ID passes.
     */
    protected boolean accept(XConversationInfo ci) {
        long lConvoId = ci.ID.toLong();
        return m_lConversationId != lConvoId;
    }
}
