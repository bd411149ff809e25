package com.oracle.ccs.mobile.android.ui.listeners.rowactions;

import android.content.Context;
import android.view.View;

import com.oracle.ccs.mobile.android.document.DocumentHelper;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.chat.infos.XChatInfo;

/**
 * A listener that hands a click on the document name or thumbnail over to
 * {@link DocumentHelper}.
 * <p>
 * Set the required tag with 
 * {@link #setTags(android.view.View, XChatInfo) setTags(View, XChatInfo)}.
 * <p>
 * In case the required tag is not set, this listener will do nothing. 
 * 
 * @see DocumentHelper
 *
 */
public final class DocumentThumbnailListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the document name and thumbnail react. The same listener set on any other view
        // ignores the click.
        if (id == R.id.osn_document_name ||
                id == R.id.osn_document_thumbnail) {

            XChatInfo chatInfo = (XChatInfo)v.getTag(R.id.osn_row_action_tag_chat);

            // A missing chat tag makes the click return silently, without a log entry, unlike the
            // other row actions.
            if (chatInfo == null) {
                return;
            }

            Context context = v.getContext();
            
            DocumentHelper.handleThumbnailClick(context, chatInfo);
        }
    }
    
    
    public static void setTags(View v, XChatInfo chat) {
        v.setTag(R.id.osn_row_action_tag_chat, chat);
    }
}
