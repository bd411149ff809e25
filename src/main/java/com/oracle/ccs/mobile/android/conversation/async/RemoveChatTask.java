/*
 * Deletes one chat on the server. When that chat carried an editor highlight annotation, it also
 * deletes the matching annotation on the document or content item the chat points at. onPreExecute
 * creates a Handler on the calling thread, doInBackground does the server work, and onPostExecute
 * uses that handler to post an error toast when the result is not SUCCESS. The annotation target
 * becomes a PreviewObject, built either from the chat's CaaS item details or from a file lookup
 * through the sync client. That object's annotations are then searched for one tied to this chat.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.os.Handler;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.annotations.DeleteAnnotationTask;
import com.oracle.ccs.documents.android.preview.document.annotations.GetAnnotationsTask;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.async.ToastyRunnable;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.android.conversation.util.OSNAnnotationInfo;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.File;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public class RemoveChatTask extends PooledAsyncTask<XChatInfo, Void, ResultType> {

    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Created in onPreExecute, so it is bound to the thread that starts the task. onPostExecute
     * posts through it and would throw on a null handler if onPreExecute had not run first.
     */
    private Handler m_handler = null;

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        m_handler = new Handler();
    }

    @Override
    protected ResultType doInBackground(XChatInfo... chats) {
        ResultType result = ResultType.SUCCESS;

        XAPI api = Welvatec.getAPI();
        try {
            // Only the first chat is processed and any further arguments are ignored. An empty
            // array throws here and ends as FAIL.
            XChatInfo chat = chats[0];
            XObjectID chatID = chat.ID;

            // The chat itself is removed before any annotation work. A later failure in the
            // annotation lookup therefore leaves the chat deleted while the task reports FAIL.
            api.call(XChatModule.Server.class).removeChat(chatID);

            String chatConversationId = chat.ConversationID.toString();
            String chatMessageId = chat.ID.toString();
            OSNAnnotationInfo annotationInfo = ChatHelper.getAnnotationInfo(chat);
            // Chats without annotation info, or whose annotation is not an editor highlight, need
            // no further work and end with SUCCESS.
            if (annotationInfo != null && annotationInfo.editorHighlight) {

                OSNAnnotationInfo annoInfo = annotationInfo;
                String assetId = annoInfo.getPrefixedId();

                SyncClient client = SyncClientManager.getClient();
                PreviewObject previewObj = null;
                if (annoInfo.isCaasItem()) {
                    CaasItem caasObj = null;
                    if ("digitalasset".equals(annoInfo.assetType)) {
                        caasObj = new CaasDigitalAsset();
                        caasObj.setType("DigitalAsset");
                    }
                    else {
                        caasObj = new CaasContentItem();
                    }

                    String id = annoInfo.objectId;
                    // A leading colon is stripped from the object ID before it is set; for
                    // example, ":ABC" becomes "ABC".
                    if (StringUtils.startsWith(id, ":")) {
                        id = StringUtils.substring(id, 1);
                    }

                    caasObj.setId(id);
                    caasObj.setVersion(annoInfo.objectVersion);
                    previewObj = new PreviewObject(caasObj);
                }
                else {
                    File fileObj = client.getItemsService().getFile(assetId);
                    // Only files whose application is assets or contentitem get a PreviewObject.
                    // Any other file leaves previewObj null and falls through to the
                    // delete-by-chat-ID branch below.
                    if (StringUtils.equalsAnyIgnoreCase(fileObj.getApplication(), "assets")
                        || StringUtils.equalsAnyIgnoreCase(fileObj.getApplication(), "contentitem")) {
                        s_logger.log(Level.INFO, "DELETE ANNOTATIONS: Deleted annotation chat for an asset");
                        Asset assetObj = client.getAssetRepositoryService().getAssetInfo(fileObj.getId());
                        previewObj = new PreviewObject(assetObj);
                    }
                }

                // When previewObj is null, no annotations are searched and the chat-ID delete is
                // used instead.
                if (previewObj != null) {
                    // check if the annotation chat exists by first fetching all the annotations for the asset
                    List<Annotation> annotations = GetAnnotationsTask.getAllAnnotationsSynchronously(client, previewObj);

                    // The first matching annotation is deleted and the method returns at once. If
                    // no annotation matches, no annotation delete is issued and the task still
                    // ends with SUCCESS.
                    for (Annotation anno : annotations) {
                        String annoConversationId = anno.getConversationId();
                        String annoMessageId = anno.getMessageID();

                        // if annotation has conversation and message id matching with the chat, the chat has an annotation attached.
                        // So remove the annotation chat.
                        if (StringUtils.equalsAnyIgnoreCase(annoConversationId, chatConversationId)
                            && StringUtils.equalsAnyIgnoreCase(annoMessageId, chatMessageId)) {
                            s_logger.log(Level.INFO,
                                         "DELETE ANNOTATIONS: Annotation ID found, deleted annotation by annotationId");
                            DeleteAnnotationTask.executeByAnnotationId(assetId,
                                                                       annoInfo.objectVersion,
                                                                       chatConversationId,
                                                                       chatMessageId,
                                                                       anno.getAnnotationId(),
                                                                       true);
                            return result;
                        }
                    }
                }
                else {
                    // Not an asset; delete the annotation chat by conversation & message id.
                    DeleteAnnotationTask.executeByChatId(assetId,
                                                         annoInfo.objectVersion,
                                                         chatConversationId,
                                                         chatMessageId,
                                                         false);
                }
            }
        }
        catch (Exception ex) {
            // Any exception, whether from the server removal, the file or asset lookup or the
            // annotation fetch, ends the task as FAIL, which onPostExecute turns into a toast.
            result = ResultType.FAIL;
            s_logger.log(Level.SEVERE, "Unable to remove the specified chat", ex);
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResultType result) {
        super.onPostExecute(result);

        // Only a result other than SUCCESS shows the chat removal error toast; success shows
        // nothing.
        if (result != ResultType.SUCCESS) {
            m_handler.post(new ToastyRunnable(GlobalContext.getContext(), R.string.error_chat_remove_post, 1));
        }
    }
}
