/*
 * Turns on the asset management setting, signs in and opens the search of all assets from the
 * drawer. The first test adds a picture to the Marketing repository on the session's server and
 * checks the listing, the thumbnails, a keyword search and a second filter. The second test checks
 * that the list still shows on a screen narrower than one tile. Each session goes to a field so
 * the after-method stops its servers.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SearchView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.management.ManagementServer;

/** All the assets of a repository, by keyword too, behind the advanced setting. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchAllAssetsTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void listsTheAssetsOfTheChosenRepository() throws Exception {
        AssetsHost.turnOn(ApplicationPreference.ADVANCED_PREFERENCE_ENABLE_AR_MGMT);
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        ManagementServer server = ManagementServer.of(m_session.servers.server());
        // The added picture is 90 by 60, and the test expects its thumbnail to stay 60 high rather
        // than grow to the 200 width that harbor's 320 by 240 picture gets.
        server.addAsset(server.repositoryId("Marketing"), "dune.jpg", "image/jpeg", AppHost.picture("jpeg", 90, 60), "casey");
        Activity search = AssetsHost.navigate(m_session.screen, R.id.nav_ar_search_all_assets);
        assertTrue(search instanceof ARSearchAllAssetsActivity);
        AssetsHost.assertListShows(search, "harbor", "meadow", "brief", "dune");
        // a picture's tile shows its own picture (harbor's 320 by 240 as a 200 wide thumbnail), another file its type
        assertTrue(AppHost.waitFor(() -> AssetsHost.thumbnail(search, "harbor") != null && AssetsHost.thumbnail(search, "dune") != null
                && AssetsHost.row(search, "brief").findViewById(R.id.oracle_thumbnail_text).isShown()));
        assertEquals(200, AssetsHost.thumbnail(search, "harbor").getWidth());
        assertEquals(60, AssetsHost.thumbnail(search, "dune").getHeight());
        assertEquals("txt", ((TextView) AssetsHost.row(search, "brief").findViewById(R.id.oracle_thumbnail_text)).getText().toString());
        ((SearchView) search.findViewById(R.id.oracle_searchview)).setQuery("meadow", false);
        search.findViewById(R.id.oracle_search_button).performClick();
        // The search result arrives after the click, so the wait is for harbor's row to leave the
        // list before meadow's is checked.
        AppHost.waitFor(() -> AssetsHost.row(search, "harbor") == null);
        AssetsHost.assertListShows(search, "meadow");
        assertNull(AssetsHost.row(search, "harbor"));
        ((SearchView) search.findViewById(R.id.oracle_searchview)).setQuery("", false);
        // The argument is a filter id, not a position: select walks the filters until one has id
        // 1, and that filter lists diagram but not harbor.
        AssetsHost.select((ARSearchAllAssetsActivity) search, 1);
        AssetsHost.assertListShows(search, "diagram");
        assertNull(AssetsHost.row(search, "harbor"));
    }

    @Test
    public void listsTheAssetsOnANarrowScreen() throws Exception {
        AssetsHost.turnOn(ApplicationPreference.ADVANCED_PREFERENCE_ENABLE_AR_MGMT);
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        // narrower than one tile with its spacing
        RuntimeEnvironment.setQualifiers("w150dp-h480dp");
        Activity search = AssetsHost.navigate(m_session.screen, R.id.nav_ar_search_all_assets);
        AssetsHost.assertListShows(search, "harbor", "meadow");
    }
}
