/*
 * Defines custom actions on the server as JSON applications, then opens a file's preview as casey.
 * The first test checks which actions reach the menu and that choosing one starts
 * AFActionActivity. That screen takes its title from the strings table and loads baseURL plus the
 * action's url, with {item.name} filled in. The second test sets a default time zone. It checks
 * that {item.modifiedAt} becomes the file's modified time in UTC and {user.timeZone} becomes the
 * zone id, both URL-encoded. The zone is restored after each test.
 */
package com.oracle.ccs.documents.android.actionfmwk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.ccs.documents.android.preview.PreviewHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.StandInServers;

/** Custom actions the server defines show in the preview's menu and open their page with the item's values. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomActionsTest {

    private StandInServers m_servers;
    /**
     * Read when the test instance is built, before any test changes the default.
     */
    private final TimeZone m_zone = TimeZone.getDefault();

    @After
    public void stop() {
        // Restored before the servers are stopped, so an exception from stop cannot leave the
        // changed zone for later tests.
        TimeZone.setDefault(m_zone);
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void aMenuActionOpensItsPageForTheFile() throws Exception {
        m_servers = StandInServers.start(0);
        // translator holds two menu actions. translate's name is lower case, but the strings table
        // gives "Translate", and that is the title expected in the menu and on the action screen.
        // signed sends headers.
        m_servers.content().putApplication("translator", true, "{\"baseURL\":\"http://localhost:1/tr/\",\"actions\":["
                + "{\"id\":\"translate\",\"name\":\"translate\",\"type\":\"ui\",\"trigger\":\"menu\",\"invoke\":{\"url\":\"page?name={item.name}\"}},"
                + "{\"id\":\"signed\",\"name\":\"Signed\",\"type\":\"ui\",\"trigger\":\"menu\",\"invoke\":{\"url\":\"s\",\"headers\":{\"X-Key\":\"1\"}}}],"
                + "\"strings\":{\"en\":{\"translate\":\"Translate\"}}}");
        // false disables this application, so "Old" must not reach the menu.
        m_servers.content().putApplication("retired", false, "{\"baseURL\":\"http://localhost:1/old/\",\"actions\":["
                + "{\"id\":\"old\",\"name\":\"Old\",\"type\":\"ui\",\"trigger\":\"menu\",\"invoke\":{\"url\":\"x\"}}]}");
        m_servers.content().addFile("casey", null, "notes.txt", "hola".getBytes(StandardCharsets.UTF_8));
        Activity dashboard = AppHost.signIn(AppHost.startAtSignInForm(), m_servers.url(), "casey", "casey-pass-1");

        Activity preview = PreviewHost.tap(PreviewHost.openFiles(dashboard, 1), "notes.txt");
        // The action may be missing from the menu at first, so the test waits for it before
        // reading the titles.
        AppHost.waitFor(() -> menuTitles(preview).contains("Translate"));
        // actions of disabled applications and actions that need headers are left out
        List<String> titles = menuTitles(preview);
        assertTrue(titles.toString(), titles.contains("Translate") && !titles.contains("Signed") && !titles.contains("Old"));

        AppHost.clickMenu(preview, 0);
        // A one-element array lets the lambda store the intent it finds.
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> {
            // Reads every queued start until the queue is empty, and keeps the last one naming
            // AFActionActivity; all the others are discarded.
            for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(AFActionActivity.class.getName())) {
                    next[0] = started;
                }
            }
            return next[0] != null;
        });
        // Built directly with Robolectric, because this test does not use ShellHost's screen
        // following.
        AFActionActivity action = Robolectric.buildActivity(AFActionActivity.class, next[0]).setup().get();
        AppHost.waitFor(() -> !PreviewHost.views(action, WebView.class).isEmpty()
                && Shadows.shadowOf(PreviewHost.views(action, WebView.class).get(0)).getLastLoadedUrl() != null);
        assertEquals("Translate", action.getTitle().toString());
        assertEquals("http://localhost:1/tr/page?name=notes.txt",
                Shadows.shadowOf(PreviewHost.views(action, WebView.class).get(0)).getLastLoadedUrl());
    }

    @Test
    public void anActionGetsTheItemTimeInUtcAndTheUserTimeZone() throws Exception {
        // A zone away from UTC makes a local time differ from the UTC one. Its id also holds a
        // slash, which must arrive encoded as %2F.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        m_servers = StandInServers.start(0);
        m_servers.content().putApplication("stamp", true, "{\"baseURL\":\"http://localhost:1/st/\",\"actions\":["
                + "{\"id\":\"stamp\",\"name\":\"Stamp\",\"type\":\"ui\",\"trigger\":\"menu\",\"invoke\":{\"url\":\"page?at={item.modifiedAt}&tz={user.timeZone}\"}}]}");
        String guid = m_servers.content().addFile("casey", null, "notes.txt", "hola".getBytes(StandardCharsets.UTF_8));
        Activity dashboard = AppHost.signIn(AppHost.startAtSignInForm(), m_servers.url(), "casey", "casey-pass-1");

        Activity preview = PreviewHost.tap(PreviewHost.openFiles(dashboard, 1), "notes.txt");
        AppHost.waitFor(() -> menuTitles(preview).contains("Stamp"));
        AppHost.clickMenu(preview, 0);
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> {
            for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(AFActionActivity.class.getName())) {
                    // As in the first test, the last matching start wins.
                    next[0] = started;
                }
            }
            return next[0] != null;
        });
        AFActionActivity action = Robolectric.buildActivity(AFActionActivity.class, next[0]).setup().get();
        AppHost.waitFor(() -> !PreviewHost.views(action, WebView.class).isEmpty()
                && Shadows.shadowOf(PreviewHost.views(action, WebView.class).get(0)).getLastLoadedUrl() != null);

        // Builds the expected time separately: the Z is a literal, the zone is UTC, and
        // Locale.ENGLISH keeps the digits ASCII.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Asks the server for the file by the fFileGUID: form of the id addFile returned.
        String modified = utc.format(DocsHost.client().getItemsService().getFile("fFileGUID:" + guid).getModifiedTime().getTime());
        // URLEncoder turns the colons of HH:mm:ss into %3A, so the expected query matches the
        // encoded URL the WebView loaded.
        assertEquals("http://localhost:1/st/page?at=" + URLEncoder.encode(modified, "UTF-8") + "&tz=Asia%2FKolkata",
                Shadows.shadowOf(PreviewHost.views(action, WebView.class).get(0)).getLastLoadedUrl());
    }

    /**
     * Returns the options menu's titles in order, or an empty list while the screen has no menu
     * yet.
     */
    private static List<String> menuTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }
}
