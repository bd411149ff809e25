/*
 * Handles the buttons of a rate-the-app dialog and dismisses the dialog after every click. The
 * "never" button turns off the rate-app internal preference in the default shared preferences. The
 * "now" button opens this package's store listing, but only if some activity can handle that
 * intent; otherwise it logs a warning.
 */
package com.oracle.ccs.mobile.android.overview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.IntentAvailability;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles click events related to rating the app.
 */
public final class RateApplicationClickListener implements View.OnClickListener {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Dialog that holds the buttons; it is dismissed after any click, even for a view id that
     * neither case matches.
     */
    private final Dialog m_dialog;

    public RateApplicationClickListener(Dialog dialog) {

        m_dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        final Context context = GlobalContext.getContext();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        switch (view.getId()) {
            case R.id.osn_rate_button_never:
                InternalPreference preference = InternalPreference.OSN_INTERNAL_PREFERENCE_RATE_APP_ENABLED;
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the dialog need not wait.
                sharedPreferences.edit()
                        .putBoolean(preference.getId(), false)
                        .apply();
                break;
            case R.id.osn_rate_button_now:
                Intent intent = GeneralIntentGenerator.buildIntentForMarketDownload(context.getPackageName());
                // NEW_TASK is set because the context comes from GlobalContext rather than from
                // the clicked view's activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without this check, startActivity would throw ActivityNotFoundException on a
                // device with no store app.
                if (IntentAvailability.isAvailable(intent)) {
                    context.startActivity(intent);
                }
                else {
                    s_logger.log(Level.WARNING, "Google Play is not installed so you cannot rate the application");
                }
                break;
        }


        m_dialog.dismiss();
    }
}
