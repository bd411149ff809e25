package com.oracle.ccs.documents.android.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.webkit.WebView;
import android.widget.ListView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.DocumentsActivity;
import com.oracle.ccs.documents.android.application.AboutFragment;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.application.LegalActivity;
import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.ccs.documents.android.application.ShellHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.ccs.documents.android.dashboard.DashboardActivity;
import com.oracle.ccs.documents.android.session.LoginActivity;
import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import oracle.webcenter.sync.client.help.HelpUrlBuilder;
import standin.StandInServers;

/**
 * The product tour at the first start, the quick help, coach marks and their reset, about with What's New and the legal pages;
 * the rate dialog at each 100th connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HelpTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void tourHelpAboutWhatsNewAndLegal() throws Exception {
        m_servers = StandInServers.start(0);
        Activity login = AppHost.startAtSignInForm();
        Activity tour = ShellHost.open(resolve(login, "oracle.wcc.intent.action.PRODUCT_TOUR"));
        assertTrue(tour instanceof ProductTourActivity);
        for (int page = 0; page < 10 && !tour.isFinishing(); page++) {
            tour.findViewById(R.id.oracle_button_ok_docs).performClick(); // Next ... Get Started
            ShadowLooper.idleMainLooper();
        }
        assertTrue(tour.isFinishing());
        assertTrue(PreferenceKeys.isProductTourDone(tour));

        Activity dashboard = AppHost.signIn(login, m_servers.url(), "casey", "casey-pass-1");
        assertFalse(WhatsNewActivity.displayWhatsNewItems(dashboard)); // a first install shows the tour, not What's New

        Activity help = ShellHost.openFromDrawer(dashboard, R.id.nav_help);
        HelpUrlBuilder url = new HelpUrlBuilder();
        url.setLocale(Locale.getDefault());
        assertEquals(url.getUrl(), Shadows.shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());

        // coach marks: the Files home explains itself once; closing that makes the reset in About available
        ShellHost.chooseInDrawer(dashboard, R.id.nav_files);
        Activity files = ShellHost.openNext(dashboard, DocumentsActivity.class);
        Button[] close = new Button[1];
        AppHost.waitFor(() -> (close[0] = coachMarkButton(files.getWindow().getDecorView())) != null);
        close[0].performClick();
        assertFalse(CoachMarkManager.areAllCoachMarksDisplayed(files));

        Activity about = ShellHost.openFromDrawer(dashboard, R.id.nav_info);
        ShellHost.click(about, AboutFragment.KEY_PREF_RESET_COACH_MARKS);
        ShellHost.confirm();
        assertTrue(CoachMarkManager.areAllCoachMarksDisplayed(about));
        // the version the feedback mail reports
        assertEquals(Version.getVersion(), ShellHost.preferences(about).findPreference("pref_key_version").getSummary());
        ShellHost.click(about, "pref_key_whats_new");
        WhatsNewActivity whatsNew = ShellHost.openNext(about, WhatsNewActivity.class);
        ListView items = whatsNew.findViewById(R.id.whats_new_list);
        assertEquals(whatsNew.getResources().getStringArray(R.array.whats_new_labels).length, items.getAdapter().getCount());
        items.getAdapter().getView(items.getAdapter().getCount() - 1, null, items).findViewById(R.id.whats_new_button).performClick();
        assertTrue(whatsNew.isFinishing());

        ShellHost.click(about, "pref_key_third_party");
        LegalActivity legal = ShellHost.openNext(about, LegalActivity.class);
        WebView page = (WebView) ((ViewGroup) legal.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/legal/third_party_notices.html", Shadows.shadowOf(page).getLastLoadedUrl());

        // at the 100th connection the dashboard asks for a rating; after Don't Ask Again, the 200th does not
        assertNull(rateDialog());
        reconnectAsTheConnection(100);
        Dialog rate = rateDialog();
        assertNotNull(rate);
        rate.findViewById(R.id.osn_rate_button_never).performClick();
        assertFalse(rate.isShowing());
        reconnectAsTheConnection(200);
        assertNull(rateDialog());
    }

    /** A link in the quick help that no app on the device opens, such as a mail link without a mail app, leaves the help open. */
    @Test
    public void aLinkNoAppOpensLeavesTheHelpOpen() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        Activity help = ShellHost.openFromDrawer(session.screen, R.id.nav_help);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as Android, which refuses a start no app takes
        WebView page = help.findViewById(R.id.webView);
        assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@example.com"));
        assertFalse(help.isFinishing());
    }

    /**
     * The user starts the app again from the launcher; it connects by itself, as the given connection since the
     * install (the count the app keeps is set to the one before), and goes to the dashboard.
     */
    private static void reconnectAsTheConnection(int connection) throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String count = InternalPreference.OSN_INTERNAL_PREFERENCE_CONNECTION_COUNT.getId();
        preferences.edit().putInt(count, connection - 1).commit();
        Intent dashboard = ShellHost.nextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get());
        AppHost.waitFor(() -> preferences.getInt(count, 0) == connection); // the app counts it on its own thread
        assertEquals(connection, preferences.getInt(count, 0));
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        ShellHost.open(dashboard);
    }

    /** The dialog shown that asks "Rate the App", or null. */
    private static Dialog rateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AssetsHost.find(dialog.getWindow().getDecorView(), "Rate the App") != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The close (or next) button of the coach marks a screen shows, or null. */
    private static Button coachMarkButton(View view) {
        if (view instanceof Button) {
            String text = ((Button) view).getText().toString();
            return text.equals(view.getContext().getString(R.string.coach_marks_button_text_close))
                    || text.equals(view.getContext().getString(R.string.coach_marks_button_text_next)) ? (Button) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = coachMarkButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen an implicit start of the app resolves to, as Android resolves it. */
    private static Intent resolve(Activity from, String action) {
        for (Intent started; (started = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
            if (action.equals(started.getAction())) {
                ResolveInfo info = from.getPackageManager().resolveActivity(started, 0);
                assertNotNull(action + " resolves to no screen", info);
                return new Intent(started).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        throw new AssertionError(action + " was not started");
    }
}
