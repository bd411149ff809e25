package com.oracle.ccs.documents.android.folder;

import static org.junit.Assert.assertEquals;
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

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import standin.StandInServers;

/** D13: the favorites list of the Files home, and taking an item off it from its row menu. */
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
        String a = m_servers.content().addFile("casey", null, "a.txt", "A".getBytes(StandardCharsets.UTF_8));
        m_servers.content().addFile("casey", null, "b.txt", "B".getBytes(StandardCharsets.UTF_8));
        DocsHost.client().getFavoritesService().addFavorites(Collections.singletonList("fFileGUID:" + a));

        Activity favorites = DocsHost.home(session.screen, R.id.documents_filter_favorites);
        assertEquals(Collections.singletonList("a.txt"), DocsHost.names(favorites));

        DocsHost.rowMenu(favorites, 0, R.id.athena_id_action_unfavorite);
        assertTrue(AppHost.waitFor(() -> DocsHost.client().getFavoritesService().getNumFavorites() == 0, 1000));
    }
}
