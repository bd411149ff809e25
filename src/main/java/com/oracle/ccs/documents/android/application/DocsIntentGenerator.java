/*
 * Builds the Android Intents and PendingIntents that open the app's screens: the documents home,
 * folder listings, single and paginated file previews, item and asset detail pages, and previews
 * reached from conversations. Most builders are static; the folder and download/upload detail
 * builders are instance methods reached through intentGenerator(), which gets the generator held
 * by the application object. Single-file previews go through either
 * buildSingleFilePreviewIntentInternal or initializeCAASRevisionPreviewIntent, which set the
 * target activity, the identity of the item and the shared extras, and callers then add chat, tab
 * and origin extras on top. The conversation entry points parse a linkback context from the chat's
 * first property and use it to choose between a docs file or folder intent, a preview by CAAS
 * guid, or the conversation detail screen.
 */
package com.oracle.ccs.documents.android.application;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.DocumentsActivity;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.ar.properties.ARAssetDetailsTabbedActivity;
import com.oracle.ccs.documents.android.folder.FolderChildrenActivity;
import com.oracle.ccs.documents.android.item.AssetAnnotationLinkBackContext;
import com.oracle.ccs.documents.android.item.AssetLinkBackContext;
import com.oracle.ccs.documents.android.item.ItemDetailsTabbedActivity;
import com.oracle.ccs.documents.android.preview.FilePreviewPaginatedActivity;
import com.oracle.ccs.documents.android.preview.FilePreviewSingleActivity;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.util.PendingIntentFlag;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.BasePreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.properties.infos.XPropertyInfo;

/**
 * Holds no per-instance state; the instance methods only chain to other builders, so any instance
 * gives the same results.
 */
public class DocsIntentGenerator
{
    /**
     * Eagerly created shared instance; intentGenerator() reaches its generator through the
     * application object rather than through this field.
     */
    public static final DocsIntentGenerator INSTANCE = new DocsIntentGenerator();

    /**
     * Shared by all calls so that successive request codes are drawn from one sequence.
     */
    private static final Random random = new Random();

    public static DocsIntentGenerator intentGenerator()
    {
        // Uses the application-wide context, so callers need no Context of their own.
        return from(ContentApplication.appCtx());
    }

    private static DocsIntentGenerator from(final Context ctx)
    {
        return ContentApplication.from(ctx).getIntentGenerator();
    }

    /**
     * Returns any int, negative included; a fresh code per PendingIntent keeps the system from
     * matching it to an earlier pending intent with the same code and equal Intent.
     */
    public static int uniqueRequestCode()
    {
        return random.nextInt();
    }

    public static Intent buildDocumentsHomeIntent(final Context ctx)
    {
        // -1 is the sentinel for no list filter, so the plain home Intent carries no filter extra.
        return buildDocumentsHomeIntent(ctx, -1);
    }
    public static Intent buildDocumentsHomeIntent(final Context ctx, final int filterId) {
        Intent intent = new Intent(ctx, DocumentsActivity.class);
        // Only zero or positive ids are attached; for example filterId 3 adds the extra, while -1
        // leaves the Intent without it.
        if (filterId > -1)
        {
            intent.putExtra("osn.intent.list.filter.id", filterId);
        }
        return intent;
    }

    public static Intent buildDocumentsHomeIntentClearingTask(final ContentApplication contentApplication)
    {
        contentApplication.getIntentGenerator();
        final Intent              documentsHomeIntent = buildDocumentsHomeIntent(contentApplication);
        // NEW_TASK with CLEAR_TASK throws away the existing task so home becomes its only
        // activity, and lets the Intent be started from the application context, which is not an
        // activity.
        documentsHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return documentsHomeIntent;
    }

    public Intent buildFolderChildrenIntent(Context ctx, ResourceId folderId, RequestContext requestContext )
    {
        // Delegates with a null view mode, which is still put as an extra.
        return buildFolderChildrenIntent( ctx, folderId, requestContext, null );
    }

    public Intent buildFolderChildrenIntent(Context ctx, ResourceId folderId, RequestContext requestContext , AbstractRecyclerViewAdapter.ListViewMode viewModeExtra)
    {
        Intent intent =new Intent(ctx, FolderChildrenActivity.class );
        // A null request context means no public link, so the URI is built without a public link
        // id.
        String publicLinkId = requestContext != null  ? requestContext.publicLinkId : null;
        // The folder is identified by a "folder" data URI made from its server account id and id;
        // the request context and view mode travel as extras.
        intent.setData(ActionUri.buildUri("folder", folderId.serverAccountId, folderId.id, publicLinkId));
        intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext );
        intent.putExtra("extra.list_view_mode",viewModeExtra);
        return intent;
    }

    public Intent buildFolderChildrenIntent(Context ctx, Folder folder, ArrayList<Folder> folders, RequestContext requestContext)
    {
        return buildFolderChildrenIntent( ctx, folder, folders, requestContext, null);
    }

    public Intent buildFolderChildrenIntent(Context ctx, Folder folder, ArrayList<Folder> folders, RequestContext requestContext, AbstractRecyclerViewAdapter.ListViewMode viewModeExtra)
    {
        // Navigates by the folder's resolved resource id rather than its plain id.
        Intent intent = buildFolderChildrenIntent(ctx, folder.getResolvedResourceId(), requestContext, viewModeExtra );


        // The path list is attached only for folders that are not shortcuts; it may be null, as
        // handleConversationViaLink passes.
        if ( !folder.isShortcut() ) {
            intent.putExtra("oracle.wcc.intent.extra.FOLDER_PATH", folders);
        }
        return intent;
    }

    /**
     * Build {@link Intent} to view a single file ({@link com.oracle.ccs.documents.android.preview.FilePreviewSingleActivity}
     * and pagination is not supported for this case
     * The {@link Intent} does not open the side panel ({@link com.oracle.ccs.documents.android.item.tabs.ItemPropertiesTabsFragment}
     */
    public static Intent buildCAASRevisionPreviewIntent(Context ctx, String guid, String revisionId, RequestContext requestContext, String workflowTaskId) {

        // The shared CAAS base already validates the guid and sets the revision id and the AR
        // flag.
        final Intent intent = DocsIntentGenerator.initializeCAASRevisionPreviewIntent(ctx, guid, revisionId);

        // Add request context to work in share
        intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext );

        // The workflow task id is put even when null.
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_WORKFLOW_TASK_ID", workflowTaskId);

        return intent;
    }

    /**
     * Build generic CAAS {@link Intent} ro be live previewed from the Conversation module.
     * @param ctx {@link android.content.Context} to build the {@link android.content.Intent}
     * @param guid CAAS guid of the document / asset to be visualized
     * @param revisionId revision id of the document to be visualized
     * @param tabRequested Tab requested to open the 2 pane view
     * @param xChatInfo {@link welvatec.common.modules.chat.infos.XChatInfo} associated with the item to be visualized
     * @param editorHighlight Whether to open the embedded editor or not
     * @return a generic {@link Intent} to live preview all the CAAS items
     */
    public static Intent buildCAASSingleFilePreviewFromConversationScreens(final Context ctx, String guid, String revisionId, final int tabRequested, XChatInfo xChatInfo, boolean editorHighlight, boolean scrollToFirstConversation)
    {
        // Starts from the same CAAS base as buildCAASRevisionPreviewIntent, but adds no request
        // context.
        Intent intent = DocsIntentGenerator.initializeCAASRevisionPreviewIntent(ctx, guid, revisionId);

        // Force the properties to open
        if (tabRequested > -1) {
            // Only a tab id of 0 or more is attached; -1 leaves the initial tab to the preview
            // screen.
            intent.putExtra("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", tabRequested);
        }

        // The chat info is attached as given, even when null.
        intent.putExtra("osn.intent.chat", xChatInfo);

        // Whether the embedded editor opens is passed through from the caller, as isAnnotationChat
        // decides it.
        intent.putExtra("osn.intent.chat.annotation", editorHighlight);

        // Display 1st conversation
        intent.putExtra("osn.intent.conv.row.click.preview.conv.tab", scrollToFirstConversation);

        return intent;
    }

    /**
     * The CAAS base identifies the item by guid and revision in extras instead of a data URI, and
     * always sets the AR flag to true.
     */
    private static Intent initializeCAASRevisionPreviewIntent(final Context ctx, String guid, String revisionId) {

        // Ensure that the CAAS GUID is not null
        Validate.notNull(guid, "Cannot build file preview (specific revision), CAAS GUID is null");

        // A null guid makes Validate throw NullPointerException with the message above before this
        // Intent exists.
        final Intent intent = new Intent(ctx, FilePreviewSingleActivity.class);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_CAAS_GUID", guid);
        intent.putExtra("oracle.wcc.intent.extra.FILE_REVISION_ID", revisionId);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_AR", true);

        return intent;
    }
    public static Intent buildRevisionPreviewIntent(Context ctx, ResourceId id, String revisionId, RequestContext requestContext, boolean invokedFromDam, CollectionFolder collectionFolder, boolean invokedFromAR, final int initialPanelTabId)
    {
        // Both the id and the revision id must be non-null; either being null throws
        // NullPointerException from Validate.
        Validate.notNull(id,"Cannot build file preview (specific revision), resolvedResourceId is null");
        Validate.notNull(revisionId, "Cannot build file preview (specific revision), revisionId is null");

        // A non-blank revision id makes the internal builder put it into the data URI, so this
        // revision rather than the latest is shown.
        return buildSingleFilePreviewIntentInternal(ctx, id, revisionId, requestContext, invokedFromDam, collectionFolder, invokedFromAR, initialPanelTabId);
    }

    /**
     * Build {@link Intent} to annotate {@link File} via CAAS asset content providing a chatInfo object to display the associated annotations
     * @param chatInfo assiciated with the {@link File} if we want to display the associated annotation
     * @return the preview {@link Intent}
     */
    public static Intent buildDOCSAnnotationPreviewIntent(Context context, final File file,final XChatInfo chatInfo, boolean invokedFromAR)
    {
        // Tab 2 is asked for as the initial panel tab, with no request context, no DAM origin and
        // no collection.
        Intent intent = buildRevisionPreviewIntent(context, file.getResourceId(), file.getRevisionId(), null, false, null, invokedFromAR, 2);
        intent.putExtra("osn.intent.chat", chatInfo);
        // The annotation flag is always true here, so the preview opens with the editor highlight
        // on.
        intent.putExtra("osn.intent.chat.annotation", true);
        return intent;
    }

    public static Intent buildSingleDOCSFilePreviewLatestRevisionIntent(final Context ctx, File item, final RequestContext requestContext, final boolean invokedFromDam, CollectionFolder collectionFolder, final int initialPanelTabId)
    {
        boolean invokedFromAR = false;
        // Items whose type is "asset" or "content_item" are previewed with the AR flag on; any
        // other type, null included, leaves it off.
        if ("asset".equals(item.getType()) || "content_item".equals(item.getType()))
        {
            invokedFromAR = true;
        }
        Validate.notNull(item,"Cannot build file preview (latest revision), item is null");

        // A null revision id means the data URI names no revision.
        return buildSingleFilePreviewIntentInternal(ctx, item.getResourceId(), null, requestContext, invokedFromDam, collectionFolder, invokedFromAR, initialPanelTabId);
    }

    public static Intent buildSingleFilePreviewLatestRevisionIntent(final Context ctx, ResourceId id, final RequestContext requestContext, final boolean invokedFromDam, CollectionFolder collectionFolder)
    {
        Validate.notNull(id,"Cannot build file preview (latest revision), resourceId is null");

        // -1 asks for no initial panel tab, and the AR flag is off.
        return buildSingleFilePreviewIntentInternal(ctx, id, null, requestContext, invokedFromDam, collectionFolder, false, -1);
    }

     /**
     * Generic Intent building method addressed to build any kind of {@link com.oracle.ccs.documents.android.preview.FilePreviewSingleActivity} from the Conversation screens.
     * Both {@link File} and {@link oracle.webcenter.sync.data.Asset}
     * @param ctx {@link android.content.Context} used to build the {@link android.content.Intent} to live preview the file
     * @param id {@link ResourceId} of the {@link File} to live previewed
     * @param revisionId revision id of the {@link File} to live previewed
     * @param tabRequested tab requested to open the 2p pane view
     * @param invokedFromAR whether the live previewed entity is an {@link oracle.webcenter.sync.data.Asset} or not
     * @param xChatInfo {@link welvatec.common.modules.chat.infos.XChatInfo} object to retrieve the conversation associated with this {@link File}
     * @param editorHighlight Whether to open the embedded editor or not
     * @return Generic {@link Intent} to live preview both {@link File} and {@link oracle.webcenter.sync.data.Asset}
     */
    public static Intent buildDOCSSingleFilePreviewFromConversationScreens(final Context ctx, ResourceId id, String revisionId, final int tabRequested, boolean invokedFromAR, final XChatInfo xChatInfo, boolean editorHighlight, boolean scrollToFirstConversation)
    {
        // Builds with no request context, no DAM origin and no collection; the AR flag and tab
        // come from the caller.
        Intent intent = buildSingleFilePreviewIntentInternal(ctx, id, revisionId, null, false, null, invokedFromAR, tabRequested);

        // Ids that start with "arCaaSGUID:" carry a CAAS guid: the prefix is cut off and the rest
        // is put as the guid extra, so "arCaaSGUID:ABC" gives "ABC"; other ids get no guid extra.
        if (id.id.startsWith("arCaaSGUID:")){
            intent.putExtra("oracle.wcc.intent.extra.EXTRA_CAAS_GUID",id.id.substring("arCaaSGUID:".length()));
        }


        intent.putExtra("osn.intent.chat", xChatInfo);

        intent.putExtra("osn.intent.chat.annotation", editorHighlight);

        // Display 1st conversation
        intent.putExtra("osn.intent.conv.row.click.preview.conv.tab", scrollToFirstConversation);

        return intent;
    }

     /**
     * Building method to expose a "generic" {@link Intent} to live preview and display properties eaither for {@link oracle.webcenter.sync.data.Asset} or {@link File}
     * @param ctx {@link android.content.Context} to build the {@link android.content.Intent} associated with this Conversation
     * @param chatInfo {@link welvatec.common.modules.chat.infos.XChatInfo} Conversation to be opened
     * @param linkBackContext {@link com.oracle.ccs.documents.android.item.AssetLinkBackContext} Object containing the all the needed info to live preview and display properties. This object will basically determine what will be represented
     * @return {@link Intent} Intent to be fired to live preview and display properties
     */
    public static Intent handleConversationViaLink(final Context ctx, final XChatInfo chatInfo, AssetLinkBackContext linkBackContext ){
        // Retrieve all the needed params from the linkBackContext
        boolean isFileOrAsset = false;
        // Set below either to the CAAS guid or to the object id, depending on the id type and the
        // asset type.
        String objectId = null;
        final String assetType = linkBackContext.getAssetType();
        // Any non-null asset type counts, including an empty string.
        boolean assetTypeExists = assetType != null ? true : false;
        String idType = linkBackContext.getIdType();
        // With no id type, the asset type decides: with one, the item is treated as a CAAS asset
        // addressed by guid; without one, as a docs file or folder addressed by object id.
        if (idType == null) {
            if (assetTypeExists) {
                // Let's assume is an asset and the objectId is the CAAS guid
                objectId = linkBackContext.getCaasGuid();
            } else {
                // Let's assume is a file or folder and the objectId is its object id
                isFileOrAsset = true;
                objectId = linkBackContext.getObjectId();
            }

        } else {
            // An id type of "docs" marks a docs item; any other value takes the CAAS path, yet
            // both read the object id.
            if (idType.equals("docs")) {
                isFileOrAsset = true;
            }
            objectId = linkBackContext.getObjectId();
        }

        // The revision is used only on the CAAS path; the docs path always previews with a null
        // revision.
        String revisionId = linkBackContext.getObjectVersion();

        final Intent intent;

        // Entering via annotation?
        final boolean editorHighlight = isAnnotationChat(chatInfo);


        if (isFileOrAsset)
        {
            // The server account is taken from the sync client of the last accessed account.
            final String     serverAccountId = SyncClientManager.getClient( ServerAccountManager.getLastAccessedAccountId()).getServerAccountId();
            // The GUID is turned into an id with the folder or file mapper according to the object
            // type, which must be non-null here.
            final ResourceId id              = new ResourceId(serverAccountId, linkBackContext.getObjectType().equals("folder") ? IdMapper.idFromFolderGUID(objectId) : IdMapper.idFromFileGUID(objectId));
            if (linkBackContext.getObjectType().equals("folder")) {
                final Folder folder = new Folder(serverAccountId, id.id);
                // Folders open their listing with no path list and no request context.
                intent = DocsIntentGenerator.intentGenerator().buildFolderChildrenIntent(ctx, folder, null, null);
            } else {
                // Docs files open on panel tab 2, with the AR flag set when an asset type is
                // present, and do not scroll to the first conversation.
                intent = DocsIntentGenerator.buildDOCSSingleFilePreviewFromConversationScreens(ctx, id, null, 2, assetTypeExists, chatInfo, editorHighlight, false);
            }


        }
        else{
            // Any other case is previewed by CAAS guid with the linkback's revision, also on tab
            // 2.
            intent = DocsIntentGenerator.buildCAASSingleFilePreviewFromConversationScreens(ctx, objectId, revisionId, 2, chatInfo, editorHighlight, false);
        }

        return intent;

    }

    /**
     * Only the first chat property is examined, and only if it is named "LinkBackContext": its
     * JSON value is parsed as an annotation linkback context and its editor highlight flag is
     * returned; no properties, an empty list or another first property give false.
     */
    public static boolean isAnnotationChat(final XChatInfo chatInfo)
    {
        final List<XPropertyInfo> properties = chatInfo.ChatProperties;
        boolean editorHighlight = false;
        if (properties != null && properties.size()>0) {
            final XPropertyInfo propInfo = properties.get(0);
            if (propInfo.PropertyName.equals("LinkBackContext")) {
                AssetAnnotationLinkBackContext annotationLinkBackContext = AssetAnnotationLinkBackContext.getAssetAnnotationLinkBackContextFromJson(propInfo.PropertyValue);
                editorHighlight = annotationLinkBackContext.isEditorHighlight();
            }
        }
        return editorHighlight;
    }

    public static Intent buildChatOnClickIntent(final Context ctx, final XChatInfo chatInfo)
    {
        Intent intent=null;
        // Chat and conversation ids are read first; both must be non-null.
        final long chatId = chatInfo.ID.toLong();
        final long conversationId = chatInfo.ConversationID.toLong();
        final String conversationName = chatInfo == null ? null :chatInfo.ConversationName;
        // Maps the conversation's object type id to an ObjectType for the conversation detail
        // screen.
        final ObjectType objectType = ObjectType.findTypeById(chatInfo.ConversationObjectType);
        AssetLinkBackContext linkBackContext = null;
        AssetAnnotationLinkBackContext annotationLinkBackContext = null;
        boolean editorHighlight = false;
        String linkbackContextStr = null;
        final List<XPropertyInfo> properties = chatInfo.ChatProperties;
        if (properties != null && properties.size()>0) {
            final XPropertyInfo propInfo = properties.get(0);
            // For a linkback, the JSON is first parsed as an annotation context; if it asks for
            // editor highlight, that object becomes the linkback context, otherwise the same
            // string is parsed again as a plain linkback context.
            if (propInfo.PropertyName.equals("LinkBackContext")) {
                linkbackContextStr = propInfo.PropertyValue;
                annotationLinkBackContext = AssetAnnotationLinkBackContext.getAssetAnnotationLinkBackContextFromJson(linkbackContextStr);
                if (annotationLinkBackContext.isEditorHighlight()) {
                    linkBackContext = annotationLinkBackContext;
                    editorHighlight = true;
                } else {
                    linkBackContext = AssetLinkBackContext.getLinkBackContextFromJson(linkbackContextStr);
                }
                // Site linkbacks keep only the raw context string, others only the parsed context
                if (annotationLinkBackContext.isSite()) {
                    // Clearing it also makes assetTypeExists and displayPreviewPropertiesForFile
                    // false below, so a site linkback always leads to conversation detail.
                    annotationLinkBackContext = null;
                } else {
                    linkbackContextStr = null;
                }
            }
        }
        final Resources res = ctx.getResources();

        // Split view comes from a boolean resource, so it follows the device configuration.
        boolean isTwoPanePreviewEnabled = res.getBoolean(R.bool.use_split_view);
        // A user preference decides whether plain docs files may show properties in the preview.
        boolean displayPropertiesInPreview = ((BasePreferencesCache) ApplicationPreferencesCache.instanceOf())
                .getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DISPLAY_PROPERTIES_IN_PREVIEW_FOR_DOCS);

        boolean isFileOrAsset = false;
        String objectId = null;
        String revisionId = null;
        // The asset type counts only when an annotation context is left, that is, for a linkback
        // that is not a site.
        final boolean assetTypeExists = annotationLinkBackContext != null ? (annotationLinkBackContext.getAssetType() != null ? true : false) : false;
        // A plain file qualifies only when its object type is "file" and the preference is on; the
        // object type must be non-null here.
        boolean displayPreviewPropertiesForFile =  annotationLinkBackContext !=  null ? (annotationLinkBackContext.getObjectType().equals("file") && displayPropertiesInPreview) : false;
        if (annotationLinkBackContext != null) {
            // Resolves the id the same way as handleConversationViaLink, reading from the linkback
            // context chosen above.
            String idType = linkBackContext.getIdType();
            if (idType == null) {
                if (assetTypeExists) {
                    // Let's assume is an asset and the objectId is the CAAS guid
                    objectId = linkBackContext.getCaasGuid();
                } else {
                    // Let's assume is a file or folder and the objectId is its object id
                    isFileOrAsset = true;
                    objectId = linkBackContext.getObjectId();
                }

            } else {
                if ("docs".equals(idType)) {
                    isFileOrAsset = true;
                }
                objectId = linkBackContext.getObjectId();
            }

            revisionId = linkBackContext.getObjectVersion();
        }
        // Do we need to open the 2 pane view for this?
        if (isTwoPanePreviewEnabled && (assetTypeExists || displayPreviewPropertiesForFile))
        {

            // use split view
            if (isFileOrAsset)
            {
                // Unlike handleConversationViaLink, the account id comes from the last accessed
                // account directly and the file mapper is always used.
                final ResourceId id = new ResourceId(  ServerAccountManager.getLastAccessedAccountId(), IdMapper.idFromFileGUID(objectId));
                intent = DocsIntentGenerator.buildDOCSSingleFilePreviewFromConversationScreens(ctx,id, null, 2, assetTypeExists, chatInfo, editorHighlight, false);
            } else{
                // For example, with split view on and a non-site linkback with asset type "image"
                // and no id type, the CAAS guid is used and this preview opens on tab 2.
                intent = DocsIntentGenerator.buildCAASSingleFilePreviewFromConversationScreens(ctx,objectId, revisionId, 2, chatInfo, editorHighlight, false);
            }
        }
        else {
            // With split view off, no qualifying asset or file, or no linkback, the conversation
            // detail opens with whichever of the parsed context and the raw string is left.
            intent = OSNIntentGenerator
                    .buildIntentForConversationDetail(conversationId, conversationName, chatId,
                            objectType, linkBackContext, linkbackContextStr);
        }

        return intent;
    }

    private static Intent buildSingleFilePreviewIntentInternal(Context ctx, ResourceId id, String revisionId, RequestContext requestContext, boolean invokedFromDam, CollectionFolder collectionFolder, boolean invokedFromAR, final int initialPanelTabId)
    {
        // The common preview builder addresses the file through a "fileview" data URI; it does no
        // null checks of its own, so the id must be non-null.
        Intent intent = new Intent(ctx, FilePreviewSingleActivity.class);
        String publicLinkId = requestContext != null  ? requestContext.publicLinkId : null;

        // stripToNull treats null, empty and whitespace-only revisions as absent, so "  " gives a
        // URI without a revision while "3" is appended.
        if ( StringUtils.stripToNull(revisionId) != null )
        {
            intent.setData(ActionUri.buildUri("fileview", id.serverAccountId, id.id, publicLinkId, revisionId));
        }
        else
        {
            intent.setData(ActionUri.buildUri("fileview", id.serverAccountId, id.id, publicLinkId));
        }

        // The request context, DAM flag, collection and AR flag are always put, null values
        // included.
        intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext );

        intent.putExtra("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM", invokedFromDam);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION", collectionFolder);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_AR", invokedFromAR);

        // Here 0 is a valid tab, unlike the detail builders, which need a tab id above 0.
        if (initialPanelTabId > -1) {
            intent.putExtra("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", initialPanelTabId);
        }
        return intent;
    }

    public static Intent buildPaginatedPreviewIntent(Context ctx, File browsedFile, ResourceId folderId, RequestContext requestContext, boolean invokedFromDam, CollectionFolder collectionFolder, boolean invokedFromAR)
    {

        Validate.notNull(browsedFile,"Cannot build file preview (latest revision with pagination), item is null");
        Validate.notNull(folderId,"Cannot build file preview (latest revision with pagination), browsed folder ResourceId is null");

        // The paginated preview carries the browsed file and its folder id as extras instead of a
        // data URI; both were checked for null above.
        Intent intent = new Intent(ctx, FilePreviewPaginatedActivity.class);
        intent.putExtra("oracle.wcc.intent.extra.PREVIEW_BROWSED_FOLDER_RESOURCE_ID", folderId);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_PREVIEW_BROWSED_FILE", browsedFile);
        intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM", invokedFromDam);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION", collectionFolder);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_AR", invokedFromAR);

        return intent;
    }

    public static Intent buildBaseItemDetailIntentDOCS(Class detailActivityClass, Context paramCtx, final Item item, final String publicLinkId)
    {
        // A null item throws NullPointerException before the Intent is made.
        Validate.notNull(item,"Cannot build item details intent, item is null");

        Intent intent = new Intent(paramCtx, detailActivityClass);
        intent.putExtra("oracle.wcc.intent.extra.CONTENT_ITEM", item );
        // The URI kind is "fileview" for files and "folder" for anything else; the item itself
        // also travels as an extra.
        intent.setData(ActionUri.buildUri(item.isFile() ? "fileview" : "folder", item.getServerAccountId(), item.getId(), publicLinkId));

        return intent;
    }

    public static Intent buildItemDetailIntentDOCS(final Context ctx, Item item, final RequestContext requestContext, final int initialTabId, Bundle extras )
    {
        // A null request context means the URI has no public link id.
        String publicLinkId = requestContext != null  ? requestContext.publicLinkId : null;
        Intent intent = buildBaseItemDetailIntentDOCS(ItemDetailsTabbedActivity.class, ctx, item, publicLinkId);
        intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext );

        // Only tab ids above 0 are attached, so both 0 and -1 leave the default tab.
        if (initialTabId > 0) {
            intent.putExtra("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", initialTabId);
        }

        if (extras != null) {
            // Caller extras are merged last, so they replace any extra of the same name set above.
            intent.putExtras(extras);
        }

        return intent;
    }


    public static Intent buildCAASAssetDetailIntent(final Context ctx, final PreviewObject previewObject, final int initialTabId, final XChatInfo chatInfo   )
    {
        // The CAAS item, its variation set id and its content-item flag are all read from the
        // preview object, which must be non-null.
        Intent intent = new Intent(ctx, ARAssetDetailsTabbedActivity.class);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM", previewObject.getCaasItem());
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM_VARIATION_SET_ID", previewObject.getARLanguageVariationSetId());
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_CAAS_IS_CONTENT_ITEM", previewObject.isContentItem());
        // As with the docs detail screen, only tab ids above 0 are attached.
        if (initialTabId > 0) {
            intent.putExtra("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", initialTabId);
        }

        if (chatInfo != null) {
            // Only the chat id is passed, and only when a chat is given.
            intent.putExtra("osn.intent.chat.id", chatInfo.ID.toLong());
        }
        return intent;
    }

    public Intent buildItemDetailIntentDOCS(final Context ctx, Item item, final RequestContext requestContext, boolean invokedFromDAM, CollectionFolder projectInfo, final int initialPanelTabId)
    {
        // A null extras bundle means nothing is merged; the DAM origin extras are added after the
        // base Intent.
        Intent intent = buildItemDetailIntentDOCS(ctx, item, requestContext,initialPanelTabId, null);

        intent.putExtra("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM", invokedFromDAM);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION", projectInfo);

        return intent;
    }

    protected Intent buildDownloadedFileItemDetailIntent(Context ctx, Item file)
    {
        // Downloaded items open details with no request context, no DAM origin, no collection and
        // the default tab.
        return buildItemDetailIntentDOCS( ctx, file, null, false, null,-1);
    }

    public PendingIntent buildPendingDownloadFileDetailIntent(Context ctx, Item file)
    {
        Intent intent = buildDownloadedFileItemDetailIntent(ctx,  file);
        return buildPendingFileDetailIntent(intent, ctx);
    }

    public PendingIntent buildPendingUploadFileDetailIntent(Context ctx, Item file)
    {
        // Uploaded items open details the same way as downloaded ones.
        Intent intent = buildItemDetailIntentDOCS( ctx,  file,null, false, null,-1);
        return buildPendingFileDetailIntent(intent, ctx);
    }

    private PendingIntent buildPendingFileDetailIntent(Intent intent, Context ctx)
    {
        // The flags let the activity start from outside any task, as from a notification, and
        // replace the task that was there.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ONE_SHOT lets the pending intent be sent only once, and a fresh random request code
        // is drawn for each call.
        return PendingIntent.getActivity(ctx, uniqueRequestCode(), intent, PendingIntentFlag.get(PendingIntent.FLAG_ONE_SHOT));
    }

}
