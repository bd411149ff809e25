package com.oracle.ccs.documents.android.preview.document.annotations;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.item.AssetAnnotationLinkBackContext;
import com.oracle.ccs.documents.android.item.GetAssetConversationsTask;
import com.oracle.ccs.documents.android.item.GetItemConversationsTask;
import com.oracle.ccs.documents.android.item.ItemAnnotationLinkBackContext;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.util.ConversationUtils;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.android.conversation.async.CreatePostTask;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;

import oracle.webcenter.sync.client.AnnotationsService;
import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ItemsConversations;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.api.exceptions.XAPIException;
import welvatec.core.id.XObjectID;

/**
 * Creates a new annotation on the backend and posts back an {@link AnnotationCreatedEvent} event that
 * can be used to render the annotation on the appropriate annotation canvas
 */
public final class CreateAnnotationTask extends SyncClientAsyncTask<AnnotationCreatedEvent>
{
    /**
     * Starts the create annotation task
     */
    public static void createAnnotation(PreviewObject previewObject, int pageNumber, AnnotationInfo annotationInfo, String annotationMessage)
    {
        // Runs the task off the calling thread. The class comment says the result is posted back
        // as an AnnotationCreatedEvent; failures go out as an AnnotationCreateErrorEvent from
        // onPostExecuteFailure.
        CreateAnnotationTask createAnnotationTask = new CreateAnnotationTask(previewObject, pageNumber, annotationInfo, annotationMessage);

        createAnnotationTask.executeConcurrent();
    }


    private final PreviewObject previewObject;
    private final int pageNumber;
    private final AnnotationInfo annotationInfo;
    private final String annotationMessage;


    public CreateAnnotationTask(PreviewObject previewObject, int pageNumber, AnnotationInfo annotationInfo, String annotationMessage)
    {
        // Passes the error message resource to the base task.
        super(R.string.create_annotation_error);

        this.previewObject = previewObject;
        this.pageNumber = pageNumber;
        this.annotationInfo = annotationInfo;
        this.annotationMessage = annotationMessage;
    }

    @Override
    protected AnnotationCreatedEvent performOperation() throws SyncException
    {
        AnnotationsRendererDelegate.log("CreateAnnotationsTask | file.getConversationId() = " + previewObject.getConversationId());

        SyncClient client = getClient();
        long previewObjConversationId = previewObject.getConversationId();

        // Captured before createConversationIfNeeded runs, because that call may give the preview
        // object a conversation id. The id is read again afterwards, so a value of zero or below
        // here means this annotation started a new conversation.
        boolean annotationWasAddedToNewConversation = previewObjConversationId <= 0 ? true : false;

        // If we have no conversation we need to create one coz we need it to create the chat/annotation
        createConversationIfNeeded(previewObjConversationId, previewObject, client);

        // Create the annotation
        return createAnnotation(previewObject.getConversationId(), previewObject, client, annotationWasAddedToNewConversation);
    }

    /**
     * Makes sure the preview object has a conversation id above zero before the chat is posted;
     * zero or below means no conversation. If creation reports that one already exists, the
     * existing item or asset conversation is reused. If none can be found, the original exception
     * is rethrown.
     */
    private void createConversationIfNeeded(long previewObjConversationId, PreviewObject previewObject, SyncClient client)
    {
        if (previewObjConversationId > 0)
        {
            AnnotationsRendererDelegate.log("CreateAnnotationsTask | code thinks a conversation already exists");

            // A conversation already exists so just return
            return;
        }

        AnnotationsRendererDelegate.log("CreateAnnotationsTask | conversation does not yet exist");

        // Need to create a conversation now so we can add annotation into it
        String conversationName = FilenameUtils.getBaseName(previewObject.getName());

        // Keeps the incoming value of zero or below if creation returns null.
        long conversationId = previewObjConversationId;

        try
        {
            // Create the conversation for this preview object
            ConversationUtils.CreatedConversationInfo info =
                 previewObject.isDocsItemTypeFile()
                    ? ConversationUtils.createConversationForDocument(previewObject.getResourceId(), conversationName)
                    : ConversationUtils.createConversationForPreviewObject(previewObject, conversationName);

            if (info != null)
            {
                conversationId = info.conversationId.toLong();
            }
        }
        catch (ResourceAlreadyExistsException resourceAlready)
        {
            // if there was an item/asset conversation, then we're fine to use it, otherwise we're out of luck and just have to throw
            long existingConvId = getExistingConversationId();
            // A conflict means a conversation already exists for this object, so reuse it only
            // when the lookup finds a positive id.
            if (existingConvId > 0)
            {
                // if there was an item/asset conversation, then we're fine to use it
                conversationId = existingConvId;
            }
            else
            {
                throw resourceAlready;
            }
        }
        catch (XAPIException xe)
        {
            // examine to see if the reason is because conversation exists
            if (StringUtils.endsWithIgnoreCase(xe.getRemoteExceptionInfo().ExceptionClass, "XConversationPrimaryExternalIDNotUniqueException"))
            {
                // if there was an item/asset conversation, then we're fine to use it, otherwise we're out of luck and just have to throw
                long existingConvId = getExistingConversationId();
                if (existingConvId > 0)
                {
                    // if there was an item/asset conversation, then we're fine to use it
                    conversationId = existingConvId;
                }
                else
                {
                    // Rethrows the original remote exception so the task fails with the server's
                    // error.
                    throw xe;
                }
            }
            else
            {
                // Any other remote failure cannot be recovered here.
                throw xe;
            }
        }

        // If we are annotating a docs item we need to make sure we update its meta data with its new conversation id
        if (previewObject.isDocsItem())
        {
            // Retrieve updated meta data for the preview object to see the backend updated its file with the conversation id
            File docsFile = previewObject.getDocsFile();
            File fileRetrievedFromBackend;
            if (previewObject.isDocsItemTypeFile())
            {
                ItemsService itemsService = client.getItemsService();
                // A non-current revision must be fetched by its revision id, or the latest
                // revision's metadata would replace the one being previewed.
                fileRetrievedFromBackend = docsFile.isCurrentRevision()
                        ? itemsService.getFile(docsFile.getId())
                        : itemsService.getFile(docsFile.getId(), docsFile.getRevisionId());
            }
            else
            {
                // Docs items that are not files are fetched as assets. createAnnotation later
                // casts getDocsFile() to Asset for these.
                fileRetrievedFromBackend = client.getAssetRepositoryService().getAssetInfo(docsFile.getId());
            }

            // Ensure the update preview object meta data has the same conversation as well
            AnnotationsRendererDelegate.log("CreateAnnotationsTask | updated file from docs conversation id = " + fileRetrievedFromBackend.getConversationId());
            // The server copy may not show the new conversation yet, so it is filled in locally to
            // keep the preview object and the annotation on the same conversation.
            if (fileRetrievedFromBackend.getConversationId() <= 0)
            {
                AnnotationsRendererDelegate.log("CreateAnnotationsTask | setting the updated files conversation id to " + conversationId);
                fileRetrievedFromBackend.setConversationId(conversationId);
            }

            // Finally update the preview object with the meta data taken from the backend so it has the new conversation id and is up to date
            previewObject.setDocsFile(fileRetrievedFromBackend);
        }
        else
        {
            // Update the content item so its client side representation has the conversation id as well
            AnnotationsRendererDelegate.log("CreateAnnotationsTask | setting the CAAS item's conversation id to " + conversationId);
            previewObject.setConversationId(conversationId);
        }
    }

    /**
     * Looks up a conversation that already exists for the preview object and returns 0 when there
     * is none. For files, only a conversation pinned on the file itself counts; an inherited one
     * is ignored.
     */
    private long getExistingConversationId()
    {
        long conv_id = 0;

        if (previewObject.isDocsItemTypeFile())
        {
            GetItemConversationsTask getItemConversationsTask = new GetItemConversationsTask(previewObject.getDocsFile());
            ItemsConversations itemsConversations = getItemConversationsTask.getItemConversationSynchronously();

            if (itemsConversations == null)
            {
                return 0;
            }
            else
            {
                if (itemsConversations != null && StringUtils.stripToNull(itemsConversations.getPinnedConversationId()) != null)
                {
                    // only use a conversation pinned directly on this item
                    if (!itemsConversations.isPinnedConversationInherited())
                    {
                        // Long.parseLong throws NumberFormatException if the pinned id is not
                        // numeric.
                        conv_id = Long.parseLong(itemsConversations.getPinnedConversationId());
                    }
                }
            }
        }
        else
        {
            GetAssetConversationsTask getAssetConversationsTask = new GetAssetConversationsTask();
            XObjectID assetConversationId = getAssetConversationsTask.getConversationId(previewObject.getARLanguageVariationSetId());

            if (assetConversationId == null)
            {
                return 0;
            }
            else
            {
                conv_id = assetConversationId.toLong();
            }
        }

        return conv_id;
    }

    /**
     * Posts the chat first, then records the annotation against the conversation id and that
     * chat's id, so the annotation always refers to a chat that already exists.
     */
    private AnnotationCreatedEvent createAnnotation(long previewObjectConversationId, PreviewObject previewObject, SyncClient client, boolean annotationWasAdded)
    {
        // Just on the off-chance that the code has a bug and we end up here while our annotations conversation does not yet exist throw not found exception
        if (previewObjectConversationId <= 0)
        {
            AnnotationsRendererDelegate.log("CreateAnnotationsTask | conversation does not exist when it should have been created if it did not already exist, we can not proceed throwing ResourceNotFound exception");
            throw new ResourceNotFoundException();
        }

        AnnotationsRendererDelegate.log("CreateAnnotationsTask | conversation exists we can create the annotation");

        // Now we can create the backend annotation

        // Make the linkback and make a chat number and send it
        final XPropertyInfo linkbackInfo = ChatHelper.getPropertyInfo((previewObject.isDocsItem())
                ? previewObject.isDocsItemTypeFile()
                ? new ItemAnnotationLinkBackContext(previewObject.getDocsFile()).getJson()
                : new AssetAnnotationLinkBackContext((Asset) previewObject.getDocsFile()).getJson()
                : new AssetAnnotationLinkBackContext(previewObject.getCaasItem(), previewObject.getARLanguageVariationSetId()).getJson());

        // pass external variant id for language awareness
        ArrayList<String> externalVariantIDs = ChatHelper.getPrimaryExternalVariantID(previewObject);

        AnnotationsRendererDelegate.log("CreateAnnotationsTask |  creating the annotation in OSN");
        // make new chat record
        XObjectID xobjectChatID = CreatePostTask.createChatOnlySynchronous(previewObjectConversationId, annotationMessage, null, linkbackInfo, externalVariantIDs);
        long osn_chat_id = xobjectChatID.toLong();

        // Create the annotation now linked to this new conversation
        AnnotationsRendererDelegate.log("CreateAnnotationsTask |  creating the annotation in DOCS");
        AnnotationsService annotationsService = client.getAnnotationsService();
        String docsAnnotationId = null;
        // File annotations use only the revision. Asset annotations also pass the language variant
        // and variation set so they attach to that language.
        if (previewObject.isDocsItemTypeFile())
        {
            docsAnnotationId = annotationsService.createAnnotation(previewObject.getPrefixedId(), previewObject.getRevisionId(), pageNumber, annotationInfo, previewObjectConversationId, osn_chat_id);
        }
        else
        {
            // build language aware request by adding qs values
            final String variantArgumentValue = previewObject.getARLanguageValue();
            final String variationSetID = previewObject.getARLanguageVariationSetId();

            docsAnnotationId = annotationsService.createAssetAnnotation(previewObject.getPrefixedId(), previewObject.getRevisionId(), pageNumber, annotationInfo,
                                                                                  previewObjectConversationId, osn_chat_id, variantArgumentValue, variationSetID);
        }

        AnnotationsRendererDelegate.log("CreateAnnotationsTask |  creating AnnotationCreatedEvent for the new annotation");
        // annotationWasAdded tells listeners whether this annotation created the conversation.
        return new AnnotationCreatedEvent(previewObject, docsAnnotationId, annotationWasAdded);
    }

    @Override
    protected void onPostExecuteFailure(final SyncAsyncTaskFailure failure)
    {
        // Base failure handling runs first; the bus event carries the preview object so listeners
        // can tell which preview failed.
        super.onPostExecuteFailure(failure);

        // Broadcast the failure message for anyone wanting to know a create annotation task failed
        BusProvider.eventBus().post(new AnnotationCreateErrorEvent(previewObject, failure));
    }
}
