/*
 * Keeps at most one running login task for the application and hands out new delete-account and
 * sign-out tasks. executeLoginTask starts a task only when none is held or the held one is
 * cancelled or finished; otherwise it returns the one in flight. onLoginTaskCompleted releases the
 * reference so the next call can start a fresh task. Both methods synchronize on this manager, so
 * they agree on the loginTask field.
 */
package com.oracle.ccs.documents.android.application;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.account.DeleteAccountTask;
import com.oracle.ccs.documents.android.session.LoginTask;
import com.oracle.ccs.documents.android.session.SignoutActivity;
import com.oracle.ccs.documents.android.session.SignoutTask;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;

public class TaskManager {
    protected final ContentApplication app;

    protected LoginTask loginTask;

    public TaskManager(ContentApplication app) {
        this.app = app;
    }

    /**
     * Resolves the shared manager through the application context rather than through a static
     * field.
     */
    public static TaskManager instance() {
        return ContentApplication.appCtx().getTaskManager();
    }

    /**
     * A caller asking while a login runs gets the running task back, and its own profile and
     * arguments are ignored.
     */
    public synchronized LoginTask executeLoginTask(ConnectionProfile connectionProfile, boolean force,
                                                   boolean doNotNotifyListener, Bundle initializationArgs, Activity owningActivity) {
        if (loginTask == null || loginTask.isCancelled() ||
                loginTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            loginTask = createLoginTask(connectionProfile, force, doNotNotifyListener, initializationArgs, owningActivity);
            loginTask.execute();
        }

        return loginTask;
    }

    protected LoginTask createLoginTask(ConnectionProfile connectionProfile, boolean force,
            boolean doNotNotifyListener, Bundle initializationArgs, Activity owningActivity) {
        return new LoginTask(connectionProfile, force, doNotNotifyListener, initializationArgs, owningActivity);
    }

    /**
     * The identity check stops a late completion from an older task clearing a newer one.
     */
    public synchronized void onLoginTaskCompleted(LoginTask loginTask) {
        if (loginTask == this.loginTask) {
            this.loginTask = null;
        }
    }

    public DeleteAccountTask createDeleteAccountTask(final String accountId) {
        return new DeleteAccountTask(accountId);
    }

    public SignoutTask createSignoutTask(SignoutActivity signoutActivity) {
        return new SignoutTask(signoutActivity);
    }

}
