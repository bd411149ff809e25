/*
 * Exercises sign-in through the real login screens against StandInServers set up per test: a plain
 * sign-in, refusals for a wrong or empty password, an unreachable server and a STARTER license,
 * and an OAuth flow. Robolectric's WebView loads nothing, so browse performs each page load over
 * HttpURLConnection and feeds the app's WebViewClient and script interface by hand. It follows
 * redirects until the client takes over a URL. oauthPage fills in the server field and presses OK
 * until the OAuth dialog's web view appears, allowing for one extra warning round.
 */
package com.oracle.ccs.documents.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.application.ShellHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.ccs.documents.android.dashboard.DashboardActivity;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServers;

/** Sign-in from the launcher, and the sign-ins the app refuses with its own messages. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SignInTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void signsInToTheDashboard() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        assertTrue(session.screen instanceof DashboardActivity);
    }

    @Test
    public void wrongPasswordAndEmptyPasswordAreRefused() throws Exception {
        m_servers = StandInServers.start(0);
        Activity login = AppHost.startAtSignInForm();
        // A refused sign-in gives null, and the message on the form names the reason.
        assertNull(AppHost.signIn(login, m_servers.url(), "casey", "not-her-password"));
        assertEquals(login.getString(R.string.login_failed_invalid_credentials), AppHost.errorShown(login));
        // An empty password is refused with an input message, which differs from the
        // invalid-credentials message.
        assertNull(AppHost.signIn(login, m_servers.url(), "casey", ""));
        assertEquals(login.getString(R.string.login_error_input_invalid_password), AppHost.errorShown(login));
    }

    @Test
    public void unknownServerIsRefused() throws Exception {
        Activity login = AppHost.startAtSignInForm();
        // Port 1 on localhost serves as a server that cannot be reached; only the start of the
        // message is compared.
        assertNull(AppHost.signIn(login, "http://localhost:1", "casey", "casey-pass-1"));
        assertTrue(AppHost.errorShown(login).startsWith(login.getString(R.string.login_failed)));
    }

    @Test
    public void starterEditionServerIsRefused() throws Exception {
        m_servers = StandInServers.start(0);
        // The STARTER license type makes the app block the sign-in with its own message.
        m_servers.content().setLicenseType("STARTER");
        Activity login = AppHost.startAtSignInForm();
        assertNull(AppHost.signIn(login, m_servers.url(), "casey", "casey-pass-1"));
        assertEquals(login.getString(R.string.login_starter_edition_blocked), AppHost.errorShown(login));
    }

    @Test
    public void oauthSignInThroughTheServersPage() throws Exception {
        m_servers = StandInServers.start(0);
        // With OAuth on, sign-in goes through the server's page in a dialog, which oauthPage waits
        // for.
        m_servers.content().setOAuth(true);
        Activity login = AppHost.startAtSignInForm();
        WebView page = oauthPage(login);
        // Loads the first page the app pointed the web view at; the address returned is that of
        // the form, which is then posted to.
        String form = browse(page, Shadows.shadowOf(page).getLastLoadedUrl(), null);
        AppHost.waitFor(page::isShown); // the dialog shows the page once it loaded
        assertTrue(page.isShown());
        // Posting the credentials starts redirects, which browse follows until the app's client
        // takes one over.
        browse(page, form, "username=casey&password=casey-pass-1");
        Activity dashboard = ShellHost.openNext(login, DashboardActivity.class);
        // The account keeps the user name the server reports, not the name typed into the form.
        assertEquals("casey@example.com", ServerAccountManager.getLastAccessedAccount().getUsername());
        // the assets server takes the token too
        AssetsHost.assertListShows(AssetsHost.openTile(dashboard, R.string.dashboard_approvals), "Spring launch");
    }

    @Test
    public void oauthDialogThatCannotShowEndsTheSignInAsFailed() throws Exception {
        // Installed by hand because this test builds LoginActivity directly instead of calling
        // startAtSignInForm.
        AppHost.installProviders();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = screen.get();
        // the sign-in screen has gone to the background, its state saved, as the server's sign-in dialog is to show
        screen.pause().stop().saveInstanceState(new Bundle());
        // Called after the state has been saved, when the dialog cannot be shown through a regular
        // fragment commit.
        OAuthLoginDialogFragment.showDialog(login, new ConnectionProfile());
        // Coming back to the foreground lets the screen show the failure message, which waitFor
        // polls for.
        screen.start().resume();
        assertTrue(AppHost.waitFor(() -> AppHost.errorShown(login).equals(login.getString(R.string.login_failed))));
    }

    /** Enters the stand-in's address on the sign-in form and goes on to the server's sign-in page. */
    private WebView oauthPage(Activity login) throws InterruptedException {
        ((TextView) login.findViewById(R.id.account_settings_server_edittext)).setText(m_servers.url());
        // A one-slot array lets the lambda below store the page it finds.
        WebView[] page = new WebView[1];
        for (int i = 0; i < 2 && page[0] == null; i++) { // a plain http server is warned about once
            // Kept so that a message from this press can be told apart from one left by an earlier
            // press.
            String before = AppHost.errorShown(login);
            login.findViewById(R.id.oracle_button_ok_docs).performClick();
            // Stops waiting as soon as the dialog's web view exists or a new, non-empty message
            // appears.
            AppHost.waitFor(() -> (page[0] = signInPage(login)) != null
                    || (!AppHost.errorShown(login).isEmpty() && !AppHost.errorShown(login).equals(before)));
        }
        // Null if neither press opened the dialog.
        return page[0];
    }

    @Test
    public void oauthPageSetsTheDialogHeightOnce() throws Exception {
        m_servers = StandInServers.start(0);
        m_servers.content().setOAuth(true);
        Activity login = AppHost.startAtSignInForm();
        WebView page = oauthPage(login);
        browse(page, Shadows.shadowOf(page).getLastLoadedUrl(), null);
        // the page asks for the height it needs while it loads, through the app's script interface
        Object bridge = Shadows.shadowOf(page).getJavascriptInterface(OAuthLoginWebAuthenticator.WEB_AUTHENTICATOR);
        // getMethod finds the public resize(float) on the bridge's runtime class, and
        // setAccessible lets it be invoked even if that class is not public.
        Method resize = bridge.getClass().getMethod("resize", float.class);
        resize.setAccessible(true);
        resize.invoke(bridge, 300f);
        // The height is the requested size times the display density, cast to int: at density 2.0,
        // 300 becomes 600 pixels.
        assertEquals((int) (300 * login.getResources().getDisplayMetrics().density), page.getLayoutParams().height);
        assertEquals(0, Shadows.shadowOf(page).getReloadInvocations()); // a reload would load the page, and resize, again
    }

    /** The web view of the OAuth sign-in dialog the login screen shows, or null. */
    private static WebView signInPage(Activity login) {
        // Looked up by tag on the framework FragmentManager, not the support one.
        Fragment dialog = login.getFragmentManager().findFragmentByTag("OAuthLog");
        // The web view is the second child of the dialog's root; null while the dialog or its view
        // is absent.
        return dialog == null || dialog.getView() == null ? null : (WebView) ((ViewGroup) dialog.getView()).getChildAt(1);
    }

    /**
     * Loads a page in the web view as the system's WebView does (which Robolectric leaves out): it follows
     * redirects, tells the app's client of each page, and runs the page's call of the app's script interface.
     * Returns the address of the page loaded.
     */
    private static String browse(WebView view, String url, String form) throws Exception {
        // The client the app registered on the web view, read back from the shadow.
        WebViewClient client = Shadows.shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are handled here so each hop goes through shouldOverrideUrlLoading.
        http.setInstanceFollowRedirects(false);
        if (form != null) {
            http.setDoOutput(true);
            // Writing a body makes HttpURLConnection send a POST carrying the form fields.
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any 3xx status counts as a redirect; Location is resolved against the current URL so
        // relative targets work.
        if (http.getResponseCode() / 100 == 3) {
            String next = new URL(new URL(url), http.getHeaderField("Location")).toString();
            // If the client takes the URL, that address is returned without loading it; otherwise
            // the target is loaded with no form.
            return client.shouldOverrideUrlLoading(view, next) ? next : browse(view, next, null);
        }
        String html = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Matches one inline call shaped like name.method('a','b') in a script tag: group 1 is the
        // interface, group 2 the method, group 3 the quoted arguments.
        Matcher call = Pattern.compile("<script>(\\w+)\\.(\\w+)\\('(.*)'\\);</script>").matcher(html);
        if (call.find()) {
            Object bridge = Shadows.shadowOf(view).getJavascriptInterface(call.group(1));
            // Splitting on the sequence quote, comma, quote turns a','b into the two strings a and
            // b.
            String[] args = call.group(3).split("','");
            for (Method method : bridge.getClass().getMethods()) {
                // Every public method with that name and argument count is invoked, each with
                // string arguments.
                if (method.getName().equals(call.group(2)) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    method.invoke(bridge, (Object[]) args);
                }
            }
        }
        // Reported after the script call, so the client sees the page finish only after the bridge
        // has run.
        client.onPageFinished(view, url);
        return url;
    }
}
