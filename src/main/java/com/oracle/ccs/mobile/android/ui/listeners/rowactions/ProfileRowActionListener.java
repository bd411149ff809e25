package com.oracle.ccs.mobile.android.ui.listeners.rowactions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.core.id.XObjectID;

/**
 * A listener that goes to the user's profile when the user taps on the person element (image, name, etc).
 * <p>
 * Set the required tag with 
 * {@link #setTags(android.view.View, XObjectInfo) setTags(View, XObjectInfo)} 
 * or {@link #setTags(android.view.View, welvatec.core.id.XObjectID) setTags(View, XObjectID)} and
 * the row will be redirected when clicked.
 * <p>
 * If the required tag is not set, this listener will do nothing. Instead a warning will be logged.  
 * 
 * @see ConversationRowActionListener
 * @see ChatTextActionListener
 *
 */
public class ProfileRowActionListener implements View.OnClickListener {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final String TAG_NOT_SET_MSG = "The view does not have the required tag {0} set, unable to go to"
            + " the member's profile";


    @Override
    public void onClick(View v) {
        XObjectID userId = (XObjectID)v.getTag(R.id.osn_row_action_tag_user_id);
        
        if (userId == null) {
            // The resource id of the missing tag fills {0} in the message.
            s_logger.log(Level.WARNING, TAG_NOT_SET_MSG, R.id.osn_row_action_tag_user_id);
            return;
        }
        
        Context context = v.getContext();

        Intent details = OSNIntentGenerator.buildIntentForPersonDetail(userId.toLong());
        
        context.startActivity(details);
    }
    
    
    /**
     * Passing null clears the tag, so later clicks only log a warning.
     */
    public static void setTags(View v, XObjectID userId) {
        v.setTag(R.id.osn_row_action_tag_user_id, userId);
    }
    
    
    /**
     * Sets the tag to the author of the given object.
     */
    public static void setTags(View v, XObjectInfo chat) {
        // The author id is looked up when the tags are set, not at click time. If the lookup
        // yields null, clicks only log a warning.
        setTags(v, MemberFacade.getAuthorId(chat));
    }
}
