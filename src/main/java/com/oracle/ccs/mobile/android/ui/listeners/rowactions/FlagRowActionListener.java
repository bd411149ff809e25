package com.oracle.ccs.mobile.android.ui.listeners.rowactions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.oracle.ccs.mobile.FlagType;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.lang.ref.SoftReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.core.id.XObjectID;

/**
 * An {@link View.OnClickListener} that opens the flag management for a chat.
 * <p>
 * Set the required tags with 
 * {@link #setTags(android.view.View, long, long, FlagType) setTags(View, long, long, FlagType)} and
 * set the given listener to a clickable widget. 
 * <p>
 * This listener keeps a soft reference to the context of the clicked view.
 *
 */
public class FlagRowActionListener implements View.OnClickListener {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final String TAG_NOT_SET_MSG = "The view does not have the required tags, unable to handle the flag overlay menu";


    private SoftReference<Context> m_contextReference = null;
    private XObjectID m_conversationId;
    private XObjectID m_chatId;
    
    
    @Override
    public void onClick(View v) {
        // These fields are overwritten on every click, so they always hold the values of the last
        // clicked view.
        m_conversationId = (XObjectID)v.getTag(R.id.osn_row_action_tag_conversation_id);
        m_chatId = (XObjectID)v.getTag(R.id.osn_row_action_tag_chat_id);
        m_contextReference = new SoftReference<Context>(v.getContext());

        // Only the two ids are required; the flag type tag is not checked here.
        if (m_conversationId == null ||
                m_chatId == null) {
            s_logger.log(Level.WARNING, TAG_NOT_SET_MSG);
            return;
        }

        Intent details = OSNIntentGenerator.buildIntentForFlagManagement(m_conversationId.toLong(), m_chatId.toLong());
        v.getContext().startActivity(details);
    }


    /**
     * The ids are wrapped in XObjectID because onClick casts these tags to XObjectID. Storing raw
     * longs would break that cast.
     */
    public static void setTags(View flagButton, long conversationId, long chatId, FlagType flagType) {
        flagButton.setTag(R.id.osn_row_action_tag_flag_type, flagType);
        flagButton.setTag(R.id.osn_row_action_tag_conversation_id, XObjectID.valueOf(conversationId));
        flagButton.setTag(R.id.osn_row_action_tag_chat_id, XObjectID.valueOf(chatId));
    }


}
