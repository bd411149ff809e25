package com.oracle.ccs.documents.android.actionfmwk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.DocumentsActivity;
import com.oracle.ccs.documents.android.item.ItemDetailsTabbedActivity;
import com.oracle.ccs.documents.android.preview.PreviewHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import oracle.webcenter.sync.data.Item;
import standin.StandInServers;

/** D18: a custom action the server sets to show on selection becomes a tab of the file's details. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomActionTabsTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void aSelectActionIsATabOfTheDetails() throws Exception {
        m_servers = StandInServers.start(0);
        m_servers.content().putApplication("review", true, "{\"baseURL\":\"http://localhost:1/rv/\",\"actions\":["
                + "{\"id\":\"review\",\"name\":\"Review\",\"type\":\"ui\",\"trigger\":\"select\",\"invoke\":{\"url\":\"r?id={item.id}\"}}]}");
        m_servers.content().addFile("casey", null, "notes.txt", "hola".getBytes(StandardCharsets.UTF_8));
        Activity dashboard = AppHost.signIn(AppHost.startAtSignInForm(), m_servers.url(), "casey", "casey-pass-1");
        DocumentsActivity files = PreviewHost.openFiles(dashboard, 1);
        Item notes = (Item) PreviewHost.adapter(files).getItem(0);

        // The details' loads run one at a time, in the order the screen starts them: the item's conversations come
        // before the custom actions, which the item's load starts. In the other order the app shows no Review tab.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        ItemDetailsTabbedActivity details = Robolectric.buildActivity(ItemDetailsTabbedActivity.class, ContentApplication.appCtx()
                .getIntentGenerator().buildItemDetailIntentDOCS(files, notes, null, false, null, -1)).setup().get();
        AppHost.waitFor(() -> tabs(details).contains("Review"));
        assertTrue("tabs: " + tabs(details), tabs(details).contains("Review"));
    }

    private static List<String> tabs(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (TabLayout tabs : PreviewHost.views(activity, TabLayout.class)) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.add(String.valueOf(tabs.getTabAt(i).getText()));
            }
        }
        return titles;
    }
}
