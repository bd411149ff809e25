package com.oracle.ccs.documents.android.session;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.oracle.ccs.documents.android.application.TaskManager;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Fragment displayed while the authentication process is occurring.
 */
public final class LoginProgressFragment extends BaseLoginFragment {

    /**  Identifies the fragment. */
    public static final String TAG = "login-progress-fragment";

    /**
     * Argument keys read back in onCreate to start the login task.
     */
    private static final String ARG_IS_NEW_PASSWORD = "isNewPassword";

    private static final String ARG_SWITCH_ACCOUNTS = "switchAccounts";

    private LoginTask loginTask;

    /**
     * Create the new instance.
     *
     * @param connectionProfile the connection profile used in the authentication attempt
     * @param isNewPassword     indicates whether or not the password just entered is 'new'
     * @param switchAccounts    indicates whether the selected account should be changed
     * @return a new instance of this fragment
     */
    public static LoginProgressFragment newInstance(final ConnectionProfile connectionProfile,
                                                    final boolean isNewPassword, final boolean switchAccounts) {

        final LoginProgressFragment fragment = new LoginProgressFragment();
        final Bundle args = createArgs(connectionProfile);
        args.putBoolean(ARG_IS_NEW_PASSWORD, isNewPassword);
        args.putBoolean(ARG_SWITCH_ACCOUNTS, switchAccounts);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain instance state since the login task is running
        setRetainInstance(true);

        // Pass the extras of our activity into the task
        Bundle extras = null;
        // Extras are passed only when hosted by LoginActivity. Otherwise the task receives null.
        Activity activity = getActivity();
        if (activity instanceof LoginActivity) {
            extras = ((LoginActivity) activity).getLoginExtras();
        }

        // The task starts in onCreate. With the retained instance this runs once per fragment, not
        // on each rotation.
        loginTask = TaskManager.instance().executeLoginTask(connectionProfile, getArguments().getBoolean(ARG_IS_NEW_PASSWORD),
                getArguments().getBoolean(ARG_SWITCH_ACCOUNTS), extras, getActivity());

        // If accessibility is on, announce that the app is loading by changing the page title
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Changing the title and sending a window state event makes accessibility services
        // announce the authenticating state.
        if (accessibilityManager.isEnabled()) {
            getActivity().setTitle(R.string.login_authenticating);
            getActivity().getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.signin_progress, container, false);

        // Update displayed message if it will be more specific than the default
        if (this.connectionProfile != null) {
            String connectionName = connectionProfile.getName();
            if (StringUtil.isNotBlank(connectionName)) {
                TextView loginStatusText = (TextView) v.findViewById(R.id.login_status_text);
                loginStatusText.setText(getString(R.string.login_authenticating_with_account, connectionName));
            }
        }
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Just in case the activity is being destroyed before
        // task completion, make sure we cancel below if so.
        loginTask.cancel(true);
    }


    /**
     * Null until onCreate has run.
     */
    public LoginTask getTask() {
        return loginTask;
    }
}
