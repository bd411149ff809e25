/*
 * Marks every chat in each given conversation as read on the server in one batched call, run off
 * the UI thread as a pooled task. One API package is built per ID and all are sent together, and
 * the results come back by position, so output entry i belongs to params[i].
 */
package com.oracle.ccs.mobile.android.conversation.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.chat.XChatModule;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

public class MarkAllChatsReadTask extends PooledAsyncTask<XObjectID, Void, ResultType> {

    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    @Override
    protected ResultType doInBackground(XObjectID... params) {
        ResultType result;
        
        List<XAPIPackage> packages = new ArrayList<>(params.length);
        for (XObjectID id : params) {
            XAPIPackage pkg = new XAPIPackage();
            pkg.stuff(XChatModule.Server.class).markChatsAllRead(id, 0);
            packages.add(pkg);
        }

        try {
            // A failure for a single ID comes back as an XExceptionInfo entry in the output array,
            // not as a thrown exception. Each such entry is only logged, and the task still
            // reports SUCCESS; only a thrown exception yields FAIL.
            Object[] output = Welvatec.getAPI().call(packages);

            for (int i = 0; i < output.length; i++) {
                if (output[i] instanceof XExceptionInfo) {
                    String msg = MessageFormat.format("Unable to mark conversation with ID ''{0}'' as read.", params[i]);
                    s_logger.log(Level.SEVERE, msg, output[i]);
                }
            }

            result = ResultType.SUCCESS;
        }
        catch (Exception e) {
            result = ResultType.FAIL;
        }
        
        
        return result;
    }
}
