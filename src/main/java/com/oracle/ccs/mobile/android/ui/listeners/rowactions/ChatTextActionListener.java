package com.oracle.ccs.mobile.android.ui.listeners.rowactions;

import android.view.View;
import android.widget.ListView;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Logger;

/**
 * A listener that goes to the chat when the user interacts with the chat.
 * <p>
 * The list adapter sets the required tag, the row's {@link R.id#osn_tag_position}, and the listener will attempt
 * to find the parent in the view hierarchy whose id is {@link R.id#osn_list_row}. Then it 
 * will perform item click in the {@link R.id#osn_listview} to which this row belongs.
 * 
 * @see ConversationRowActionListener
 *
 */
public final class ChatTextActionListener implements View.OnClickListener {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final String TAG_NOT_SET_MSG = "The view does not have the required tags set, unable to go to the chat.";


    @Override
    public void onClick(View v) {
        View parent = (View)v.getParent();

        ListView listView = null;
        View chatView = null;
        int position = -1;

        boolean ids_readed = false;
        // Walks up the ancestors until the list view is reached, so the clicked view must sit
        // inside R.id.osn_listview; any list row passed on the way supplies the position and the
        // item view.
        while (!ids_readed) {
        	if (parent.getId() == R.id.osn_list_row){
        		// The row's position tag must hold an Integer. Each row match overwrites the
        		// previous one, so with nested rows the one nearest the list view wins.
        		position = (Integer) parent.getTag(R.id.osn_tag_position);
        		chatView = parent;
        		
        	} else if (parent.getId() == R.id.osn_listview) {
        		listView = (ListView)parent;
        		ids_readed = true;
        	}
        	parent = (View) parent.getParent();
        }

        // A position of -1 means no row was found below the list view, so no item click is made.
        if (position != -1) {
        	listView.performItemClick(
        		      chatView,
        		      position,
        		      v.getId());
        }
    }
    
    
    public static void setTags(View parent, View chat) {
    	// onClick reads only the row's position tag, which the list adapter sets, so there is
    	// nothing more to set here.
    }
}
