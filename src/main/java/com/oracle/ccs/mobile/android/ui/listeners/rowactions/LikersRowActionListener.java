package com.oracle.ccs.mobile.android.ui.listeners.rowactions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.core.id.XObjectID;

/**
 * A listener that goes to the activity to see the likers of the chat when the user taps 
 * on the view.
 * <p>
 * Set the required tags with 
 * {@link #setTags(android.view.View, welvatec.core.id.XObjectID, welvatec.core.id.XObjectID) setTags(View, XObjectID, XObjectID)} 
 * and the row will be redirected when clicked.
 * <p>
 * If the required tag is not set, this listener will do nothing. Instead a warning will be logged.  
 * 
 * @see ConversationRowActionListener
 *
 */
public final class LikersRowActionListener implements View.OnClickListener {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final String TAG_NOT_SET_MSG = "The view does not have the required tags set, unable to go to "
            + "the likers for chat {0} in conversation {1}.";


    /**
     * Both ids are required and are handed to the intent as long values.
     */
    @Override
    public void onClick(View v) {
        XObjectID conversationId = (XObjectID)v.getTag(R.id.osn_row_action_tag_conversation_id);
        XObjectID chatId = (XObjectID)v.getTag(R.id.osn_row_action_tag_chat_id);
        
        if (conversationId == null || chatId == null) {
            // The arguments go chat first, then conversation, to fill {0} and {1} in the message;
            // either one may be null here.
            s_logger.log(Level.WARNING, TAG_NOT_SET_MSG, new Object[] {chatId, conversationId});
            return;
        }
        
        Context context = v.getContext();
        Intent likersIntent = OSNIntentGenerator.buildIntentForLikers(conversationId.toLong(), chatId.toLong(), true);
        context.startActivity(likersIntent);
    }
    
    
    /**
     * Both tags must hold XObjectID values, since onClick casts them. Passing null for either
     * turns a click into a logged warning.
     */
    public static void setTags(View v, XObjectID conversationId, XObjectID chatId) {
        v.setTag(R.id.osn_row_action_tag_conversation_id, conversationId);
        v.setTag(R.id.osn_row_action_tag_chat_id, chatId);
    }
}
