/*
 * Signs in as casey, opens the settings from the drawer and signs out through the menu and its
 * confirmation dialog. It then follows SignoutActivity on to LoginActivity and checks that no
 * account remains and none is last accessed.
 */
package com.oracle.ccs.documents.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.application.ShellHost;
import com.oracle.ccs.documents.android.session.LoginActivity;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.session.SignoutActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Signing out from the settings forgets every account and goes back to the sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SignOutTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void signOutForgetsTheAccounts() throws Exception {
        // Must run before startSignedIn, so that every screen opened later is followed.
        ShellHost.Foreground.watch();
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        Activity settings = ShellHost.openFromDrawer(m_session.screen, R.id.nav_settings);
        AppHost.clickMenu(settings, R.id.athena_id_action_logout);
        ShellHost.confirm();
        // Waits only for SignoutActivity and skips other starts. It throws AssertionError if that
        // screen never starts.
        SignoutActivity signout = ShellHost.openNext(settings, SignoutActivity.class);
        ShellHost.openNext(signout, LoginActivity.class);
        // Read through AccountsTest.names, which asks the provider directly.
        assertEquals(List.of(), AccountsTest.names());
        assertNull(ServerAccountManager.getLastAccessedAccount());
    }
}
