/*
 * Builds editor action listeners that treat the IME Done action, or an Enter key press, as
 * completing a form. One calls a dialog's click listener with the positive button; the other calls
 * an activity's onDone.
 */
package com.oracle.ccs.documents.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.oracle.ccs.documents.android.DoneDiscardActivity;

/**
 * Listeners that make the keyboard's Done key (or Enter) complete a form.
 */
public final class OnEditorActionListeners {

    private OnEditorActionListeners() {
    }

    /** Done acts as the dialog's positive button. */
    public static TextView.OnEditorActionListener onDoneSubmitDialog(final Dialog dialog,
                                                                     final DialogInterface.OnClickListener listener) {
        return (view, actionId, event) -> {
            if (isDone(actionId, event)) {
                // The given listener is called directly with BUTTON_POSITIVE; the dialog's own
                // button is not clicked.
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                return true;
            }
            return false;
        };
    }

    /** Done acts as the screen's Done action, while that is enabled. */
    public static TextView.OnEditorActionListener onDoneInvokeCallback(final DoneDiscardActivity activity) {
        return (view, actionId, event) -> {
            if (isDone(actionId, event)) {
                if (activity.isDoneEnabled()) {
                    activity.onDone();
                }
                // The key is consumed even while Done is disabled, so the keyboard takes no
                // default action for it.
                return true;
            }
            return false;
        };
    }

    private static boolean isDone(int actionId, KeyEvent event) {
        // Only the ACTION_DOWN of Enter counts, so one press does not submit twice for its down
        // and up events. The event may be null for IME actions, hence the check.
        return actionId == EditorInfo.IME_ACTION_DONE
               || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                   && event.getAction() == KeyEvent.ACTION_DOWN);
    }
}
