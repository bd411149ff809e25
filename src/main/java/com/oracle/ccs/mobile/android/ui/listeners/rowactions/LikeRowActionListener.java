package com.oracle.ccs.mobile.android.ui.listeners.rowactions;

import android.view.View;
import android.widget.Toast;

import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.cache.LikedCache;
import com.oracle.ccs.mobile.android.conversation.async.LikeTagableTask;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import welvatec.core.id.XObjectID;

/**
 * A {@link View.OnClickListener} commanding the application to like or dislike an OSN tagable entity based on the current state.
 * <p>
 * Set the required tag {@link #setTags(android.view.View, welvatec.core.id.XObjectID) setTags(View, XObjectID)}.
 * <p>
 * If the given {@link XObjectID} is already liked, the "unlike" operation will be performed. Otherwise the "like" operation will be
 * performed. If the current connection state is not {@link ConnectionState#CONNECTED} the operation is not performed 
 * and the user receives relevant message.
 * 
 *
 */
public class LikeRowActionListener implements View.OnClickListener {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final String TAG_NOT_SET_MSG = "The view does not have the required tag {0} set, unable to like the row";

    protected static final LikedCache s_likedCache = LikedCache.instanceOf();
    
    
    @Override
    public void onClick(View v) {

        // Connectivity is checked before the tag. While offline the user gets the toast even if
        // the tag is missing, and no warning is logged.
        if (CloudDocumentsApplication.getOSNConnectionStatus() != ConnectionState.CONNECTED) {
            Toast.makeText(v.getContext(), R.string.error_connection_action_cannot_be_performed, Toast.LENGTH_SHORT).show();

            return;
        }

        XObjectID likeId = (XObjectID)v.getTag(R.id.osn_row_action_tag_like_id);

        if (likeId == null) {
            s_logger.log(Level.WARNING, TAG_NOT_SET_MSG, R.id.osn_row_action_tag_like_id);
            return;
        }

        // The cache decides the direction: an id found in the cache counts as liked, so the task
        // is told to unlike it; otherwise it likes it.
        boolean isLiked = s_likedCache.containsKey(likeId);

        new LikeTagableTask(likeId, !isLiked).execute();
    }
    
    
    public static void setTags(View v, XObjectID likeMobjectId) {
        v.setTag(R.id.osn_row_action_tag_like_id, likeMobjectId);
    }
}
