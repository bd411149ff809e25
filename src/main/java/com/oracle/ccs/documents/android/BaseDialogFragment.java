/*
 * Holds a title and button labels set by subclasses and applies them to a CustomAlertDialogLayout
 * once the view exists. Clicks on the layout's two buttons are routed by view id into
 * onClick(DialogInterface, int), which cancels on the negative button and calls doOk for anything
 * else, so subclasses override doOk to act on confirmation.
 */
package com.oracle.ccs.documents.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.oracle.ccs.documents.android.ui.dialog.CustomAlertDialogLayout;
import com.oracle.webcenter.cloud.documents.android.R;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface,
        DialogInterface.OnClickListener
{
    private CustomAlertDialogLayout dialogLayout;
    private String title;
    private String positiveButtonText;
    private String negativeButtonText;

    public BaseDialogFragment()
    {
        super();
        // The platform title is turned off because the title is shown by the custom layout in
        // onViewCreated.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Oracle_Dialog);
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * getString needs the fragment attached to a context, so the resource overloads only work
     * after attachment.
     */
    protected final void setTitle(int titleId)
    {
        setTitle(getString(titleId));
    }

    protected final void setPositiveButton(String positiveButtonText)
    {
        this.positiveButtonText = positiveButtonText;
    }

    protected final void setPositiveButton(int positiveButtonId)
    {
        setPositiveButton(getString(positiveButtonId));
    }

    protected final void setNegativeButton(String negativeButtonText)
    {
        this.negativeButtonText = negativeButtonText;
    }

    protected final void setNegativeButton(int negativeButtonId)
    {
        setNegativeButton(getString(negativeButtonId));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        dialogLayout = new CustomAlertDialogLayout(view);

        dialogLayout.setTitle(title);
        // A button appears only if its label was set before onViewCreated runs; setting a label
        // later does not update the layout.
        if (positiveButtonText != null)
        {
            dialogLayout.setPositiveButton(positiveButtonText, buttonsClickListener);
        }
        if (negativeButtonText != null)
        {
            dialogLayout.setNegativeButton(negativeButtonText, buttonsClickListener);
        }
    }

    /**
     * Null until onViewCreated has run.
     */
    protected CustomAlertDialogLayout getDialogLayout()
    {
        return dialogLayout;
    }

    @Override
    public void cancel()
    {
        getDialog().cancel();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // Any value other than BUTTON_NEGATIVE, such as BUTTON_NEUTRAL, is treated as
        // confirmation.
        if (which == BUTTON_NEGATIVE)
        {
            cancel();
        }
        else
        {
            doOk();
        }
    }

    /**
     * The default only dismisses the dialog; overriding methods that still want it closed must
     * dismiss it themselves.
     */
    public void doOk()
    {
        getDialog().dismiss();
    }

    private final View.OnClickListener buttonsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int i = view.getId();
            // Clicks from views with any other id are ignored.
            if (i == R.id.oracle_button_ok_docs)
            {
                BaseDialogFragment.this.onClick(BaseDialogFragment.this, BUTTON_POSITIVE);
            }
            else if (i == R.id.oracle_button_cancel_docs)
            {
                BaseDialogFragment.this.onClick(BaseDialogFragment.this, BUTTON_NEGATIVE);
            }
        }
    };
}
