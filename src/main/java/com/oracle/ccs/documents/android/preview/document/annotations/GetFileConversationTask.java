/*
 * Fetches the conversation tied to a previewed file on a background task and returns it wrapped
 * with the preview object. performOperation fills two parallel lists, one of API packages and one
 * of request types in the same order, sends the packages in one batched call, then pairs each
 * response with its type by index so it lands in the right field of the result holder. Responses
 * that are exception infos are skipped and leave their field null.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.webcenter.sync.exception.SyncException;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

public final class GetFileConversationTask extends SyncClientAsyncTask<GetFileConversationTask.ConversationDetailPOJO> {

    /**
     * Builds a new task for each call and starts it with executeConcurrent, so every call runs its
     * own fetch.
     */
    public static void execute(PreviewObject previewObject) {
        new GetFileConversationTask(previewObject).executeConcurrent();
    }

    private final PreviewObject previewObject;

    public GetFileConversationTask(PreviewObject previewObject) {
        // The string resource passed to the superclass is the error message tied to a failed
        // conversation fetch.
        super(R.string.get_conversation_error);
        this.previewObject = previewObject;
    }

    @Override
    protected ConversationDetailPOJO performOperation() throws SyncException {

        XObjectID conversationId = XObjectID.valueOf(previewObject.getConversationId());

        ConversationDetailPOJO conversationDetailPOJO = new ConversationDetailPOJO(previewObject);

        // batchedRequestTypes and batchList must stay the same length and order, because response
        // i is interpreted by the type at index i.
        List<BatchedRequestType> batchedRequestTypes = new ArrayList<BatchedRequestType>();

        // make API request
        ArrayList<XAPIPackage> batchList = new ArrayList<XAPIPackage>();

        addConversationRetrievalRequest(conversationId, batchList, batchedRequestTypes);

        try {
            Object[] responseBatch = Welvatec.getAPI().call(batchList);

            // With the single request added here, responseBatch[0] is the conversation response
            // and is paired with CONVERSATION_RETRIEVAL.
            for (int i = 0; i < responseBatch.length; i++) {
                BatchedRequestType batchedRequestType = batchedRequestTypes.get(i);
                Object response = responseBatch[i];

                if (!(response instanceof XExceptionInfo)) {
                    switch (batchedRequestType) {
                        case CONVERSATION_RETRIEVAL:
                            conversationDetailPOJO.conversationGetInfo = (XConversationGetInfo) response;
                            break;
                    }
                }
            }
        } catch (Exception exception) {

        }
        // If the call throws, the exception is dropped and the holder comes back with
        // conversationGetInfo still null, so callers have to check that field.
        return conversationDetailPOJO;
    }

    /**
     * Adds the package and its type in one place so both lists always grow together.
     */
    private static void addConversationRetrievalRequest(XObjectID conversationId, Collection<XAPIPackage> batchList, Collection<BatchedRequestType> batchedRequestTypeList) {
        XAPIPackage conversationRequest = new XAPIPackage();
        conversationRequest.stuff(XConversationModule.Server.class).getConversationIfAccessible(conversationId);
        batchList.add(conversationRequest);

        batchedRequestTypeList.add(BatchedRequestType.CONVERSATION_RETRIEVAL);
    }

    /**
     * As a non-static inner class, each instance keeps a reference to the task that created it.
     */
    public class ConversationDetailPOJO {
        public PreviewObject previewObject;
        public XConversationGetInfo conversationGetInfo;

        public ConversationDetailPOJO(PreviewObject previewObject) {
            this.previewObject = previewObject;
        }
    }

}
