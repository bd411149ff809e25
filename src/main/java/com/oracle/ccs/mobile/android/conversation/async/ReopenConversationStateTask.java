/*
 * Sets each given conversation back to the active open state on the server in one batched call. It
 * then records the new state in the local conversation provider for each ID that succeeded. A
 * failure of the whole call goes to the callback base class with a reopen error string.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.content.Context;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationState;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

public final class ReopenConversationStateTask extends AsyncCallbackTask<XObjectID, Void, ResultType> {

    public ReopenConversationStateTask(IAsyncTaskCallback callback) {
        super(callback, R.id.osn_callback_id_asynctask_conversation_open_closed);
    }

    @Override
    protected ResultType doInBackground(XObjectID... params) {
        ResultType result;

        List<XAPIPackage> packages = new ArrayList<>(params.length);
        for (XObjectID id : params) {
            XAPIPackage pkg = new XAPIPackage();
            // Every conversation is sent the same arguments apart from its ID.
            pkg.stuff(XConversationModule.Server.class).setConversationState(id, XConversationState.OPEN_ACTIVE, "");
            packages.add(pkg);
        }

        try {
            Object[] output = Welvatec.getAPI().call(packages);

            // Output entries pair with params by index. An XExceptionInfo entry only logs a
            // warning for that ID and skips its local update, and the task still reports SUCCESS.
            for (int i = 0; i < output.length; i++) {
                if (output[i] instanceof XExceptionInfo) {
                    s_logger.log(Level.WARNING, "Unable to reopen conversation {0}", output[i]);
                }
                else {
                    final Context context = GlobalContext.getContext();
                    ConversationProvider.updateConversationForState(context.getContentResolver(), params[i], true);
                }
            }

            result = ResultType.SUCCESS;
        }
        catch (Exception e) {
            // A throw from the batch call or from a provider update lands here, and updates
            // already applied for earlier IDs stay in place.
            onExecuteFail(e, R.string.error_conversation_reopened);
            result = ResultType.FAIL;
        }
        return result;
    }
}
