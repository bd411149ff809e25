package com.oracle.ccs.documents.android.util;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.ItemConversationCreatedEvent;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.util.StringUtil;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.Conversation;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationCreateInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.core.id.XObjectID;

/**
 * Helper methods for creating an Item conversation and supplying null/empty logic to get a default
 * name from the item.
 */
public class ConversationUtils {

    /**
     * The event is set only by the document path; the asset and CAAS paths leave it null, so
     * callers must allow for that.
     */
    public static class CreatedConversationInfo {
        public XObjectID conversationId;
        public ItemConversationCreatedEvent event;

        public CreatedConversationInfo(XObjectID convId, ItemConversationCreatedEvent event) {
            this.conversationId = convId;
            this.event = event;
        }
    }

    /**
     * The name goes to the service as given, with no fallback to the item's name, unlike the asset
     * and CAAS paths.
     */
    public static CreatedConversationInfo createConversationForDocument(ResourceId itemId, String
        inputName) {
        SyncClient client = SyncClientManager.getClient(itemId.serverAccountId);
        final Conversation conversationDocs = client.getConversationService().createConversation(itemId.id,
            inputName);

        // Update the file or folder.
        long conversationId = StringUtils.stripToNull(conversationDocs.getId()) != null ?
            Long.parseLong(conversationDocs.getId()) : 0;

        ItemsService service = client.getItemsService();
        Item item = null;
        // The id decides whether the item is read as a file or a folder.
        if (IdMapper.isFileId(itemId.id)) {
            item = service.getFile(itemId.id);
        } else {
            item = service.getFolder(itemId.id);
        }
        // Only an item with no conversation (id 0 or less) takes the new id; an existing positive
        // id is kept.
        if (item.getConversationId() <= 0) {
            item.setConversationId(conversationId);
        }
        ItemConversationCreatedEvent convi = new ItemConversationCreatedEvent(itemId, conversationDocs, item);
        XObjectID convID = XObjectID.valueOf(conversationDocs.getId());
        return new CreatedConversationInfo(convID, convi);
    }


    /**
    * @param inputName The name enter by the user. Can be null, empty or whitespace.
    */
    public static CreatedConversationInfo createConversationForDOCSAsset(Asset asset, String inputName) {
        return createConversationFromInfo(createConvInfoDOCSAsset(asset, inputName));
    }

    /**
    * @param inputName The name enter by the user. Can be null or empty.
    */
    public static CreatedConversationInfo createConversationForCAASItem(CaasItem caasItem, String
        externalId, String inputName) {
        return createConversationFromInfo(createConvInfoCAASItem(caasItem, externalId, inputName));
    }

    /**
     * @param inputName The name enter by the user. Can be null/empty.
     */
    public static CreatedConversationInfo createConversationForPreviewObject(PreviewObject previewObject, String inputName) {
        // DOCS assets and other DOCS items use different services; non-DOCS objects are CAAS items
        // keyed by their language variation set id.
        if (previewObject.isDocsItem()) {
            if (previewObject.isAsset()) {
                return createConversationForDOCSAsset((Asset) previewObject.getDocsFile(), inputName);
            } else {
                return createConversationForDocument(previewObject.getResolvedResourceId(),
                        inputName);
            }
        } else {
            return createConversationForCAASItem(previewObject.getCaasItem(),
                previewObject.getARLanguageVariationSetId(), inputName);
        }
    }

    /**
     * @param inputName The name enter by the user. Can be null or empty.
     * @return The info to create the conversation against OSN.
     */
    private static XConversationCreateInfo createConvInfoCAASItem(CaasItem caasItem, String externalId, String inputName) {
        XConversationCreateInfo convCreateInfo = new XConversationCreateInfo();
        final boolean isDigitalAsset = caasItem.isDigitalAsset();
        // A null, empty or whitespace-only name falls back to the item's own name.
        convCreateInfo.Name = inputName; // Name entered by the user.
        // Empty or blank name, fallback to the default item's name.
        if (StringUtil.isBlank(convCreateInfo.Name)) {
            convCreateInfo.Name = caasItem.getName();
        }

        convCreateInfo.PrimaryExternalSecurityContextID = caasItem.getRepositoryId();
        convCreateInfo.PrimaryExternalType =
                isDigitalAsset ? XConversationCreateInfo.TYPE_DIGITAL_ASSET : XConversationCreateInfo.TYPE_CONTENT_ITEM;
        convCreateInfo.PrimaryExternalID = externalId;
        // Created as not discoverable.
        convCreateInfo.Discoverable = false;
        return convCreateInfo;
    }

    private static XConversationCreateInfo createConvInfoDOCSAsset(Asset asset, String inputName) {
        XConversationCreateInfo convCreateInfo = new XConversationCreateInfo();
        // An exact, case-sensitive match on "asset"; any other type is filed as a content item.
        final boolean isDigitalAsset = "asset".equals(asset.getType());
        convCreateInfo.Name = inputName; // Name entered by the user.
        // Empty or blank name, fallback to the default item's name.
        if (StringUtil.isBlank(convCreateInfo.Name)) {
            convCreateInfo.Name = asset.getName();
        }

        convCreateInfo.PrimaryExternalSecurityContextID = asset.getRepositoryId();
        convCreateInfo.PrimaryExternalType =
                isDigitalAsset ? XConversationCreateInfo.TYPE_DIGITAL_ASSET :
                        XConversationCreateInfo.TYPE_CONTENT_ITEM;
        // The asset's language variation set id is the external id, as in the CAAS path from a
        // preview object.
        convCreateInfo.PrimaryExternalID = asset.getARLanguageVariationSetId();
        convCreateInfo.Discoverable = false;
        return convCreateInfo;
    }

    private static CreatedConversationInfo createConversationFromInfo(XConversationCreateInfo createInfo) {
        // Goes straight to the Welvatec API, so it needs a non-null API from Welvatec.getAPI().
        XConversationInfo conversationInfo = Welvatec.getAPI().call(XConversationModule.Server.class)
            .createConversationFromInfo(createInfo);
        return new CreatedConversationInfo(conversationInfo.ConversationID, null);
    }
}
