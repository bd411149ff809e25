/*
 * Wraps a PopupWindow that closes on outside taps, records the screen position of each touch it
 * sees, and routes dismissal through a callback that can demand a yes/no confirmation first.
 * Without confirmation it closes at once and then notifies onPopupDismissed; with confirmation it
 * closes only on "yes".
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.oracle.webcenter.cloud.documents.android.R;

public class AnnotationsPopupWindow extends PopupWindow {
    private AnnotationsPopupWindowCallback annotationsPopupWindowCallback;
    private PointF m_lastTouchPoint;
    private Context context;

    public AnnotationsPopupWindow(View view) {
        super(view);
        this.context = view.getContext();
        setBackgroundDrawable( context.getResources().getDrawable(R.drawable.annotation_chat_background) );
        setElevation(30);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                // Raw coordinates are screen positions. The point is kept until
                // resetLastTouchPoint clears it, so getLastTouchPoint returns null before any
                // touch or after a reset.
                m_lastTouchPoint = new PointF(ev.getRawX(), ev.getRawY());
                // Outside touches go through the overridden dismiss, so the confirmation can still
                // keep the popup open. Other touches return false and reach the content as usual.
                if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                else return false;
            }
        });
    }

    public void setAnnotationsPopupWindowCallback(AnnotationsPopupWindowCallback annotationsPopupWindowCallback) {
        this.annotationsPopupWindowCallback = annotationsPopupWindowCallback;
    }

    public PointF getLastTouchPoint() {
        return m_lastTouchPoint;
    }

    public void resetLastTouchPoint() {
        m_lastTouchPoint = null;
    }

    @Override public void dismiss()
    {
        // On "no" the dialog closes with no action and the popup stays open. On "yes" the callback
        // is notified before the popup closes, the reverse of the order used without confirmation.
        if(annotationsPopupWindowCallback!=null && annotationsPopupWindowCallback.confirmBeforeDismissing()){
            new AlertDialog.Builder(context)
                    .setTitle(R.string.annotation_popup_window_discard_msg_title)
                    .setMessage(R.string.annotation_popup_window_discard_msg_desc)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            annotationsPopupWindowCallback.onPopupDismissed();
                            AnnotationsPopupWindow.super.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.button_no, null)
                    .show();
        } else {
            super.dismiss();
            if (annotationsPopupWindowCallback != null) {
                annotationsPopupWindowCallback.onPopupDismissed();
            }
        }
    }

    public interface AnnotationsPopupWindowCallback {
        //when it returns false, no confirmation dialog is displayed and
        // AnnotationsPopupWindow.super.dismiss() is called immediately
        boolean confirmBeforeDismissing();
        void onPopupDismissed();
    }
}
