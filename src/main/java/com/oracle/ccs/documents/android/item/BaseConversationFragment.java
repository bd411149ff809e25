/*
 * Shows one conversation's posts as a paginated list and lets the user post, reply, like, mark
 * chats read or unread, and manage the conversation. A load queues three requests through Volley:
 * an access check, a batch of chats with the conversation details, and the conversation map. The
 * chats and map listeners hand their work to worker threads, which block in waitForCheckAccess
 * until the access answer releases them, then fill m_backingList and post UI runnables to
 * m_handler. The conversation may be tied to a documents file, folder or asset, to a
 * content-management item or to a site, or may not exist on the server yet; in that case the first
 * post or upload creates it. Bus events from elsewhere in the app reach the fragment through
 * BusEventHandler, which passes most of them to the callback delegate.
 */
package com.oracle.ccs.documents.android.item;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.oracle.ccs.documents.android.LiveDataListFragment;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.documentsprovider.FilesProvider;
import com.oracle.ccs.documents.android.folder.AbstractItemPickerDialog;
import com.oracle.ccs.documents.android.folder.FilePickerDialog;
import com.oracle.ccs.documents.android.item.async.ItemsRetrievedErrorEvent;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.AbstractFilePreviewActivity;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationChatSelectedEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationCreatedEvent;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.CheckableFloatingActionButtonHandler;
import com.oracle.ccs.documents.android.util.ConversationUtils;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ConversationNotificationType;
import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.OSNVolleyRequest;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.VolleySingleton;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.BaseApplication;
import com.oracle.ccs.mobile.android.SelectMultiFileActivity;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.WelvatecFeature;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.BasePreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.async.ArrayAdapterRunnable;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.BaseAdapterRunnable;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.conversation.ChatActions;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.android.conversation.ConversationDetailListAdapter;
import com.oracle.ccs.mobile.android.conversation.ConversationHelper;
import com.oracle.ccs.mobile.android.conversation.async.CreatePostTask;
import com.oracle.ccs.mobile.android.conversation.async.JoinConversationTask;
import com.oracle.ccs.mobile.android.conversation.async.LikeTagableTask;
import com.oracle.ccs.mobile.android.conversation.async.MarkChatReadTask;
import com.oracle.ccs.mobile.android.conversation.async.MuteConversationTask;
import com.oracle.ccs.mobile.android.conversation.async.RemoveChatTask;
import com.oracle.ccs.mobile.android.conversation.delegate.CallbackDelegateFragment;
import com.oracle.ccs.mobile.android.conversation.delegate.ChatRowDescendantListenerFragment;
import com.oracle.ccs.mobile.android.conversation.delegate.DialogDelegateFragment;
import com.oracle.ccs.mobile.android.conversation.delegate.StepperState;
import com.oracle.ccs.mobile.android.conversation.delegate.UnreadNavigationDelegateFragment;
import com.oracle.ccs.mobile.android.conversation.ui.ConversationMembersView;
import com.oracle.ccs.mobile.android.conversation.util.ChatEntitlement;
import com.oracle.ccs.mobile.android.conversation.util.OSNAnnotationInfo;
import com.oracle.ccs.mobile.android.events.AllChatsMarkedReadEvent;
import com.oracle.ccs.mobile.android.events.ChatCreatedEvent;
import com.oracle.ccs.mobile.android.events.ChatReadEvent;
import com.oracle.ccs.mobile.android.events.ChatUnreadEvent;
import com.oracle.ccs.mobile.android.events.ChatUpdatedEvent;
import com.oracle.ccs.mobile.android.events.ConversationAccessibilityChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationDeviceUpdatedEvent;
import com.oracle.ccs.mobile.android.events.ConversationDiscoverableChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationMembershipChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationMembershipMessageVisibilityChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationNameChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationPresenceChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationStateChangedEvent;
import com.oracle.ccs.mobile.android.events.FlagChangedEvent;
import com.oracle.ccs.mobile.android.events.LikeChangedEvent;
import com.oracle.ccs.mobile.android.events.StarChangedEvent;
import com.oracle.ccs.mobile.android.facade.ChatFacade;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.mentions.chat.MentionsAutoCompleteAdapter;
import com.oracle.ccs.mobile.android.mentions.chat.MentionsAutoCompleteTokenizer;
import com.oracle.ccs.mobile.android.mentions.chat.MentionsAutoCompleteUtils;
import com.oracle.ccs.mobile.android.mentions.chat.MentionsConstants;
import com.oracle.ccs.mobile.android.mentions.chat.MentionsMembersConfirmDialog;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.ccs.mobile.android.star.async.StarTask;
import com.oracle.ccs.mobile.android.ui.ViewBackgroundRunnable;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.ui.animation.ViewHideAnimator;
import com.oracle.ccs.mobile.android.ui.overlaymenu.Overlay;
import com.oracle.ccs.mobile.android.ui.overlaymenu.OverlayItem;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.ccs.mobile.util.OsnDocsUtils;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.osn.ArtifactType;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetItemLanguageVariations;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.lang.StringUtils;

import welvatec.common.modules.artifact.infos.XArtifactInfo;
import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.enums.XChatOptions;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.chat.infos.XChatReadInfo;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationMapElementType;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConvInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationMapElementInfo;
import welvatec.common.modules.conversation.infos.XConversationMapFilterInfo;
import welvatec.common.modules.conversation.infos.XConversationMapInfo;
import welvatec.common.modules.device.XDeviceModule;
import welvatec.common.modules.device.infos.XDeviceConversationInfo;
import welvatec.common.modules.device.infos.XDeviceConversationNotificationSettingInfo;
import welvatec.common.modules.document.infos.XSearchHitInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.like.XLikeModule;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;
import welvatec.core.utils.XChatsRead;

/**
 * BaseConversationFragment is responsible for displaying all of the
 * details associated with a conversation, including posts, settings,
 * and state information.
 */
public abstract class BaseConversationFragment extends LiveDataListFragment<WelvatecObject> implements ConversationDetailListAdapter.IConversationDetailCallback, FilePickerDialog.Callback, Overlay.OnActionItemClickListener, View.OnClickListener, TextWatcher, ConversationMembersView.UsersLoadedCallback {

    /**
     * Prefix that log() puts in front of each message.
     */
    static final String TAG = "[conv]";
    /**
     * Writes msg to s_logger at info level with TAG in front; the conversation-creation tasks use
     * it to trace which creation path ran and which ID came back.
     */
    public static void log(String msg) {
        s_logger.info(TAG + msg);
    }
    
    
    /**
     * Request code for picking new files to upload
     */
    protected static final int                  PICK_FILE_REQUEST_CODE                     = 946;

    /**
     * Request code for selecting photos
     */
    protected static final int                  SELECT_PHOTO_REQUEST_CODE                  = 952;

    /**
     * Request code for storage load permission
     */
    private static final int                    STORAGE_PERMISSIONS_CODE                   = 2;

    /**
     * Message to display when there is no task to retrieve the conversation
     */
    private static final String                 NO_CONVERSATION_RETRIEVAL_TASK             = "Unable to open conversation since a valid conversation ID was not supplied and there is no specialized task to retrieve it.";

    /**
     * Value for invalid/non-created conversation
     */
    public static final long                    UNCREATED_CONVERSATION                     = -1;

    /**
     * Duration to flip the background color
     */
    public static final int                     ANIMATION_DELAY_DECREMENT                  = 500;

    /**
     * Duration of the row animation after chats have been loaded
     */
    private static final int                    CHAT_TRANSITION_INITIAL                    = 1000;
    public static final int                     STEPPER_TRANSITION                         = 500;
    /**
     * The global-layout listener in initializeViews subtracts this from the list view width to get
     * the width of embedded images; a list 720 pixels wide gives images 680 pixels wide.
     */
    public static final int                     IMAGE_WIDTH_TRIM                           = 40;

    /**
     * This bundle identification key is used to hold the stepper state
     */
    public static final String                  SAVED_STATE_STEPPER                        = "save_state_stepper";

    private static final String                 pRegex                                     = "(<p.*?>)(.*?)(</p>)";

    /**
     * Type of conversation this is
     */
    protected boolean                           mAssetConversation;
    /**
     * Set when a site link-back context comes in the intent extras or when setConversation finds a
     * SITE conversation. Like mAssetConversation, it removes message search from the find menu and
     * makes initializeUIForItem start the stepper on unread or flags.
     */
    protected boolean                           mSiteConversation;
    /**
     * Read once by animateBackground to pick the asset-coloured transition for content item and
     * digital asset conversations, and reset to false there, so it affects only the next
     * highlight.
     */
    protected boolean                           mFromAnnotation;
    /**
     * True only when setConversation finds a regular, file or folder conversation. Most
     * conversation actions in isActionVisible and the members view depend on it, so asset, content
     * item and site conversations get fewer actions. It stays false until the conversation details
     * arrive, which keeps those actions hidden until then.
     */
    protected boolean                           m_bIsFileFolderOrRegularConv;
    /**
     * Comes from the intent extras; when it is missing, setConversation may parse it from the
     * first property of the conversation's last chat. Its CaaS GUID is what getAssetFromCAAS
     * fetches when the object type is file.
     */
    protected AssetLinkBackContext                           mAssetLinkBackContext;
    /**
     * Raw link-back string of a site conversation; postNewChat sends it as the property info of
     * new top-level posts.
     */
    protected String                            mSiteLinkBackContext                       = null;
    /**
     * Set by setConversation from the conversation's primary external ID and type; it is null
     * before the details arrive, so every comparison against a specific type is false until then.
     */
    protected ConversationType                  mConversationType;

    /**
     * Registered on the event bus in onCreate and unregistered in onDestroy. It stays null when
     * onCreate returns early, which is why onDestroy checks it.
     */
    private BusEventHandler                     mEventHandler;

    /**
     * Lock guarding the set of top level chat IDs
     */
    public final Object                         m_hashLock                                 = new Object();

    /**
     * Common properties
     */
    public final Set<Integer>                   m_assignedFlagOrdinals                     = new HashSet<Integer>();
    /**
     * IDs of top-level chats already placed in m_backingList; fillBackingList skips any chat whose
     * ID is here. It is cleared when the filter changes and when the fragment resumes with the
     * list showing.
     */
    public final Collection<Long>               m_topLevelIdSet                            = new HashSet<Long>();
    /**
     * When true, hideProgressAndDisplayList scrolls to and highlights m_iScrollPosition once and
     * then clears it.
     */
    public boolean                              m_animateUnread;
    /**
     * Ordinal of the newest chat; setConversation fills it from the conversation's last chat only
     * while it is still zero or below.
     */
    public int                                  m_iLastChatOrdinal;
    /**
     * Search hits handed to the adapter by setConversationSearchHits.
     */
    public final SparseArray<List<XSearchHitInfo>>   m_searchHits                 = new SparseArray<List<XSearchHitInfo>>();
    
    /**
     * Seeded from the intent extras and overwritten from the server's read info; atomic because
     * worker threads and the main thread both write it.
     */
    public final AtomicInteger                  m_totalChats                               = new AtomicInteger(0);
    /**
     * Unread count: seeded from the intent, replaced by the read info in setConversation or the
     * chats-read callback, and written to the conversation provider in onPause.
     */
    public final AtomicInteger                  m_unreadChats                              = new AtomicInteger(0);

    /**
     * Conversation state: chat read, conversation, role, state
     */
    public List<XDeviceConversationNotificationSettingInfo> m_notificationOverrides;
    public XConversationInfo                    m_conversation;
    /**
     * Starts as an empty set instead of null; setChatsRead also swaps in an empty set for null, so
     * read checks on rows keep working before and after server data arrives.
     */
    public XChatsRead                           m_chatsRead                                = new XChatsRead();
    /**
     * Latest map of unread chats and follow-up assignments; populateFlagsSet reads its parallel
     * ChatIDs and Ordinals lists.
     */
    public XConversationMapInfo                 m_conversationMap;

    /**
     * Full server response with role and read info. It is null until the first conversation
     * response, and initializeListAdapter builds the adapter with whatever value it holds at that
     * moment.
     */
    public XConversationGetInfo                 m_conversationGetInfo;
    /**
     * 0 or UNCREATED_CONVERSATION means the conversation does not exist on the server yet. A
     * creation task, the ID retrieval task, setConversation or an annotation-created event
     * replaces it with a real ID.
     */
    public long                                 m_lConversationId;
    /**
     * Chat to open at, from the intent; a nonzero value makes initializeScrollingStateData switch
     * loading to around-chat mode centred on this chat.
     */
    public long                                 m_lChatId;
    /**
     * Person from the intent; when positive it keeps the profile action visible for a conversation
     * that is not created yet.
     */
    private long                                m_personId;
    public String                               m_sConversationName;
    /**
     * Starts at NONE, is read from the intent, then replaced by the server role; every role-gated
     * check in this class compares against it.
     */
    public XConversationRole                    m_conversationRole                         = XConversationRole.NONE;
    /**
     * Documents item this conversation is about, or null; hasItemSet and the posting and creation
     * code test it together with mCaasItem.
     */
    private Item                                mDOCSItem                                  = null;
    private CaasItem                        mCaasItem                                      = null;
    /**
     * Language variation set of mCaasItem; used for the link-back context and when a conversation
     * is created for the item.
     */
    private String                          mCaasItemLanguageVariationSetId                = null;

    /**
     * Both creation tasks reset this to null in their constructors, and each posts it on the event
     * bus after finishing when it is not null.
     */
    private ItemConversationCreatedEvent           m_event                       = null;

    /**
     * Makes a content-management item the subject of the conversation. The resource ID is built
     * from the item ID with a fixed prefix, the link-back string and primary variant IDs are
     * prepared for new posts, and the list and mentions adapters are told about the item. Called
     * from the intent extras and, for asset conversations, once the item's variation set ID is
     * known.
     */
    private void initializeForCAASItem(CaasItem item, String variationSetId)
    {
        mCaasItem = item;
        mCaasItemLanguageVariationSetId = variationSetId;
        m_resourceId = new ResourceId(ServerAccountManager.getLastAccessedAccountId(), "arCaaSGUID:" + item.getId());
        m_associatedItemPropertyInfo = ChatHelper.getLinkBackContextString(item, mCaasItemLanguageVariationSetId);
        mAssetConversation = true;
        m_primaryExternalVariantID = ChatHelper.getPrimaryExternalVariantID(item);
        // When this runs from initializeIntentExtras the adapter does not exist yet;
        // initializeListAdapter applies the item later in that case.
        if(m_listAdapter != null && m_listAdapter instanceof ConversationDetailListAdapter) {
        	((ConversationDetailListAdapter) m_listAdapter).setCaasAsset(mCaasItem, isDisplayInPreview());
        }
        setArtifacts();
    }
    
    /**
     * Makes a documents item the subject of the conversation. For an Asset it also marks the
     * conversation as an asset one and collects its variant IDs for new posts. Called from the
     * intent extras and when the item cache returns the file or folder this conversation is about.
     */
    private void initializeForItem(Item item) {
        mDOCSItem = item;
        m_resourceId = mDOCSItem.getResolvedResourceId();
        m_associatedItemPropertyInfo = ChatHelper.getLinkBackContextString(mDOCSItem);
        if (mDOCSItem instanceof Asset) {
            mAssetConversation = true;
            m_primaryExternalVariantID = ChatHelper.getPrimaryExternalVariantID(item);
            if(m_listAdapter != null && m_listAdapter instanceof ConversationDetailListAdapter) {
            	((ConversationDetailListAdapter) m_listAdapter).setDocsItem(mDOCSItem, isDisplayInPreview());
            }
        }
        setArtifacts();
        
    }

    /**
     * Passes the ID and artifact type of the associated DOCS or CaaS item to the mentions adapter.
     */
    private void setArtifacts() {
        // Runs only with mentions on and the adapter present. initializeAutoCompleteCommentText
        // creates the adapter and calls this again, so an item set earlier from the intent still
        // reaches it.
        if (FeatureFlag.isMentionsFeatureEnabled() && m_mentionsAdapter != null) {
            if (mDOCSItem != null) {
                if (mDOCSItem instanceof Asset) {
                    Asset asset = (Asset) mDOCSItem;
                    // An asset whose type string equals asset is sent as a digital asset; any
                    // other asset type is sent as a content item.
                    ArtifactType type = "asset".equals(asset.getType()) ? ArtifactType.DIGITAL_ASSET : ArtifactType.CONTENT_ITEM;
                    String id = asset.getARCaaSGUID();
                    m_mentionsAdapter.setArtifacts(id, type);
                } else {
                    ArtifactType type = mDOCSItem.isFile() ? ArtifactType.FILE : ArtifactType.FOLDER;
                    // For files the first 10 characters of the ID are dropped and for folders the
                    // first 12, before the ID is passed on.
                    String id = mDOCSItem.isFile() ? mDOCSItem.getId().substring(10) : mDOCSItem.getId().substring(12);
                    m_mentionsAdapter.setArtifacts(id, type);
                }
            } else if (mCaasItem != null) {
                ArtifactType type = mCaasItem.isDigitalAsset() ? ArtifactType.DIGITAL_ASSET : ArtifactType.CONTENT_ITEM;
                // For a content-management item the repository ID is sent as the artifact ID, not
                // the item ID.
                String id = mCaasItem.getRepositoryId();
                m_mentionsAdapter.setArtifacts(id, type);
            
            }
        }
    }
    
    private boolean hasItemSet() {
        if (null != mDOCSItem || null != mCaasItem) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Rows show via links only when a documents or content-management item is attached.
     */
    private boolean showViaLinks() {
        return hasItemSet();
    }
    
    /**
     * Identifies the attached item. For an uncreated conversation a non-null value is what lets a
     * first post or upload create the conversation for that item.
     */
    protected ResourceId m_resourceId             = null;
    /**
     * Sync file ID stored by setConversation for file conversations; item cache results are
     * matched against it, and goToDocument opens it.
     */
    private String    associatedItemFileGUID;
    /**
     * Sync folder ID stored by setConversation for folder conversations; used for cache matching
     * and by goToFolder.
     */
    private String     associatedItemFolderGUID;
    private String                              associatedItemName;
    /**
     * Link-back string of the attached item; postNewChat uses it for new top-level posts when no
     * site context applies, and for replies when no chat in the list carries properties.
     */
    private String                              m_associatedItemPropertyInfo;
    /**
     * Variant IDs sent with new top-level posts; a reply takes the variant IDs of the chat found
     * in the backing list instead.
     */
    private ArrayList<String>                   m_primaryExternalVariantID;

    /**
     * Member download properties
     */
    private final boolean                       m_bInitialFetch;
    /**
     * Cleared when the access check fails or when the retrieval task has to build a placeholder
     * conversation. Worker threads check it right after waitForCheckAccess and stop when it is
     * false.
     */
    protected boolean                           m_bHasAccessToConversation                 = true;
    /**
     * False on the posts tab, so the oldest chat is at the top. Together with the scroll direction
     * it decides where new rows go and whether the next request asks for older or newer chats.
     */
    public boolean                              m_bNewestMessagesAtTop;
    /**
     * True once no older or newer chats remain above the first row; onScroll stops requesting
     * upward when it is set.
     */
    public boolean                              m_bNoMoreListItemsTop;
    /**
     * True once nothing remains below the last row; starts true because the first normal page
     * already holds the newest chats.
     */
    public boolean                              m_bNoMoreListItemsBottom                   = true;
    /**
     * -1 means no row is selected; otherwise onPostExecuteChats scrolls to this row and highlights
     * it.
     */
    public int                                  m_iSelectedItemPosition                    = -1;

    /**
     * Chat being replied to, or 0 for a new top-level post; cleared by the cancel button and
     * consumed by postNewChat.
     */
    private long                                m_replyId;
    /**
     * Bounds of the chats loaded so far; later pages ask the server for chats after the newest or
     * before the oldest.
     */
    private XObjectID                           m_newestChatId;
    private XObjectID                           m_oldestChatId;
    /**
     * False until the access check finishes. It is changed only while holding m_checkAccessLock,
     * whose monitor waiting threads block on.
     */
    private final AtomicBoolean                 m_accessChecked                            = new AtomicBoolean(false);
    private final Object                        m_checkAccessLock                          = new Object();
    /**
     * Whether presence is currently set as entered; setConversationPresence compares against it to
     * skip repeated calls, and onPause passes it to the provider.
     */
    private final AtomicBoolean                 m_entered                                  = new AtomicBoolean(false);
    protected ObjectType                        m_objectType                               = ObjectType.CONVERSATION;
    /**
     * Direction of the last user scroll; with m_bNewestMessagesAtTop it picks previous or next
     * chats and whether new rows go at the start or the end.
     */
    private boolean                             m_bUserIsScrollingUp                       = true;
    /**
     * True when loading around m_lChatId instead of from the newest chats.
     */
    public boolean                              m_bIsAroundChat;
    /**
     * True until the first around-chat page has found the row of the target chat.
     */
    public boolean                              m_bFindScrollPositionForAroundChat;
    /**
     * First visible position last seen by onScroll; -1 until the first touch scroll or fling.
     */
    private int                                 m_iLastVisiblePositionTop                  = -1;
    /**
     * Last state reported to onScrollStateChanged; onScroll acts only during touch scrolls and
     * flings.
     */
    private int                                 m_iScrollState                             = -1;

    /**
     * Scoping
     */
    private boolean                             m_bIsScoped;                                                                // True if this (group) conversation is scoped
    private boolean                             m_bIsScoping;                                                               // True if this (group) conversation is scoping
    /**
     * ID of the scoping conversation, or 0 when the conversation has no ScopingID; passed to the
     * member list screen.
     */
    private long                                m_lScopingConversationId;
    private boolean                             m_bScopingSame;

    /**
     * Structures + layout
     */
    public List<Integer>                        m_searchHitSortedOrdinalList               = new ArrayList<Integer>();
    private RelativeLayout                      m_commentLayout;
    private MultiAutoCompleteTextView           m_commentText;
    /**
     * Null when the mentions feature is off.
     */
    private MentionsAutoCompleteAdapter         m_mentionsAdapter;
    protected MentionsAutoCompleteTokenizer     m_tokenizer;
    private ImageButton                         m_cancelButton;
    protected ViewStub                          m_conferenceStub;
    /**
     * Banner inflated from m_conversationStateStub on first use and shared by the closed and
     * public banners; a ViewStub inflates only once, hence the null checks before each inflate.
     */
    private View                                m_conversationInflatedStub;
    private ViewStub                            m_conversationStateStub;
    private View                                m_finderDropdownView;
    /**
     * Popup of find modes; onSearchButtonClick rebuilds its items on each tap of the finder
     * dropdown.
     */
    private final Overlay                       m_searchOverlay                            = new Overlay(GlobalContext.getContext(), R.layout.overlaymenu_popup_actionbar, R.layout.overlaymenu_popup_actionbar_action_item, R.layout.overlaymenu_popup_actionbar_separator);
    private ImageButton                         m_insertReferenceButton, m_mentionsButton,
                                                m_post_button;
    /**
     * From the intent; when true the conversation name is written into the action bar, again after
     * each setConversation.
     */
    private boolean                             m_displayTitle;
    /**
     * Null until known; isActionVisible hides all its actions while it is null.
     */
    private ConversationState                   m_conversationState;
    ViewStub                                    externalUserBannerStub;
    protected View                              externalUserBanner                         = null;
    /**
     * Created lazily by initializeMembersView; both creation tasks set it back to null so a fresh
     * view is built for the new conversation ID.
     */
    public ConversationMembersView              m_membersView;

    /**
     * Fragments
     */
    public UnreadNavigationDelegateFragment     m_unreadNavigationDelegate;
    /**
     * Receives bus events and local read or unread changes; created in initializeViews.
     */
    private CallbackDelegateFragment            m_callbackDelegate;
    protected DialogDelegateFragment            m_dialogDelegate;

    /**
     * From the intent; it hides close, reopen and discard and changes the empty-list text.
     */
    private boolean                             m_bMembersLocked;

    /**
     * Save the initial stepper state to narrow the scope of configuration changes
     */
    public StepperState                       m_initialStepperState                        = StepperState.SEARCH_MESSAGES;

    public BaseConversationFragment() {
        m_bInitialFetch = true;
    }

    /**
     * Reduces device notification settings to one type for conversation posts. Only
     * CONVERSATION_POST entries count and the last one wins: a null status gives DEFAULT, true
     * gives ON and false gives OFF. Example: an entry for another group followed by a post entry
     * with false gives OFF. Null, an empty list or no post entry gives DEFAULT.
     */
    private static ConversationNotificationType extractNotificationOverride(final Collection<XDeviceConversationNotificationSettingInfo> settings) {
        if (settings == null || settings.isEmpty()) {
            return ConversationNotificationType.DEFAULT;
        }
        ConversationNotificationType type = ConversationNotificationType.DEFAULT;
        for (final XDeviceConversationNotificationSettingInfo setting : settings) {
            if (setting.DeviceNotificationSetting == XNotificationGroup.CONVERSATION_POST) {
                if (setting.DeviceNotificationStatus == null) {
                    type = ConversationNotificationType.DEFAULT;
                } else {
                    type = setting.DeviceNotificationStatus.booleanValue() ? ConversationNotificationType.ON : ConversationNotificationType.OFF;
                }
            }
        }
        return type;
    }

    /**
     * A chat is top level when it comments on nothing, or when it is a user annotation even though
     * it has a parent.
     */
    private static boolean isChatTopLevel(final XChatInfo chatInfo) {
        return chatInfo.CommentOnID == null || chatInfo.Type == XNotificationEvent.USER_ANNOTATION;
    }

    /**
     * Starts a LikeTagableTask that sets the chat's like state to the given value on the server.
     */
    private static void updateLikeAsynchronously(final XObjectID id, final boolean like, final int position) {
        new LikeTagableTask(id, like).execute();
    }

    /**
     * After the base class shows the list, a pending unread highlight scrolls to m_iScrollPosition
     * once; a position of 0 is never animated.
     */
    @Override
    public void hideProgressAndDisplayList() {
        super.hideProgressAndDisplayList();
        if (m_iScrollPosition > 0) {
            if(m_animateUnread) {
            	m_animateUnread = false;
            	navigateToRow(m_iScrollPosition, ANIMATION_DELAY_DECREMENT);
            }
        }
    }

    /**
     * ChatIDs and Ordinals of the map are parallel lists: the chat ID of each follow-up element is
     * found in ChatIDs and the ordinal at the same index is recorded. Example: ChatIDs [7, 9],
     * Ordinals [3, 5] and a follow-up element for chat 9 add 5. Entries are only added here, never
     * removed.
     */
    private void populateFlagsSet() {
        for (XConversationMapElementInfo elementInfo : m_conversationMap.Elements) {
            if (elementInfo.Type == XConversationMapElementType.FOLLOWUP_ASSIGNEE_UNREAD || elementInfo.Type == XConversationMapElementType.FOLLOWUP_ASSIGNEE_READ) {
                int index = m_conversationMap.ChatIDs.indexOf(elementInfo.ChatID);
                m_assignedFlagOrdinals.add(m_conversationMap.Ordinals.get(index));
            }
        }
    }

    /**
     * Registers every action this screen can show; isActionVisible decides later which ones
     * appear. The open, close, discard, settings and join labels are built with the conversation
     * type word.
     */
    @Override
    public void addActionBarActions(Menu menu) {
        final String open = ConversationHelper.getStringWithType(R.string.conversation_open);
        final String close = ConversationHelper.getStringWithType(R.string.conversation_close);
        final String discard = ConversationHelper.getStringWithType(R.string.conversation_discard);
        final String settings = getOverlaySettingsString();
        final String join = ConversationHelper.getStringWithType(R.string.conversation_join);
        addAction(menu, ActionButton.CONVERSATION_MEMBERS);
        addAction(menu, ActionButton.MARK_ALL_READ);
        addAction(menu, ActionButton.FAVORITE_CONVERSATION);
        addAction(menu, ActionButton.UNFAVORITE_CONVERSATION);
        addAction(menu, ActionButton.MUTE_CONVERSATION);
        addAction(menu, ActionButton.UNMUTE_CONVERSATION);
        addAction(menu, ActionButton.CONVERSATION_SETTINGS, settings);
        addAction(menu, ActionButton.CONVERSATION_REOPEN, open);
        addAction(menu, ActionButton.CLOSE_CONVERSATION, close);
        addAction(menu, ActionButton.DISCARD_CONVERSATION, discard);
        addAction(menu, ActionButton.JOIN_CONVERSATION, join);
        addAction(menu, ActionButton.VIEW_DOCUMENT);
        addAction(menu, ActionButton.VIEW_FOLDER);
        addAction(menu, ActionButton.VIEW_ASSET);
        addAction(menu, ActionButton.SHARE_CONVERSATION_LINK);
        addAction(menu, ActionButton.VIEW_PROFILE);
    }

    /**
     * Flashes a row: a transition drawable replaces the background, runs forward and back over
     * delay milliseconds each, and the original background comes back after three times delay.
     * Rows tagged as replies use the reply drawable; content item and digital asset conversations
     * use the asset drawables only when mFromAnnotation is set, which is then cleared.
     */
    private void animateBackground(final View view, final int delay) {
        final Drawable original = view.getBackground();

        final Object isReplyTag = view.getTag(R.id.osn_tag_is_reply);
        // A missing tag counts as not a reply.
        final boolean isReply = (isReplyTag == null) ? false : (Boolean) isReplyTag;

        TransitionDrawable drawable = (TransitionDrawable) m_resources.getDrawable(isReply ? R.drawable.transition_background_reply : R.drawable.transition_background);
        if (mConversationType != null && (mConversationType == ConversationType.CONTENT_ITEM || mConversationType == ConversationType.DIGITAL_ASSET)) {
            if (mFromAnnotation) {
                drawable = (TransitionDrawable) m_resources.getDrawable(isReply ? R.drawable.transition_background_reply_asset : R.drawable.transition_background_asset);
                mFromAnnotation = false;
            }
        }

        ViewFacade.setBackground(view, drawable);
        drawable.startTransition(delay);
        drawable.reverseTransition(delay);

        // restore the original background once the transition has finished
        final ViewBackgroundRunnable switchBackRunnable = new ViewBackgroundRunnable(view, original);
        // With a delay of 500 the original background returns after 1500 ms, after both halves of
        // the transition have run.
        m_handler.postDelayed(switchBackRunnable, delay * 3);
    }

    /**
     * Joining needs a discoverer role and a conversation whose members are not locked; before the
     * conversation loads, only the role counts.
     */
    private boolean canJoinConversation() {
        return m_conversationRole.isDiscoverer() && (null == m_conversation || !m_conversation.MembersLocked);
    }
    
    /**
     * Mute and unmute need access and a role above discoverer, the same bar as mark all read.
     */
    private boolean canMuteConversation() {
    	return m_bHasAccessToConversation && isMarkAllReadVisible();
    }

    @Override
    public String getActionBarTitle() {
        return m_sConversationName;
    }

    @Override
    public List<WelvatecObject> getBackingList() {
        return m_backingList;
    }

    protected String getConversationAccessDeniedMessage() {
        return ConversationHelper.getStringWithType(R.string.conversation_no_access);
    }

    protected ConversationRetrievalTask getConversationRetrievalTask() {
        return new ConversationRetrievalTask();
    }
    
    //helper for when we are ready to retrieve associated CAAS assets
    protected ContentManagementClient managementClient;
    /**
     * Fetches the item on an IO thread with managementClient, which setConversation assigns before
     * calling this, and delivers it on the main thread to onCaasAssetObtained. Errors are dropped,
     * so mCaasItem stays unset and no UI update follows.
     */
    private void getAssetFromCAAS(String assetId)
    {
    	//Get CaaSItem that is associated with the conversation(item).
    	Single.create(new GetCaasItem(managementClient, assetId))
    	.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onCaasAssetObtained, err -> {});
    }
    
    /**
     * Records the item, then gets its language variation set ID, either from the item itself or
     * from a second request. The item is initialized and the UI refreshed only after that ID is
     * known; if the second request fails nothing further happens.
     */
    private void onCaasAssetObtained(final CaasItem item){
    	mCaasItem = item;
    	
		// use the item's own variation set ID if it has one,
		// otherwise retrieve the language variations from the server
		if(item.getVarSetId() != null)
			assetVariationsObtainedFromServer(item.getVarSetId());
    	else
    	{
			Single.create(new GetItemLanguageVariations(managementClient, item.getId()))
            	  .subscribeOn(Schedulers.io())
            	  .observeOn(AndroidSchedulers.mainThread())
            	  .subscribe(management -> assetVariationsObtainedFromServer(management.getSetId()), err -> {});
    	}
    }
    
    /**
     * Last step of the asset chain, on the main thread: the item is initialized with its variation
     * set and UIUpdateRunnable is posted so initializeUIForItem applies the item to the views.
     */
    private void assetVariationsObtainedFromServer(final String setId)
	{
    	mCaasItemLanguageVariationSetId = setId;
    	initializeForCAASItem(mCaasItem, mCaasItemLanguageVariationSetId);
    	BaseConversationFragment.m_handler.post(new UIUpdateRunnable());
	}

    @Override
    public ArrayAdapter<WelvatecObject> getListAdapter() {
        return m_listAdapter;
    }

    /**
     * Entry point for every page. An uncreated conversation fetches nothing. Offline, only the
     * first page switches to the no-items text. Tabs other than posts just show the list. On the
     * first call after the access flag was reset, three requests are queued: the access check, the
     * chats with conversation details, and the conversation map; later pages request chats only.
     */
    @Override
    public void getListItemsAsynchronously(final int startIndex, final int numItems) {
        if (isUncreatedConversation()) {
            return;
        }

        // it is possible that further items will be downloaded from the server
        // so use this as a convenience hook to display progress if needed
        super.getListItemsAsynchronously(startIndex, numItems);

        // nothing can be retrieved if we are not connected
        if (CloudDocumentsApplication.getOSNConnectionStatus() != ConnectionState.CONNECTED) {
            // A later page leaves the rows already loaded on screen.
            if (startIndex == 0) {
                hideAllAndDisplayNoItemsText();
            }
            return;
        }

        if (m_iFilterId != R.id.osn_tab_conversation_posts) {
            hideProgressAndDisplayList();
            return;
        }

        final XObjectID id = new XObjectID(m_lConversationId);
        // The chats and map listeners both wait in waitForCheckAccess until the access response
        // releases them, so they may arrive in any order.
        if (!m_accessChecked.get()) {
            queueCheckAccessRequest(id);

            // append the chats to the end of the list
            queueChatsRequest(startIndex, numItems, id, true);
            queueConversationMapRequest(id);
        } else {
            queueChatsRequest(startIndex, numItems, id, false);
        }
    }

    protected boolean isUncreatedConversation() {
        return isUncreatedConversation(m_lConversationId);
    }

    /**
     * Both -1 and 0 mean the conversation has not been created on the server.
     */
    public static boolean isUncreatedConversation(final long conversationId) {
        return conversationId == UNCREATED_CONVERSATION || conversationId == 0;
    }

    /**
     * One package asking only for unread chats and read or unread follow-up assignments;
     * ConversationMapListener handles the answer.
     */
    private void queueConversationMapRequest(final XObjectID id) {
        final List<BatchedRequestType> requestTypes = Collections.singletonList(BatchedRequestType.CONVERSATION_MAP);
        final Response.Listener<Object[]> listener = new ConversationMapListener(requestTypes);

        final XAPIPackage xapip = new XAPIPackage();
        final XConversationMapFilterInfo filter = new XConversationMapFilterInfo();

        filter.ConversationID = id;
        filter.ElementTypes = Arrays.asList(
                XConversationMapElementType.CHAT_UNREAD,
                XConversationMapElementType.FOLLOWUP_ASSIGNEE_READ,
                XConversationMapElementType.FOLLOWUP_ASSIGNEE_UNREAD
                );
        xapip.stuff(XConversationModule.Server.class).getConversationMap(filter);

        final List<XAPIPackage> xapips = Collections.singletonList(xapip);
        queueVolleyRequest(xapips, listener);
    }

    /**
     * Builds one batched request. The chat page is always the first package, which
     * ChatResponseListener relies on when it checks index 0 for an error. A first load adds
     * conversation details, likes, read marks and, when available, notification overrides.
     * requestTypes stays in the same order as the packages so the response thread can tell the
     * answers apart. A startIndex of 0 or less marks the first page.
     */
    private void queueChatsRequest(final int startIndex, final int numItems, final XObjectID id, final boolean firstLoad) {
        final List<BatchedRequestType> requestTypes = new ArrayList<BatchedRequestType>();
        final List<XAPIPackage> xapips = new ArrayList<XAPIPackage>();
        addChatsRequest(startIndex, numItems, id, xapips, requestTypes);

        if (firstLoad) {
            addConversationRetrievalRequest(id, xapips, requestTypes);
            addLikesRequest(id, xapips, requestTypes);
            addChatsReadRequest(id, xapips, requestTypes);
            addNotificationOverrideRequest(id, xapips, requestTypes);
        }
        
        queueVolleyRequest(xapips, new ChatResponseListener(requestTypes, startIndex <= 0, numItems));
    }

    /**
     * Adds the chat page package and its type at the same position of both lists.
     */
    private void addChatsRequest(final int startIndex, final int numItems, final XObjectID id, final Collection<XAPIPackage> xapips, final Collection<BatchedRequestType> requestTypes) {
        final int limit = numItems;
        final boolean firstPage = startIndex <= 0;
        final XAPIPackage xapip = getFirstLevelChatRequest(id, firstPage, limit);
        xapips.add(xapip);
        requestTypes.add(BatchedRequestType.CHAT_RETRIEVAL);
    }

    /**
     * Picks the server call from the mode and direction. Normal mode: the first page gets the last
     * limit chats, later pages the chats before m_oldestChatId. Around-chat mode: the first page
     * asks for limit / 2 chats on each side of m_lChatId, for example 10 on each side for a limit
     * of 20; later pages go after the newest or before the oldest chat, depending on direction and
     * order.
     */
    private XAPIPackage getFirstLevelChatRequest(final XObjectID id, final boolean isFirstPage, final int limit) {
        XAPIPackage xapip;
        xapip = new XAPIPackage();

        if (!m_bIsAroundChat) { // default chat retrieval
            if (isFirstPage) {
                // retrieve first set
                xapip.stuff(XChatModule.Server.class).getLastChats(id, limit);
            } else {
                xapip.stuff(XChatModule.Server.class).getPreviousChats(m_oldestChatId, limit);
            }
        } else {
            if (isFirstPage) {
                // numItems is divided by 2 to place target chatid in the middle of response, going up and down
                xapip.stuff(XChatModule.Server.class).getAroundChats(XObjectID.valueOf(m_lChatId), limit / 2);
            } else { // subsequent requests
                // With newest at top, moving up the list means newer chats, so next chats are
                // fetched; with oldest at top, moving up means older chats and previous chats are
                // fetched.
                if (m_bNewestMessagesAtTop) {
                    if (m_bUserIsScrollingUp) {
                        xapip.stuff(XChatModule.Server.class).getNextChats(m_newestChatId, limit);
                    } else {
                        xapip.stuff(XChatModule.Server.class).getPreviousChats(m_oldestChatId, limit);
                    }
                } else {
                    if (m_bUserIsScrollingUp) {
                        xapip.stuff(XChatModule.Server.class).getPreviousChats(m_oldestChatId, limit);
                    } else {
                        xapip.stuff(XChatModule.Server.class).getNextChats(m_newestChatId, limit);
                    }
                }
            }
        }

        return xapip;
    }

    /**
     * Asks whether the current user can access the conversation; CheckAccessListener turns the
     * answer into m_accessChecked and m_bHasAccessToConversation.
     */
    private void queueCheckAccessRequest(final XObjectID id) {
        final List<BatchedRequestType> requestTypes = Collections.singletonList(BatchedRequestType.CHECK_ACCESS);
        final Response.Listener<Object[]> listener = new CheckAccessListener(requestTypes);
        final XAPIPackage xapip = new XAPIPackage();
        xapip.stuff(XConversationModule.Server.class).isConversationAccessible(id, new XObjectID(Welvatec.getUserId()));
        final List<XAPIPackage> xapips = Collections.singletonList(xapip);
        queueVolleyRequest(xapips, listener);
    }
    
    private static void addConversationRetrievalRequest(final XObjectID id, final Collection<XAPIPackage> xapips, final Collection<BatchedRequestType> requestTypes) {
        final XAPIPackage xapip = new XAPIPackage();
        xapip.stuff(XConversationModule.Server.class).getConversationIfAccessible(id);
        xapips.add(xapip);
        requestTypes.add(BatchedRequestType.CONVERSATION_RETRIEVAL);
    }
    
    /**
     * The liked chat IDs fill s_likedCache, which handleLikeAction reads to decide between like
     * and unlike.
     */
    private static void addLikesRequest(final XObjectID id, final Collection<XAPIPackage> xapips, final Collection<BatchedRequestType> requestTypes) {
        final XAPIPackage xapip = new XAPIPackage();
        xapip.stuff(XLikeModule.Server.class).getConversationLikedIDs(id);
        xapips.add(xapip);
        requestTypes.add(BatchedRequestType.CONVERSATION_LIKES);
    }
    
    private static void addChatsReadRequest(final XObjectID id, final Collection<XAPIPackage> xapips, final Collection<BatchedRequestType> requestTypes) {
        final XAPIPackage xapip = new XAPIPackage();
        xapip.stuff(XChatModule.Server.class).getChatsRead(id);
        xapips.add(xapip);
        requestTypes.add(BatchedRequestType.CHATS_READ);
    }
    
    /**
     * Added only when push notifications are supported and a device ID exists, so a first-load
     * batch has four or five packages; responses are matched by requestTypes rather than by fixed
     * positions after the first.
     */
    private static void addNotificationOverrideRequest(final XObjectID id, final Collection<XAPIPackage> xapips, final Collection<BatchedRequestType> requestTypes) {
        if (Welvatec.isFeatureSupported(WelvatecFeature.GCM)) {
            final XObjectID deviceId = Welvatec.getDeviceId();
            if (deviceId != null) {
                final XAPIPackage xapip = new XAPIPackage();
                xapip.stuff(XDeviceModule.Server.class).getConversationDevice(id, deviceId);
                xapips.add(xapip);
                requestTypes.add(BatchedRequestType.CONVERSATION_NOTIFICATION_OVERRIDE);
            }
        }
    }
    
    /**
     * Wraps the packages in one OSNVolleyRequest with this fragment as its third argument and adds
     * it to the shared Volley queue; the listener receives the array of responses in package
     * order.
     */
    private void queueVolleyRequest(final List<XAPIPackage> xapips, final Response.Listener<Object[]> listener) {
        final OSNVolleyRequest volleyRequest = new OSNVolleyRequest(xapips, listener, this);
        VolleySingleton.getInstance().addToRequestQueue(volleyRequest);
    }

    /**
     * Locked members take priority over the asset text; otherwise the default posts text is used.
     */
    @Override
    protected String getNoItemsString() {
        String text = getString(R.string.no_items_conversation_posts);
        if (m_bMembersLocked) {
            text = getString(R.string.no_items_members_locked_posts, ConversationHelper.getTypeName());
        } else if (mAssetConversation){
            text = getString(R.string.no_items_conversation_posts_asset);
        }
        return text;
    }

    private String getOverlaySettingsString() {
        return ConversationHelper.getStringWithType(R.string.conversation_preference_settings);
    }

    @Override
    public ChatActions getPermissibleActions(final XChatInfo chatInfo) {
        // Per-chat actions depend on the chat, the conversation info with the role, and the read
        // marks; m_conversationGetInfo may still be null before the conversation loads.
        return ChatHelper.getPermissibleActions(chatInfo, m_conversationGetInfo, m_chatsRead);
    }

    @Override
    protected Runnable getTimerRunnable() {
        return new BaseAdapterRunnable(m_listAdapter);
    }

    @Override
    public void handleDeleteAction(final int position) {
        m_dialogDelegate.showDeleteDialog(position);
    }

    @Override
    public void handleGotoConversationAction(final int position) {
        // nothing to do for a conversation since we are already here
    }

    /**
     * Toggles the like: a chat present in s_likedCache is unliked, any other chat is liked.
     */
    @Override
    public void handleLikeAction(final int position) {
        final WelvatecObject item = m_listAdapter.getItem(position);
        final XChatInfo chatInfo = item.ChatInfo;
        final boolean bLiked = s_likedCache.containsKey(chatInfo.ID);
        updateLikeAsynchronously(chatInfo.ID, !bLiked, position);
    }

    /**
     * Opens the likers list and tells it whether liking is allowed. A missing role counts as NONE
     * and a missing state as not open.
     */
    @Override
    public void handleLikersAction(final int position) {
        final WelvatecObject welvatecObject = m_listAdapter.getItem(position);
        final XChatInfo chatInfo = welvatecObject.ChatInfo;

        final XConversationRole role = m_conversationRole != null ? m_conversationRole : XConversationRole.NONE;
        final boolean isOpen = m_conversationState != null ? ConversationState.isOpen(m_conversationState) : false;
        final boolean isLikable = ChatEntitlement.isAllowed(XChatOptions.LIKEABLE, chatInfo, role, m_objectType, isOpen);
        final Intent activityIntent = OSNIntentGenerator.buildIntentForLikers(chatInfo.ConversationID.toLong(), chatInfo.ID.toLong(), isLikable);
        startActivity(activityIntent);
    }

    /**
     * Marking read reuses onItemClick with null views; marking unread goes through onItemUnread.
     */
    @Override
    public void handleReadAction(final int position, final boolean read) {
        if (read) {
            onItemClick(null, null, position, 0);
        } else {
            onItemUnread(position);
        }
    }

    @Override
    public void handleReplyAction(final int position) {
        displayNewPostSectionForReply(position);
    }

    /**
     * Only chat rows can be removed; any other type is logged.
     */
    @Override
    public void removeComment(final int position) {
        final WelvatecObject item = m_listAdapter.getItem(position);
        switch (item.Type) {
            case CHAT:
                new RemoveChatTask().execute(item.ChatInfo);
                break;
            default:
                LOGGER.log(Level.WARNING, "Unhandled object type of ''{0}'' for the comment removal action", item.Type);
                break;
        }
    }

    /**
     * Opens the annotated file at the annotated revision. For a content-management item the chat's
     * link-back context opens the item instead. Otherwise a documents annotation preview opens, in
     * asset mode for digital asset and content item conversations. Rows that are not chats are
     * ignored.
     */
    @Override
    public void handleViewAnnotationAction(int position) {
        final WelvatecObject welvatecObject = m_listAdapter.getItem(position);

        if(welvatecObject.Type != ObjectType.CHAT) {
            return;
        }

        final XChatInfo chatInfo = welvatecObject.ChatInfo;
        final OSNAnnotationInfo annotationInfo = ChatHelper.getAnnotationInfo(chatInfo);

        final String accountId = SyncClientManager.getClient().getServerAccountId();
        final String assetId = annotationInfo.getPrefixedId();
        File annotatedFile = new File(accountId, assetId);
        annotatedFile.setRevisionId(annotationInfo.objectVersion);

        // The File built above is not used on this path; the link-back context decides what opens.
        if(annotationInfo.isCaasItem()) {
            AssetLinkBackContext context = AssetLinkBackContext.getLinkBackContextFromJson(ChatHelper.getLinkBackContextString(chatInfo));
            Intent intent = DocsIntentGenerator.handleConversationViaLink(getContext(), chatInfo, context);
            startActivity(intent);
            return;
        }
        final Intent intent = DocsIntentGenerator.buildDOCSAnnotationPreviewIntent(GlobalContext.getContext(), annotatedFile, chatInfo, mConversationType != null && (mConversationType == ConversationType.DIGITAL_ASSET || mConversationType == ConversationType.CONTENT_ITEM));
        startActivity(intent);
    }

    /**
     * Reads the launch extras into fields. A documents item wins over a content-management item
     * when both are present. The asset flag is settled before the stepper default is chosen. A
     * cached Conversation overrides the object type from the extras, and an explicit name extra
     * overrides the cached name.
     */
    @Override
    protected void initializeIntentExtras(final Bundle extras) {
        super.initializeIntentExtras(extras);

        // An ID already set is kept; only 0 is replaced.
        if (0 == m_lConversationId) {
            m_lConversationId = extras.getLong("osn.intent.conversation.id");
        }
        m_personId = extras.getLong("osn.intent.person.id", 0);

        Item item = null;
        if (extras.containsKey("oracle.wcc.intent.extra.CONTENT_ITEM")) {
            item = (Item) extras.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
        }
        
        CaasItem caasItem = null;
        if (extras.containsKey("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM")) {
        	caasItem = (CaasItem)extras.getSerializable("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM");
        }
        
        String variationSetId = null;
        if (extras.containsKey("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM_VARIATION_SET_ID")) {
            variationSetId = extras.getString("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM_VARIATION_SET_ID");
        }
        
        if(item != null){
            initializeForItem(item);
        }
        else if(caasItem != null){
            initializeForCAASItem(caasItem, variationSetId);
        }

        // An asset link-back context that has a type marks an asset conversation even without an
        // item.
        mAssetLinkBackContext = (AssetLinkBackContext) extras.getSerializable("osn.intent.conversation.assetlinkbackcontext");
        if (mAssetLinkBackContext != null && mAssetLinkBackContext.getAssetType() != null) {
        	mAssetConversation = true;
        }
        mSiteLinkBackContext = extras.getString("osn.intent.conversation.sitelinkbackcontext");
        if (mSiteLinkBackContext != null) {
            mSiteConversation = true;
        }
        // Asset conversations start the find bar on unread when mentions are on, otherwise on
        // flags; onSearchButtonClick offers no message search for them.
        if( mAssetConversation)
        {
            if (FeatureFlag.isMentionsFeatureEnabled()) {
                m_initialStepperState = StepperState.UNREAD;
            } else {
                m_initialStepperState = StepperState.FLAGS;
            }
        }
        m_displayTitle = extras.getBoolean("oracle.wcc.intent.extra.DISPLAY_TITLE", false);
        m_lChatId = extras.getLong("osn.intent.chat.id", 0);
        m_bMembersLocked = extras.getBoolean("osn.intent.conversation.members.locked", false);
        m_lScopingConversationId = extras.getLong("osn.intent.scoping.conversation.id", 0);
        m_bScopingSame = extras.getBoolean("osn.intent.scoping.same", false);
        // The role arrives as its ring number; NONE's ring is the default.
        m_conversationRole = XConversationRole.valueOf(extras.getInt("osn.intent.conversation.role", XConversationRole.NONE.getRing()));
        m_totalChats.set(extras.getInt("osn.intent.conversation.total", 0));
        m_unreadChats.set(extras.getInt("osn.intent.conversation.new", 0));

        // A cached Conversation for this ID supplies the name, state and object type.
        final Conversation conv = BaseActivity.s_conversationCache.get(m_lConversationId);
        final String objectType = extras.getString("osn.intent.conversation.type");

        if (objectType != null) {
            m_objectType = ObjectType.findTypeById(objectType);
        }
        if (conv != null) {
            m_sConversationName = conv.getName();
            m_conversationState = conv.getState();
            m_objectType = conv.getObjectType();
        }
        if (extras.containsKey("osn.intent.conversation.name")) {
            m_sConversationName = extras.getString("osn.intent.conversation.name");
        }
    }

    @Override
    protected void initializeList() {
        super.initializeList();
        m_listView.setNestedScrollingEnabled(true);
    }

    /**
     * Builds the detail adapter with the conversation info known so far and reapplies an item that
     * was set before the adapter existed; a content-management item wins over a documents item.
     * Long clicks are turned off on the list view. Declared final, so subclasses cannot replace
     * the adapter.
     */
    @Override
    protected final ArrayAdapter<WelvatecObject> initializeListAdapter() {
        m_listAdapter = new ConversationDetailListAdapter(this, m_conversationGetInfo, m_backingList, showViaLinks());
        m_listView.setLongClickable(false);
        
        if(m_listAdapter != null && m_listAdapter instanceof ConversationDetailListAdapter) {
        	if(mCaasItem != null){
        		((ConversationDetailListAdapter) m_listAdapter).setCaasAsset(mCaasItem, isDisplayInPreview());
            }
            else if(mDOCSItem != null){
            	((ConversationDetailListAdapter) m_listAdapter).setDocsItem(mDOCSItem, isDisplayInPreview());
            }
        }
        return m_listAdapter;
    }

    /**
     * Runs on the main thread through UIUpdateRunnable whenever the item or conversation details
     * change, and returns when the view is gone. It refreshes the asset state and stepper default,
     * sets up the find bar, finder menu and members view, updates the FAB actions, and then shows
     * either the no-more-items state or the rows with the current via-link setting.
     */
    private void initializeUIForItem() {
        if (getView() == null) {
            return;
        }

        if (mDOCSItem!= null) {
            associatedItemName = mDOCSItem.getName();
            m_resourceId = mDOCSItem.getResolvedResourceId();
            mDOCSItem.getType();
            if (mDOCSItem instanceof Asset) {
                mAssetConversation = true;
            }
        }
        else if(mCaasItem != null){
        	associatedItemName = mCaasItem.getName();
            m_resourceId = new ResourceId(ServerAccountManager.getLastAccessedAccountId(), "arCaaSGUID:" + mCaasItem.getId());
            mAssetConversation = true;
        }
        if (mAssetConversation || mSiteConversation) {
            if (FeatureFlag.isMentionsFeatureEnabled()) {
                m_initialStepperState = StepperState.UNREAD;
            } else {
                m_initialStepperState = StepperState.FLAGS;
            }
        }
        if (FeatureFlag.FIND_BAR.Enabled) {
            // A new navigation delegate is created on each run.
            m_unreadNavigationDelegate = new UnreadNavigationDelegateFragment(this);
            hideSoftKeyboard(m_unreadNavigationDelegate.m_searchView);
        } else {
            getView().findViewById(R.id.findbar_layout).setVisibility(View.GONE);
        }
        m_finderDropdownView = getView().findViewById(R.id.findbar_options_layout);
        m_finderDropdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSearchButtonClick();
            }
        });

        m_searchOverlay.setOnActionItemClickListener(this);
        initializeMembersView();

        if (m_fabHandler != null) {
            ((CheckableFloatingActionButtonHandler) m_fabHandler).updateActionsVisibility();
        }
        // An uncreated conversation has nothing to load, so the list goes straight to its
        // no-more-items state.
        if (isUncreatedConversation()) {
            getNoMoreItemsRunnable().run();
        } else {
        	((ConversationDetailListAdapter) m_listAdapter).setViaLinks(showViaLinks());
        	m_listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets paging for a fresh load. On the posts tab the oldest chats are at the top and the
     * first fetch counts as scrolling up. With a target chat both ends stay open. Otherwise the
     * end holding the newest chats is marked done at once. Example: posts tab, no target:
     * newest-at-top false, scrolling up true, top not done, bottom done.
     */
    private void initializeScrollingStateData() {
        m_iScrollPosition = 0;
        m_bNewestMessagesAtTop = m_iFilterId != R.id.osn_tab_conversation_posts ? true : false;
        m_bUserIsScrollingUp = m_bNewestMessagesAtTop ? false : true;

        if (m_lChatId != 0) {
            m_bIsAroundChat = true;
            m_bFindScrollPositionForAroundChat = true;
            m_bNoMoreListItemsBottom = false;
            m_bNoMoreListItemsTop = false;
        } else {
            m_bNoMoreListItemsTop = m_bNewestMessagesAtTop;
            m_bNoMoreListItemsBottom = !m_bNewestMessagesAtTop;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        MentionsAutoCompleteUtils.onTextChanged(s, start, before, count, m_commentText);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    /**
     * Post is enabled only for text that is not blank, so whitespace alone cannot be posted.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (StringUtil.isBlank(s.toString())) {
            m_post_button.setEnabled(false);
        } else {
            m_post_button.setEnabled(true);
        }
    }

    /**
     * Handles the editor buttons. Cancel drops the reply target and text, hides the editor and
     * brings back the FAB. Insert reference opens the reference picker. Mentions puts the mention
     * character at the cursor. Post sends the text, with a confirmation first when the text
     * contains the members mention marker.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                m_replyId = 0;
                m_commentText.setText("");
                hideSoftKeyboard(m_commentText);
                m_commentLayout.setVisibility(View.GONE);
                showFab(true);
                // restore the boilerplate when there is nothing to display
                if (getBackingList() == null || (getBackingList().size() == 0 && (getNoItemsStringId() > 0 || getNoItemsString() != null) && null != m_boilerplateLayout)) {
                    m_boilerplateLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.button_insert_reference:
                // onActivityResult maps request code 950 to addReferenceToCommentText.
                startActivityForResult(OSNIntentGenerator.buildIntentForInsertReference(m_lConversationId), 950);
                break;
            case R.id.button_mentions:
                // A selection is replaced by the mention character; otherwise the character is
                // inserted at the cursor. Negative positions become 0 and the range is ordered, so
                // a selection dragged backwards from 8 to 3 replaces characters 3 to 8.
                int selectionStart = m_commentText.getSelectionStart();
                int selectionEnd = m_commentText.getSelectionEnd();
                selectionStart = Math.max(selectionStart, 0);
                selectionEnd = Math.max(selectionEnd, 0);
                String mentionsCharStr = String.valueOf(MentionsConstants.MENTIONS_CHAR);
                if (selectionStart != selectionEnd) {
                    m_commentText.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), mentionsCharStr, 0, mentionsCharStr.length());
                } else {
                    m_commentText.getText().insert(selectionStart, mentionsCharStr);
                }
                break;
            case R.id.button_post:
                final String postText = ChatHelper.getPostText(m_commentText.getText());

                Log.d("ROBIN", "BaseConversationFragment.onClick  | existingText = : " + postText);

                // The warning dialog shows the member count and appears unless the user turned
                // that warning off in the default shared preferences. Cancelling the dialog keeps
                // the text in the editor.
                if (StringUtils.contains(postText, "wag:mentions:members")) {
                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    if (sharedPreferences.getBoolean("members_mention_show_warning_message", true)) {
                        int noOfMembers = m_membersView.getNumberOfMembers();
                        String title = String.format(getActivity().getString(R.string.mentions_warning_msg_main_text), noOfMembers);
                        final MentionsMembersConfirmDialog confirmDialog = new MentionsMembersConfirmDialog();
                        confirmDialog.setTitle(title);
                        confirmDialog.setDialogResultHandler(new MentionsMembersConfirmDialog.Callback() {
                            @Override
                            public void onDone() {
                                postNewChat(postText);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        confirmDialog.show(getActivity().getSupportFragmentManager(), "mentions_dialog_fragment");
                    } else {
                        postNewChat(postText);
                    }
                } else {
                    postNewChat(postText);
                }
                break;
        }
    }

    /**
     * Clears the editor and builds the task bundle. Item-linked conversations attach property
     * info: a reply copies the link-back context and variant IDs from a chat found in the backing
     * list; a top-level post uses the site context or the item's context. A created conversation
     * posts straight away; an uncreated one with a resource ID first creates the conversation in
     * FileConversationAndPostTask, which then posts the same bundle.
     */
    private void postNewChat(final String postText) {
        hideSoftKeyboard(m_commentText);
        m_commentLayout.setVisibility(View.GONE);
        showFab(true);
        m_commentText.setText(""); //$NON-NLS-1$

        final Bundle taskParams = new Bundle();
        taskParams.putString("osn.intent.chat.text", postText);
        taskParams.putLong("osn.intent.conversation.id", m_lConversationId);

        // m_replyId is consumed here, so the next post is top level unless a reply is started
        // again.
        long replyId = m_replyId;
        if (replyId > 0) {
            taskParams.putLong("osn.intent.chat.id", replyId);
            m_replyId = 0;
        } else {
            replyId = 0;
        }

        // if this conversation is an associated Welvatec conversation, add property info
        if(mDOCSItem != null || mCaasItem != null || m_associatedItemPropertyInfo != null ||  mSiteLinkBackContext != null) {
            String propertyInfo = null;

            ArrayList<String> primaryExternalVariantIDs = m_primaryExternalVariantID;

            // The scan keeps the last chat with properties up to and including the reply target
            // and stops at the target. Example: rows A with properties, B, then target C without
            // properties pick A. When the target is not in the list, the last chat with properties
            // in the whole list is used.
            if (replyId > 0) {
                WelvatecObject welvatecObject = null;
                for (WelvatecObject item : m_backingList) {
                    if (item.ChatInfo.ChatProperties != null) {
                        welvatecObject = item;
                    }
                    if (item.ChatInfo.ID.toLong() == replyId) {
                        break;
                    }
                }
                // if found, get the link back context and primaryExternalVariantIDs from the chat.
                if (null != welvatecObject) {
                    XChatInfo chatInfo = welvatecObject.ChatInfo;
                    propertyInfo = ChatHelper.getLinkBackContextString(chatInfo);
                    primaryExternalVariantIDs = chatInfo.PrimaryExternalVariantID;
                } else {
                    // Falls back to the item's context when no chat in the list carries
                    // properties.
                    propertyInfo = m_associatedItemPropertyInfo;
                }
            } else {
                // check to see if the propertyInfo is for a site
                if (mSiteLinkBackContext != null) { // site conversation
                    propertyInfo = mSiteLinkBackContext;
                } else if (m_associatedItemPropertyInfo != null){
                    propertyInfo = m_associatedItemPropertyInfo;
                }
            }

            if (null != primaryExternalVariantIDs) {
                taskParams.putStringArrayList("osn.intent.chat.primaryexternalvariantid", primaryExternalVariantIDs);
            }
            XPropertyInfo chatProperty = ChatHelper.getPropertyInfo(propertyInfo);
            taskParams.putSerializable("osn.intent.property.info", chatProperty);
        }

        if (!isUncreatedConversation()) {
            // go ahead and start off the async task for creating the post
            new CreatePostTask(this).execute(taskParams);
        } else if (m_resourceId != null) {
            // the conversation doesn't exist on the server yet, so create it
            // before posting
            s_logger.log(Level.WARNING, "new FileConversationAndPostTask=" + m_resourceId);
            new FileConversationAndPostTask(taskParams).execute();
        }
    }

    /**
     * Attaches the mentions adapter and tokenizer when mentions are on, then passes any known item
     * to the adapter. The text watcher is added in every case, so the post button follows the
     * text. m_commentText must already be found.
     */
    protected void initializeAutoCompleteCommentText() {

        if (FeatureFlag.isMentionsFeatureEnabled()) {
            m_mentionsAdapter = new MentionsAutoCompleteAdapter(getActivity(), m_lConversationId);
            m_commentText.setAdapter(m_mentionsAdapter);
            m_tokenizer = new MentionsAutoCompleteTokenizer();
            m_commentText.setTokenizer(m_tokenizer);
            setArtifacts();
        }
        m_commentText.addTextChangedListener(this);

    }

    /**
     * Content item and digital asset types return the content-management item's ID, which needs
     * mCaasItem set; file and folder types return associatedItemFolderGUID; any other type gives
     * null.
     */
    private String getArtifactId(ConversationType type) {
        
        String id = null;
        switch (type) {
            case CONTENT_ITEM:
            case DIGITAL_ASSET:
                id = this.mCaasItem.getId();
                break;
            case FILE_CONVERSATION:
            case FOLDER_CONVERSATION:
                id = associatedItemFolderGUID;
                break;
            
        }
        return id;
    }
    
    /**
     * Maps the four item-linked conversation types to artifact types; any other type gives null.
     */
    public static ArtifactType getArtifactTypeFromConversationType(final ConversationType type) {
        ArtifactType artifactType = null;
        switch (type) {           
            case CONTENT_ITEM:
                artifactType = ArtifactType.CONTENT_ITEM ;
                break;
            case DIGITAL_ASSET:
                artifactType = ArtifactType.DIGITAL_ASSET ;
                break;
            case FILE_CONVERSATION:
                artifactType = ArtifactType.FILE ;
                break;
            case FOLDER_CONVERSATION:
                artifactType = ArtifactType.FOLDER ;
                break;
        }
        return artifactType;
    }

    /**
     * Finds the editor views and routes their clicks to onClick, creates the callback and dialog
     * delegates, and takes the object type from the subclass. m_commentText is looked up before
     * initializeAutoCompleteCommentText runs because that method uses it. The members view starts
     * hidden.
     */
    @Override
    protected void initializeViews() {
        super.initializeViews();
        final View view = getView();
        m_commentLayout = (RelativeLayout) view.findViewById(R.id.edit_layout);
        m_commentText = (MultiAutoCompleteTextView) view.findViewById(R.id.comment_text);

        initializeAutoCompleteCommentText();
        m_cancelButton = (ImageButton) view.findViewById(R.id.button_cancel);
        m_cancelButton.setOnClickListener(this);
        m_insertReferenceButton = (ImageButton) view.findViewById(R.id.button_insert_reference);
        m_insertReferenceButton.setOnClickListener(this);
        
        m_mentionsButton = (ImageButton) view.findViewById(R.id.button_mentions);
        if (FeatureFlag.isMentionsFeatureEnabled()) {
            m_mentionsButton.setVisibility(View.VISIBLE);
            m_mentionsButton.setOnClickListener(this);
        } else {
            m_mentionsButton.setVisibility(View.GONE);
        }

        m_post_button = (ImageButton) view.findViewById(R.id.button_post);
        m_post_button.setOnClickListener(this);
        m_conferenceStub = (ViewStub) view.findViewById(R.id.osn_stub_id_conference_banner);
        m_conversationStateStub = (ViewStub) view.findViewById(R.id.osn_stub_id_conversation_detail_state);
        m_callbackDelegate = new CallbackDelegateFragment(this);
        m_dialogDelegate = new DialogDelegateFragment(this);
        // The subclass value replaces any type read from the extras; setConversation replaces it
        // again from the server.
        m_objectType = getConversationTypeFromSubclass();
        if (m_displayTitle) {
            setActionBarTitle(m_sConversationName);
        }
        if (FeatureFlag.CONVERSATION_LIST_FOOTER.Enabled) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View footer = inflater.inflate(R.layout.list_footer_layout, null, false);
            // The footer is added as not selectable.
            m_listView.addFooterView(footer, null, false);
        }
        getView().findViewById(R.id.conversation_detail_members_view).setVisibility(View.GONE);
        externalUserBannerStub = (ViewStub) getView().findViewById(R.id.osn_stub_id_external_user);

        // Each layout pass recomputes the embedded image width from the list width, so it follows
        // rotation and resizing.
        m_listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((ConversationDetailListAdapter)m_listAdapter).setEmbeddedImageWidth(m_listView.getWidth() - IMAGE_WIDTH_TRIM);
            }
        });
    }

    protected abstract ObjectType getConversationTypeFromSubclass();

    /**
     * Text of the closed banner, supplied by each subclass.
     */
    protected abstract String getConversationClosedText();

    /**
     * Builds the members view once, only for regular, file or folder conversations, and marks file
     * and folder ones as associated. The callback is set on every call, so usersLoaded reaches
     * this fragment.
     */
    private void initializeMembersView() {
        if (isMemberViewEnabled() && m_membersView == null) {
            // lazy initialization for members view
            final View conversationDetailsView = getView().findViewById(R.id.conversation_detail_members_view);
            m_membersView = new ConversationMembersView(getActivity(), m_lConversationId, conversationDetailsView);

            final boolean isAssociated = mConversationType == ConversationType.FILE_CONVERSATION || mConversationType == ConversationType.FOLDER_CONVERSATION;
            m_membersView.setMembersAndRole(isAssociated, m_conversationRole);
        }

        if (null != m_membersView) {
            m_membersView.setCallback(this);
        }
    }

    /**
     * Inflates the banner on first use, with a close button that hides it; later calls only
     * replace the text. A negative message ID or a missing stub does nothing. Links in the text
     * become clickable.
     */
    public void showExternalUserWarning(int messageId) {
        if (externalUserBannerStub != null && messageId >= 0) {
            if(externalUserBanner == null) {
                externalUserBanner = externalUserBannerStub.inflate();
                ((ImageView) externalUserBanner.findViewById(R.id.external_user_close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        externalUserBanner.setVisibility(View.GONE);
                    }
                });
            }
            TextView tv = (TextView) externalUserBanner.findViewById(R.id.external_user_banner_text);
            tv.setText(getText(messageId));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Rebuilds the find menu on each tap: message search unless this is an asset or site
     * conversation, flag search only with mentions off, unread always. The entry for the current
     * stepper state is then shown as selected and checked.
     */
    private void onSearchButtonClick() {
        m_searchOverlay.clearActionItems();
        if (!mAssetConversation && !mSiteConversation) {
	        m_searchOverlay.addActionItem(R.id.osn_menu_search_message, R.string.find_conv_message, getResources().getDrawable(R.drawable.ic_ico_search_grey));
        }
        if (!FeatureFlag.isMentionsFeatureEnabled()) {
            m_searchOverlay.addActionItem(R.id.osn_menu_search_flag, R.string.find_conv_flag, getResources().getDrawable(R.drawable.ic_ico_flag_grey));
        }
        m_searchOverlay.addActionItem(R.id.osn_menu_search_unread, R.string.find_conv_unread, getResources().getDrawable(R.drawable.ic_ico_small_dot_grey));
        final StepperState curState = m_unreadNavigationDelegate.getStepperState();

        switch (curState) {
            case FLAGS:
                final OverlayItem flag = m_searchOverlay.getActionItemById(R.id.osn_menu_search_flag);
                flag.setSelected(true);
                flag.setChecked(true);
                break;
            case SEARCH_MESSAGES:
                final OverlayItem msg = m_searchOverlay.getActionItemById(R.id.osn_menu_search_message);
                msg.setSelected(true);
                msg.setChecked(true);
                break;
            case UNREAD:
                final OverlayItem unread = m_searchOverlay.getActionItemById(R.id.osn_menu_search_unread);
                unread.setSelected(true);
                unread.setChecked(true);
            default:
                break;
        }

        m_searchOverlay.show(m_finderDropdownView);
    }

    /**
     * For an uncreated conversation only the profile action may show early, when a person is
     * known. Everything else waits for the state and role. Most conversation actions also need a
     * regular, file or folder conversation. View asset hides in split view; view document hides
     * only when split view and the show-properties-in-preview preference are both on.
     */
    @Override
    protected boolean isActionVisible(final ActionButton action) {
        if (isUncreatedConversation()) {
            //special handling for profile action indicator
            if(m_personId > 0 &&
                    action == ActionButton.VIEW_PROFILE)
                return true; //enabled to allow filtering to profile detail view
        }

        if (m_conversationState == null) {
            // indicates we are waiting on the conversation state
            return false;
        }

        if (null == m_conversationRole)
            return false;

        Context context = getContext();
        boolean useSplitView = context.getResources().getBoolean(R.bool.use_split_view);
        final boolean isDocumentPreviewFromPreferences = ((BasePreferencesCache) ApplicationPreferencesCache.instanceOf()).getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DISPLAY_PROPERTIES_IN_PREVIEW_FOR_DOCS);

        switch (action) {
            case MUTE_CONVERSATION:
                return isMuteConversationVisible() && m_bIsFileFolderOrRegularConv;
            case UNMUTE_CONVERSATION:
                return isUnmuteConversationVisible() && m_bIsFileFolderOrRegularConv;
            case NEW_POST:
                return isNewPostVisible();
            case GALLERY_SELECT_IMAGE_CONVERSATION:
                return isNewPostVisible() && m_bIsFileFolderOrRegularConv;
            case CONVERSATION_MEMBERS:
                return m_conversation != null && m_bIsFileFolderOrRegularConv;
            case MARK_ALL_READ:
                return isMarkAllReadVisible();
            case FAVORITE_CONVERSATION:
                return s_starCache.get(XObjectID.valueOf(m_lConversationId)) == null && m_bIsFileFolderOrRegularConv;
            case UNFAVORITE_CONVERSATION:
                return s_starCache.get(XObjectID.valueOf(m_lConversationId)) != null && m_bIsFileFolderOrRegularConv;
            case CONVERSATION_REOPEN:
                return isConversationReopenVisible() && m_bIsFileFolderOrRegularConv;
            case CLOSE_CONVERSATION:
                return isCloseConversationVisible() && m_bIsFileFolderOrRegularConv;
            case CONVERSATION_SETTINGS:
                return isConversationSettingsVisible() && m_bIsFileFolderOrRegularConv;
            case JOIN_CONVERSATION:
                return canJoinConversation() && m_bIsFileFolderOrRegularConv;
            case DISCARD_CONVERSATION:
                return isDiscardConversationVisible() && m_bIsFileFolderOrRegularConv;
            // The type checks below are false while mConversationType is still null.
            case VIEW_ASSET:
                return (mConversationType == ConversationType.DIGITAL_ASSET || mConversationType == ConversationType.CONTENT_ITEM) && ! useSplitView;
            case VIEW_DOCUMENT:
                return mConversationType == ConversationType.FILE_CONVERSATION && !(useSplitView && isDocumentPreviewFromPreferences);
            case VIEW_FOLDER:
                return mConversationType == ConversationType.FOLDER_CONVERSATION;
            case SHARE_CONVERSATION_LINK:
                return m_bIsFileFolderOrRegularConv;
            default:
                return super.isActionVisible(action);
        }
    }

    /**
     * Unmute shows only when muting is allowed and the cached conversation type says it is muted.
     */
    private boolean isUnmuteConversationVisible() {
        //If conversation has not been muted hide unmute option
        if(canMuteConversation()) {
	        if(BaseActivity.s_conversationTypeCache.isMuted(XObjectID.valueOf(m_lConversationId))) {
	            return true;
	        }
        }
        return false;
    }
    
    /**
     * Mute shows only when muting is allowed and the cached conversation type says it is not
     * muted.
     */
    private boolean isMuteConversationVisible() {
        //If conversation has been muted hide mute option
    	if(canMuteConversation()) {
	        if(!BaseActivity.s_conversationTypeCache.isMuted(XObjectID.valueOf(m_lConversationId))) {
	            return true;
	        }
        }
        return false;
    }

    /**
     * Discard needs unlocked members, a known object type, an open conversation, a role above
     * viewer and at most one member, so a conversation holding only its creator can be discarded.
     * An unloaded conversation hides it.
     */
    private boolean isDiscardConversationVisible() {
        if (m_bMembersLocked) {
            return false;
        } else if (m_objectType == null) {
            return false;
        }

        final boolean bIsOpen = ConversationState.isOpen(m_conversationState);
        final boolean bUserCanModify = !m_conversationRole.isLessThanOrEqualTo(XConversationRole.VIEWER);
        final boolean bHasOnlyOneMember = m_conversation != null && m_conversation.NMembership <= 1;

        return bIsOpen && bUserCanModify && bHasOnlyOneMember;
    }

    private boolean isConversationSettingsVisible() {
        if (!m_bHasAccessToConversation) {
            return false;
        }
        return !m_conversationRole.isLessThanOrEqualTo(XConversationRole.VIEWER);
    }

    /**
     * Close needs unlocked members, a state that is not closed, a role above viewer, and a loaded
     * conversation whose member count is not exactly one.
     */
    private boolean isCloseConversationVisible() {
        if (m_bMembersLocked) {
            return false;
        }
        final boolean alreadyClosed = ConversationState.isClosed(m_conversationState);
        return !alreadyClosed && (!m_conversationRole.isLessThanOrEqualTo(XConversationRole.VIEWER) && m_conversation != null && m_conversation.NMembership != 1);
    }

    /**
     * Reopen shows when the conversation is not open, members are unlocked and the role is above
     * viewer; the conversation itself need not be loaded.
     */
    private boolean isConversationReopenVisible() {
        boolean isOpen = ConversationState.isOpen(m_conversationState);
        return !m_bMembersLocked && !isOpen && !m_conversationRole.isLessThanOrEqualTo(XConversationRole.VIEWER);
    }

    /**
     * Discoverers and lower roles cannot mark everything read.
     */
    private boolean isMarkAllReadVisible() {
        return !m_conversationRole.isLessThanOrEqualTo(XConversationRole.DISCOVERER);
    }

    protected boolean isNewPostVisible() {
        if(isUncreatedConversation())
            return true; // posting is how an uncreated conversation gets created
        
        // Otherwise posting needs a role above viewer, the posts tab and an open conversation.
        return !m_conversationRole.isLessThanOrEqualTo(XConversationRole.VIEWER) && m_iFilterId == R.id.osn_tab_conversation_posts && ConversationState.isOpen(m_conversationState);
    }
    
    private boolean isMemberViewEnabled() {
        return m_bIsFileFolderOrRegularConv;
    }

    /**
     * Opens the editor as a reply to a chat row; rows that are not chats are ignored.
     */
    private void displayNewPostSectionForReply(final int position) {
        final WelvatecObject item = m_listAdapter.getItem(position);

        if (item.Type != ObjectType.CHAT) {
            return;
        }

        final XChatInfo chatInfo = item.ChatInfo;
        // The reply target comes from ChatFacade.getReplyId, not directly from the tapped chat's
        // ID.
        m_replyId = ChatFacade.getReplyId(chatInfo).toLong();
        invokeNewPostCommentOnly(false);
    }

    @Override
    protected void launchActivityWithoutAnimation(final Intent intent) {
        // Passes the current tab on to the launched screen.
        intent.putExtra("osn.intent.list.filter.id", m_iFilterId);
        super.launchActivityWithoutAnimation(intent);
    }

    /**
     * Smooth-scrolls to the row, records it as selected and highlights it. A row already on screen
     * is highlighted at once, otherwise after 500 ms so the scroll can bring it into view.
     * Example: first visible 10, no headers, target 12 gives offset 2, which counts as on screen
     * when there are more than 2 children; an offset of 0 still waits.
     */
    public void navigateToRow(final int listViewPosition, final int animationDelay) {
        // scroll to row position
        m_listView.smoothScrollToPosition(listViewPosition);
        m_iSelectedItemPosition = listViewPosition;
        // check if the layout has been put into place
        int adjustedListPosition = listViewPosition - (m_listView.getFirstVisiblePosition() - m_listView.getHeaderViewsCount());
        int animationStart = 500;
        if (adjustedListPosition > 0 && adjustedListPosition < m_listView.getChildCount()) {
            animationStart = 0;
        }

        m_handler.postDelayed(new RowAnimationRunnable(listViewPosition, animationDelay), animationStart);
        if (m_unreadNavigationDelegate != null) {
            m_unreadNavigationDelegate.resetNavigationButtons();
            if (m_unreadNavigationDelegate.getStepperState().equals(StepperState.SEARCH_MESSAGES)) {
                m_unreadNavigationDelegate.updateSearchCount(listViewPosition);
            }
        }
    }

    /**
     * Handles task callbacks by ID; unknown IDs go to the base class.
     */
    @Override
    public void onAsyncTaskResponse(final int callbackId, final Bundle callbackResult) {
        switch (callbackId) {
            case R.id.osn_callback_id_asynctask_chats_read_retrieval:
                final XChatReadInfo chatReadInfo = (XChatReadInfo) callbackResult.getSerializable("osn.intent.conversation.chats.read");
                if (null != chatReadInfo ) {
                    setChatsRead(chatReadInfo.ChatsRead);
                    // The count goes with the read marks it came with: a post marked unread
                    // meanwhile comes back as its unread event and is counted then.
                    m_unreadChats.set(chatReadInfo.NUnread);
                    updateTitleBarFields();
                }
                break;
            case R.id.osn_callback_id_asynctask_conversation_open_closed:
                // The calculated open or closed state refreshes rows and the menu.
                m_conversationState = (ConversationState) callbackResult.get("osn.intent.conversation.calculated_state");
                m_listAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                break;
            case R.id.osn_callback_id_asynctask_join_conversation:
                // After joining, the role is set to CONTRIBUTOR locally, the menu is rebuilt and
                // the members view becomes available.
                m_conversationRole = XConversationRole.CONTRIBUTOR;
                invalidateOptionsMenu();
                initializeMembersView();
                break;
            case R.id.osn_callback_id_asynctask_new_post:
                break;
            case R.id.osn_callback_id_asynctask_conversation_mark_read:
                break;
            case R.id.osn_callback_id_asynctask_discard_conversation:
                // A discarded conversation closes the screen.
                getActivity().finish();
                break;
            default:
                super.onAsyncTaskResponse(callbackId, callbackResult);
                break;
        }
    }

    /**
     * Shows the access-denied message in a dialog activity and closes this screen. Called from
     * onCreate and from CheckAccessListener, including its worker thread.
     */
    public void onConversationAccessDenied() {
        final Intent intent = OSNIntentGenerator.buildIntentForSystemMessageDialog(getConversationAccessDeniedMessage());
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Restores the stepper state saved by onSaveInstanceState, only when the find bar feature is
     * on.
     */
    protected void initializeSavedInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null && FeatureFlag.FIND_BAR.Enabled) {
            m_initialStepperState = (StepperState) savedInstanceState.get(BaseConversationFragment.SAVED_STATE_STEPPER);
        }
    }

    public int getInitialFilterId() {
        return R.id.osn_tab_conversation_posts;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.conversation_detail;
    }

    @Override
    protected boolean isPaginatedList() {
        return true;
    }


    @Override
    protected int getNoItemsStringId() {
        return 0;
    }

    @Override
    protected boolean isTimerEnabled() {
        return false;
    }

    @Override
    protected int getBoilerplateImage() {
        return R.drawable.boilerplate_conversations;
    }

    /**
     * Subclasses opened without a conversation ID supply a task here; with null, onCreate treats
     * the conversation as inaccessible.
     */
    protected BaseConversationIdRetrievalTask getConversationIdRetrievalTask() {
        return null;
    }

    @Override
    public boolean isNewPostFABVisible() {
        return false;
    }

    @Override
    public boolean pauseEvents() {
        return false;
    }

    
    /**
     * Forces the posts tab. Offline it returns before the bus handler is registered. A
     * conversation ID that needs looking up runs the subclass's ID task, or denies access when
     * there is none. Then the bus handler is registered and, in split view, the window is set to
     * resize for the keyboard.
     */
    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        m_iFilterId = R.id.osn_tab_conversation_posts;
        if (CloudDocumentsApplication.getOSNConnectionStatus() != ConnectionState.CONNECTED) {
            return;
        }
        LOGGER.warning("FRAGMENT CONVERSATION ID=" + m_lConversationId);
        // A positive ID or an uncreated marker (0 or -1) needs no lookup, so only other negative
        // values reach the else branch.
        if ((m_lConversationId > 0) || isUncreatedConversation()) {
            // no ID retrieval needed
        } else {
            final BaseConversationIdRetrievalTask task = getConversationIdRetrievalTask();
            if (task != null) {
                task.executeOnExecutor(PooledAsyncTask.SERIAL_EXECUTOR);
            } else {
                LOGGER.log(Level.SEVERE, "FRAGMENT!!!" + NO_CONVERSATION_RETRIEVAL_TASK);
                // we were not started with a valid conversation ID, and there
                // is no task to get it, so report an exception and bail
                onConversationAccessDenied();
                return;
            }
        }

        // From here until onDestroy unregisters it, bus events reach BusEventHandler.
        mEventHandler = new BusEventHandler();
        BusProvider.eventBus().register(mEventHandler);

        if(getContext().getResources().getBoolean(R.bool.use_split_view)) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEventHandler != null) {
            BusProvider.eventBus().unregister(mEventHandler);
        }
    }

    /**
     * An uncreated conversation has nothing to check, so the flag is set and waiters released
     * before the UI update. Otherwise the flag is reset, which makes the next fetch queue a fresh
     * access check, and the posts filter loads the first page.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isUncreatedConversation()) {
            // nothing to check on the server, so release any waiting threads
            synchronized (m_checkAccessLock) {
                m_accessChecked.set(true);
                m_checkAccessLock.notifyAll();
                m_iFilterId = R.id.osn_tab_conversation_posts;
            }
            m_handler.post(new UIUpdateRunnable());
        } else {
            synchronized (m_checkAccessLock) {
                m_accessChecked.set(false);
            }
            onFilterChanged(R.id.osn_tab_conversation_posts);
        }
    }

    /**
     * For the posts tab, clears the rows and paging state, reattaches the adapter at the top and
     * requests the first page unless the conversation is uncreated. The members tab returns
     * without touching the list.
     */
    public void onFilterChanged(final int filterId) {

        switch (m_iFilterId) {
            case R.id.osn_tab_conversation_posts:
                filterConversationPosts();
                break;
            case R.id.osn_tab_conversation_members:
                return;
            default:
                LOGGER.log(Level.WARNING, "Unable to change filter to ''{0}''", m_iFilterId);
                break;
        }

        if (m_listAdapter == null) {
            return;
        }

        // reset state when changing filter
        m_topLevelIdSet.clear();
        // Paging restarts at index 0 together with the duplicate set, so the first page is not
        // treated as already loaded.
        m_startingIndex.set(0);
        m_listView.invalidate();
        m_listView.setAdapter(m_listAdapter);
        m_listView.setSelectionFromTop(0, 0);
        // kick off new threads to fetch data if this isn't a conversation that
        // needs to be created
        if (!isUncreatedConversation()) {
            // reset our back stack and re-query from the beginning
            hideListAndDisplayProgress();
            getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
        }
    }

    /**
     * Opens the member list with the scoping and lock state. It needs m_conversation loaded, which
     * the members action's visibility check guarantees.
     */
    private void filterConversationMembers() {
        final Intent intent = OSNIntentGenerator.buildIntentForMemberList(m_lConversationId, m_sConversationName, m_conversationRole, m_lScopingConversationId, m_bScopingSame, m_conversation.MembersLocked);
        ((BaseActivity) getActivity()).injectOriginalIntentExtras(intent);
        startActivity(intent);
    }

    /**
     * Clears rows, resets paging, and gives the adapter a fresh row listener bound to this
     * fragment and list.
     */
    private void filterConversationPosts() {

        if (m_listAdapter != null)
            m_listAdapter.clear();

        initializeScrollingStateData();

        // set the descendant click listener
        final ConversationDetailListAdapter listAdapter = (ConversationDetailListAdapter) m_listAdapter;
        listAdapter.setDescendantClickListener((new ChatRowDescendantListenerFragment(this, m_listView, listAdapter, this)));
    }

    @Override
    protected boolean isItemLongClickEnabled() {
        return true;
    }

    /**
     * Long clicks are enabled but not consumed here, so no long-click action takes place.
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        return false;
    }

    /**
     * Marks a read chat unread. Missing rows or chats are ignored; the row is recorded as
     * selected; an already unread chat or a role below contributor stops here. The delegate
     * updates local state first, then the task updates the server.
     */
    private void onItemUnread(final int position) {
        if (m_listAdapter == null || m_listAdapter.getCount() <= 0) {
            return;
        }
        final WelvatecObject item = m_listAdapter.getItem(position);
        if (item == null || item.Type == null) {
            return;
        }

        final XChatInfo chatInfo = item.ChatInfo;
        if (chatInfo == null) {
            return;
        }
        // save last clicked item
        m_iSelectedItemPosition = position;

        if (m_unreadNavigationDelegate != null) {
            m_unreadNavigationDelegate.resetNavigationButtons();
        }
        // A null read set also stops here.
        if (m_chatsRead == null || m_chatsRead.isUnread(chatInfo.Ordinal)) {
            return;
        }

        // If the user has a role less than contributor they are not allowed to
        // read/unread chats
        if (m_conversationRole.isLessThan(XConversationRole.CONTRIBUTOR)) {
            return;
        }

        final XObjectID conversationId = XObjectID.valueOf(m_lConversationId);

        m_callbackDelegate.onChatUnread(conversationId, chatInfo.Ordinal);
        new MarkChatReadTask(m_lConversationId, false).execute(chatInfo);
    }

    /**
     * Tapping a row selects it and marks it read. In a file preview screen, tapping an annotation
     * chat with an editor highlight also posts an event for the preview. A missing read set, an
     * already read chat or a role below contributor stops before marking.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (m_listAdapter == null || m_listAdapter.getCount() <= 0) {
            return;
        }
        final WelvatecObject item = m_listAdapter.getItem(position);
        if (item == null || item.Type == null) {
            return;
        }

        final XChatInfo chatInfo = item.ChatInfo;
        if (chatInfo == null) {
            return;
        }

        // save last clicked item
        m_iSelectedItemPosition = position;
        // This check runs before the read checks, so the highlight event is posted even for chats
        // already read.
        if (getActivity() instanceof AbstractFilePreviewActivity) {
            OSNAnnotationInfo annotationInfo = ChatHelper.getAnnotationInfo(chatInfo);
            boolean data = annotationInfo != null && annotationInfo.editorHighlight;
            if (data) {
                BusProvider.eventBus().post(new AnnotationChatSelectedEvent(chatInfo));
            }
        }
        if (m_chatsRead == null || m_chatsRead.isRead(chatInfo.Ordinal)) {
            return;
        }

        // If the user has a role less than contributor they are not allowed to
        // read/unread chats
        if (m_conversationRole.isLessThan(XConversationRole.CONTRIBUTOR)) {
            return;
        }

        final XObjectID conversationId = XObjectID.valueOf(m_lConversationId);
        // Local state, the server and the adapter are updated in that order.
        final List<Integer> ordinals = Collections.singletonList(chatInfo.Ordinal);

        m_callbackDelegate.onChatsRead(conversationId, ordinals);

        new MarkChatReadTask(m_lConversationId).execute(chatInfo);
        if (m_listAdapter instanceof ConversationDetailListAdapter) {
            ((ConversationDetailListAdapter) m_listAdapter).setChatRead(chatInfo.Ordinal);
        }
    }

    /**
     * Returns false for every menu ID, leaving the click unhandled.
     */
    public boolean onMoreOptionMenuClick(final int menuId, final int position) {
        final XChatInfo chatInfo = m_listAdapter.getItem(position).ChatInfo;
        return false;
    }

    /**
     * Add reference to comment box. Gets the reference text from the passed
     * intent, and displays a soft keyboard.
     * 
     **/
    private void addReferenceToCommentText(final Intent data) {
        final String reference = data.getExtras().getString("osn.intent.internal.reference");

        // The current text is turned into HTML so existing links survive. A space follows a
        // trailing link so the reference does not touch it, and another space follows the
        // reference. Example: text ending in </a> becomes that text, a space, the reference and a
        // space.
        String commentText = ChatHelper.getSpannedString(m_commentText.getText(), true);
        final String spacer = " "; //$NON-NLS-1$
        if (commentText.endsWith("</a>")) { //$NON-NLS-1$
            commentText += spacer;
        }
        commentText += reference + spacer;

        m_commentText.setText(Html.fromHtml(commentText, null, null));

        // we need to reset the selection so that it moves to the end of the
        // string
        m_commentText.setSelection(m_commentText.getText().length());
        showSoftKeyboard();
    }

    /**
     * Cancelled results go straight to the base class. Request 950 adds a picked reference; file
     * and photo picks become upload intents for this conversation.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 950:
                addReferenceToCommentText(data);
                break;
            case PICK_FILE_REQUEST_CODE:
                final Intent intentUpload = GeneralIntentGenerator.buildIntentForMultipleFileUploadConv(getActivity(), data, m_lConversationId);
                startUploadFileIntent(intentUpload);
                break;
            case SELECT_PHOTO_REQUEST_CODE:
                final Intent intentPhotoUpload = GeneralIntentGenerator.buildIntentForMultiplePhotoUploadConv(getActivity(), data, m_lConversationId);
                startUploadFileIntent(intentPhotoUpload);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * A null intent is ignored. An upload to an uncreated conversation with a known item creates
     * the conversation first and starts the intent afterwards; otherwise the intent starts at
     * once, including for an uncreated conversation without a resource ID.
     */
    private void startUploadFileIntent(Intent intent) {
        if (intent != null) {
            if (isUncreatedConversation() && m_resourceId != null) {
                new CreateFileConversationThenStartIntent(intent).execute();
            } else {
                startActivity(intent);
            }
        }

    }

    protected void showFab(final boolean shouldShow) {
        m_fabHandler.getFAB().setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the editor after 50 ms on the comment layout's queue: hides the FAB, sets the new-post
     * or reply hint, disables Post until text is typed, hides the boilerplate and shows the
     * keyboard.
     */
    protected void invokeNewPostCommentOnly(final boolean newPost) {
        m_commentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFab(false);
                m_commentText.setHint(newPost ? R.string.new_post_hint : R.string.new_reply_hint);
                m_post_button.setEnabled(false);
                m_commentLayout.setVisibility(View.VISIBLE);
                if (null != m_boilerplateLayout)
                    m_boilerplateLayout.setVisibility(View.GONE);
                showSoftKeyboard(m_commentText);
            }
        }, 50);
    }

    /**
     * Needs both storage read and camera permissions. If either is missing both are requested, and
     * onRequestPermissionsResult reopens this method once both are granted. The picker carries the
     * conversation ID, and its result arrives under SELECT_PHOTO_REQUEST_CODE.
     */
    protected void invokeSelectPhoto() {
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
             != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, STORAGE_PERMISSIONS_CODE);
            return;
        } else {
            Intent readyPhotoPicker = GeneralIntentGenerator.buildIntentForMultipleImageSelect();
            readyPhotoPicker.putExtra("osn.intent.conversation.id", m_lConversationId);
            startActivityForResult(readyPhotoPicker, SELECT_PHOTO_REQUEST_CODE);
        }
    }

    /**
     * Only the photo permission request is handled; nothing is passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSIONS_CODE:
                // Both results, storage and camera, must be granted before invokeSelectPhoto is
                // called again.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    invokeSelectPhoto();
                }
        }

    }

    /**
     * Shows a file picker rooted at the account's top-level folders; the selection comes back
     * through onFilesSelected.
     */
    protected void invokeSelectExistingFile() {
        final FilePickerDialog filePicker = FilePickerDialog.createInstance(AbstractItemPickerDialog.createTopLevelFolderSelection(getActivity(), getAccountId()), this);
        filePicker.show(getActivity().getSupportFragmentManager(), FilePickerDialog.getDialogTag());
    }

    protected void invokeSelectNewFiles() {
        Intent pickerIntent = GeneralIntentGenerator.buildChooseContentIntent(true);
        com.oracle.ccs.documents.android.session.SecurityManager.instance().onExternalResult(getActivity());
        startActivityForResult(pickerIntent, PICK_FILE_REQUEST_CODE);
    }

    /**
     * Turns each selected file into a documents-provider URI built from its account and ID, then
     * starts the multi-file screen in linking mode without a folder picker. It goes through
     * startUploadFileIntent so an uncreated conversation is created first. Null or empty
     * selections do nothing.
     */
    @Override
    public void onFilesSelected(final List<File> files, RequestContext context) {
        if(files != null && !files.isEmpty()) {

            final String documentAuthority = FilesProvider.getAuthority();
            final ArrayList<Uri> uris = new ArrayList<>(files.size());
            for(File file : files) {
                ResourceId resourceId = new ResourceId(file.getServerAccountId(), file.getId());

                Uri uri = DocumentsContract.buildDocumentUri(documentAuthority, resourceId.toString());
                uris.add(uri);
            }
            final Intent intent = new Intent(getActivity(), SelectMultiFileActivity.class);
            intent.putParcelableArrayListExtra("osn.intent.file.uris", uris);
            intent.putExtra("osn.intent.conversation.id", m_lConversationId);
            intent.putExtra("osn.intent.from.saf", false);
            intent.putExtra("osn.intent.INTENT_LINKING_EXISTING_FILE_TO_CONVERSATION", true);
            intent.putExtra("intent.extra.show.folder.picker", false);

            startUploadFileIntent(intent);
        }
    }

    /**
     * Dispatches action bar actions; dialogs, tasks or new screens do the work, and unhandled
     * actions go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem, final ActionButton actionButton) {
        final XObjectID conversationId = XObjectID.valueOf(m_lConversationId);
        switch (actionButton) {
            case NEW_POST:
                invokeNewPostCommentOnly(true);
                return true;
            case GALLERY_SELECT_IMAGE_CONVERSATION:
                invokeSelectPhoto();
                return true;
            case CONVERSATION_MEMBERS:
                filterConversationMembers();
                return true;
            case MARK_ALL_READ:
                m_dialogDelegate.showUnreadDialog(m_lConversationId);
                return true;
            case FAVORITE_CONVERSATION: {
                new StarTask(conversationId, true).execute();
                return true;
            }
            case UNFAVORITE_CONVERSATION: {
                new StarTask(conversationId, false).execute();
                return true;
            }
            case CONVERSATION_REOPEN: {
                m_dialogDelegate.showOpenDialog(m_lConversationId, m_sConversationName, m_conversationState);
                return true;
            }
            case CLOSE_CONVERSATION:
                m_dialogDelegate.showCloseDialog(m_lConversationId, m_sConversationName, m_conversationState);
                return true;
            case CONVERSATION_SETTINGS:
                // The settings screen receives the single notification override and whether the
                // conversation is scoped or scoping.
                final ConversationNotificationType notificationOverride = extractNotificationOverride(m_notificationOverrides);
                final Intent intent = OSNIntentGenerator.buildIntentForConversationSettings(m_lConversationId, m_sConversationName, m_objectType, m_bMembersLocked, m_bIsScoped || m_bIsScoping, notificationOverride);
                startActivity(intent);
                return true;
            case MUTE_CONVERSATION:
                new MuteConversationTask(this, true).execute(conversationId);
                return true;
            case UNMUTE_CONVERSATION:
                new MuteConversationTask(this, false).execute(conversationId);
                return true;
            case JOIN_CONVERSATION:
                new JoinConversationTask(this).execute(m_lConversationId);
                return true;
            case DISCARD_CONVERSATION:
                m_dialogDelegate.showDiscardDialog(m_lConversationId, m_sConversationName);
                return true;
            case VIEW_ASSET:
                // An asset or content-item conversation has no file GUID. Its item is known by
                // m_resourceId, which stays null until the item has come from the server.
                if (m_resourceId != null) {
                    startActivity(DocsIntentGenerator.buildDOCSSingleFilePreviewFromConversationScreens(getActivity(), m_resourceId, null, -1, true, null, false, false));
                }
                return true;
            case VIEW_DOCUMENT:
                goToDocument();
                return true;
            case VIEW_FOLDER:
                goToFolder();
                return true;
            case SHARE_CONVERSATION_LINK:
                shareLink();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem, actionButton);
        }
    }

    /**
     * Shares a URL made of the account's connection URI, a conversations path and the ID, with the
     * conversation name in the subject. For ID 42 the text is the connection URI followed by
     * /documents/conversations/42.
     */
    private void shareLink() {
        String title = getString(R.string.actionbar_menu_share_conversation_link);
        String messageSubject = getString(R.string.share_conversation_link_subject, m_sConversationName);
        String url = Welvatec.getCurrentAccountProfile().getDOCSConnectionUri() + "/documents/conversations/" + m_lConversationId;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, messageSubject);
        shareIntent.setType("text/html");
        startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Reached through the view document action, which is visible only for file conversations, so
     * setConversation has stored associatedItemFileGUID by then.
     */
    public void goToDocument() {
        final String accountId = SyncClientManager.getClient(ServerAccountManager.getLastAccessedAccountId()).getServerAccountId();
        final File file = new File(accountId, associatedItemFileGUID);
        ItemActions.handleFilePreviewLatestRevision(getActivity(), file, null, false, null);
    }

    /**
     * Reached through the view folder action, which is visible only for folder conversations, so
     * associatedItemFolderGUID has been stored.
     */
    public void goToFolder() {
        final String accountId = SyncClientManager.getClient(ServerAccountManager.getLastAccessedAccountId()).getServerAccountId();
        final Folder folder = new Folder(accountId, associatedItemFolderGUID);
        startActivity(DocsIntentGenerator.intentGenerator().buildFolderChildrenIntent(getActivity(), folder, null, null));
    }

    /**
     * Leaves the back channel screen, clears presence, adds the ID to the application-wide set,
     * and stores the entered flag and unread count in the conversation provider.
     */
    @Override
    public void onPause() {
        super.onPause();
        BackChannelService.exitOSNScreen();
        setConversationPresence(false);

        CloudDocumentsApplication.s_conversationIDSet.add(m_lConversationId);
        ConversationProvider.INSTANCE.updateConversationForNewAndUnread(getActivity().getContentResolver(), m_lConversationId, m_entered.get(), m_unreadChats.intValue());
       
    }
    
    /**
     * Saves the stepper state only when the find bar delegate exists; initializeSavedInstanceState
     * reads it back.
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (m_unreadNavigationDelegate != null) {
            savedInstanceState.putSerializable(BaseConversationFragment.SAVED_STATE_STEPPER, m_unreadNavigationDelegate.getStepperState());
        }
    }

    /**
     * Until access is confirmed only the back channel is told. After that, with the list showing,
     * the duplicate set is cleared and rows refreshed, and presence is set as entered.
     */
    @Override
    public void onResume() {
        super.onResume();
        BackChannelService.enterOSNScreen();

        if (!m_accessChecked.get()) {
            return;
        }

        if (m_listView.getVisibility() == View.VISIBLE) {
            m_topLevelIdSet.clear();
            m_handler.post(new BaseAdapterRunnable(m_listAdapter));
        }
        setConversationPresence(true);
    }

    /**
     * Loads another page when a touch scroll or fling reaches the end the user is moving toward.
     * The first event only records the position. A load in progress, no change of position, both
     * ends done, a mid-list position, fewer rows than a page, or an end already marked done stop
     * it. m_retreivingItems is set atomically so only one load starts at a time.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        if (m_iScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || m_iScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            if (m_iLastVisiblePositionTop < 0) {
                m_iLastVisiblePositionTop = firstVisibleItem;
                return;
            }

            if (m_retreivingItems.get()) {
                return;
            }

            if (m_iLastVisiblePositionTop == firstVisibleItem) {
                // scroll just a tiny bit so ignore
                return;
            }

            // save the user scrolling direction
            if (m_iLastVisiblePositionTop < firstVisibleItem) {
                // the user is scrolling down
                m_bUserIsScrollingUp = false;
            } else if (m_iLastVisiblePositionTop > firstVisibleItem) {
                // the user is scrolling up
                m_bUserIsScrollingUp = true;
            }

            m_iLastVisiblePositionTop = firstVisibleItem;

            if (m_bNoMoreListItemsTop && m_bNoMoreListItemsBottom) {
                return;
            }

            // isBottom uses >=, so the last row being visible counts as the bottom.
            final boolean isTop = (firstVisibleItem == 0);
            final boolean isBottom = (firstVisibleItem + visibleItemCount) >= totalItemCount;

            if (!isTop && !isBottom) {
                return;
            }

            // no point if there isn't enough data to batch
            if (totalItemCount < NUM_ITEMS) {
                return;
            }
            // check the direction from where the list was requested
            if (isBottom && m_bUserIsScrollingUp) {
                return;
            }

            // Reaching the bottom while moving up, or the top while moving down, is ignored, so a
            // bounce at one end does not fetch in the other direction.
            if (isTop && (!m_bUserIsScrollingUp)) {
                return;
            }
            // check to see if either of the ends of the list were reached
            if (isTop && m_bNoMoreListItemsTop) {
                return;
            }

            if (isBottom && m_bNoMoreListItemsBottom) {
                return;
            }

            // sanity check that we aren't already in the middle of retrieving
            // items
            if (!m_retreivingItems.getAndSet(true)) {
                displayProgressTitleBar();
                getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
            }
        }
    }

    /**
     * The state is stored for onScroll before anything else, even when the find bar is hidden. A
     * touch scroll forgets the selected row; coming to rest lets the find bar delegate update.
     */
    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        m_iScrollState = scrollState;
        if ((m_unreadNavigationDelegate != null) && !m_unreadNavigationDelegate.isVisible()) {
            return;
        }
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // the user moved the list, so forget the selected row
                m_iSelectedItemPosition = -1;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (m_unreadNavigationDelegate != null) {
                    m_unreadNavigationDelegate.onScroll();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            default:
                break;
        }
    }

    /**
     * Null becomes an empty read set. The adapter gets the same object as m_chatsRead, and the
     * refresh is posted because worker threads call this too.
     */
    private void setChatsRead(XChatsRead chatsRead) {
        if(null == chatsRead)
            chatsRead = new XChatsRead();

        final ConversationDetailListAdapter listAdapter = (ConversationDetailListAdapter) m_listAdapter;
        m_chatsRead = chatsRead;
        listAdapter.setChatsRead(m_chatsRead);

        m_handler.post(new BaseAdapterRunnable(m_listAdapter));
    }
    
    /**
     * Applies a full server response: conversation, role, read marks and counts. Without read info
     * the total falls back to the conversation's chat count and the unread count keeps its old
     * value. The adapter is updated, the conversation info itself is applied and the menu rebuilt.
     * Called from worker threads in the retrieval tasks and the chat response thread. A null
     * response is ignored.
     */
    public void setConversation(final XConversationGetInfo conversationGetInfo) {
        if (null == conversationGetInfo) {
            return;
        }

        final ConversationDetailListAdapter listAdapter = (ConversationDetailListAdapter) m_listAdapter;

        m_conversationGetInfo = conversationGetInfo;
        m_conversation = m_conversationGetInfo.ConversationInfo;
        m_conversationRole = m_conversationGetInfo.ConversationRole;

        if(m_conversationGetInfo.ShowMembershipMessages != null) {
            m_conversationGetInfo.ShowMembershipMessages.booleanValue();
        }
        
        if (m_conversationGetInfo.ReadInfo != null) {
            setChatsRead(m_conversationGetInfo.ReadInfo.ChatsRead);
            m_totalChats.set(m_conversationGetInfo.ReadInfo.NChats);
            m_unreadChats.set(m_conversationGetInfo.ReadInfo.NUnread);
        } else {
            m_totalChats.set(m_conversationGetInfo.ConversationInfo.ChatCount);
        }
        
        listAdapter.setConversation(conversationGetInfo);
        m_handler.post(new ArrayAdapterRunnable<>(listAdapter));
        setConversation(m_conversationGetInfo.ConversationInfo);
        invalidateOptionsMenu();
    }

    /**
     * Derives everything that depends on the conversation: ID, state, scoping, name, last ordinal,
     * type, and the link-back context when none was supplied. File and folder conversations then
     * ask the item cache for their item, whose answer arrives in BusEventHandler; asset and
     * content item conversations fetch the content-management item; regular, site and asset paths
     * post UIUpdateRunnable directly. Banners are updated last.
     */
    public void setConversation(final XConversationInfo conversationInfo) {
        if (null == conversationInfo) {
            return;
        }
        m_conversation = conversationInfo;
        m_lConversationId = conversationInfo.ID.toLong();
        m_conversationState = ConversationState.extractState(conversationInfo);

        if (m_membersView != null) {
            m_membersView.setConversationId(m_lConversationId);
        }

        m_objectType = ObjectType.findTypeById(conversationInfo.ConversationObjectType);
        m_bIsScoping = conversationInfo.Scoping;
        m_bIsScoped = conversationInfo.ScopingID != null;
        m_lScopingConversationId = (conversationInfo.ScopingID == null) ? 0 : conversationInfo.ScopingID.toLong();
        m_bScopingSame = conversationInfo.ScopingSame;
        m_sConversationName = conversationInfo == null ? null : conversationInfo.ConversationName;
        if (m_displayTitle)
        {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    setActionBarTitle(m_sConversationName);
                }
            });
        }

        setConversationPresence(true);

        // An ordinal already known is kept; only 0 or below is replaced by the last chat's
        // ordinal.
        if ((m_iLastChatOrdinal <= 0) && (conversationInfo.LastChatInfo != null)) {
            m_iLastChatOrdinal = conversationInfo.LastChatInfo.Ordinal;
        }
        mConversationType = ConversationType.getConversationType(conversationInfo.PrimaryExternalID, conversationInfo.PrimaryExternalType);
        m_bIsFileFolderOrRegularConv = mConversationType == ConversationType.REGULAR_CONVERSATION || mConversationType == ConversationType.FILE_CONVERSATION || mConversationType == ConversationType.FOLDER_CONVERSATION;
        String primaryExternalId = conversationInfo.PrimaryExternalID;
        
        // The link-back context is taken only from the first property of the last chat and only
        // when it is named LinkBackContext; otherwise it stays unset.
        if(mConversationType != ConversationType.REGULAR_CONVERSATION ) {
            if(mAssetLinkBackContext == null && mConversationType != ConversationType.SITE) {
                //Get the Link Back Context info from the properties of the last chat
                if(conversationInfo.LastChatInfo != null) {
                    List<XPropertyInfo> chatProperties = conversationInfo.LastChatInfo.ChatProperties;
                    if(chatProperties != null && chatProperties.size() > 0) {
                        XPropertyInfo info = chatProperties.get(0);
                        if(info.PropertyName.equals("LinkBackContext")) {
                            mAssetLinkBackContext = AssetLinkBackContext.getLinkBackContextFromJson(info.PropertyValue);
                        }
                    }
                }
            } else if(mSiteLinkBackContext == null && mConversationType == ConversationType.SITE) {
                //Get the Link Back Context info from the properties of the last chat
                if(conversationInfo.LastChatInfo != null) {
                    List<XPropertyInfo> chatProperties = conversationInfo.LastChatInfo.ChatProperties;
                    if(chatProperties != null && chatProperties.size() > 0) {
                        XPropertyInfo info = chatProperties.get(0);
                        if(info.PropertyName.equals("LinkBackContext")) {
                            mSiteLinkBackContext = info.PropertyValue;
                        }
                    }
                }
            }
            if (mConversationType == ConversationType.FILE_CONVERSATION) {
                // Only the part after the last dot is kept, then a file GUID is turned into a sync
                // file ID; an ID that is already a file ID is used as is. Example: a.b.XYZ keeps
                // XYZ.
                primaryExternalId = primaryExternalId.substring(primaryExternalId.lastIndexOf('.') + 1);

                // the ID may be either a sync ID or a file GUID
                if (!IdMapper.isFileId(primaryExternalId)) {
                    primaryExternalId = IdMapper.idFromFileGUID(primaryExternalId);
                }
                associatedItemFileGUID = primaryExternalId;
                // File conversations pass 1 as fileOrFolder and folder conversations pass 0.
                callItemCacheOnUiThread(primaryExternalId, 1);
            } else if (mConversationType == ConversationType.FOLDER_CONVERSATION) {
                primaryExternalId = primaryExternalId.substring(primaryExternalId.lastIndexOf('.') + 1);
                if (!IdMapper.isFolderId(primaryExternalId)) {
                    primaryExternalId = IdMapper.idFromFolderGUID(primaryExternalId);
                }
                associatedItemFolderGUID = primaryExternalId;
                callItemCacheOnUiThread(primaryExternalId, 0);
            } else if (mConversationType == ConversationType.SITE) {
                mSiteConversation = true;
                BaseConversationFragment.m_handler.post(new UIUpdateRunnable());
            } else if (mConversationType == ConversationType.DIGITAL_ASSET || mConversationType == ConversationType.CONTENT_ITEM) {
                mAssetConversation = true;
                // The client must be set before getAssetFromCAAS uses it.
                managementClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();
            	if(mCaasItem == null)
            	{
            		// Only a link-back context whose object type is file is followed; otherwise an
            		// error is logged and mCaasItem stays unknown.
            		if (mAssetLinkBackContext != null && mAssetLinkBackContext.getObjectType().equals("file")) {
            			getAssetFromCAAS(mAssetLinkBackContext.getCaasGuid());
            		} else {
	                    s_logger.severe("In setConversation : Conversation Type is asset but we couldn't retrieve the associated file guid");
	                }
            	}
                BaseConversationFragment.m_handler.post(new UIUpdateRunnable());
            }
        } else {
            BaseConversationFragment.m_handler.post(new UIUpdateRunnable());
        }

        showConversationBanners();
    }

    /**
     * Builds the resource ID for the last accessed account at once, but runs the cache lookup on
     * the main thread; the answer comes back to onItemsRetrieved or onItemsRetrievedErrorEvent.
     */
    private void callItemCacheOnUiThread(final String itemGuid, final int fileOrFolder) {
        final String accountId = SyncClientManager.getClient(ServerAccountManager.getLastAccessedAccountId()).getServerAccountId();
        final ResourceId resourceId = new ResourceId(accountId, itemGuid);

        m_handler.post(new Runnable() {
            @Override
            public void run() {
                ItemCache.instance().getItemAsync(resourceId, fileOrFolder, 19);
            }
        });
    }

    /**
     * An open conversation shows the join banner when joining is allowed, or hides a banner
     * already inflated; any other state shows the closed banner. View work is posted because
     * worker threads call this. Then the external users warning is decided: shown at once when the
     * conversation reports external participants, otherwise left to usersLoaded from the members
     * view.
     */
    private void showConversationBanners() {
        if (ConversationState.isOpen(m_conversationState)) {
            if (canJoinConversation()) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPublicConversationBanner();
                    }
                });
            } else if (m_conversationInflatedStub != null) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_conversationInflatedStub.setVisibility(View.GONE);
                    }
                });
            }

        } else {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    showClosedBanner();
                }
            });
        }

        // Reset before the checks below, so a conversation without external participants never
        // shows the warning from here.
        m_showExternalUsersWarning = false;
        if( !CloudDocumentsApplication.isExternalUserWarningDisabled(getBaseActivity())) {
            if (m_conversation != null) {
                if (m_conversation.IsExternalParticipants) {
                    m_showExternalUsersWarning = true;
                    checkForShowingExternalUsersWarning();
                } else if (m_membersView != null) {
                    s_logger.warning("[xxx]showUsersWarning but IsExternalParticipants not set");
                    m_membersView.setCallback(this);
                }
            }
        }
    }

    /**
     * Whether the external users warning should be shown next; set here and recomputed by
     * usersLoaded.
     */
    private boolean m_showExternalUsersWarning;
    /**
     * Set once the warning has been shown; usersLoaded leaves the warning off after that.
     */
    private boolean m_warningDisplayed;
    /**
     * Callback from the members view once its users have loaded; the warning shows when warnings
     * are enabled, external users exist and it has not been shown yet.
     */
    @Override
    public void usersLoaded(boolean hasExternalUsers) {

        m_showExternalUsersWarning = !CloudDocumentsApplication.isExternalUserWarningDisabled(getBaseActivity()) && hasExternalUsers && !m_warningDisplayed;

        checkForShowingExternalUsersWarning();
    }

    /**
     * Posts the banner to the main thread and marks it displayed there.
     */
    private void checkForShowingExternalUsersWarning() {
        if( m_showExternalUsersWarning) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_warningDisplayed = true;
                    showExternalUserWarning(R.string.external_user_conversation_enabled);
                }
            });
        }
    }

    /**
     * Update the conversation presence.
     * 
     * @param set true when entering the conversation, false when leaving it
     */
    private void setConversationPresence(final boolean set) {
        // Only a role above NONE and a positive ID record presence.
        if(m_conversationRole == null || !m_conversationRole.isGreaterThan(XConversationRole.NONE)) {
            return;
        }

        if(m_lConversationId <= 0) {
            LOGGER.log(Level.WARNING, "The conversation presence will not be set since the conversation ID is {0}", m_lConversationId);
            return;
        }
        // Repeated calls with the same value, from onResume, setConversation and onPause, are
        // ignored.
        if(set == m_entered.get()) {
            return;
        }

        m_entered.set(set);
        final Conversation conversation = s_conversationCache.get(m_lConversationId);
        if(null == conversation) {
            new Conversation(m_lConversationId, m_sConversationName, m_objectType, m_conversationState);
        }
    }

    /**
     * Inflates the shared banner on first use, shows the subclass's closed text without a button,
     * and gives it a ViewHideAnimator as click listener.
     */
    private void showClosedBanner() {
        if (m_conversationInflatedStub == null) {
            m_conversationStateStub.setLayoutResource(R.layout.conversation_detail_banner);
            m_conversationInflatedStub = m_conversationStateStub.inflate();
        }
        m_conversationInflatedStub.setVisibility(View.VISIBLE);
        final TextView tv = (TextView) m_conversationInflatedStub.findViewById(R.id.banner_text);
        m_conversationInflatedStub.findViewById(R.id.banner_button).setVisibility(View.GONE);
        tv.setText(getConversationClosedText());
        m_conversationInflatedStub.setOnClickListener(new ViewHideAnimator(getActivity()));
    }

    /**
     * Shows the public banner with a join button that runs JoinConversationTask; its callback then
     * sets the role to contributor.
     */
    private void showPublicConversationBanner() {
        if (m_conversationInflatedStub == null) {
            m_conversationStateStub.setLayoutResource(R.layout.conversation_detail_banner);
            m_conversationInflatedStub = m_conversationStateStub.inflate();
        } else
            m_conversationInflatedStub.setVisibility(View.VISIBLE);
        final TextView tv = (TextView) m_conversationInflatedStub.findViewById(R.id.banner_text);
        final Button bannerButton = (Button) m_conversationInflatedStub.findViewById(R.id.banner_button);
        tv.setText(getString(R.string.conversation_public_banner));
        m_conversationInflatedStub.setOnClickListener(new ViewHideAnimator(getActivity()));
        bannerButton.setVisibility(View.VISIBLE);
        bannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new JoinConversationTask(BaseConversationFragment.this).execute(m_lConversationId);
            }
        });
    }

    /**
     * Tells the find bar delegate that unread counts may have changed; does nothing without the
     * find bar.
     */
    public void updateTitleBarFields() {
        if(m_unreadNavigationDelegate != null)
            m_unreadNavigationDelegate.onUnreadCountChanged();
    }

    /**
     * Maps the chosen find mode to a stepper state; any other ID returns false so the overlay
     * treats it as unhandled.
     */
    @Override
    public boolean onActionItemClick(final Overlay source, final int pos, final int actionId) {
        switch (actionId) {
            case R.id.osn_menu_search_flag:
                m_unreadNavigationDelegate.setStepperState(StepperState.FLAGS);
                break;
            case R.id.osn_menu_search_message:
                m_unreadNavigationDelegate.setStepperState(StepperState.SEARCH_MESSAGES);
                break;
            case R.id.osn_menu_search_unread:
                m_unreadNavigationDelegate.setStepperState(StepperState.UNREAD);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Caches a Conversation built from the full response under its ID, where
     * initializeIntentExtras can later read name, state and object type, then refreshes the find
     * bar and menu. Runs on the main thread once the conversation details are handled.
     */
    protected void onPostExecuteConversation() {
        final Conversation conversation = new Conversation(m_conversationGetInfo);
        BaseActivity.s_conversationCache.put(m_conversation.ConversationID.toLong(), conversation);

        updateTitleBarFields();
        invalidateOptionsMenu();
    }

    /**
     * Blocks the calling thread until m_accessChecked is true. It is released by
     * CheckAccessListener once the check completes, or by onActivityCreated for an uncreated
     * conversation. Only worker threads call this. An interrupt or runtime exception is logged and
     * the wait carries on.
     */
    private void waitForCheckAccess() {
        synchronized (m_checkAccessLock) {
            while (!m_accessChecked.get()) {
                try {
                    m_checkAccessLock.wait();
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                } catch (final RuntimeException e) {
                    LOGGER.info(e.getMessage());
                }
            }
        }
    }

    /**
     * Hands the shared search hits to the adapter.
     */
    public void setConversationSearchHits() {
        if (m_listAdapter != null) {
            ((ConversationDetailListAdapter) m_listAdapter).setConversationSearchHits(m_searchHits);
        }
    }

    private void resetNavigation(final int position) {
        m_unreadNavigationDelegate.resetNavigationButtons();
        if (m_unreadNavigationDelegate.getStepperState() == StepperState.SEARCH_MESSAGES) {
            m_unreadNavigationDelegate.updateSearchCount(position);
        }
    }

    /**
     * Linear search of the backing list by chat ID; -1 when absent. Comment rows sit in the same
     * list and count as positions too.
     */
    public int getPositionOfChatIdInList(final long chatId) {
        for (int i = 0; i < m_backingList.size(); i++) {
            if (m_backingList.get(i).ChatInfo.ID.toLong() == chatId) {
                return i;
            }
        }
        return -1;
    }

    public Runnable getChangeFilterRunnable() {
        return new ChangeFilterRunnable();
    }

    /**
     * Passed to the adapter together with the attached item; false in this class.
     */
    boolean isDisplayInPreview() {
        return false;
    }

    /**
     * Lets worker threads and RX callbacks run initializeUIForItem on the main thread through
     * m_handler.
     */
    protected class UIUpdateRunnable implements Runnable {
        public UIUpdateRunnable() {
        }

        @Override
        public void run() {
            initializeUIForItem();
        }
    }

    private final class TitleBarRunnable implements Runnable {
        @Override
        public void run() {
            updateTitleBarFields();
        }
    }

    /**
     * Highlights a row only if it is on screen when the runnable runs; otherwise it logs and
     * stops.
     */
    private final class RowAnimationRunnable implements Runnable {
        private final int m_iListPosition;
        private final int m_iAnimationDuration;

        /**
         * Constructor for a RowAnimationRunnable
         * 
         * @param listPosition This is the entire row's position in the list, not
         *            the currently visible list
         * @param animationDuration
         */
        private RowAnimationRunnable(final int listPosition, final int animationDuration) {
            m_iListPosition = listPosition;
            m_iAnimationDuration = animationDuration;
        }

        @Override
        public void run() {
            // Positions are list-wide, so the first visible position less the header count is
            // subtracted to find the child. Example: position 15, first visible 12 and one header
            // give child 4.
            final int firstPosition = m_listView.getFirstVisiblePosition() - m_listView.getHeaderViewsCount();
            final int wantedChild = m_iListPosition - firstPosition;
            // ensure that the row is visible
            if (wantedChild < 0 || wantedChild >= m_listView.getChildCount()) {
                LOGGER.log(Level.SEVERE, "The view to animate as marked read is not visible and cannot be animated"); //$NON-NLS-1$
                return;
            }
            final View wantedView = m_listView.getChildAt(wantedChild);
            if (wantedView == null) {
                // sanity check
                return;
            }
            // use only a portion of the view so that the header sticks out when
            // selected
            final View child = wantedView.findViewById(R.id.conversation_post_row_layout);
            animateBackground(child, m_iAnimationDuration);
        }
    }

    /**
     * Reloads the current tab on the main thread; posted when an annotation event supplies a new
     * conversation ID.
     */
    protected class ChangeFilterRunnable implements Runnable {
        public ChangeFilterRunnable() {
        }

        @Override
        public void run() {
            onFilterChanged(m_iFilterId);
        }
    }

    /**
     * Background load of the conversation details: the base batch plus the conversation map and,
     * when push is supported and a device ID exists, notification overrides. The conversation is
     * applied in doInBackground; onPostExecute builds a placeholder without access when none
     * arrived. The creation tasks below extend it.
     */
    protected class ConversationRetrievalTask extends LiveDataListFragment<WelvatecObject>.BaseConversationRetrievalTask {
        public ConversationRetrievalTask() {
            super();
        }

        @Override
        protected void buildBatchedRequest(XObjectID conversationId) {
            super.buildBatchedRequest(conversationId);
            addBatchedConversationMapRequest(conversationId);
            
            // add the ability to retrieve notification overrides
            if (Welvatec.isFeatureSupported(WelvatecFeature.GCM)) {
                final XObjectID deviceId = Welvatec.getDeviceId();
                if (deviceId != null) {
                    final XAPIPackage conversationNotificationOverridePackage = new XAPIPackage();
                    conversationNotificationOverridePackage.stuff(XDeviceModule.Server.class).getConversationDevice(conversationId, deviceId);
                    m_batchedRequests.add(conversationNotificationOverridePackage);
                    m_requestTypes.add(BatchedRequestType.CONVERSATION_NOTIFICATION_OVERRIDE);
                }
            }
        }

        private void addBatchedConversationMapRequest(final XObjectID conversationId) {
            XAPIPackage request = new XAPIPackage();
            final XConversationMapFilterInfo filter = new XConversationMapFilterInfo();
            filter.ConversationID = conversationId;
            
            filter.ElementTypes = Arrays.asList(
                    XConversationMapElementType.CHAT_UNREAD,
                    XConversationMapElementType.FOLLOWUP_ASSIGNEE_READ,
                    XConversationMapElementType.FOLLOWUP_ASSIGNEE_UNREAD
                    );
            request.stuff(XConversationModule.Server.class).getConversationMap(filter);
            m_batchedRequests.add(request);
            m_requestTypes.add(BatchedRequestType.CONVERSATION_MAP);
        }

        /**
         * Marks the conversation as inaccessible and returns a placeholder holding only the ID and
         * name, so code that reads m_conversation has an object.
         */
        private XConversationInfo createEmptyConversationObject() {
            m_bHasAccessToConversation = false;
            XConversationInfo conversation = new XConvInfo();
            conversation.ID = XObjectID.valueOf(m_lConversationId);
            conversation.Name = m_sConversationName;

            return conversation;
        }

        @Override
        protected Object[] doInBackground(final XObjectID... params) {
            // The base request is built from m_lConversationId, so the creation subclasses set
            // that field before calling this.
            final Object[] response = super.doInBackground(new XObjectID(m_lConversationId));
            if (response == null || response.length == 0) {
                return null;
            }

            // The conversation response is found by the position of its type in m_requestTypes; if
            // that response is not an XConversationGetInfo the task gives null.
            final Object conversationResponse = response[m_requestTypes.indexOf(BatchedRequestType.CONVERSATION_RETRIEVAL)];
            final XConversationGetInfo conversationGetInfo = conversationResponse instanceof XConversationGetInfo ? (XConversationGetInfo) conversationResponse : null;
            if (conversationGetInfo == null) {
                return null;
            }

            setConversation(conversationGetInfo);
            BaseConversationFragment.m_handler.post(new TitleBarRunnable());
            return response;
        }

        /**
         * Handles the two response types this subclass adds; anything else returns false for the
         * base class.
         */
        @Override
        protected boolean handleUnknownBatchedResponse(final BatchedRequestType batchedRequestType, final Object batchedResponse) {
            switch (batchedRequestType) {
                case CONVERSATION_NOTIFICATION_OVERRIDE:
                    final XDeviceConversationInfo info = (XDeviceConversationInfo) batchedResponse;
                    m_notificationOverrides = info.DeviceNotificationSettings;
                    return true;
                case CONVERSATION_MAP:
                    m_conversationMap = (XConversationMapInfo) batchedResponse;
                    if (!FeatureFlag.isMentionsFeatureEnabled()) {
                        populateFlagsSet();
                    }
                    return true;
                default:
                    return false;
            }
        }

        /**
         * After the base handling, a missing conversation becomes a placeholder and the menu is
         * rebuilt.
         */
        @Override
        protected void onPostExecute(final Object[] results) {
            super.onPostExecute(results);
            if (m_conversation == null) {
                m_conversation = createEmptyConversationObject();
            }
            invalidateOptionsMenu();
            
            if (m_conversationGetInfo == null) {
                s_logger.log(Level.FINE, "BaseConvDetailActivity.getInfo is null!!");
            }
        }
    }

    /**
     * Background lookup of the conversation ID for subclasses. Only a positive result is stored
     * and reported to the callback; null or a non-positive result reports nothing.
     */
    protected abstract class BaseConversationIdRetrievalTask extends AsyncCallbackTask<Void, Void, Long> {
        public BaseConversationIdRetrievalTask(final IAsyncTaskCallback callback) {
            super(callback, R.id.osn_callback_id_asynctask_conversation_id_retrieval);
        }

        @Override
        protected void onPostExecute(final Long result) {
            if (result != null && result > 0) {
                m_lConversationId = result.longValue();
                super.onPostExecute(result);
            }
        }
    }

    // FILE CONVERSATION STUFFS
    protected class CreateFileConversationThenStartIntent extends ConversationRetrievalTask {

        /**
         * Upload intent to start once the conversation exists; doInBackground adds the new
         * conversation ID and the item to it.
         */
        private Intent m_intent;
        
        public CreateFileConversationThenStartIntent(Intent intent) {
            super();
            m_intent = intent;
            m_event = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideListAndDisplayProgress();
        }

        @Override
        protected Object[] doInBackground(XObjectID... params) {
            XObjectID conversationId = null;
            try {
                // create the conversation before the intent is started
                if(mAssetConversation) {
                    // Asset conversations are created from mDOCSItem as an Asset; others from
                    // m_resourceId.
                    BaseConversationFragment.log("createConversationForAsset");
                    conversationId = ConversationUtils.createConversationForDOCSAsset((Asset) mDOCSItem, m_sConversationName).conversationId;
                }
                else {
                    BaseConversationFragment.log("createConversationForDocument");
                    conversationId = ConversationUtils.createConversationForDocument(m_resourceId, m_sConversationName).conversationId;
                }
            } catch (Exception e) {

                // A creation failure gives null; onPostExecute then finds the conversation still
                // uncreated and does not start the intent.
                s_logger.log(Level.SEVERE, "Unable to create the conversation", e);
                return null;
            }
            try 
            {
                if(conversationId != null) {
                    BaseConversationFragment.log("Successfully created conversation:" + conversationId.toLong());
                }
                m_lConversationId = conversationId.toLong();
                // The intent gets the new conversation ID before the base class loads the
                // conversation details.
                GeneralIntentGenerator.addConvOrDocsInfoToFileUploadIntent(m_intent, m_lConversationId, m_resourceId, null);
                return super.doInBackground(conversationId);
            } catch (Exception e) {
           
                s_logger.log(Level.SEVERE, "Unable to create the conversation from photo post", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);

            hideProgressAndDisplayList();
            updateTitleBarFields();
            if(m_event != null) {
                BusProvider.eventBus().post(m_event);
            }

            // Dropping the members view makes the next initializeMembersView build one for the new
            // ID; the intent starts only when the conversation now exists.
            m_membersView = null;
            if (!isUncreatedConversation()) {
                startActivity(m_intent);
            }
        }
    }

    // FILE CONVERSATION STUFFS
    protected class FileConversationAndPostTask extends ConversationRetrievalTask {
        /**
         * Post bundle from postNewChat, holding the text and properties; its conversation ID is
         * replaced once the conversation is created, then CreatePostTask runs with it.
         */
        private Bundle m_bundle;
        boolean isAsset = false;
        public FileConversationAndPostTask(Bundle bundle) {
            super();
            m_bundle = bundle;
            m_event = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideListAndDisplayProgress();
        }

        /**
         * Creates the conversation for a documents asset, a content-management item with its
         * variation set, or a documents file or folder; a failure returns null, so onPostExecute
         * finds the conversation uncreated and does not post.
         */
        @Override
        protected Object[] doInBackground(XObjectID... params) {
            XObjectID conversationId = null;
            try {
                // create the conversation before the post is made
                if(mAssetConversation) {
                    if(mDOCSItem != null){
                        BaseConversationFragment.log("Creating Conversation for DOCS Asset");
                        conversationId = ConversationUtils.createConversationForDOCSAsset((Asset)mDOCSItem, m_sConversationName).conversationId;
                    }
                    else {
                        BaseConversationFragment.log("Creating Conversation for CAAS Item");
                        conversationId = ConversationUtils.createConversationForCAASItem(mCaasItem, mCaasItemLanguageVariationSetId, m_sConversationName).conversationId;
                    }
                }
                else {
                    BaseConversationFragment.log("Creating Conversation for DOCS file/folder");
                    conversationId = ConversationUtils.createConversationForDocument(m_resourceId, m_sConversationName).conversationId;
                }
            } catch (Exception e) {
                s_logger.log(Level.SEVERE, "Unable to create the conversation", e);
                return null;
            }
            if(conversationId != null) {
                BaseConversationFragment.log("Successfully created conversation:" + conversationId.toLong());
            }
            // The bundle already held the old ID, 0 or -1, from postNewChat; it is overwritten
            // here.
            m_bundle.putLong("osn.intent.conversation.id", conversationId.toLong());
            m_lConversationId = conversationId.toLong();
            return super.doInBackground(conversationId);
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);

            hideProgressAndDisplayList();
            updateTitleBarFields();

            if(m_event != null) {
                BusProvider.eventBus().post(m_event);
            }

            m_membersView = null;
            if (!isUncreatedConversation()) {
                new CreatePostTask(BaseConversationFragment.this).execute(m_bundle);
            }
        }
    }


    @Override
    protected int getActionBarTitleResourceId() {
        // 0 means no title resource; getActionBarTitle supplies the conversation name instead.
        return 0;
    }

    /**
     * Receives a batched chats response. m_iLength is the requested page size and m_isFirstPage
     * whether startIndex was 0 or less. The work moves to ChatResponseThread because it has to
     * wait for the access check.
     */
    private class ChatResponseListener extends VolleyResponseListener {
        final int m_iLength;
        final boolean m_isFirstPage;

        public ChatResponseListener(final List<BatchedRequestType> requestTypes, final boolean isFirstPage, final int length) {
            super(requestTypes);
            m_isFirstPage = isFirstPage;
            m_iLength = length;
        }

        @Override
        public void onResponse(final Object[] batchedResponses) {
            // sanity check to make sure there is actually a chat response
            final Object oSearchState = batchedResponses[0];
            // Index 0 is the chat page, so an error there drops the whole batch.
            if (oSearchState instanceof XExceptionInfo) {
                final XExceptionInfo exception = (XExceptionInfo) oSearchState;
                raiseBatchedError(exception, BatchedRequestType.HASH_CHATS);
                return;
            }
            new ChatResponseThread(batchedResponses).start();
        }

        /**
         * Runs once: clears the flag, then selects the target chat's row. If the chat is not among
         * the loaded rows, scroll position and selection keep their values.
         */
        private void findScrollPositionForChat() {
            m_bFindScrollPositionForAroundChat = false;
            for (int i = 0; i < m_backingList.size(); i++) {
                if (m_backingList.get(i).ChatInfo.ID.toLong() == m_lChatId) {
                    m_iScrollPosition = i;
                    m_iSelectedItemPosition = m_iScrollPosition;
                    break;
                }
            }
        }

        /**
         * Adds the posts to the backing list and posts the runnable that
         * updates the UI.
         * 
         * @param chatList contains the posts to add to list
         */
        private void onPostExecuteChats(final Collection<XChatInfo> chatList) {
            Runnable uiRunnable = null;

            // An empty page marks the current direction as finished.
            if (chatList == null || chatList.isEmpty()) {
                uiRunnable = getNoItemsRunnable();
            } else {
                    // The starting index advances by the page size received, counting chats that
                    // fillBackingList later skips as duplicates.
                    m_startingIndex.addAndGet(chatList.size());
	                // The row count before adding lets setScrollPosition keep the user on the same
	                // chat.
	                int savedListCount = m_backingList.size();
	                // do the loading of the chats into the backing list
	                fillBackingList(chatList);
	                // set the position of where the user should be
	                final boolean findScrollPositionForAroundChat = m_bFindScrollPositionForAroundChat;
	                // setScrollPosition clears the around-chat flag, so its value was read just
	                // before; the end-of-list check below uses that copy.
	                setScrollPosition(savedListCount);
	                
	                // A page shorter than requested means an end of the conversation was reached.
	                // The first around-chat page (half a length on each side of the chat) is
	                // measured against m_iLength + 1 instead, so for a length of 20 it counts as
	                // full only at 21 chats or more; later pages are plain previous or next pages.
	                if (m_bIsAroundChat && m_isFirstPage && chatList.size() < m_iLength + 1)
	                    uiRunnable = getRunnableForChatListNotFull(findScrollPositionForAroundChat);
	                else if (chatList.size() < m_iLength)
	                    uiRunnable = getRunnableForChatListNotFull(findScrollPositionForAroundChat);
	                else
	                    uiRunnable = m_updateListRunnable;
            }

            if (null != uiRunnable)
                // notify the list adapter that we have changed the data and want
                // to display it
                m_handler.post(uiRunnable);
            // The delegate hears that chats loaded even for an empty page.
            m_callbackDelegate.onChatsLoaded();

            // A selected row, such as the around-chat target, is scrolled to and highlighted.
            if (m_iSelectedItemPosition != -1) {
                // scroll to the row position
                navigateToRow(m_iSelectedItemPosition, CHAT_TRANSITION_INITIAL);
            } else if (m_unreadNavigationDelegate != null) {
                // In message search mode the navigation buttons are left as they are.
                if (! m_unreadNavigationDelegate.m_state.equals(StepperState.SEARCH_MESSAGES))
                m_unreadNavigationDelegate.resetNavigationButtons();
            }
            
            // Debug retrieval timing only
            long timeLoaded = System.currentTimeMillis();
            LogUtil.PERF_LOGGER.log(Level.INFO, "Conversation loaded in {0} ms", timeLoaded - ((BaseApplication) GlobalContext.getContext()).m_startTime);
        }

        /**
         * Runs on the worker thread before the list is filled. An empty page marks the end in the
         * current direction. Otherwise the chat bounds are updated, with the first element as the
         * oldest and the last as the newest. The page is reversed when rows will go in one at a
         * time at the top, so they end up in order: [c1, c2, c3] with oldest at top and scrolling
         * up is added as c3, c2, c1 at index 0, giving c1, c2, c3.
         */
        private void processTopChats(final List<XChatInfo> chatList) {
            if (chatList == null || chatList.isEmpty()) {
                if (m_bUserIsScrollingUp) {
                    m_bNoMoreListItemsTop = true;
                } else {
                    m_bNoMoreListItemsBottom = true;
                }
                return;
            }

            // newest chats
            if (m_newestChatId == null) {
                m_newestChatId = chatList.get(chatList.size() - 1).ID;
            }

            // oldest chats
            if (m_oldestChatId == null) {
                m_oldestChatId = chatList.get(0).ID;
            }

            // set the oldestChatId
            if (!m_bIsAroundChat) {
                handleStandardChats(chatList);
            } else { // inbox search
                handleAroundChats(chatList);
            }

            // reverse the order of the chats
            // case 1. if ordering is new->old and user scrolling down again
            // case 2. if ordering is old->new and user scrolling up again
            if ((m_bUserIsScrollingUp && !m_bNewestMessagesAtTop) || (!m_bUserIsScrollingUp && m_bNewestMessagesAtTop)) {
                // Appending with newest at top also needs the reverse so the newest of the page
                // comes first.
                Collections.reverse(chatList);
            }
        }

        /**
         * In normal mode later pages only go back in time, so only the oldest bound moves after
         * the first page.
         */
        private void handleStandardChats(final List<XChatInfo> chatList) {

            if (m_isFirstPage) { 
                m_newestChatId = chatList.get(chatList.size() - 1).ID;
                m_oldestChatId = chatList.get(0).ID;
            } else {
                m_oldestChatId = chatList.get(0).ID;
            }
        }

        /**
         * Later around-chat pages move only the bound in the direction fetched, matching the call
         * chosen in getFirstLevelChatRequest.
         */
        private void handleAroundChats(final List<XChatInfo> chatList) {

            if (m_isFirstPage) { // first request
                m_newestChatId = chatList.get(chatList.size() - 1).ID;
                m_oldestChatId = chatList.get(0).ID;
            } else { // subsequent requests
                if (m_bNewestMessagesAtTop) {
                    if (m_bUserIsScrollingUp) {
                        m_newestChatId = chatList.get(chatList.size() - 1).ID;
                    } else {
                        m_oldestChatId = chatList.get(0).ID;
                    }
                } else {
                    if (m_bUserIsScrollingUp) {
                        m_oldestChatId = chatList.get(0).ID;
                    } else {
                        m_newestChatId = chatList.get(chatList.size() - 1).ID;
                    }
                }
            }
        }

        /**
         * Reverses the chats and adds them at the start of the backing list,
         * after the first item.
         * @param chatList List of chats to iterate through and add to the backing list
         */
        private void reverseChatsAndAddToStartOfList(final List<XChatInfo> chatList) {

            Collections.reverse(chatList);
            final Iterator<XChatInfo> iter = chatList.iterator();
            while (iter.hasNext()) {
                final XChatInfo chat = iter.next();            

                // Each comment goes in at index 1, just below the parent at index 0, with its own
                // replies right below it; reversing first keeps the comments in their original
                // order. Example: comments c1, c2, c3 end up as parent, c1, c2, c3.
                m_backingList.add(1, WelvatecObject.wrap(chat, ObjectType.CHAT));
                if (chat.CommentByInfos != null) {
                    m_backingList.addAll(2, WelvatecObject.wrap(chat.CommentByInfos, ObjectType.CHAT));
                }
            }
        }
        
        private Runnable getNoItemsRunnable() {
            return getRunnableForNoChats();
        }

        /**
         * Iterate through all the chats and add them to the backing list, skipping duplicates.  Request
         * the associated files and update the UI once half of the list has been added.
         * @param chatList List of top level chats to iterate through and add to the backing list.
         */
        private void fillBackingList(final Collection<XChatInfo> chatList) {
            
            int percentageCount = 0;
            // Half the page size, rounded down. For 7 new chats the adapter refreshes after the
            // third and again at the end; for 1 chat only at the end. Duplicates are not counted,
            // so a page of duplicates refreshes nothing.
            int percentageAmount = (chatList.size()/2);
            
            final Iterator<XChatInfo> iter = chatList.iterator();
            while (iter.hasNext()) {
                final XChatInfo chat = iter.next();
                // The lock keeps the duplicate check and the insert together.
                synchronized (m_hashLock) {
                    if (m_topLevelIdSet.contains(chat.ID.toLong())) {
                        // if this is a duplicate, skip this item
                        continue;
                    } else {
                        // if new, then add the item to the set
                        m_topLevelIdSet.add(chat.ID.toLong());
                    }
                }

                // add single message or group of annotation messages
                if (chat.Type != XNotificationEvent.USER_ANNOTATION_GROUP) {
                    addChats(chat);
                } else {
                    addAnnotations(chat);
                }
                
                // request the file associated with the chat from the item cache
                if(chat.AssociatedArtifactInfo != null) {
                    // The item cache's answer updates the name, revision or deleted state of the
                    // matching rows in BusEventHandler.
                    if (chat.AssociatedArtifactInfo instanceof XVersionInfo) {
                        XVersionInfo versionInfo = (XVersionInfo) chat.AssociatedArtifactInfo;
                        ResourceId resourceId = OsnDocsUtils.getFileFromXVersionInfo(versionInfo).getResourceId();
                        ItemCache.instance().getItemAsync(resourceId, 1, 19);
                    }
                }
                percentageCount++;

                if (percentageCount == percentageAmount) {
                    // let the user view more even as more is added to the backing list
                    m_listAdapter.notifyDataSetChanged();
                }
            }
            if (percentageCount > percentageAmount) {
                m_listAdapter.notifyDataSetChanged();
            }
        }
        
        /**
         * Add top level chat to correct position in backing list depending on
         * whether user is scrolling up or down and what order is desired
         * @param chatInfo Chat object to add to backing list
         */
        private void addChats(final XChatInfo chatInfo) {
            // Both orders use the same rule: scrolling down appends the chat, scrolling up inserts
            // it at the top.
            if (!m_bNewestMessagesAtTop) {
                if (!m_bUserIsScrollingUp) {
                    m_backingList.add(WelvatecObject.wrap(chatInfo));
                } else {
                    m_backingList.add(0, WelvatecObject.wrap(chatInfo));
                }
            } else {
                if (!m_bUserIsScrollingUp) {
                    m_backingList.add(WelvatecObject.wrap(chatInfo));
                } else {
                    m_backingList.add(0, WelvatecObject.wrap(chatInfo));
                }
            }

            // With oldest at top the comments follow their parent: appended after an appended
            // parent, inserted just below a parent put at the top. With newest at top they are
            // appended.
            final List<XChatInfo> commentList = chatInfo.CommentByInfos;
            if (commentList != null) {
                if (!m_bNewestMessagesAtTop) {
                    if (!m_bUserIsScrollingUp) {
                        addCommentsToEndOfList(commentList);
                    } else {
                        reverseChatsAndAddToStartOfList(commentList);
                    }
                } else {
                    addCommentsToEndOfList(commentList);
                }
            }
        }
        
        /**
         * Add group of annotation comments to the correct position in backing list depending on
         * whether user is scrolling up or down and what order is desired
         * @param chatInfo Top level group annotation item to add to backing list along with comments
         */
        private void addAnnotations(final XChatInfo chatInfo) {
            // The group's members are reversed in place and each is added with a header built from
            // the group size and a countdown. Members without annotated artifact info are skipped
            // and do not lower the countdown. Example: three members give headers counted 3, 2 and
            // 1.
            if (chatInfo.CommentByInfos != null) {
                int count;
                final List<XChatInfo> commentList = chatInfo.CommentByInfos;
                Collections.reverse(commentList);
                int size = commentList.size();
                count = size;
                final Iterator<XChatInfo> iterComments = commentList.iterator();
                while (iterComments.hasNext()) {
                    final XChatInfo comment = iterComments.next();
                    // ignore group annotations without annotated artifact info
                    if (comment.AnnotatedArtifactInfo == null) {
                        continue;
                    }
                    comment.AnnotatedArtifactInfo.Android_AnnotationHeader = ChatHelper.getAnnotationText(getContext(), comment, size, count);
                    if (!m_bNewestMessagesAtTop) {
                        if (!m_bUserIsScrollingUp) {
                            m_backingList.add(WelvatecObject.wrap(comment));
                            count--;
                        } else {
                            m_backingList.add(0, WelvatecObject.wrap(comment));
                            count--;
                        }
                    } else {
                        m_backingList.add(WelvatecObject.wrap(comment));
                        count--;
                    }
                    if (comment.CommentByInfos != null) {
                        final List<XChatInfo> arrayCommentList = comment.CommentByInfos;
                        if (!m_bNewestMessagesAtTop) {
                            if (!m_bUserIsScrollingUp) {
                                addCommentsToEndOfList(arrayCommentList);
                            } else {
                                reverseChatsAndAddToStartOfList(arrayCommentList);
                            }
                        } else {
                            addCommentsToEndOfList(arrayCommentList);
                        }
                    }
                }
            }
        }

        /**
         * Keeps the user on the same chat after a page is added. When rows went in above, the
         * position moves down by the number added; when rows were appended, it stays at the old
         * count. Example: 20 rows, then 20 inserted at the top, gives 20. The first around-chat
         * page uses the target row instead.
         */
        private void setScrollPosition(final int savedListCount) {
            if (m_bFindScrollPositionForAroundChat) {
                findScrollPositionForChat();
            } else {
                // set the position
                if (m_bUserIsScrollingUp) {
                    m_iScrollPosition = m_backingList.size() - savedListCount;
                } else {
                    m_iScrollPosition = savedListCount;
                }
                // compute the scroll positions so that user doesn't jump
                if (m_iScrollPosition <= 0) {
                    m_iScrollPosition = 0;
                }
            }
        }
        /**
         * Get the runnable that should be run if reached top or bottom of conversation list
         * @param findScrollPositionForAroundChat Flag that determines state
         * @return Runnable for UI update
         */
        private Runnable getRunnableForChatListNotFull(final boolean findScrollPositionForAroundChat) {
            Runnable runnable;
            // On the first around-chat page a short page closes both ends; the direction's own end
            // is then set again below.
            if (findScrollPositionForAroundChat) {
                m_bNoMoreListItemsTop = true;
                m_bNoMoreListItemsBottom = true;
            }

            if (m_bUserIsScrollingUp) {
                runnable = m_noMoreItemsRunnable;
                m_bNoMoreListItemsTop = true;
            } else {
                m_bNoMoreListItemsBottom = true;
                runnable = m_noMoreItemsRunnableDownInitial;
            }
            return runnable;
        }
        /**
         * Get the runnable that should be run if there are no chats for this conversation
         * @return Runnable for UI update
         */
        private Runnable getRunnableForNoChats() {
            Runnable runnable;
            if (m_bUserIsScrollingUp) {
                m_bNoMoreListItemsTop = true;
                runnable = m_noMoreItemsRunnable;
            } else {
                m_bNoMoreListItemsBottom = true;
                runnable = m_noMoreItemsRunnableDownInitial;
            }
            return runnable;
        }

        /**
         * Appends each comment and then its direct replies.
         */
        private void addCommentsToEndOfList(final Iterable<XChatInfo> arrayCommentList) {
            final Iterator<XChatInfo> iter = arrayCommentList.iterator();
            while (iter.hasNext()) {
                final XChatInfo chat = iter.next();
                m_backingList.add(WelvatecObject.wrap(chat, ObjectType.CHAT));
                if (chat.CommentByInfos != null) {
                    m_backingList.addAll(WelvatecObject.wrap(chat.CommentByInfos, ObjectType.CHAT));
                }
            }
        }

        /**
         * An error is raised and stops here. Otherwise the response is stored in the conversation
         * provider, where a storage failure is only logged, and then applied to the fragment.
         */
        private void handleConversation(final Object batchedResponse) {
            if (checkAndRaiseError(batchedResponse, BatchedRequestType.CONVERSATION_RETRIEVAL)) {
                return;
            }

            final XConversationGetInfo conversationGetInfo = (XConversationGetInfo) batchedResponse;
            if (conversationGetInfo == null) {
                return;
            }

            try {
                ConversationProvider.INSTANCE.insert(getActivity().getContentResolver(), conversationGetInfo);
            } catch (final RemoteException e) {
                e.printStackTrace();
            } catch (final RuntimeException e) {
                LOGGER.log(Level.SEVERE, "Unable to store conversation in the database.", e); //$NON-NLS-1$
            }
            setConversation(conversationGetInfo);
            BaseConversationFragment.m_handler.post(new TitleBarRunnable());
        }

        private void handleNotification(final Object batchedResponse) {
            if (checkAndRaiseError(batchedResponse, BatchedRequestType.CONVERSATION_NOTIFICATION_OVERRIDE)) {
                return;
            }
            if (batchedResponse == null) {
                return;
            }
            final XDeviceConversationInfo info = (XDeviceConversationInfo) batchedResponse;
            m_notificationOverrides = info.DeviceNotificationSettings;
        }
        
        /**
         * A null ChatsRead field becomes an empty set through setChatsRead.
         */
        private void handleChatsRead(final Object batchedResponse) {
            if (checkAndRaiseError(batchedResponse, BatchedRequestType.CHATS_READ)) {
                return;
            }
            
            final XChatReadInfo info = (XChatReadInfo) batchedResponse;
            setChatsRead(info.ChatsRead);
        }
        
        /**
         * Each liked chat ID is added to s_likedCache, which handleLikeAction reads.
         */
        private void handleConversationLikes(final Object batchedResponse) {
            if (checkAndRaiseError(batchedResponse, BatchedRequestType.CONVERSATION_LIKES)) {
                return;
            }
            
            final List<XObjectID> conversationLikeIds = (List<XObjectID>) batchedResponse;
            if (conversationLikeIds == null) {
                return;
            }

            for (final XObjectID conversationLikeId : conversationLikeIds) {
                s_likedCache.put(conversationLikeId, Boolean.TRUE);
            }
        }

        /**
         * Sorts the batched responses by their request types, then waits for the access check
         * before using any of them. An error in a slot is raised and that slot stays null.
         * Conversation details, likes, overrides and read marks are applied before the chats; the
         * chat page is prepared here and added to the list on the main thread.
         */
        private class ChatResponseThread extends Thread {
            /**
             * The responses that contain information about the conversation.
             */
            private final Object[] m_batchedResponses;

            public ChatResponseThread(final Object[] batchedResponses) {
                m_batchedResponses = batchedResponses;
            }

            @Override
            public void run() {
                Object chatResponse = null;
                Object chatsReadResponse = null;
                Object conversationResponse = null;
                Object likesResponse = null;
                Object notificationResponse = null;

                for (int i = 0; i < m_batchedResponses.length; i++) {
                    final BatchedRequestType type = m_requestTypes.get(i);

                    if (m_batchedResponses[i] instanceof XExceptionInfo) {
                        raiseBatchedError((XExceptionInfo) m_batchedResponses[i], BatchedRequestType.HASH_CHATS);
                        continue;
                    }

                    switch (type) {
                        case CHATS_READ:
                            chatsReadResponse = m_batchedResponses[i];
                            break;
                        case CHAT_RETRIEVAL:
                            chatResponse = m_batchedResponses[i];
                            break;
                        case CONVERSATION_LIKES:
                            likesResponse = m_batchedResponses[i];
                            break;
                        case CONVERSATION_NOTIFICATION_OVERRIDE:
                            notificationResponse = m_batchedResponses[i];
                            break;
                        case CONVERSATION_RETRIEVAL:
                            conversationResponse = m_batchedResponses[i];
                            break;
                        default:
                            LOGGER.log(Level.WARNING, "Unable to handle unknown response type of ''{0}'' when trying to get the chats and details of a conversation", type);
                            break;
                    }
                }

                // Stops without touching the list when access was denied.
                waitForCheckAccess();
                if (!m_bHasAccessToConversation) {
                    return;
                }

                // handle the conversation details if it was included in the
                // responses
                if (m_batchedResponses.length > 1) {
                    // More than one response comes only from a first load; a later page holds
                    // chats alone.
                    handleConversation(conversationResponse);
                    handleConversationLikes(likesResponse);
                    handleNotification(notificationResponse);
                    handleChatsRead(chatsReadResponse);

                    BaseConversationFragment.m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteConversation();
                        }
                    });
                }

                // handle the chats retrieval
                final List<XChatInfo> finalChats = handleChatsRetrieval(chatResponse);

                // notify that we are finished retrieving the chats
                BaseConversationFragment.m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecuteChats(finalChats);
                    }
                });
            }
            
            /**
             * Assuming there are no issues with the first level chats, the method will determine what
             * to do with the list of chats related to the conversation.  It will be prepared to set
             * the scrolling information as well
             * @param chatsResponse The response that is hopefully a list of chats related to the conversation
             */
            private List<XChatInfo> handleChatsRetrieval(final Object chatsResponse) {   
                // An error or null response counts as an empty page, which processTopChats marks
                // as an end of the list.
                List<XChatInfo> chats = Collections.emptyList();  
                if ((!checkAndRaiseError(chatsResponse, BatchedRequestType.CHATS))) {
                    chats = (List<XChatInfo>) chatsResponse;
                }
                if (chats == null) {
                    chats = Collections.emptyList();
                }
                processTopChats(chats);
                return chats;
            }
        }
    }

    /**
     * Turns the access answer into m_accessChecked and m_bHasAccessToConversation and releases the
     * worker threads waiting in waitForCheckAccess.
     */
    private class CheckAccessListener extends VolleyResponseListener {

        public CheckAccessListener(final List<BatchedRequestType> requestTypes) {
            super(requestTypes);
        }

        /**
         * An exception at index 0 denies access straight away. Otherwise a worker thread reads the
         * Boolean result. Every outcome releases the threads blocked in waitForCheckAccess; an
         * exception or a false result also marks access as denied.
         */
        @Override
        public void onResponse(final Object[] batchedResponses) {
            final Object oSearchState = batchedResponses[0];
            if (oSearchState instanceof XExceptionInfo) {
                denyAccessAndRelease();
                onConversationAccessDenied();
                return;
            }
            new ResponseThread(this, oSearchState).start();
        }

        /**
         * Marks access as denied and releases the threads blocked in waitForCheckAccess; they stop
         * because access was denied.
         */
        private void denyAccessAndRelease() {
            synchronized (m_checkAccessLock) {
                m_bHasAccessToConversation = false;
                m_accessChecked.set(true);
                m_checkAccessLock.notifyAll();
            }
        }

        /**
         * Reads the Boolean answer: true marks the check done with access kept, false denies
         * access; both release the waiters. The exception case at index 0 is handled before this
         * thread starts.
         */
        private class ResponseThread extends Thread {
            private final CheckAccessListener m_checkAccessListener;
            private final Object m_checkAccessObject;

            public ResponseThread(final CheckAccessListener checkAccessListener, final Object checkAccessObject) {
                m_checkAccessListener = checkAccessListener;
                m_checkAccessObject = checkAccessObject;
            }

            @Override
            public void run() {
                ResultType result;
                if (m_checkAccessObject instanceof XExceptionInfo) {
                    // report the exception results
                    result = ResultType.NO_ACCESS;
                } else if ((Boolean) m_checkAccessObject) {
                    // notify that the access check has occurred
                    synchronized (m_checkAccessLock) {
                        m_accessChecked.set(true);
                        m_checkAccessLock.notifyAll();
                    }
                    result = ResultType.SUCCESS;
                } else {
                    denyAccessAndRelease();
                    result = ResultType.NO_ACCESS;
                }

                switch (result) {
                    case SUCCESS:
                        // we have access so do nothing
                        break;
                    case NO_ACCESS:
                        onConversationAccessDenied();
                        break;
                    case NETWORK_UNAVAILABLE:
                        CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.NETWORK_UNAVAILABLE);
                        break;
                    case DISCONNECTED:
                        CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.DISCONNECTED);
                        break;
                    default:
                        LOGGER.log(Level.INFO, "Unknown result type " + result);
                        break;
                }
            }
        }
    }

    /**
     * Bus subscriber kept for the fragment's lifetime. Most events go straight to the callback
     * delegate; item cache results and annotation creation are handled here.
     */
    private final class BusEventHandler {


        /**
         * Items were returned from the item cache. Make sure they are associated
         * with this conversation, and if so, then update the views.
         *
         * @param event The calculated event
         */
        @Subscribe
        public void onItemsRetrieved(final ItemsRetrievedCallback event) {
            for(Item item : event.items) {
                itemReturnedFromCache(item);
            }
        }

        /**
         * A trash exception marks the item trashed. A not-found exception, when the item is not in
         * the trash, marks it deleted permanently. Other failures set neither.
         */
        @Subscribe
        public void onItemsRetrievedErrorEvent(final ItemsRetrievedErrorEvent event) {
            boolean inTrash = event.failure.cause instanceof ResourceIsInTrashException;
            boolean bDeletedPermanently = !inTrash && event.failure.cause instanceof ResourceNotFoundException;
            itemReturnedFromCache(event.resourceId.id, inTrash, bDeletedPermanently);
        }

        /**
         * A tagable item was liked or unliked
         * 
         * @param event The calculated event
         */
        @Subscribe
        public void onLikeChangedEvent(final LikeChangedEvent event) {
            m_callbackDelegate.onLikeChanged(event.tagableInfo, event.userID, event.bLiked);
        }

        /**
         * Called if something was starred or unstarred
         * 
         * @param event The calculated event
         */
        @Subscribe
        public void onStarChangedEvent(final StarChangedEvent event) {
            m_callbackDelegate.onStarChanged(event.tagableInfo, event.objectType, event.bStarred);
        }

        @Subscribe
        public void onChatCreated(final ChatCreatedEvent event) {
            m_callbackDelegate.onChatCreated(event.chatInfo);
        }

        @Subscribe
        public void onChatUpdated(final ChatUpdatedEvent event) {
            m_callbackDelegate.onChatUpdated(event.chatInfo);
        }

        @Subscribe
        public void onChatsRead(final ChatReadEvent event) {
            m_callbackDelegate.onChatsRead(event.conversationId, event.chatOrdinals);
        }

        @Subscribe
        public void onChatUnread(final ChatUnreadEvent event) {
            m_callbackDelegate.onChatUnread(event.conversationId, event.chatOrdinal);
        }

        /**
         * Flag has been changed
         * 
         * @param event The calculated event
         */
        @Subscribe
        public void onFlagChangedEvent(final FlagChangedEvent event) {
        	s_logger.severe("BaseConversationFragment : In onFlagChangedEvent");
            m_callbackDelegate.onFlagChanged(event.flagEvent);
        }

        /**
         * All chats in the conversation have been marked read.
         * 
         * @param event The triggering event
         */
        @Subscribe
        public void onAllChatsMarkedRead(final AllChatsMarkedReadEvent event) {
            m_callbackDelegate.onAllChatsMarkedRead(event.conversationId);
        }

        /**
         * This user's role has changed in the conversation. E.g. from non-member
         * to member or member to moderator.
         * 
         * @param event The calculated event
         */
        @Subscribe
        public void onConversationAccessibilityChanged(final ConversationAccessibilityChangedEvent event) {
            m_callbackDelegate.onConversationAccessibilityChanged(event.conversation, event.role);
        }

        /**
         * Called when a device specific setting for the conversation has
         * changed.
         * 
         * @param event the triggering event
         */
        @Subscribe
        public void onConversationDeviceUpdated(final ConversationDeviceUpdatedEvent event) {
            m_callbackDelegate.onConversationDeviceUpdated(event.conversation, event.device, event.settings);
        }

        /**
         * The discoverability of the conversation has changed.
         * 
         * @param event The calculated event
         */
        @Subscribe
        public void onConversationDiscoverableChanged(final ConversationDiscoverableChangedEvent event) {
            m_callbackDelegate.onConversationDiscoverableChanged(event.conversation);
        }

        /**
         * Some of the members of the conversation have changed.
         * 
         * @param event The calculated event
         */
        @Subscribe
        public void onConversationMembershipChanged(final ConversationMembershipChangedEvent event) {
            m_callbackDelegate.onConversationMembershipChanged(event.conversation, event.added, event.removed);
        }

        /**
         * The visibility of membership posts in the conversation has changed.
         * 
         * @param event The calculated event
         */
        @Subscribe
        public void onConversationMembershipMessageVisibilityChanged(final ConversationMembershipMessageVisibilityChangedEvent event) {
            m_callbackDelegate.onConversationMembershipMessageVisibilityChanged(event.conversation, event.bHidden);
        }

        /**
         * The name of the conversation has changed.
         * 
         * @param event The calculated event
         */
        @Subscribe
        public void onConversationNameChanged(final ConversationNameChangedEvent event) {
            m_callbackDelegate.onConversationNameChanged(event.conversation);
        }

        /**
         * One of the participants in the conversation has changed presence in
         * the conversation (active/away/offline).
         * 
         * @param event The calculated event
         */
        @Subscribe
        public void onConversationPresenceChanged(final ConversationPresenceChangedEvent event) {
            m_callbackDelegate.onConversationPresenceChanged(event.info, event.type);
        }

        /**
         * The state of the conversation has changed.
         * 
         * @param event The calculated event
         */
        @Subscribe
        public void onConversationStateChanged(final ConversationStateChangedEvent event) {
            m_callbackDelegate.onConversationStateChanged(event.conversation);
        }

        /**
         * When an annotation creates the conversation for the item shown here, matched by resolved
         * resource ID or content-management GUID, the fragment takes the new ID, resets the access
         * flag and reloads posts on the main thread; the reload then queues a fresh access check.
         */
        @Subscribe
        public void onAnnotationCreatedEvent(final AnnotationCreatedEvent event) {
            if (event.isNewConversation) {
                if ((mDOCSItem != null && mDOCSItem.getResolvedResourceId().equals(event.previewObject.getResolvedResourceId())) || (mCaasItem != null && StringUtils.equals(mCaasItem.getId(), event.previewObject.getCAASGUID()))) {
                    m_lConversationId = event.previewObject.getConversationId();
                    m_accessChecked.set(false);//Reset access check
                    m_handler.post(getChangeFilterRunnable());
                }
            }
        }
        
        /**
         * The item's own ID is the match key.
         */
        private void itemReturnedFromCache(Item item) {
            itemReturnedFromCache(item.getId(), item, false, false);
        }

        private void itemReturnedFromCache(String fileGuid, boolean bTrashed, boolean bDeletedPermanently) {
            itemReturnedFromCache(fileGuid, null, bTrashed, bDeletedPermanently);
        }
            
        /**
         * A resource was returned from the item cache.
         * 
         * @param fileOrFolderId the ID of the returned resource
         * @param item the returned item, or null if it could not be retrieved
         * @param bTrashed true if the item is in the trash
         * @param bDeletedPermanently true if the item was deleted permanently
         */
        private void itemReturnedFromCache(String fileOrFolderId, Item item,  boolean bTrashed, boolean bDeletedPermanently) {
            // A match on the conversation's own file or folder reinitializes the subject item and
            // refreshes the UI; a failure for it changes nothing.
            if ((associatedItemFileGUID != null && fileOrFolderId.equals(associatedItemFileGUID)) || (associatedItemFolderGUID != null && fileOrFolderId.equals(associatedItemFolderGUID))) {
                // this is for the fetching of the actual item that we are viewing
                // at the conversation level
                if (item != null) {
                    initializeForItem(item);
                    BaseConversationFragment.m_handler.post(new UIUpdateRunnable());
                }
            } else {
                // this is the case where we are retrieving an item which
                // is associated as the AssociatedArtifactInfo for any chat
                // Validate that it was retrieved from the Posts tab
                final boolean bDeleteStatusChanged = m_iFilterId == R.id.osn_tab_conversation_posts;
                // Other results update chat attachments, but only while the posts tab is shown.
                if (!bDeleteStatusChanged) {
                    return;
                }
                final List<Integer> loopbackIndexList = new ArrayList<Integer>();
                // get all chats that have versions that match the event object
                for (int i = 0; i < m_backingList.size(); i++) {
                    final XArtifactInfo artifactInfo = m_backingList.get(i).ChatInfo.AssociatedArtifactInfo;
                    if (artifactInfo == null || !(artifactInfo instanceof XVersionInfo)) {
                        continue;
                    }
                    final String versionGUID = ((XVersionInfo) artifactInfo).ContentServerDocumentGUID;
                    // The attachment's GUID is converted to a sync file ID before comparing, and
                    // every matching row is collected, since one file may be attached to several
                    // chats.
                    if (IdMapper.idFromFileGUID(versionGUID).equals(fileOrFolderId)) {
                        // if the ID of the item matches the ID of the version, we'll
                        // need to update the chat object
                        loopbackIndexList.add(i);
                    }
                }
                // go through this list and update each version
                for (final int index : loopbackIndexList) {
                    final XVersionInfo versionInfo = (XVersionInfo) m_backingList.get(index).ChatInfo.AssociatedArtifactInfo;
                    
                    // A found item refreshes the name and revision; a failed lookup records the
                    // trashed or deleted state so the row can show it.
                    if (item != null) {
                        versionInfo.Name = item.getName();
                        versionInfo.VersionNumber = ((File) item).getRevisionNumber();
                    } else {
                        // the version is connected to a deleted item so we need
                        // to display the item is no longer available message
                        versionInfo.DeletedPermanently = bDeletedPermanently;
                        versionInfo.Trashed = bTrashed;
                    }
                }

                // notify the list that it needs to update
                BaseConversationFragment.m_handler.post(new BaseAdapterRunnable(m_listAdapter));
            }
        }
    }

    /**
     * Base for the listeners; keeps the request types in the same order as the packages sent.
     */
    private abstract class VolleyResponseListener implements Response.Listener<Object[]> {
        final List<BatchedRequestType> m_requestTypes;

        public VolleyResponseListener(final List<BatchedRequestType> requestTypes) {
            m_requestTypes = requestTypes;
        }

        /**
         * Raises an XExceptionInfo response under the given type and returns true so the caller
         * stops; any other value, null included, returns false.
         */
        boolean checkAndRaiseError(final Object response, final BatchedRequestType requestType) {
            if (response instanceof XExceptionInfo) {
                raiseBatchedError((XExceptionInfo) response, requestType);
                return true;
            }
            return false;
        }
    }

    /**
     * An error in the single response is raised at once. Otherwise a thread waits for the access
     * check, stores the map, fills the flag set when mentions are off, and tells the find bar that
     * unread counts changed.
     */
    private class ConversationMapListener extends VolleyResponseListener {
        public ConversationMapListener(final List<BatchedRequestType> requestTypes) {
            super(requestTypes);
        }

        @Override
        public void onResponse(final Object[] batchedResponses) {
            final Object response = batchedResponses[0];
            if (response instanceof XExceptionInfo) {
                final XExceptionInfo exception = (XExceptionInfo) response;
                raiseBatchedError(exception, BatchedRequestType.HASH_CHATS);
                return;
            }
            new ConversationMapThread(response).start();
        }

        private class ConversationMapThread extends Thread {
            private final Object m_mapObject;

            public ConversationMapThread(final Object mapObject) {
                m_mapObject = mapObject;
            }

            @Override
            public void run() {
                // The map is applied only after the access check and only with access.
                waitForCheckAccess();
                if (!m_bHasAccessToConversation) {
                    return;
                }

                if (checkAndRaiseError(m_mapObject, BatchedRequestType.CONVERSATION_MAP)) {
                    return;
                }

                m_conversationMap = (XConversationMapInfo) m_mapObject;
                if (!FeatureFlag.isMentionsFeatureEnabled()) {
                    populateFlagsSet();
                }

                if (m_unreadNavigationDelegate != null) {
                    BaseConversationFragment.m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_unreadNavigationDelegate.onUnreadCountChanged();
                        }
                    });
                }

            }
        }
    }
    
    
}
