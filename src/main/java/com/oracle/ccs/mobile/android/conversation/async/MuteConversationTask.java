/*
 * Mutes or unmutes conversations on the server in one batched call. Each change that succeeds is
 * then copied into the in-memory muted cache and the conversation content provider. The direction
 * is fixed for each task instance by the constructor flag, and a failure of the whole call goes to
 * the callback base class.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.content.Context;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationTypeCache;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

public class MuteConversationTask extends AsyncCallbackTask<XObjectID, Void, ResultType> {

    /**
     * True to mute and false to unmute; it picks the server call argument, the cache operation and
     * the error string.
     */
    private final boolean m_bMute;

    public MuteConversationTask(IAsyncTaskCallback callback, final boolean bMute) {
        super(callback);
        m_bMute = bMute;
    }

    @Override
    protected ResultType doInBackground(XObjectID... params) {
        ResultType result;
        
        List<XAPIPackage> packages = new ArrayList<>(params.length);
        for (XObjectID id : params) {
            XAPIPackage pkg = new XAPIPackage();
            pkg.stuff(XConversationModule.Server.class).muteConversation(id, m_bMute);
            packages.add(pkg);
        }

        try {
            Object[] output = Welvatec.getAPI().call(packages);

            // Output entries line up with params by index. An XExceptionInfo entry means only that
            // ID failed, so it is logged and skipped while the other IDs are still applied
            // locally.
            for (int i = 0; i < output.length; i++) {
                if (output[i] instanceof XExceptionInfo) {
                    s_logger.log(Level.WARNING, "Unable to delete contact {0}", output[i]);
                }
                else {
                    if (m_bMute)
                        ConversationTypeCache.instanceOf().putMuted(params[i]);
                    else
                        ConversationTypeCache.instanceOf().clearMuted(params[i]);

                    Context context = GlobalContext.getContext();
                    ConversationProvider.INSTANCE.updateConversationForMuted(context.getContentResolver(), params[i].toLong(), m_bMute);
                }
            }

            result = ResultType.SUCCESS;
        }
        catch (Exception e) {
            // A throw from the batch call or from a local update lands here, and updates already
            // applied for earlier IDs stay in place. The error string follows the action
            // attempted: unmuting gives the unmuted error and muting gives the muted one.
            int resourceId = !m_bMute ? R.string.error_conversation_unmuted : R.string.error_conversation_muted;
            onExecuteFail(e, resourceId);
            result = ResultType.FAIL;
        }
        return result;
    }
}
