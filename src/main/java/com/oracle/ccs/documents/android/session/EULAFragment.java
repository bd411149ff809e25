/*
 * Shows the terms of use from a bundled HTML asset with agree and disagree buttons and reports the
 * choice to the hosting LoginActivity. Agreeing records acceptance in preferences and then calls
 * onEulaCompleted(true). Disagreeing first asks for confirmation, and only the dialog's close
 * button calls onEulaCompleted(false). The hosting activity must be a LoginActivity, since the
 * fragment casts to that type.
 */
package com.oracle.ccs.documents.android.session;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * A fragment for showing the EULA.
 */
public final class EULAFragment extends Fragment implements View.OnClickListener {

    static final String TAG = "eula-fragment";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to the container.
        return inflater.inflate(R.layout.docs_eula_fragment, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.eula_webview);
        WebSettings webSettings = webView.getSettings();
        // UTF-8 is the fallback charset used when the asset declares none.
        webSettings.setDefaultTextEncodingName("utf-8");

        // Forces dark rendering of the page when the theme's webview background colour resolves to
        // zero.
        if (this.getContext().getColor(R.color.webview_background) == 0) {
            webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
        }

        webView.loadUrl("file:///android_asset/legal/terms_of_use.html");

        Button agreeButton = (Button) view.findViewById(R.id.oracle_button_ok_docs);
        // The shared OK and cancel buttons are relabelled as agree and disagree.
        agreeButton.setText(R.string.button_agree);
        agreeButton.setOnClickListener(this);

        Button disagreeButton = (Button) view.findViewById(R.id.oracle_button_cancel_docs);
        disagreeButton.setText(R.string.button_disagree);
        disagreeButton.setOnClickListener(this);
    }

    private LoginActivity getLoginActivity() {
        return (LoginActivity) getActivity();
    }

    @Override
    public void onClick(final View v) {
        FragmentActivity activity = getActivity();

        if (v.getId() == R.id.oracle_button_cancel_docs) {
            // User disagrees with EULA - confirm before completing without acceptance.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.signout_title)
                    .setMessage(R.string.confirmation_disagree_eula_signout)
                    .setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only this positive button reports the refusal; dismissing the dialog
                            // any other way leaves the user on this screen.
                            getLoginActivity().onEulaCompleted(false);
                        }
                    })
                    .show();
        } else if (v.getId() == R.id.oracle_button_ok_docs) {
            // User agrees to eula.
            PreferenceKeys.setEulaAccepted(activity);

            // Acceptance is saved before the activity is notified, so the flag is already set when
            // the activity continues.
            getLoginActivity().onEulaCompleted(true);
        }
    }

}
