/*
 * Registers an enabled application on the server with one ui action whose trigger is select. robin
 * owns one file and views casey's shared Team folder. For each file the test opens the details
 * from the row's menu, then checks the tab titles. For the viewed file it selects the action's tab
 * and checks the URL its WebView loaded. The helper details waits for a given tab count, and tabs
 * collects the titles.
 */
package com.oracle.ccs.documents.android.actionfmwk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.ccs.documents.android.preview.PreviewHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.StandInServers;

/** A custom action the server sets to show on selection becomes a tab of the file's details. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomActionTabsTest {

    /**
     * Started by the test and stopped in stop(); it stays null if the start throws first.
     */
    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    /** robin's own file shows every tab once; a file of a folder he only views shows the action's page and no Versions. */
    @Test
    public void aSelectActionIsATabOfTheDetails() throws Exception {
        m_servers = StandInServers.start(0);
        // The action's name, Audit trail, becomes the tab title. The second argument is true; in
        // CustomActionsTest, an application given false is left out.
        m_servers.content().putApplication("audit", true, "{\"baseURL\":\"http://localhost:1/au/\",\"actions\":["
                + "{\"id\":\"audit\",\"name\":\"Audit trail\",\"type\":\"ui\",\"trigger\":\"select\",\"invoke\":{\"url\":\"audit/{item.id}\"}}]}");
        m_servers.content().addFile("robin", null, "mine.txt", "hi".getBytes(StandardCharsets.UTF_8));
        String team = m_servers.content().addFolder("casey", null, "Team");
        // Keeps the id addFile returns, which the action's {item.id} must turn into.
        String notes = m_servers.content().addFile("casey", team, "notes.txt", "hola".getBytes(StandardCharsets.UTF_8));
        // robin only views the folder, which is why his details for notes.txt lack the Versions
        // tab.
        m_servers.content().share(team, "robin", "viewer");
        Activity dashboard = AppHost.signIn(AppHost.startAtSignInForm(), m_servers.url(), "robin", "robin-pass-2");
        Activity home = FilesHost.navigate(dashboard, R.id.nav_files);
        // robin's home shows two rows: his own file and the shared Team folder.
        FilesHost.items(home, 2);

        Activity mine = details(home, "mine.txt", 5);
        // Comparing the size of a set with 5 proves that no title repeats: each tab shows once.
        assertEquals("tabs: " + tabs(mine), 5, new HashSet<>(tabs(mine)).size());
        assertTrue("tabs: " + tabs(mine), tabs(mine).containsAll(Arrays.asList("Versions", "Audit trail")));

        FilesHost.open(home, "Team");
        Activity folder = AppHost.start(FilesHost.nextExplicit(home));
        FilesHost.items(folder, 1);
        // Expects four tabs, one fewer than for his own file: Versions is missing.
        Activity viewed = details(folder, "notes.txt", 4);
        assertTrue("tabs: " + tabs(viewed), tabs(viewed).contains("Audit trail") && !tabs(viewed).contains("Versions"));
        // Uses the title's index among the tab titles as the pager's page index.
        FilesHost.find(viewed.getWindow().getDecorView(), ViewPager.class).setCurrentItem(tabs(viewed).indexOf("Audit trail"));
        AppHost.waitFor(() -> !PreviewHost.views(viewed, WebView.class).isEmpty()
                && Shadows.shadowOf(PreviewHost.views(viewed, WebView.class).get(0)).getLastLoadedUrl() != null);
        assertEquals("http://localhost:1/au/audit/" + notes, Shadows.shadowOf(PreviewHost.views(viewed, WebView.class).get(0)).getLastLoadedUrl());
    }

    /** Opens the named file's details from its row's menu and waits until they show the given number of tabs. */
    private static Activity details(Activity list, String name, int count) throws InterruptedException {
        // rowAction reports whether the row's properties action was run; false fails here.
        assertTrue(FilesHost.rowAction(list, name, R.id.athena_id_action_properties));
        Activity details = AppHost.start(FilesHost.nextExplicit(list));
        // Waits for an exact count. If the count is never reached, the details are still returned,
        // and the caller's assertions show the titles.
        AppHost.waitFor(() -> tabs(details).size() == count);
        return details;
    }

    /**
     * Collects the titles of every TabLayout in the screen, in order. A tab with no text adds
     * "null" through String.valueOf.
     */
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
