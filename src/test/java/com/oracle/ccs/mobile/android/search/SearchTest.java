/*
 * Exercises AndroidSearchActivity against the servers started at sign-in. start() seeds a
 * document, a conversation and a message that all mention the budget, then opens the screen. Tests
 * then either deliver a submitted query the way the system does, through onNewIntent with
 * ACTION_SEARCH, or type into the SearchView to get suggestions. They read rows from the
 * activity's adapters: m_instantSearchAdapter for suggestions, and the osn_listview adapter for
 * results. The last test goes from a search result into a public conversation, joins it and posts.
 * m_servers is set by start() or by that test and stopped after each test.
 */
package com.oracle.ccs.mobile.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.documents.android.preview.FilePreviewSingleActivity;
import com.oracle.ccs.documents.android.preview.PreviewHost;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServers;
import standin.social.SocialServer;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.search.infos.XSearchResultInfo;

/** Search across documents, conversations and messages, and the suggestions shown while typing; joining a public conversation found. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchTest {

    /**
     * Stays null until a sign-in succeeds, which is why stop() checks it.
     */
    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void searchFindsDocumentsConversationsAndMessages() throws Exception {
        AndroidSearchActivity search = start();
        // as the system delivers a submitted search
        search.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "budget*"));
        // The wait result is not asserted here; if the rows never arrive, the exact comparison
        // below fails instead. Six is the number of expected rows.
        AppHost.waitFor(() -> rows(search).size() >= 6);
        List<String> rows = rows(search);
        // Each section header comes before its rows. Documents appear by file name, conversations
        // by name, and messages by snippet, as rows() maps them.
        assertEquals(List.of("Documents", "budget.txt", "Conversations", "Budget review", "Messages", "the budget is due friday"), rows);
    }

    @Test
    public void aSuggestedConversationShowsItsNameAsWritten() throws Exception {
        AndroidSearchActivity search = start();
        // Created after the screen opens, so it can only appear through a live lookup. The
        // characters <, > and & check that the name is shown as plain text rather than read as
        // markup.
        SocialServer.of(m_servers.server()).createConversation("casey", "Budget <draft> & notes");
        ((SearchView) search.findViewById(R.id.oracle_searchview)).setQuery("budg", false);
        // -1 means not found yet; the array lets the lambda write the index.
        int[] row = {-1};
        assertTrue(AppHost.waitFor(() -> {
            for (int i = 0; i < search.m_instantSearchAdapter.getCount(); i++) {
                Object item = search.m_instantSearchAdapter.getItem(i);
                // The "Budget <" prefix picks the new conversation over "Budget review". If
                // several rows match, the last one wins.
                if (item instanceof XAutoCompleteInfo && ((XAutoCompleteInfo) item).Name.startsWith("Budget <")) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }));
        // Builds the row view straight from the adapter, with a throwaway ListView as parent.
        View shown = search.m_instantSearchAdapter.getView(row[0], null, new ListView(search));
        assertEquals("Budget <draft> & notes", ((TextView) shown.findViewById(R.id.row_text)).getText().toString());
    }

    @Test
    public void aSuggestedDocumentOpensItsPreview() throws Exception {
        AndroidSearchActivity search = start();
        ((SearchView) search.findViewById(R.id.oracle_searchview)).setQuery("budg", false);
        // other suggestions may show before the documents' answer is in
        int[] document = {-1};
        assertTrue(AppHost.waitFor(() -> {
            // The loop condition stops at the first document row.
            for (int i = 0; i < search.m_instantSearchAdapter.getCount() && document[0] < 0; i++) {
                if (search.m_instantSearchAdapter.getItem(i) instanceof XSearchResultInfo) {
                    document[0] = i;
                }
            }
            return document[0] >= 0;
        }));
        // as the suggestion drop-down reports a tap
        search.onItemClick(new ListView(search), null, document[0], document[0]);
        // Holds the preview intent found inside the lambda.
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> {
            // Drains every started intent and keeps the last one aimed at
            // FilePreviewSingleActivity. Intents with no component are skipped.
            for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(FilePreviewSingleActivity.class.getName())) {
                    next[0] = started;
                }
            }
            return next[0] != null;
        });
        // setup() takes the preview through create, start and resume.
        FilePreviewSingleActivity preview = Robolectric.buildActivity(FilePreviewSingleActivity.class, next[0]).setup().get();
        // Waits both for a WebView to exist and for it to load a URL.
        AppHost.waitFor(() -> !PreviewHost.views(preview, WebView.class).isEmpty()
                && Shadows.shadowOf(PreviewHost.views(preview, WebView.class).get(0)).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf(PreviewHost.views(preview, WebView.class).get(0)).getLastLoadedUrl();
        // The preview must ask for the HTML5 rendition.
        assertTrue(url, url.contains("AuxRenditionType=html5"));
    }

    @Test
    public void suggestionsFollowTextTypedBeforeEarlierOnesArrived() throws Exception {
        AndroidSearchActivity search = start();
        SearchView field = search.findViewById(R.id.oracle_searchview);
        field.setQuery("budg", false);
        // Waits for the first lookup's answers, so the runnable below has been set.
        assertTrue(AppHost.waitFor(() -> search.m_instantSearchAdapter.getCount() > 0));
        // as the pause after typing runs the lookup, and the user types on before its answers are back
        Runnable lookup = search.m_instantSearchRunnable;
        field.setQuery("budgx", false);
        lookup.run();
        field.setQuery("budgxy", false);
        lookup.run();
        // "budgxy" matches nothing. So this passes only when no search-result row is left from
        // "budg" and at least one EmptyInfo row shows the empty answer for the latest text.
        assertTrue("the suggestions shown are those for \"budgxy\"", AppHost.waitFor(() -> {
            boolean empty = false;
            for (int i = 0; i < search.m_instantSearchAdapter.getCount(); i++) {
                Object row = search.m_instantSearchAdapter.getItem(i);
                if (row instanceof XSearchResultInfo) {
                    return false;
                }
                empty |= row instanceof EmptyInfo;
            }
            return empty;
        }));
    }

    @Test
    public void aPublicConversationFoundIsReadThenJoinedAndPostedIn() throws Exception {
        // robin signs in; casey owns the public conversation, and robin is not yet a member of it.
        AppHost.Session session = AppHost.startSignedIn("robin", "robin-pass-2");
        m_servers = session.servers;
        SocialServer social = SocialServer.of(m_servers.server());
        long id = social.createPublicConversation("casey", "Town hall");
        social.post("casey", id, "questions welcome");

        // Searches by name and opens the row titled "Town hall" as a conversation screen.
        ConversationFragmentActivity screen = LiveJobs.open(LiveJobs.search(session.screen, "Town hall"), "Town hall", ConversationFragmentActivity.class);
        BaseConversationFragment posts = ConvHost.posts(screen);
        // Before joining, robin can already read the posts and sees the banner button.
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).contains("questions welcome") && AppHost.shown(screen, R.id.banner_button)));
        screen.findViewById(R.id.banner_button).performClick();
        // The click must make robin a member on the server.
        assertTrue(AppHost.waitFor(() -> social.conversations("robin").contains("Town hall")));
        // Runs the services the app started so far, since Robolectric does not run them by itself.
        LiveJobs.runStartedServices();
        ConvHost.post(posts, "count me in");
        assertTrue(AppHost.waitFor(() -> social.posts(id).contains("count me in")));
        // opened from search around its last post, the screen shows new posts at its bottom: robin's own, then casey's
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).equals(social.posts(id))));
        social.post("casey", id, "welcome robin");
        // A post by casey that arrives later must also be appended.
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).equals(social.posts(id))));
    }

    /** Signs in with a document, a conversation and a message that all speak of the budget, and opens the search screen from the menu. */
    private AndroidSearchActivity start() throws Exception {
        // casey signs in; robin takes part only as a poster on the server.
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        SocialServer social = SocialServer.of(m_servers.server());
        long conversation = social.createConversation("casey", "Budget review", "robin");
        social.post("robin", conversation, "the budget is due friday");
        // The file name matches "budget*"; its contents play no part in the match.
        m_servers.content().addFile("casey", null, "budget.txt", "numbers".getBytes(StandardCharsets.UTF_8));
        // Opens the screen from the signed-in screen's context, as the menu would.
        return Robolectric.buildActivity(AndroidSearchActivity.class, new Intent(session.screen, AndroidSearchActivity.class)).setup().get();
    }

    /** The rows the result list shows: section headers, document and conversation names, message texts. */
    private static List<String> rows(AndroidSearchActivity search) {
        // Stays empty until the result list has an adapter with rows.
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = ((ListView) search.findViewById(R.id.osn_listview)).getAdapter();
        // The adapter is null before any results arrive, so the loop guards against it.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof HeaderInfo) {
                rows.add(((HeaderInfo) row).getHeader());
            } else if (row instanceof XSearchResultInfo && ((XSearchResultInfo) row).ObjectInfo instanceof XDocumentSearchResultInfo) {
                rows.add(((XDocumentSearchResultInfo) ((XSearchResultInfo) row).ObjectInfo).Item.getName());
            } else if (row instanceof XSearchResultInfo && ((XSearchResultInfo) row).ObjectInfo instanceof XChatInfo) {
                // Message rows show the matching snippet rather than a name.
                rows.add(((XSearchResultInfo) row).Snippet);
            } else if (row instanceof XSearchResultInfo) {
                rows.add(((XSearchResultInfo) row).ObjectInfo.Name);
            }
        }
        return rows;
    }
}
