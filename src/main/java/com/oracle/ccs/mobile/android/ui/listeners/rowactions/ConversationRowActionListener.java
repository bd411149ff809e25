package com.oracle.ccs.mobile.android.ui.listeners.rowactions;

import android.content.Context;
import android.view.View;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.core.id.XObjectID;

/**
 * A listener that goes to the conversation detail when the user taps on the view.
 * <p>
 * Set the required tags with 
 * {@link #setTags(android.view.View, welvatec.core.id.XObjectID, String, com.oracle.ccs.mobile.ObjectType) setTags(View, XObjectID, String, ObjectType)} 
 * and the row will be redirected to the conversation detail when clicked.
 * <p>
 * If the required tag is not set, this listener will do nothing. Instead a warning will be logged.  
 * 
 * @see ChatTextActionListener
 *
 */
public final class ConversationRowActionListener implements View.OnClickListener {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final String TAG_NOT_SET_MSG = "The view does not have the required tags set, unable to go to the conversation.";


    /**
     * Opens the conversation detail only when all three tags are present; if any one is missing, a
     * warning is logged and nothing else happens.
     */
    @Override
    public void onClick(View v) {
        XObjectID conversationId = (XObjectID)v.getTag(R.id.osn_row_action_tag_conversation_id);
        String conversationName = (String)v.getTag(R.id.osn_row_action_tag_conversation_name);
        ObjectType conversationType = (ObjectType)v.getTag(R.id.osn_row_action_tag_conversation_type);
        
        if (conversationId == null || conversationName == null || conversationType == null) {
            s_logger.log(Level.WARNING, TAG_NOT_SET_MSG);
            return;
        }
        
        Context context = v.getContext();
        
        // The id goes into the intent as its long value, so the id tag must hold an XObjectID and
        // not a plain number.
        context.startActivity(
                OSNIntentGenerator.buildIntentForConversationDetail(conversationId.toLong(), conversationName,
                		conversationType));
    }
    
    
    /**
     * Stores exactly the three values that onClick reads back. Passing null for any of them turns
     * a click into a logged warning.
     */
    public static void setTags(View v, XObjectID conversationId, String conversationName, ObjectType conversationType) {
        v.setTag(R.id.osn_row_action_tag_conversation_id, conversationId);
        v.setTag(R.id.osn_row_action_tag_conversation_name, conversationName);
        v.setTag(R.id.osn_row_action_tag_conversation_type, conversationType);
    }
    
    
    public static void setTags(View v, XConversationInfo conversation) {
    	// The raw object type of the conversation is mapped to an ObjectType first, because
    	// onClick casts that tag to ObjectType.
    	ObjectType type = ObjectType.findTypeById(conversation.ObjectType);
    	
    	setTags(v, conversation.ID, conversation.Name, type);
    }
}
