/*
 * Gives every dialog built from it a dimmed background behind the window and no title bar, set up
 * in the constructor.
 */
package com.oracle.ccs.mobile.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

public class BaseDialog extends Dialog
{
    // Initialise dialog
    public BaseDialog(final Context context)
    {
        super(context);
        initDialog();
    }

    // Initialise dialog
    private void initDialog()
    {
        getWindow().setFlags(LayoutParams.FLAG_DIM_BEHIND, LayoutParams.FLAG_DIM_BEHIND);
        // Android only accepts requestWindowFeature before content is added, so this must stay in
        // the constructor path, ahead of any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
