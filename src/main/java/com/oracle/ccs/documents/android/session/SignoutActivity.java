/*
 * Shows a progress screen while a SignoutTask runs, keeping one task across configuration changes
 * by retaining it and re-pointing it at the recreated activity. When the task finishes it calls
 * onSignoutComplete on the UI thread. That method may first start a browser OAuth sign-out and
 * wait for its result in onActivityResult. Either path ends in finishSignout, which closes this
 * screen and opens login. Back presses are swallowed so the user cannot leave mid-signout.
 */
package com.oracle.ccs.documents.android.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.oracle.ccs.documents.android.application.TaskManager;
import com.oracle.ccs.documents.android.session.oauth2.OAuthDevConfig;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLogger;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLogin;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLoginManager;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * A screen that is displayed while the app is waiting for the server signout to complete
 *
 */
public final class SignoutActivity extends Activity {
    /**
     * Handed out by onRetainNonConfigurationInstance and picked up again in initTask, so a
     * rotation reuses the running task instead of starting a second signout.
     */
    private SignoutTask signoutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_progress);
        ((TextView) findViewById(R.id.login_status_text)).setText(R.string.signout_wait);

        initTask();

        // Set accessibility event
        AccessibilityManager manager =
                (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The title is set and a window-state event sent only when accessibility is enabled, so
        // the wait message is announced to assistive services.
        if (manager.isEnabled()) {
            setTitle(R.string.signout_wait);
            getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        }
    }

    private void initTask() {
        // A non-null retained instance means this activity was recreated while a task was running,
        // so the task is re-pointed at this instance and its onPostExecute reaches the live
        // activity. Otherwise a fresh task is created and executed.
        if (getLastNonConfigurationInstance() != null) {
            signoutTask = (SignoutTask) getLastNonConfigurationInstance();
            signoutTask.setContext(this);
        } else {
            signoutTask = TaskManager.instance().createSignoutTask(this);
            signoutTask.execute();
        }
    }

    @Override
    public SignoutTask onRetainNonConfigurationInstance() {
        return signoutTask;
    }

    /**
     * Must call this on the UI thread
     */
    void onSignoutComplete() {
        // With the DuringSignOut setting the browser session is signed out first; when that call
        // succeeds the method returns and completion continues in onActivityResult. Any throwable
        // is logged and falls through to finishSignout, so signout still completes.
        if (OAuthDevConfig.SIGN_OUT_METHOD == OAuthDevConfig.SignOutMethod.DuringSignOut) {
            OAuthLogger.log("signout of browser session");
            try {
                OAuthLoginManager.getInstance().getActiveLogin().signOut(this, OAuthLogin.RC_SIGN_OUT);
                return;
            }
            catch (Throwable t) {
                OAuthLogger.log("browser sign-out failure:" + t);
            }
        }

        finishSignout();
    }

    /**
     * Reached either directly from onSignoutComplete or from onActivityResult after browser
     * sign-out; closes this screen, then asks GeneralIntentGenerator to show login.
     */
    void finishSignout() {
        finish();
        GeneralIntentGenerator.invokeLogin(this, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        OAuthLogger.log("SignoutActivity signout");
        // RC_SIGN_OUT must match the request code passed to signOut above. Other request codes are
        // ignored, and resultCode is never checked.
        if (requestCode == OAuthLogin.RC_SIGN_OUT) {
            OAuthLogger.log("finishSignout");
            finishSignout();
        }
    }

    /**
     * Not calling super keeps the back key from finishing the activity before the task completes.
     */
    @Override
    public void onBackPressed() {
        // back button presses are ignored while signing out
    }

}
