/*
 * Common base for login screens. In onCreate it reads a ConnectionProfile from the fragment
 * arguments and records whether accessibility services are enabled. Subclasses build their
 * arguments with createArgs so the key matches, and they can rely on connectionProfile and
 * isAccessibilityEnabled only after onCreate has run.
 */
package com.oracle.ccs.documents.android.session;

import android.content.Context;
import android.os.Bundle;
import android.view.accessibility.AccessibilityManager;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;

/**
 * Base fragment for the login screens, holding the connection profile
 * passed in the arguments.
 */
public abstract class BaseLoginFragment extends Fragment {

    /**
     * Argument key derived from the profile class name and shared by createArgs and onCreate.
     */
    private static final String ARG_CONNECTION_PROFILE = ConnectionProfile.class.getName();

    /**
     * The ConnectionProfile used for this fragment.
     */
    protected ConnectionProfile connectionProfile;
    protected boolean isAccessibilityEnabled;

    protected static Bundle createArgs(ConnectionProfile connectionProfile) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONNECTION_PROFILE, connectionProfile);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Arguments must be present, so the fragment has to be created with a bundle such as the
        // one createArgs builds.
        connectionProfile = (ConnectionProfile) args.getSerializable(ARG_CONNECTION_PROFILE);
        AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Sampled once at creation; a later change to the accessibility setting is not reflected
        // in this field.
        isAccessibilityEnabled = am.isEnabled();
    }

}
