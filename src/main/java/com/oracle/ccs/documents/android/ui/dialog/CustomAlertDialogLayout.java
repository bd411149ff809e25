/*
 * Wraps an already inflated dialog content view so callers can set its title and configure up to
 * two action buttons. The constructor looks up the title text view and both buttons once and hides
 * the buttons. A button becomes visible only after one of its setters supplies text and a click
 * listener. The int overloads resolve text through the resources of the content view.
 */
package com.oracle.ccs.documents.android.ui.dialog;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oracle.ccs.mobile.util.ViewUtil;
import com.oracle.webcenter.cloud.documents.android.R;

public final class CustomAlertDialogLayout{
    final private TextView titleText;
    final private Button positiveButton, negativeButton;
    final private Resources res;

    /**
     * Resources come from the content view itself, so no separate context is needed for the int
     * overloads of the button setters. Both buttons start hidden, so a dialog that configures only
     * the positive button shows a single button.
     */
    public CustomAlertDialogLayout(View dialogContentView) {
        res = dialogContentView.getResources();
        
        titleText = (TextView) dialogContentView.findViewById(R.id.dialog_title);
        positiveButton = (Button) dialogContentView.findViewById(R.id.oracle_button_ok_docs);
        ViewUtil.setVisibility(positiveButton, View.GONE);
        negativeButton = (Button) dialogContentView.findViewById(R.id.oracle_button_cancel_docs);
        ViewUtil.setVisibility(negativeButton, View.GONE);
    }
    
    /**
     * Title setters do nothing when the content view has no dialog_title view.
     */
    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }
    public void setTitle(int textId) {
        if (titleText != null) {
            titleText.setText(textId);
        }
    }
    
    /**
     * Shared by the positive and negative setters. Showing the button here is what reveals it
     * after the constructor hid it, and calling a setter again replaces the text and the listener.
     */
    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(listener);
    }
    
    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(positiveButton, res.getString(textId), listener);
    }
    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }
    public void setPositiveButtonEnabled(boolean enabled) {
        positiveButton.setEnabled(enabled);
    }
    
    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(negativeButton, res.getString(textId), listener);
    }
    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }
}
