/*
 * Robolectric tests of favorites. The first test favorites one of two files through the client's
 * favorites service, checks that only it is listed under the Favorites filter, then removes it
 * from its row menu and waits for the count to reach zero. The second test removes a favorite
 * through a web request to the server, forces the favorites cache to expire by reflection, and
 * checks that markFavorites clears the file's mark.
 */
package com.oracle.ccs.documents.android.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import oracle.webcenter.sync.client.FavoritesService;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.impl.FavoritesServiceImpl;

import standin.StandInServers;

/** The favorites list of the Files home, and taking an item off it from its row menu. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FavoritesTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void favoritesListAndUnfavorite() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        // Favorites are keyed by the file id that addFile returns, with the "fFileGUID:" prefix.
        String a = m_servers.content().addFile("casey", null, "a.txt", "A".getBytes(StandardCharsets.UTF_8));
        m_servers.content().addFile("casey", null, "b.txt", "B".getBytes(StandardCharsets.UTF_8));
        DocsHost.client().getFavoritesService().addFavorites(Collections.singletonList("fFileGUID:" + a));

        Activity favorites = DocsHost.home(session.screen, R.id.documents_filter_favorites);
        // Only a.txt was favorited, so b.txt must not be listed.
        assertEquals(Collections.singletonList("a.txt"), DocsHost.names(favorites));

        DocsHost.rowMenu(favorites, 0, R.id.athena_id_action_unfavorite);
        // The row menu's unfavorite runs off the test thread, so the count is polled with a 1000
        // limit.
        assertTrue(AppHost.waitFor(() -> DocsHost.client().getFavoritesService().getNumFavorites() == 0, 1000));
    }

    @Test
    public void aFavoriteRemovedElsewhereIsNoLongerMarked() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        String id = "fFileGUID:" + m_servers.content().addFile("casey", null, "a.txt", "A".getBytes(StandardCharsets.UTF_8));
        FavoritesService favorites = DocsHost.client().getFavoritesService();
        favorites.addFavorites(Collections.singletonList(id));
        File file = DocsHost.client().getItemsService().getFile(id);
        // markFavorites sets the file's favorite flag from the service's set of favorites, which
        // is filled and cached here.
        favorites.markFavorites(Collections.singletonList(file));
        assertTrue(file.isFavorite());

        // the user takes it off the favorites on the web, and the app's favorites refresh later
        HttpURLConnection web = (HttpURLConnection) new URL(m_servers.url() + "/documents/web?IdcService=DELETE_FAVORITES&IsJson=1&items=" + id).openConnection();
        web.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("casey:casey-pass-1".getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, web.getResponseCode());
        // the cache's five minutes are up
        Field expiry = FavoritesServiceImpl.class.getDeclaredField("favoritesSetExpiryTime");
        expiry.setAccessible(true);
        // Moving the expiry just into the past makes the next markFavorites refetch instead of
        // reusing the cached set.
        expiry.setLong(favorites, System.currentTimeMillis() - 1);

        favorites.markFavorites(Collections.singletonList(file));
        // Without the refetch the stale cached set would keep the file marked.
        assertFalse("a.txt is still marked as a favorite", file.isFavorite());
    }
}
