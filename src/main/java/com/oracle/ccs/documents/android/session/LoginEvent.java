package com.oracle.ccs.documents.android.session;

/**
 * Simple event class to encapsulate information for a <code>LoginEvent</code>.
 */
public final class LoginEvent {

    /**  The task across which the event was generated. */
    public final LoginTask task;

    /** Indicates the outcome of a login. */
    public final LoginTask.LoginResult result;


    /**
     * Constructs a <code>LoginEvent</code>.
     * @param task the task with which the event is associated
     * @param result the result of the login attempt
     */
    public LoginEvent(LoginTask task, LoginTask.LoginResult result) {

        // The task may be created solely to carry the profile. OAuthLoginDialogFragment posts
        // errors this way, and LoginActivity reads only its profile.
        this.task = task;
        this.result = result;
    }
}
