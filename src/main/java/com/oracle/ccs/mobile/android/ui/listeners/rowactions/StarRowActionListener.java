package com.oracle.ccs.mobile.android.ui.listeners.rowactions;

import android.view.View;
import android.widget.Toast;

import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.star.async.StarTask;
import com.oracle.ccs.mobile.android.star.cache.StarCache;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import welvatec.core.id.XObjectID;

/**
 * A {@link View.OnClickListener} that stars the conversation of a row, or unstars it when it is
 * starred already. The row's view carries the conversation's XObjectID under
 * {@code R.id.osn_row_action_tag_conversation_id}. Nothing is done while not connected.
 */
public class StarRowActionListener implements View.OnClickListener {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final String TAG_NOT_SET_MSG = "The view does not have the required tag {0} set, unable to star the row";

    @Override
    public void onClick(View v) {
        if (CloudDocumentsApplication.getOSNConnectionStatus() != ConnectionState.CONNECTED) {
            Toast.makeText(v.getContext(), R.string.error_connection_action_cannot_be_performed, Toast.LENGTH_SHORT).show();
            return;
        }
        final XObjectID id = (XObjectID) v.getTag(R.id.osn_row_action_tag_conversation_id);
        if (id == null) {
            s_logger.log(Level.WARNING, TAG_NOT_SET_MSG, R.id.osn_row_action_tag_conversation_id);
            return;
        }
        new StarTask(id, !StarCache.instanceOf().isStarred(id)).execute();
    }
}
