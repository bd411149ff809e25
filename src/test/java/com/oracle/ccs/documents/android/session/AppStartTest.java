/*
 * Builds the launcher's LoginActivity directly and checks that its application object is
 * CloudDocumentsApplication. It then walks from the terms screen to the sign-in form by pressing
 * the OK button. Providers are installed before the activity is built, and the main looper is
 * idled before the terms web view is looked up.
 */
package com.oracle.ccs.documents.android.session;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

/** The app starts from its launcher with its own application class, shows the terms, then the sign-in form. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStartTest {

    @Test
    public void launcherShowsTermsThenSignInForm() throws Exception {
        AppHost.installProviders();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        assertTrue(activity.getApplication() instanceof CloudDocumentsApplication);
        // Runs posted main-thread work so the terms view is in place before it is looked up.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.eula_webview));
        // Accepting the terms with the OK button moves on to the sign-in form.
        activity.findViewById(R.id.oracle_button_ok_docs).performClick();
        // The form takes the place of the terms asynchronously, so the test waits for the server
        // field before checking the types of all three fields.
        AppHost.waitFor(() -> activity.findViewById(R.id.account_settings_server_edittext) != null);
        assertTrue(activity.findViewById(R.id.account_settings_server_edittext) instanceof EditText);
        assertTrue(activity.findViewById(R.id.account_settings_username_edittext) instanceof EditText);
        assertTrue(activity.findViewById(R.id.account_settings_password_edittext) instanceof EditText);
    }
}
