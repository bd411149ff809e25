package com.oracle.ccs.mobile.android.ui.listeners.rowactions;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.mobile.android.conversation.dialog.MarkAllReadClickListener;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.core.id.XObjectID;

/**
 * When user clicks onto this View, a dialog handled by {@link MarkAllReadClickListener} is shown so
 * that user can agree to mark the conversation as read.  
 * <p>
 * Set the required tag with 
 * {@link #setTags(android.view.View, welvatec.core.id.XObjectID) setTags(View, XObjectID)}.
 * <p>
 * In case the required tag is not set, this listener will log warning and do nothing.
 * 
 * @see MarkAllReadClickListener
 *
 */
public class UnreadChatsRowAction implements View.OnClickListener {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final String TAG_NOT_SET_MSG = "The view does not have the required tag {0} set, unable to mark the conversation as read.";

    
    @Override
    public void onClick(View view) {
        // Nothing is marked as read here. Marking waits for the user's answer in the dialog.
        XObjectID conversationId = (XObjectID)view.getTag(R.id.osn_row_action_tag_conversation_id);
        
        if (conversationId == null) {
            s_logger.log(Level.WARNING, TAG_NOT_SET_MSG, R.id.osn_row_action_tag_conversation_id);
            return;
        }
        
        // One listener instance serves both the Yes and the No button, so it has to tell them
        // apart by the button it is called for.
        MarkAllReadClickListener listener = new MarkAllReadClickListener(conversationId);
        new AlertDialog.Builder(view.getContext())
            .setTitle(R.string.conversation_mark_read_dialog_title)
            .setMessage(R.string.conversation_mark_read_dialog_message)
            .setPositiveButton(R.string.button_yes, listener)
            .setNegativeButton(R.string.button_no, listener)
            .show();
    }

    
    public static void setTags(View markAllRead, XObjectID conversationId) {
        markAllRead.setTag(R.id.osn_row_action_tag_conversation_id, conversationId);
    }
}
