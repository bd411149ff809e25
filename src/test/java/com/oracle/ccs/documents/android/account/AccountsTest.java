/*
 * Signs in as casey, adds robin's account through the add-account screen, switches back to casey
 * through the account selector, then renames and deletes robin's account from the settings. After
 * each step it checks the accounts AccountProvider returns through the application's content
 * resolver, and which account ServerAccountManager last accessed. The helpers profile and names
 * read that provider afresh on each call, so they see every change the screens make. SignOutTest
 * also uses names.
 */
package com.oracle.ccs.documents.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.application.ShellHost;
import com.oracle.ccs.documents.android.dashboard.DashboardActivity;
import com.oracle.ccs.documents.android.session.AccountSelectorActivity;
import com.oracle.ccs.documents.android.session.LoginActivity;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A second account, switching between accounts, account settings, deleting an account. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountsTest {

    private AppHost.Session m_session;

    /**
     * Runs even when the test fails, so the servers the session started are stopped every time.
     */
    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void addSwitchRenameAndDeleteAccounts() throws Exception {
        // Must be called before the app starts. Foreground then records every screen's resume and
        // stop, which ShellHost.open needs to pause and stop the screens below.
        ShellHost.Foreground.watch();
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        Activity settings = ShellHost.openFromDrawer(m_session.screen, R.id.nav_settings);
        // The row starts the add-account screen, and openNext picks it up. openNext throws
        // AssertionError if the row started no screen.
        ShellHost.click(settings, "pref_add_account");
        Activity add = ShellHost.openNext(settings);
        ((TextView) add.findViewById(R.id.account_settings_server_edittext)).setText(m_session.servers.url());
        // Runs Add at most twice and stops as soon as the username field shows. A server that
        // never gets that far ends the loop, and the later steps fail.
        for (int i = 0; i < 2 && !AppHost.shown(add, R.id.account_settings_username_edittext); i++) {
            AppHost.clickMenu(add, 1); // Add; a plain http server is warned about once
            // Waits for either outcome, the username field or an error message, so that the loop
            // can try again after a message.
            AppHost.waitFor(() -> AppHost.shown(add, R.id.account_settings_username_edittext) || !AppHost.errorShown(add).isEmpty());
        }
        ((TextView) add.findViewById(R.id.account_settings_username_edittext)).setText("robin");
        ((TextView) add.findViewById(R.id.account_settings_password_edittext)).setText("robin-pass-2");
        // This Add, now with username and password, signs robin in.
        AppHost.clickMenu(add, 1);
        // Skips any other screens started on the way and opens only the dashboard.
        ShellHost.openNext(add, DashboardActivity.class);
        // Checks the order the provider gives: the first account, then the one just added.
        assertEquals(List.of("casey", "robin"), names());
        assertEquals("robin", ServerAccountManager.getLastAccessedAccount().getUsername());

        // Throws away the starts queued so far, so that the selector's own start is the next one
        // read.
        ShellHost.drain(add);
        Activity selector = ShellHost.open(AccountSelectorActivity.generateIntent(add, profile("robin").getId()));
        ListView accounts = selector.findViewById(R.id.oracle_recyclerview_list);
        // Only rows holding a ConnectionProfile are checked; other rows are skipped.
        // performItemClick is given no view.
        for (int i = 0; i < accounts.getCount(); i++) {
            Object row = accounts.getItemAtPosition(i);
            if (row instanceof ConnectionProfile && "casey".equals(((ConnectionProfile) row).getUsername())) {
                accounts.performItemClick(null, i, i);
            }
        }
        // Choosing another account passes through LoginActivity before the dashboard opens. Each
        // openNext waits for its own class.
        DashboardActivity dashboard = ShellHost.openNext(ShellHost.openNext(selector, LoginActivity.class), DashboardActivity.class);
        assertEquals("casey", ServerAccountManager.getLastAccessedAccount().getUsername());

        // robin's account, no longer the current one, in the settings: rename it, then delete it
        settings = ShellHost.openFromDrawer(dashboard, R.id.nav_settings);
        // The account category holds one row for each account. row() tells them apart by the
        // account id in each row's intent.
        PreferenceCategory rows = (PreferenceCategory) ShellHost.preferences(settings).findPreference("pref_account_category");
        // the current account can't be deleted: its settings offer no delete
        Activity current = ShellHost.open(row(rows, "casey").getIntent());
        // The shadow hands back the options menu the screen built; the delete item exists there
        // but is hidden.
        assertFalse(Shadows.shadowOf(current).getOptionsMenu().findItem(R.id.athena_id_action_delete).isVisible());
        Activity account = ShellHost.open(row(rows, "robin").getIntent());
        PreferenceFragment details = ShellHost.preferences(account);
        // The username shows as the row's summary, and only the name below is editable.
        assertEquals("robin", details.findPreference(AccountSettingsFragment.KEY_PREF_ACCOUNT_USERNAME).getSummary());
        ((EditTextPreference) details.findPreference(AccountSettingsFragment.KEY_PREF_ACCOUNT_NAME)).setText("Robin at work");
        // Setting the preference's text is enough to reach the provider: profile reads the renamed
        // account straight back.
        assertEquals("Robin at work", profile("robin").getName());

        // Delete asks for confirmation. confirm clicks the dialog's positive button and idles the
        // main looper so the click goes through.
        AppHost.clickMenu(account, R.id.athena_id_action_delete);
        ShellHost.confirm();
        AppHost.waitFor(account::isFinishing);
        // Asserted again because the wait can end without its condition being met.
        assertTrue(account.isFinishing());
        assertEquals(List.of("casey"), names());
    }

    /**
     * Returns the first row whose intent data contains the user's DOCS account id. Rows without an
     * intent or data are skipped. For a user with no account, profile returns null and the lookup
     * throws NullPointerException once a row with data is reached.
     */
    private static Preference row(PreferenceCategory rows, String user) {
        for (int i = 0; i < rows.getPreferenceCount(); i++) {
            Preference row = rows.getPreference(i);
            if (row.getIntent() != null && row.getIntent().getData() != null
                    && row.getIntent().getData().toString().contains(profile(user).getDOCSAccountId())) {
                return row;
            }
        }
        // Fails the test rather than returning null.
        throw new AssertionError("no settings row for " + user);
    }

    /**
     * Returns the first account with that username, or null if there is none.
     */
    static ConnectionProfile profile(String user) {
        for (ConnectionProfile p : AccountProvider.INSTANCE.getAccounts(RuntimeEnvironment.getApplication().getContentResolver())) {
            if (p.getUsername().equals(user)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Lists usernames in the order the provider returns them, keeping duplicates. It is empty when
     * no account is left.
     */
    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (ConnectionProfile p : AccountProvider.INSTANCE.getAccounts(RuntimeEnvironment.getApplication().getContentResolver())) {
            names.add(p.getUsername());
        }
        return names;
    }
}
