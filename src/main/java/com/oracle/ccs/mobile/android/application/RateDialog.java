package com.oracle.ccs.mobile.android.application;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.overview.RateApplicationClickListener;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Instances are created only inside showRatings(), through the private constructor.
 */
public final class RateDialog extends Dialog {
       
    public static final int RATE_CONNECTION_THRESHOLD = 100;
    
    /*
     * Private constructor to prevent creation of instance
     */
    private RateDialog(final Context context) {
        super(context);
    }

    /**
     * Time to rate the app?
     *   - are we enabled?
     *   - has the connection count reached a multiple of the threshold?
     *   
     * @return  true if its time to rate the app, otherwise false
     */
    public static boolean checkRatings() {
        // are we enabled for ratings?
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GlobalContext.getContext());
        // Both preferences default to off or zero, so no prompt is shown until the enabled flag
        // has been set.
        final boolean enabled = prefs.getBoolean(InternalPreference.OSN_INTERNAL_PREFERENCE_RATE_APP_ENABLED.getId(), false);
        final int connections = prefs.getInt(InternalPreference.OSN_INTERNAL_PREFERENCE_CONNECTION_COUNT.getId(), 0);
        
        if (!enabled) {
            return false;
        } else if (connections >= RATE_CONNECTION_THRESHOLD) {
            
            // The prompt fires only at exact multiples: 100, 200 and 300 return true, while 150
            // and 99 return false.
            if (connections % RATE_CONNECTION_THRESHOLD == 0) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Show the rating user interface.
     * 
     * @param context the context to use during the operation
     */
    public static void showRatings(final Context context) {
        final RateDialog rateDialog = new RateDialog(context);
        rateDialog.setContentView(R.layout.rate);
        rateDialog.setTitle(R.string.rate_title);
        // The dialog cannot be dismissed with Back; the user has to press one of the three
        // buttons.
        rateDialog.setCancelable(false);

        // These lookups must come after setContentView, because before that the layout has no
        // views to find.
        final Button nowButton = (Button) rateDialog.findViewById(R.id.osn_rate_button_now);
        final Button laterButton = (Button) rateDialog.findViewById(R.id.osn_rate_button_later);
        final Button neverButton = (Button) rateDialog.findViewById(R.id.osn_rate_button_never);

        // All three buttons share one listener, which is given the dialog itself.
        RateApplicationClickListener listener = new RateApplicationClickListener(rateDialog);
        nowButton.setOnClickListener(listener);
        laterButton.setOnClickListener(listener);
        neverButton.setOnClickListener(listener);

        // all done
        rateDialog.show();
    }
}
