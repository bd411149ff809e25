/*
 * Removes server-side relationships between one conversation, fixed at construction, and each
 * resource ID passed to execute. All removals go out as one batch of packages, and the task
 * reports only whether that batch call threw.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.track.XTrackModule;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

public final class RemoveAssociationTask extends PooledAsyncTask<XObjectID, Void, ResultType> {

    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private final XObjectID m_conversationId;

    /**
     * 
     * Constructs a new instance based the specified parameters
     * 
     * @param conversationId
     *            the ID of the conversation to remove the resources from
     */
    public RemoveAssociationTask(XObjectID conversationId) {
        m_conversationId = conversationId;
    }

    @Override
    protected ResultType doInBackground(XObjectID... params) {
        ResultType result = ResultType.SUCCESS;
        // With nothing to unlink, no server call is made and the task reports SUCCESS.
        if (params == null || params.length == 0) {
            return result;
        }

        try {
            XAPI api = Welvatec.getAPI();
            List<XAPIPackage> packages = new ArrayList<XAPIPackage>(params.length);

            for (XObjectID id : params) {
                XAPIPackage pkg = new XAPIPackage();
                // The fixed conversation is always the first argument and the passed ID the
                // second.
                pkg.stuff(XTrackModule.Server.class).removeRelationship(m_conversationId, id);
                packages.add(pkg);
            }

            // The returned array is not inspected, so a failure for one ID reported inside it
            // still leaves the result at SUCCESS. Only a thrown exception sets FAIL and is logged.
            api.call(packages);
        }
        catch (Exception e) {
            result = ResultType.FAIL;
            s_logger.log(Level.SEVERE, "Unable to remove related/referring associations", e);
        }

        return result;
    }
}
