/*
 * Fetches a single chat by its id from the chat server module in the background and returns its
 * XChatInfo as the task result. Only the chat id is kept; on failure the base task receives the
 * get-annotation-chat error string.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.exception.SyncException;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.core.id.XObjectID;

/**
 *
 * Class used to get the annotation chat from the OSN backend
 *
 */
public final class GetAnnotationChatTask extends SyncClientAsyncTask<XChatInfo>
{
    /**
     * Starts the get annotation chat task
     */
    public static void execute(String sChatId)
    {
        GetAnnotationChatTask getChatTask = new GetAnnotationChatTask(sChatId);
        getChatTask.executeConcurrent();
    }


    private final String sChatId;


    public GetAnnotationChatTask(final String chatId)
    {
        super(R.string.get_annotation_chat_error);
        this.sChatId = chatId;
    }

    @Override
    protected XChatInfo performOperation() throws SyncException
    {
        // The id string is converted only when the task runs, not in the constructor.
        XObjectID xObjectID = XObjectID.valueOf(sChatId);

        // The server result is returned unchanged as the task result.
        XChatInfo chatInfo = Welvatec.getAPI().call(XChatModule.Server.class).getChat(xObjectID);

        return chatInfo;
    }
}
