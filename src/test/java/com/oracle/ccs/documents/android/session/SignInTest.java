package com.oracle.ccs.documents.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.dashboard.DashboardActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServers;

/** S1: sign-in from the launcher, and the sign-ins the app refuses with its own messages. */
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
        assertNull(AppHost.signIn(login, m_servers.url(), "casey", "not-her-password"));
        assertEquals(login.getString(R.string.login_failed_invalid_credentials), AppHost.errorShown(login));
        assertNull(AppHost.signIn(login, m_servers.url(), "casey", ""));
        assertEquals(login.getString(R.string.login_error_input_invalid_password), AppHost.errorShown(login));
    }

    @Test
    public void unknownServerIsRefused() throws Exception {
        Activity login = AppHost.startAtSignInForm();
        assertNull(AppHost.signIn(login, "http://localhost:1", "casey", "casey-pass-1"));
        assertTrue(AppHost.errorShown(login).startsWith(login.getString(R.string.login_failed)));
    }

    @Test
    public void starterEditionServerIsRefused() throws Exception {
        m_servers = StandInServers.start(0);
        m_servers.content().setLicenseType("STARTER");
        Activity login = AppHost.startAtSignInForm();
        assertNull(AppHost.signIn(login, m_servers.url(), "casey", "casey-pass-1"));
        assertEquals(login.getString(R.string.login_starter_edition_blocked), AppHost.errorShown(login));
    }
}
