/*
 * Dialog click listener that sends the wrapped PendingIntent only when the positive button is
 * pressed, ignores a cancelled intent, and then cancels the dialog whichever button was clicked.
 */
package com.oracle.ccs.documents.android.util;

import android.app.PendingIntent;
import android.content.DialogInterface;

public class GenericIntentConfirmationListener implements DialogInterface.OnClickListener
{
    private final PendingIntent intent;

    public GenericIntentConfirmationListener(PendingIntent intent)
    {
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            try
            {
                this.intent.send();
            }
            catch (PendingIntent.CanceledException ex)
            {
                // cannot send intent
            }
        }
        dialog.cancel();
    }
}
