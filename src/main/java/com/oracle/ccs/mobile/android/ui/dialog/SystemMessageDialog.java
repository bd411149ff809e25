/*
 * Activity that shows one alert built from its launch Intent extras and closes itself when the
 * user presses the button. onCreate reads the message text, an optional icon resource id and a
 * button label resource id from the extras. If there is no message string, it finishes at once and
 * shows nothing. The title is the application name from Version.
 */
package com.oracle.ccs.mobile.android.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.oracle.ccs.mobile.android.application.build.Version;

public final class SystemMessageDialog
extends AppCompatActivity
{
    // System message intent extra
    private static final String INTENT_EXTRA_SYSTEM_MESSAGE               = "oracle.intent.extra.system_message.content";
    private static final String INTENT_EXTRA_SYSTEM_MESSAGE_DIALOG_ICON   = "oracle.intent.extra.system_message.dialog.icon";
    private static final String INTENT_EXTRA_SYSTEM_MESSAGE_BUTTON_NEUTRAL = "oracle.intent.extra.system_message.button.neutral";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Create activity
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();

        // Create alert only if system message intent has extras attached
        if (null != bundle && null != bundle.getString(INTENT_EXTRA_SYSTEM_MESSAGE))
        {
            String message    = bundle.getString(INTENT_EXTRA_SYSTEM_MESSAGE);
            // getInt returns 0 for a missing key, so an absent icon gives 0 and the check below
            // skips setIcon.
            int dialogIcon    = bundle.getInt(INTENT_EXTRA_SYSTEM_MESSAGE_DIALOG_ICON);
            // Read as a string resource id for the button label; a missing extra also comes back
            // as 0.
            int neutralButton = bundle.getInt(INTENT_EXTRA_SYSTEM_MESSAGE_BUTTON_NEUTRAL);

            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // Back presses and outside taps cannot dismiss the alert, so the button is the way
            // out.
            dialog.setCancelable(false);

            if (0 < dialogIcon){
                dialog.setIcon(dialogIcon);
            }

            dialog.setTitle(Version.getApplicationName());
            // The neutral label goes on the positive button, and its click finishes the activity
            // so it does not stay open after the alert closes.
            dialog.setPositiveButton(neutralButton, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    finish();
                }
            });
            dialog.setMessage(message);
            dialog.show();
        }
        // If no dialog should be shown closing activity
        else
        {
            finish();
        }
    }
}
