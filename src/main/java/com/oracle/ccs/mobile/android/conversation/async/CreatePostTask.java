/*
 * Posts a chat message to a conversation and offers static helpers that build server requests for
 * chats and content-server document uploads. doInBackground keeps the incoming Bundle and reads
 * the conversation id, optional chat id, message text, property info and external variant ids. It
 * encodes the text with PostEncoder and hands everything to createChatOnlySynchronous, which
 * builds an XChatCreateInfo and calls the chat server module. createChatOnly wraps that call so
 * failures go to onExecuteFail. getFailureExtras returns the original Bundle so a failure callback
 * can see what was being posted. createDocumentUploadInfo stands apart from this flow and builds
 * an upload description from a file looked up by URI.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.net.Uri;
import android.os.Bundle;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.AssetLinkBackContext;
import com.oracle.ccs.documents.android.item.ItemLinkBackContext;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.android.conversation.util.PostEncoder;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

import welvatec.common.modules.artifact.enums.XArtifactConflict;
import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatCreateInfo;
import welvatec.common.modules.document.infos.XContentServerDocumentUploadInfo;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public class CreatePostTask extends AsyncCallbackTask<Bundle, Void, Void>
{
    private static final Logger LOG = LogUtil.getLogger(CreatePostTask.class);

    /**
     * The field is set at the start of doInBackground, so getFailureExtras returns null if called
     * before the task runs.
     */
    private Bundle m_extras = null;

    public CreatePostTask(IAsyncTaskCallback callback)
    {
        super(callback, R.id.osn_callback_id_asynctask_new_post);
    }

    @Override
    protected Void doInBackground(Bundle... params)
    {
        m_extras = params[0];
        GlobalContext.getContext();

        final long lOSNId = m_extras.getLong("osn.intent.conversation.id");
        XPropertyInfo propertyInfo = (XPropertyInfo) m_extras.getSerializable("osn.intent.property.info");
        ArrayList<String> primaryExternalVariantIds = m_extras.getStringArrayList("osn.intent.chat.primaryexternalvariantid");
        String strMessage = m_extras.getString("osn.intent.chat.text");
        // An absent chat id reads as 0 and means no chat id, since only positive values become an
        // XObjectID.
        long lChatId = m_extras.getLong("osn.intent.chat.id", 0);
        XObjectID chatId = null;
        if ((lChatId > 0) )
        {
            chatId = XObjectID.valueOf(lChatId);
        }

        final String strParsedMessage = PostEncoder.encode(strMessage);

        // createChatOnly catches exceptions from the server call, so those errors reach the
        // callback through onExecuteFail rather than escaping doInBackground.
        createChatOnly(lOSNId, strParsedMessage, chatId, propertyInfo, primaryExternalVariantIds);
        return null;
    }

    private void createChatOnly(long lOSNId, String strParsedMessage, XObjectID chatId, XPropertyInfo info, ArrayList<String> primaryExternalVariantIds)
    {
        try
        {
            createChatOnlySynchronous( lOSNId, strParsedMessage, chatId, info, primaryExternalVariantIds );
        }
        catch (Exception e)
        {
            onExecuteFail(e, R.string.error_chat_post);
        }
    }

    /**
     * Unlike createChatOnly, this method lets exceptions propagate to its caller. It returns the
     * XObjectID given back by createChatFromInfo.
     */
    public static XObjectID createChatOnlySynchronous(long lOSNId, String strParsedMessage, XObjectID chatId, XPropertyInfo info, ArrayList<String> primaryExternalVariantIds )
    {
        XChatCreateInfo createInfo = new XChatCreateInfo();
        createInfo.ChatID = chatId;
        createInfo.ConversationID = XObjectID.valueOf(lOSNId);
        createInfo.ChatText = strParsedMessage;
        // A null list leaves PrimaryExternalVariantID as the new XChatCreateInfo holds it.
        if (primaryExternalVariantIds != null)
        {
            createInfo.PrimaryExternalVariantID = primaryExternalVariantIds;
        }

        if (info != null)
        {
            List<XPropertyInfo> propList = new LinkedList<XPropertyInfo>();
            propList.add(info);

            // The link-back rewrite applies only when a positive chat id is given; otherwise the
            // property info is sent unchanged.
            if ((chatId != null) && (chatId.toLong() > 0))
            {
                // The single-property list is turned into a link-back JSON string, which is parsed
                // first as an asset context.
                String jsonStr = ChatHelper.getLinkBackContextString(propList);
                AssetLinkBackContext assetLBC = AssetLinkBackContext.getLinkBackContextFromJson(jsonStr);
                // A site context keeps the original property. Otherwise an asset type selects the
                // asset JSON, and without one the same string is reparsed as an item context.
                if (!assetLBC.isSite())
                {
                    if (assetLBC.getAssetType() != null)
                    {
                        XPropertyInfo propInfo = ChatHelper.getPropertyInfo(assetLBC.getJson());
                        // Clearing before adding replaces the original property, so exactly one
                        // property is sent.
                        propList.clear();
                        propList.add(propInfo);
                    }
                    else
                    {
                        ItemLinkBackContext itemLBC = ItemLinkBackContext.getItemLinkBackContextFromJson(jsonStr);
                        XPropertyInfo propInfo = ChatHelper.getPropertyInfo(itemLBC.getJson());
                        propList.clear();
                        propList.add(propInfo);
                    }
                }
            }

            createInfo.ChatProperties = propList;
        }

        final XAPI api = Welvatec.getAPI();
        return api.call(XChatModule.Server.class).createChatFromInfo(createInfo);
    }

    public static XContentServerDocumentUploadInfo createDocumentUploadInfo(
            long lParentId,
            String strMessage,
            Uri uri,
            XArtifactConflict conflictHandling)
    {
        try
        {
            // The URI's last path segment is parsed as a ResourceId that names both the server
            // account and the item.
            final ResourceId resourceId = ResourceId.valueOf( uri.getLastPathSegment() );
            // Connectivity to that account is verified before the file metadata is fetched.
            SyncClientManager.verifyConnectivity(GlobalContext.getContext(), resourceId.serverAccountId);
            final File file = SyncClientManager.getClient( resourceId.serverAccountId ).getItemsService().getFile(resourceId.id);
            final String strName = file.getName();
            final String strContentServerDocumentVersion = file.getRevisionId();
            String strMimeType = MimeTypeUtil.getMimeType(file);
            // When the file yields no MIME type, one is guessed from the name. If the name is
            // blank, ContentType stays null.
            if (strMimeType == null && StringUtil.isNotBlank(strName))
                strMimeType = DeviceFileSystem.getMimeType(strName);

            long fileSize = file.getSize();
            // Sizes of 0 or less are sent as -1, so an empty file reports a length of -1.
            long lContentLength = fileSize > 0 ? fileSize : -1;
            XContentServerDocumentUploadInfo upl = new XContentServerDocumentUploadInfo();
            // The description carries no content stream and refers to the document by GUID and
            // revision instead.
            upl.ContentStreamNotAvailable = true;
            // The GUID is the text after the first colon of the resource id, so "a:b:c" gives
            // "b:c". With no colon, indexOf returns -1 and the whole id is used.
            upl.ContentServerDocumentGUID = resourceId.id.substring(resourceId.id.indexOf(':') + 1);
            upl.ChatMessage = strMessage;
            upl.ParentID = XObjectID.valueOf(lParentId);
            upl.ContentType = strMimeType;
            upl.ContentLength = lContentLength;
            upl.Name = strName;
            upl.ContentServerDocumentVersion = strContentServerDocumentVersion;
            upl.HandleConflict = conflictHandling;

            return upl;
        }
        catch (Exception e)
        {
            LOG.log(Level.SEVERE, "CreatePostTask: Failed to create document information: " + e.getMessage());

            // The exception is logged by its message only and then rethrown unchanged to the
            // caller.
            throw e;
        }
    }

    @Override
    protected Bundle getFailureExtras()
    {
        // Returns the request Bundle as received, so the failure callback gets back the
        // conversation id, text and other posted values.
        return m_extras;
    }
}
