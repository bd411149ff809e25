/*
 * Binds a conversation's posts to list rows, and each row shows the author, the time, the post
 * body, an attached document, a link to the commented file, and like, flag, reply and more
 * actions. For each position, getView first calls initializeView, which inflates or reuses a row
 * and points the shared viewHolder field at it. Every later set* helper then writes into that
 * holder, so they must run after initializeView within the same getView call. Host code supplies
 * the state the binding reads: the conversation, the chats-read record, search hits keyed by chat
 * ordinal, annotation mode, the docs or content item behind the via-file line, and the click
 * listener. Clicks go to m_descendantViewListener and to the flag and profile listeners, which
 * read tags set on the views here.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.mobile.FlagType;
import com.oracle.ccs.mobile.IconType;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.CloudProviderCache;
import com.oracle.ccs.mobile.android.conversation.util.OSNAnnotationInfo;
import com.oracle.ccs.mobile.android.document.DocumentHelper;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.facade.ChatFacade;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.UserProfileImageDownloader;
import com.oracle.ccs.mobile.android.mentions.chat.MentionsConstants;
import com.oracle.ccs.mobile.android.ui.OsnTagHandler;
import com.oracle.ccs.mobile.android.ui.StylingUtil;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.ui.image.RemoteImageGetter;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.FlagRowActionListener;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.ProfileRowActionListener;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.ccs.mobile.util.OsnDocsUtils;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.ccs.mobile.util.ViewUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.cs.infos.XCSServerPublicInfo;
import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XSearchHitInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.core.id.XObjectID;
import welvatec.core.utils.XChatsRead;

public class ConversationDetailListAdapter extends BaseListAdapter<WelvatecObject>
{
    /**
     * Start of an anchor whose href uses the wag:artifact scheme; when HTML chat text contains it,
     * setPostContent shows the chat's PlainText instead of rendering the HTML.
     */
    private static final String ARTIFACT_LINK = "<a href=\"wag:artifact=";

    public static final String LINK_BACK_CONTEXT = "LinkBackContext";
    public static final String OBJECT_TYPE = "objectType";
    public static final String OBJECT_NAME = "objectName";
    public static final String FOLDER = "folder";
    public static final String FILE= "file";
    public static final String DIGITAL_ASSET = "digitalasset";

    /**
     * Passed to the base adapter; initializeView inflates the same layout itself when no recycled
     * row is given.
     */
    private static final int s_iLayoutId = R.layout.conversation_detail_list_row;

    private final CloudProviderCache m_cloudCache = CloudProviderCache.instanceOf();
    /**
     * Supplies the context, the permitted actions for each chat and whether the new-post button is
     * showing.
     */
    private final IConversationDetailCallback m_callback;
    /**
     * Holder of the row currently being bound; initializeView replaces it on every getView call,
     * so helpers always write into the row of the most recent position.
     */
    protected ConversationPostViewHolder viewHolder;

    /**
     * Ordinal of the chat just marked read, or -1 for none; the matching row plays the read
     * animation, and the animation's end resets this to -1 so it plays only once.
     */
    private int m_readChatOrdinal = -1;
    /**
     * Passed to ChatFacade.isChatUnread together with the user's conversation role to decide each
     * row's unread marker.
     */
    private XChatsRead m_chatsRead = null;
    /**
     * Stays null until setConversation receives a non-null value; supplies the role used for
     * unread checks and the outsider flag.
     */
    private XConversationGetInfo m_conversation = null;

    /**
     * Attached to a row's children only when that row is first inflated, so it must be set before
     * rows are created to take effect on them.
     */
    private View.OnClickListener m_descendantViewListener = null;
    private final FlagRowActionListener m_flagRowActionListener = new FlagRowActionListener();
    private final ProfileRowActionListener m_profileRowActionListener = new ProfileRowActionListener();

    /**
     * One Animation instance shared by all rows; setUnreadImage gives it a fresh listener each
     * time it starts.
     */
    private Animation m_readAnimation;
    /**
     * Avatar loader for reply rows, using the reply placeholder; top-level rows use the inherited
     * m_avatarImageDownloader.
     */
    private AvatarImageDownloader m_replyAvatarDownloader;
    /**
     * Creates an Html.ImageGetter per row so images embedded in HTML posts load at
     * m_iEmbeddedImageWidth.
     */
    private RemoteImageGetter m_imageGetter;

    /**
     * Search snippets mark matched words with these bold tags; getSearchTerms extracts the text
     * between each pair.
     */
    private static final String TAG_BOLD_START = "<b>";
    private static final String TAG_BOLD_END = "</b>";

    /**
     * Loads medium thumbnails, cropped to fill the frame, for documents attached to posts.
     */
    private ThumbnailDownloader m_csThumbnailDownloader = null;
    /**
     * Width for embedded images; zero until setEmbeddedImageWidth is called.
     */
    private int m_iEmbeddedImageWidth;
    /**
     * When true, getView fills the via-file line or the annotation header for each post.
     */
    private boolean m_showViaLinks = false;
    /**
     * A non-null docs item takes precedence over m_caasItem when building via-file links.
     */
    private Item m_docsItem;
    private CaasItem m_caasItem;
    /**
     * Shared by setDocsItem and setCaasAsset, so whichever was called last decides it.
     */
    private boolean m_displayInPreview =false;
    private final int m_linkColor;

    /**
     * Reply rows get an indented layout and reply background at inflation.
     */
    private static final int ROW_TYPE_NORMAL = 0;
    private static final int ROW_TYPE_REPLY = 1;

    /**
     * Read once in the constructor, so changes to accessibility while the adapter lives are not
     * seen here.
     */
    private boolean accessibilityEnabled;

    /**
     * Takes the context from the callback; setConversation ignores a null value, which leaves
     * m_conversation null until a later call.
     */
    public ConversationDetailListAdapter(IConversationDetailCallback callback, XConversationGetInfo conversationGetInfo, List<WelvatecObject> data, boolean showViaLinks)
    {
        super(callback.getContext(), s_iLayoutId, data);

        m_showViaLinks = showViaLinks;

        m_callback = callback;

        Context context = callback.getContext();

        setConversation(conversationGetInfo);

        m_readAnimation = AnimationUtils.loadAnimation(context, R.anim.unread_animation);

        m_replyAvatarDownloader = AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.USER, ImagePlaceholder.CHAT_REPLY);
        m_imageGetter = new RemoteImageGetter(context);

        m_csThumbnailDownloader = ThumbnailDownloader.instanceOf(
                context, ThumbnailSize.Medium, R.drawable.thumbnail_image_frame, GraphicsUtil.CropAndScaleMode.FILL);

        m_linkColor = context.getResources().getColor(R.color.osn_links);

        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only used to send focus from the flag action to the add-post button.
        accessibilityEnabled = accessibilityManager.isEnabled();
    }

    /**
     * Search hits keyed by chat Ordinal; SparseArray.get returns null for an ordinal with no
     * entry, which means no highlighting for that post.
     */
    public SparseArray<List<XSearchHitInfo>> m_searchHits = new SparseArray<List<XSearchHitInfo>>();
    /**
     * In annotation mode the more action, deleted-post image and via-file line are hidden, and
     * top-level rows show the go-to-conversation action.
     */
    private boolean mIsInAnnotationsMode;

    public void setConversationSearchHits(SparseArray<List<XSearchHitInfo>> searchHits) {
        m_searchHits = searchHits;
    }

    public void setAnnotationMode(boolean isInAnnotationsMode) {
        mIsInAnnotationsMode = isInAnnotationsMode;
    }

    public void setViaLinks(boolean showViaLinks)
    {
        this.m_showViaLinks = showViaLinks;
    }

    /**
     * Sets the docs item used for via links and annotation headers; it wins over any content item
     * set through setCaasAsset.
     */
    public void setDocsItem(Item docsItem, boolean displayInPreview) {
        this.m_docsItem = docsItem;
        this.m_displayInPreview = displayInPreview;
    }


    public void setCaasAsset(CaasItem caasItem, boolean displayInPreview) {
        this.m_caasItem = caasItem;
        this.m_displayInPreview = displayInPreview;
    }
    
    /**
     * Avatar loader for top-level rows, with the plain chat placeholder.
     */
    @Override
    protected AvatarImageDownloader getAvatarDownloader()
    {
        return UserProfileImageDownloader.instanceOf(ImagePlaceholder.CHAT);
    }

    /**
     * A chat that comments on another chat is a reply row (type 1); user annotations stay type 0
     * even when they have a CommentOnID.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (isChatIndented(getItem(position).ChatInfo))
            return ROW_TYPE_REPLY;
        else
            return ROW_TYPE_NORMAL;
    }

    /**
     * Android needs getItemViewType to return values below this count; the types used here are 0
     * and 1.
     */
    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    /**
     * Binds one post: it hides parts for removed chats, fills the header, then sets actions, the
     * document card, the body and avatars, and stops early for blanked or removed chats.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Context context = getContext();

        XChatInfo chatInfo = getItem(position).ChatInfo;

        // A removed chat with no replies is blanked: its whole top layout is hidden. A removed
        // chat that still has replies keeps its header, but its content and actions are hidden.
        boolean blanked = chatInfo.Removed && (chatInfo.CommentByInfos == null);
        long chatId = chatInfo.ID.toLong();
        long conversationId = chatInfo.ConversationID.toLong();
        boolean unread = isChatUnread(chatInfo);

        // Must come first because it sets viewHolder, which every following line writes through.
        View view = initializeView(position, convertView, parent);

        viewHolder.topLayout.setVisibility(blanked ? View.GONE : View.VISIBLE);
        viewHolder.postContentLayout.setVisibility(chatInfo.Removed ? View.GONE : View.VISIBLE);
        viewHolder.rowActionsLayout.setVisibility(chatInfo.Removed ? View.GONE : View.VISIBLE);

        viewHolder.deletedPostImage.setVisibility(!mIsInAnnotationsMode && chatInfo.Removed ? View.VISIBLE : View.GONE);
        // Only removed chats hide the unread marker here; for other chats setUnreadImage sets it
        // further down.
        if (chatInfo.Removed) viewHolder.unreadImage.setVisibility(View.GONE);

        if (mIsInAnnotationsMode && !isChatIndented(chatInfo)) {
            viewHolder.rowActionGotoConversation.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rowActionGotoConversation.setVisibility(View.GONE);
        }

        // Top-level rows get a plain white background when last in the list and the top-level
        // drawable otherwise; reply rows keep the background set when they were inflated.
        if (!isChatIndented(chatInfo)) {
            if(position == getCount()-1) {
                viewHolder.rowLayout.setBackgroundColor(Color.WHITE);
            }
            else {
                viewHolder.rowLayout.setBackgroundResource(R.drawable.post_toplevel_background);
            }
        }

        if (blanked)
        {
            return view;
        }

        // The header is filled only for chats that are not blanked, which includes removed chats
        // that have replies.
        viewHolder.time.setTime(chatInfo.CreatedTimestamp.getTime());

        setAuthorName(context, chatInfo);

        viewHolder.externalUser.setVisibility(chatInfo.CreatedByExternalUser ? View.VISIBLE : View.GONE);

        if(m_showViaLinks) {
            setLinkToFileFields(context, chatInfo);

        }

        // Set before the removed-chat return, so the avatar of a removed post that has replies
        // still carries its tags for the profile listener.
        ProfileRowActionListener.setTags(viewHolder.profileImageLayout, chatInfo);

        if (chatInfo.Removed) {
            return view;
        }

        ChatActions actions = m_callback.getPermissibleActions(chatInfo);
        long currentUserId = Welvatec.getUserId();

        setUnreadImage(chatInfo, unread);

        // The flag action is bound only when mentions are off; initializeView also attaches the
        // flag listener only in that case.
        if (!FeatureFlag.isMentionsFeatureEnabled()) {
          setFlags(chatInfo, chatId, conversationId, actions, currentUserId);
        }

        setLikes(context, chatInfo, actions);

        viewHolder.rowActionReply.setVisibility(actions.Commentable ? View.VISIBLE : View.GONE);

        boolean displayMore = isDisplayMore(actions);
        setMoreAction(actions, displayMore);

        // The actions bar shows when reply, like or more applies; a flaggable chat with none of
        // these still hides the bar.
        boolean displayActions = actions.Commentable || actions.Likeable || displayMore;
        viewHolder.rowActionsLayout.setVisibility(displayActions ? View.VISIBLE : View.GONE);
        // The document card is hidden by default and shown only by populateDocumentView for
        // version attachments, which clears state left in a reused row.
        viewHolder.documentViewHolder.DocumentLayout.setVisibility(View.GONE);
        viewHolder.postContent.setVisibility(View.VISIBLE);

        // Resets the typeface and background that an earlier binding of a reused row may have
        // changed.
        viewHolder.postContent.setTypeface(null, Typeface.NORMAL);
        ViewFacade.setBackground(viewHolder.postContent, null);

        if (chatInfo.AssociatedArtifactInfo != null && (chatInfo.AssociatedArtifactInfo instanceof XVersionInfo))
        {
            populateDocumentView(chatInfo);
        }

        setPostContent(position, chatInfo);

        setImages(chatInfo);

        if (!FeatureFlag.isMentionsFeatureEnabled()) {
            // For accessibility users, moves focus right from the flag action to the add-post
            // button when both are present.
            if (accessibilityEnabled && m_callback.isNewPostFABVisible() && actions.Flaggable) {
                viewHolder.rowActionFlag.setNextFocusRightId(R.id.athena_id_action_add);
            }
        }

        return view;
    }

    /**
     * Shows either the annotation header or the via-file line. The header is used only outside
     * annotation mode, for chats whose annotation info has editorHighlight set.
     */
    private void setLinkToFileFields(Context context, XChatInfo chatInfo) {
        OSNAnnotationInfo annotationInfo = ChatHelper.getAnnotationInfo(chatInfo);
        boolean isAnnotation = !mIsInAnnotationsMode && annotationInfo != null && annotationInfo.editorHighlight;

        if (isAnnotation) {
            computeAndSetAnnotationOnFileTextView(context, annotationInfo);
            viewHolder.viaFile.setVisibility(View.GONE);
        } else {
            computeAndSetViaFile(context, chatInfo);
            viewHolder.annotationHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the "annotation on file" header from a ChatViaLink over the docs item, or the content
     * item when no docs item is set. When clickable, the text from the file name to the end is
     * colored as a link. For example, if the display name were "Comment on report.pdf" and the
     * file name "report.pdf", indexOf gives 11 and the span covers 11 to 21.
     */
    private void computeAndSetAnnotationOnFileTextView(Context context, OSNAnnotationInfo annotationInfo) {

        String fileName = annotationInfo.objectName;
        //add link to file
        ChatViaLink chatViaLink;
        if(m_docsItem != null) {
            chatViaLink = new ChatViaLink(annotationInfo, m_docsItem, m_displayInPreview);
        } else {
            chatViaLink = new ChatViaLink(annotationInfo, m_caasItem, m_displayInPreview);
        }

        String displayName = chatViaLink.getFullDisplayName(context);
        if (chatViaLink.isClickable()) {
            // Color the display name from the file name to the end as a link
            int linkStart = displayName.indexOf(fileName);
            int linkEnd = displayName.length();
            SpannableString link = new SpannableString(displayName);
            link.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.oracle_link_blue)), linkStart,
                    linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.annotationHeader.setText(link);
            // The click listener is attached only for clickable headers and only when a descendant
            // listener exists.
            if(m_descendantViewListener != null) {
                viewHolder.annotationHeader.setOnClickListener(m_descendantViewListener);
            }
        } else {
            viewHolder.annotationHeader.setText(displayName);
        }

        viewHolder.annotationHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the via-file line from the docs item when set, else from the content item. In
     * annotation mode it returns without touching the line.
     */
    private void computeAndSetViaFile(Context context, XChatInfo chatInfo) {

        if (mIsInAnnotationsMode) {
            return;
        }

        if(m_docsItem != null) {
            ChatHelper.setViaFileForDocsItem(context, chatInfo, viewHolder.viaFile, m_docsItem, m_displayInPreview);
        } else {
            ChatHelper.setViaFileForCAASItem(context, chatInfo, viewHolder.viaFile, m_caasItem, m_displayInPreview);
        }
    }

    /**
     * Implemented by the host screen, which handles row actions by list position and supplies the
     * context and per-chat permissions.
     */
    public static interface IConversationDetailCallback
    {
        void handleDeleteAction(int position);

        /**
         * @brief Called to open the conversation that is being commented upon
         * @param position
         */
        void handleGotoConversationAction(int position);

        void handleLikeAction(int position);

        void handleLikersAction(int position);

        void handleReadAction(int position, boolean unread);

        void handleReplyAction(int position);

        void handleViewAnnotationAction(int position);

        void removeComment(int position);

        Context getContext();

        ChatActions getPermissibleActions(XChatInfo chatInfo);

        boolean isNewPostFABVisible();
    }

    /**
     * @return <code>true</code> if the conversation associated with this adapter has outside participants.  This method
     *         assumes the conversation has already been retrieved via a call to setConversation which sets the
     *         outsider status based on the contents of the converation.
     */
    public boolean hasOutsiders()
    {
        // False both when the conversation has no outside participants and when no conversation
        // has been set yet.
        return m_conversation != null ? m_conversation.ConversationInfo.IsOutsideParticipants : false;
    }

    /**
     * Returns a row for the position. A new row gets its holder and listeners attached once. A
     * recycled row gets its holder back from the view tag. The reply indent and background are
     * applied only on first inflation, because the list hands back a recycled row only for
     * positions of the same view type.
     */
    public View initializeView(int position, View convertView, final ViewGroup parent)
    {
        boolean viewInflatedPreviously;
        if (convertView == null)
        {
            viewInflatedPreviously = false;

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.conversation_detail_list_row, null);

            viewHolder = new ConversationPostViewHolder(convertView);

            if (!FeatureFlag.isMentionsFeatureEnabled()){
                viewHolder.rowActionFlag.setOnClickListener(m_flagRowActionListener);
            }
            viewHolder.profileImageLayout.setOnClickListener(m_profileRowActionListener);

            if (m_descendantViewListener != null)
            {
                viewHolder.rowLayout.setOnClickListener(m_descendantViewListener);
                viewHolder.postContent.setOnClickListener(m_descendantViewListener);
                viewHolder.rowActionReply.setOnClickListener(m_descendantViewListener);

                // Stores the row view on the more button so its click handler can reach the whole
                // row.
                viewHolder.rowActionMore.setTag(R.id.osn_tag_view, convertView);
                viewHolder.rowActionMore.setOnClickListener(m_descendantViewListener);

                viewHolder.rowActionLike.setOnClickListener(m_descendantViewListener);
                viewHolder.rowActionLikeCount.setOnClickListener(m_descendantViewListener);
                viewHolder.rowActionGotoConversation.setOnClickListener(m_descendantViewListener);
            }

            // Applied at inflation; setMoreAction also hides this button on every bind in
            // annotation mode, because isDisplayMore returns false there.
            if (mIsInAnnotationsMode) {
                // We are in Annotations mode, so set the 'more' menu option to GONE as there are no valid options
                viewHolder.rowActionMore.setVisibility(View.GONE);
            }

            // The holder is stored under this tag id so the else branch can retrieve it when the
            // row is reused.
            convertView.setTag(R.id.osn_tag_viewholder, viewHolder);
        }
        else
        {
            viewInflatedPreviously = true;

            viewHolder = (ConversationPostViewHolder) convertView.getTag(R.id.osn_tag_viewholder);
        }

        convertView.setVisibility(View.VISIBLE);

        // Make the rendered post text selectable to allow highlighting, copying, etc.
        viewHolder.postContent.setTextIsSelectable(true);

        if ((!viewInflatedPreviously) && (getItemViewType(position) == ROW_TYPE_REPLY))
        {
            indentRelativeLayout(viewHolder.rowLayout);
            viewHolder.rowLayout.setBackgroundResource(R.drawable.post_reply_background);
        }

        return convertView;
    }

    protected boolean isChatIndented(XChatInfo chatInfo)
    {
        // A chat counts as a reply when it comments on another chat and is not a user annotation.
        return chatInfo.CommentOnID != null && chatInfo.Type != XNotificationEvent.USER_ANNOTATION;
    }

    /**
     * Uses the NONE role when no conversation has been set, then asks ChatFacade using the
     * chats-read record.
     */
    protected boolean isChatUnread(final XChatInfo chatInfo)
    {
        XConversationRole role = XConversationRole.NONE;

        if (m_conversation != null)
        {
            role = m_conversation.ConversationRole;
        }

        return ChatFacade.isChatUnread(chatInfo, role, m_chatsRead);
    }

    /**
     * The more menu is offered outside annotation mode when any of the listed actions is
     * permitted.
     */
    private boolean isDisplayMore(final ChatActions actions)
    {
        return !mIsInAnnotationsMode && (actions.Markable || actions.Editable || actions.Removable || actions.Downloadable
                || actions.Shareable || actions.HasParticipants || actions.Unmarkable);
    }

    /**
     * True once a non-null conversation has been set, which is what hasOutsiders relies on.
     */
    public boolean isOutsiderStatusKnown()
    {

        return m_conversation != null;
    }

    /**
     * Fills the document card for a version attachment: its title, pages, size, version, existence
     * state, thumbnail and cloud-service link. It also marks the card as a search hit when a hit
     * for this chat points at a document or version.
     */
    private void populateDocumentView(XChatInfo chatInfo)
    {
        PostDocumentViewHolder docHolderView = viewHolder.documentViewHolder;

        XVersionInfo versionInfo = (XVersionInfo) chatInfo.AssociatedArtifactInfo;
        String title = versionInfo.Name;
        XObjectID cloudServiceId = versionInfo.CSCopiedFromCSServerID;
        String cloudServiceLink = DocumentHelper.getCloudServiceViewLink(versionInfo);
        int pageCount = versionInfo.NumberOfPages;
        long contentLength = versionInfo.ContentLength;
        Context context = getContext();

        boolean isSearchHit = false;
        // Hits match by exact class name, so only XDocumentInfo and XVersionInfo objects
        // themselves count, not subclasses.
        List<XSearchHitInfo> searchHits = m_searchHits.get(chatInfo.Ordinal);

        if (searchHits != null && !searchHits.isEmpty())
        {
            for (XSearchHitInfo hitInfo : searchHits)
            {
                String className = hitInfo.HitObject.getClass().getName();
                if (className.equals(XDocumentInfo.class.getName()) || className.equals(XVersionInfo.class.getName()))
                {
                    isSearchHit = true;
                    break;
                }
            }
        }
        File anOCDocsItem = OsnDocsUtils.getFileFromXVersionInfo(versionInfo);
        Drawable thumbnail = OsnDocsUtils.getThumbnailFromContentServer(context, anOCDocsItem, m_csThumbnailDownloader, versionInfo.ContentServerHybridLinkID);

        // The content-server version string, when present, is parsed as the version number;
        // Integer.parseInt throws NumberFormatException if it is not an integer.
        int versionNumber = versionInfo.ContentServerDocumentVersion != null ? Integer.parseInt(versionInfo.ContentServerDocumentVersion) :
                versionInfo.VersionNumber;

        // A permanent delete takes priority over being in the trash.
        PostDocumentViewHolder.ItemExistenceEnum itemExistence = (versionInfo.DeletedPermanently) ? PostDocumentViewHolder.ItemExistenceEnum.DELETED_PERMANENTLY
                : (versionInfo.Trashed) ? PostDocumentViewHolder.ItemExistenceEnum.TRASHED
                : PostDocumentViewHolder.ItemExistenceEnum.EXISTS;

        docHolderView.populateDocumentView(context,
                title,
                pageCount,
                contentLength,
                versionNumber,
                m_descendantViewListener,
                cloudServiceId,
                cloudServiceLink,
                isSearchHit,
                thumbnail,
                anOCDocsItem,
                itemExistence);

        // Hide the document size
        docHolderView.DocumentSize.setVisibility(View.GONE);

    }

    /**
     * Sets the author line. A closed-resolved status chat is worded as "closed by" and gets the
     * closed-row background, which overrides the one set earlier in getView. A reopened status is
     * worded as "reopened by".
     */
    private void setAuthorName(Context context, XChatInfo chatInfo) {
        String authorName = MemberFacade.getAuthorDisplayName(chatInfo);
        MemberFacade.isAuthorOutsider(chatInfo);

        if(chatInfo.Type == XNotificationEvent.SYSTEM_CONVERSATION_STATE_CLOSED_RESOLVED) {
            authorName =  context.getString(R.string.conversation_closed_by, authorName);
            viewHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.osn_message_row_closed_background));
        }
        else if(chatInfo.Type == XNotificationEvent.SYSTEM_CONVERSATION_STATE_OPEN_ACTIVE) {
            authorName = context.getString(R.string.conversation_reopened_by, authorName);
        }

        viewHolder.authorName.setText(authorName);
    }

    /**
     * Records which chat was just marked read so its row plays the fade-out animation on the next
     * bind.
     */
    public void setChatRead(int ordinal)
    {
        m_readChatOrdinal = ordinal;
    }

    /**
     * Holds the read state passed to ChatFacade.isChatUnread.
     */
    public void setChatsRead(XChatsRead chatsRead)
    {
        m_chatsRead = chatsRead;
    }

    /**
     * @brief Sets the conversation for this adapter.  This implicitly sets the outsider status of the set of participants
     *        of the conversation based on whether they are internal or external users.  This can be later queried using
     *        the {@link #hasOutsiders()} method.
     */
    public void setConversation(XConversationGetInfo conversation)
    {
        if (conversation == null)
        {
            // A null conversation leaves the previously set conversation unchanged.
            return;
        }

        m_conversation = conversation;
    }

    /**
     * Only rows inflated after this call get the listener.
     */
    public void setDescendantClickListener(View.OnClickListener listener)
    {
        m_descendantViewListener = listener;
    }

    public void setEmbeddedImageWidth(int width)
    {
        this.m_iEmbeddedImageWidth = width;
    }

    /**
     * Shows the flag action with the icon for this user's flag type, and tags it for
     * FlagRowActionListener. Non-flaggable chats make it INVISIBLE rather than GONE, so its space
     * stays in the layout. Returns true when the flag type is anything other than NONE.
     */
    private boolean setFlags(final XChatInfo chatInfo, final long chatId, final long conversationId,
            final ChatActions actions, final long currentUserId)
    {
        boolean currentUserFlagged = false;

        if (actions.Flaggable)
        {
            viewHolder.rowActionFlag.setVisibility(View.VISIBLE);

            FlagType flagType = FlagType.getFlagType(chatInfo, currentUserId);

            if (flagType != FlagType.NONE)
            {
                int src = flagType.getIconResource(IconType.CHAT_ROW_ACTION);
                viewHolder.rowActionFlag.setImageResource(src);

                currentUserFlagged = true;
            }
            else
            {
                int src = FlagType.NONE.getIconResource(IconType.CHAT_ROW_ACTION);
                viewHolder.rowActionFlag.setImageResource(src);
            }

            FlagRowActionListener.setTags(viewHolder.rowActionFlag, conversationId, chatId, flagType);
        }
        else
        {
            viewHolder.rowActionFlag.setVisibility(View.INVISIBLE);
        }

        return currentUserFlagged;
    }

    /**
     * Sets the avatar: external authors get a fixed icon, 24 for replies and 56 for top-level
     * posts, and others are downloaded by the matching loader. The row is also tagged with whether
     * it is a reply.
     */
    private void setImages(XChatInfo chatInfo)
    {
        ImageKey authorImageKey = AvatarImageFacade.getAuthorImageKey(chatInfo);

        if (isChatIndented(chatInfo))
        {
            if (chatInfo.CreatedByExternalUser)
            {
                viewHolder.profileImage.setImageResource(R.drawable.ic_user_external_24);
            }
            else
            {
                m_replyAvatarDownloader.download(authorImageKey, viewHolder.profileImage);
            }

            viewHolder.rowLayout.setTag(R.id.osn_tag_is_reply, true);
        }
        else
        {
            if (chatInfo.CreatedByExternalUser)
            {
                viewHolder.profileImage.setImageResource(R.drawable.ic_user_external_56);
            }
            else
            {
                m_avatarImageDownloader.download(authorImageKey, viewHolder.profileImage);
            }

            viewHolder.rowLayout.setTag(R.id.osn_tag_is_reply, false);
        }

        viewHolder.profileImage.setContentDescription(MemberFacade.getAuthorDisplayName(chatInfo));
    }

    /**
     * Builds the like label from NLikes and the cached liked state, and returns whether the
     * current user has liked the chat. For example, with 3 likes including the user's, the label
     * uses post_like_current_user_others with 2 as its argument; with 3 likes not including the
     * user's, post_like_other with 3.
     */
    private boolean setLikes(Context context, XChatInfo chatInfo, ChatActions actions)
    {
        boolean currentUserLiked = false;

        // Hidden first so a reused row with zero likes shows no count.
        viewHolder.rowActionLikeCount.setVisibility(View.GONE);

        boolean cacheLikeState = s_likedCache.isLiked(chatInfo.ID);

        if (chatInfo.NLikes > 0)
        {
            String likeLabel;
            if (cacheLikeState)
            {
                likeLabel = chatInfo.NLikes == 1
                        ? context.getString(R.string.post_like_current_user_one)
                        : chatInfo.NLikes == 2
                        ? context.getString(R.string.post_like_current_user_other)
                        : context.getString(R.string.post_like_current_user_others, chatInfo.NLikes - 1);
            }
            else
            {
                likeLabel = chatInfo.NLikes == 1
                        ? context.getString(R.string.post_like_one)
                        : context.getString(R.string.post_like_other, chatInfo.NLikes);
            }

            viewHolder.rowActionLikeCount.setText(likeLabel);
            viewHolder.rowActionLikeCount.setVisibility(View.VISIBLE);
        }

        if (actions.Likeable)
        {
            viewHolder.rowActionLike.setVisibility(View.VISIBLE);
            viewHolder.rowActionLike.setImageResource(R.drawable.ic_ico_thumbs_up);

            if (chatInfo.NLikes > 0)
            {
                // The filled thumb icon is chosen from the liked-state cache, not from the chat
                // itself.
                if (cacheLikeState)
                {
                    currentUserLiked = true;
                    viewHolder.rowActionLike.setImageResource(R.drawable.ic_ico_thumbs_up_s);
                }
            }
        }
        else
        {
            viewHolder.rowActionLike.setVisibility(View.GONE);
        }

        return currentUserLiked;
    }

    private void setMoreAction(final ChatActions actions, final boolean showMore)
    {
        if (showMore)
        {
            viewHolder.rowActionMore.setVisibility(View.VISIBLE);

            // The permitted actions travel on the button as a tag for the more-menu handler.
            viewHolder.rowActionMore.setTag(R.id.osn_tag_chat_actions, actions);
        }
        else
        {
            viewHolder.rowActionMore.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses how to render the body. Text with an HTML tag that contains an artifact link shows
     * PlainText. Other HTML is rendered, with mention and search-hit markup added. System statuses
     * get special wording. Plain text may get search highlights.
     */
    private void setPostContent(int position, XChatInfo chatInfo)
    {
        boolean isSystemStatus = chatInfo.System;
        List<XSearchHitInfo> searchHits = m_searchHits.get(chatInfo.Ordinal);

        boolean html = false;
        boolean isLink = false;
        Matcher matcher = FormatUtil.HTML_TAG_PATTERN.matcher(chatInfo.Text);
        if (matcher.find())
        {
            html = true;
            isLink = chatInfo.Text.contains(ARTIFACT_LINK);
        }

        if (isLink)
        {
            // Strip out HTML tags from the content
            viewHolder.postContent.setText(chatInfo.PlainText);
        }
        else if (html)
        {
            String html2 = chatInfo.Text;

            if (isSystemStatus)
            {
                // For system statuses, display the HTML text in italics
                html2 = "<i>"+html2+"</i>";
            }

            // Rewrites member-mention links to carry the conversation id and replaces their
            // visible text. For example, with conversation 42, a link whose href is
            // wag:mentions:members becomes wag:mentions:members=42. Skipping the tag plus two
            // characters passes the closing quote and '>', and the text up to "</a>" becomes
            // MENTIONS_CHAR followed by the members label.
            if(html2.contains("wag:mentions:members")) {
                String tag = String.format("wag:mentions:members=%s", chatInfo.ConversationID);
                html2 = html2.replace("wag:mentions:members", tag);
                String membersText = getContext().getString(R.string.mentions_members_label);
                StringBuffer replacement = new StringBuffer(html2);

                int start = replacement.indexOf(tag, 0);

                while ( start > -1 ) {
                    int membersStart =   start + tag.length() + 2;
                    int membersEnd =  replacement.indexOf("</a>", membersStart);
                    replacement.replace(membersStart, membersEnd, MentionsConstants.MENTIONS_CHAR +membersText);
                    start = replacement.indexOf(tag, membersEnd);
                }
                html2 = replacement.toString();
            }

            if (searchHits != null)
            {
                html2 = addSearchHitTagsToHtmlChat(html2, searchHits);
            }

            // The getter is created per position, and the position is stored on the view as a tag.
            Html.ImageGetter imgGetter = m_imageGetter.create(position, html2, viewHolder.postContent, m_iEmbeddedImageWidth);
            viewHolder.postContent.setTag(R.id.osn_tag_position, position);

            Spanned spanned = Html.fromHtml(html2, imgGetter, new OsnTagHandler());

            //Trim off the trailing whitespace characters that get left behind after HTML has been removed
            SpannableStringBuilder spannableStringBuilder = StringUtil.trimTrailingWhitespace(new SpannableStringBuilder(spanned));
            viewHolder.postContent.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

            //Remove underlines from links
            ViewUtil.stripUnderlines(viewHolder.postContent);
            // Set after the text so the spanned HTML keeps a movement method that supports cursor
            // and selection.
            viewHolder.postContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        }
        else
        {
            if (isSystemStatus)
            {
                // Artifact-created and version-added statuses are cast to XVersionInfo, so their
                // AssociatedArtifactInfo must be a version. Without a copied-from server, the
                // content is left empty.
                if((chatInfo.Type == XNotificationEvent.SYSTEM_ARTIFACT_CREATED || chatInfo.Type == XNotificationEvent.SYSTEM_VERSION_ADDED) ) {
                    XVersionInfo versionInfo = (XVersionInfo)chatInfo.AssociatedArtifactInfo;

                    if(versionInfo.CSCopiedFromCSServerID != null) {
                        showCopiedFromCSServerMessage(chatInfo, versionInfo);
                    } else {
                        viewHolder.postContent.setText("");
                    }

                } else {
                    //Display other system statuses in italics
                    viewHolder.postContent.setText(StylingUtil.buildSimpleStyledString(chatInfo.PlainText, Typeface.ITALIC));
                }
            }
            else
            {
                // Only the first hit on a chat is used. Its snippet's terms are lowercased, and
                // setSpansForSearchTerms lowercases the post text too, so matching ignores case.
                CharSequence text = chatInfo.PlainText;
                if (searchHits != null)
                {
                    viewHolder.postContent.setText(text);
                    for (XSearchHitInfo hitInfo : searchHits)
                    {
                        if (hitInfo.HitObject instanceof XChatInfo)
                        {
                            String hitString = hitInfo.Snippet;

                            Set<String> terms = getSearchTerms(hitString.toLowerCase(Locale.getDefault()));

                            if (!terms.isEmpty())
                            {
                                setSpansForSearchTerms(text, terms, false);
                            }
                            else
                            {
                                viewHolder.postContent.setText(text);
                            }

                            //TODO check if break is truly the correct course of action
                            break;
                        }
                    }
                }
                else
                {
                    viewHolder.postContent.setText(text);
                }
            }
        }

        // Clears padding, ellipsis and line limits a reused row may carry; 99999 lines lets the
        // whole post show.
        viewHolder.postContent.setPadding(0, 0, 0, 0);
        viewHolder.postContent.setEllipsize(null);
        viewHolder.postContent.setMaxLines(99999);
    }

    /**
     * Wraps each search term of the first chat hit in <fm> tags, but only in text outside HTML
     * tags. Content without a chat hit is returned unchanged.
     */
    private String addSearchHitTagsToHtmlChat(String content, List<XSearchHitInfo> searchHits)
    {
        for (XSearchHitInfo hitInfo : searchHits)
        {
            if (hitInfo.HitObject instanceof XChatInfo)
            {
                String hitString = hitInfo.Snippet;

                Set<String> terms = getSearchTerms(hitString.toLowerCase(Locale.getDefault()));

                // The <fr> wrapper makes every text run, including the last one, end before a '<',
                // which the lookahead (?=[^<>]*<) needs. A term inside a tag's attributes is
                // followed by '>' before the next '<', so it does not match.
                content = "<fr>"+content+"</fr>";
                for (String currString : terms)
                {
                    Pattern PATTERN = Pattern.compile(Pattern.quote(currString) + "(?=[^<>]*<)", Pattern.CASE_INSENSITIVE);

                    Matcher matcher = PATTERN.matcher(content);
                    StringBuffer out = new StringBuffer(content.length());

                    while (matcher.find())
                    {
                        // Wraps each matched term in "<fm>" tags, leaving the surrounding text
                        // as it is. For example, ">see the plan<" with term "plan" becomes
                        // ">see the <fm>plan</fm><".
                        matcher.appendReplacement(out, "<fm>$0</fm>");
                    }

                    matcher.appendTail(out);
                    content = out.toString();
                }

                // Removes the 4-character "<fr>" and 5-character "</fr>" added above. For example,
                // "<fr><fm>plan</fm></fr>" becomes "<fm>plan</fm>".
                content = content.substring(4, content.length()-5);
                break;
            }
        }

        return content;
    }

    /**
     * Highlights all occurrences of the search terms in the text, optionally making the whole text italic.
     * @param text
     */
    private void setSpansForSearchTerms(CharSequence text, Set<String> searchTerms, boolean makeItalic)
    {
        // Each term is located in a lowercased copy of the text and its spans are set on the
        // original. For example, "Plan the plan" with term "plan" gets highlight spans over 0 to 4
        // and 9 to 13.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        int startIndex = 0;
        String postText = text.toString().toLowerCase(Locale.getDefault());
        int searchTermColor = getContext().getResources().getColor(R.color.conversation_find_background);

        for (String term : searchTerms)
        {
            startIndex = postText.indexOf(term, 0);
            int endIndex = term.length();

            while (startIndex > -1 && startIndex + endIndex <= postText.length())
            {
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.BLACK);
                BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(searchTermColor);

                ssb.setSpan(foregroundSpan, startIndex, startIndex + endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(backgroundSpan, startIndex, startIndex + endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                startIndex = postText.indexOf(term, startIndex + endIndex);
                endIndex = term.length();
            }

        }

        if (makeItalic)
        {
            StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
            ssb.setSpan(italicSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        viewHolder.postContent.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Collects the words between <b> and </b> in a lowercased snippet. For example, "the
     * <b>plan</b> for <b>q3</b>" yields "plan" (index 7 to 11) and then "q3" (index 23 to 25), and
     * the loop ends when no further "<b>" is found after index 29. A snippet with no bold tags
     * becomes one whole term.
     */
    private Set<String> getSearchTerms(String searchResultText)
    {
        Set<String> terms = new HashSet<String>();
        String delimiter = TAG_BOLD_START;
        int lengthOfPostSFound = TAG_BOLD_START.length();
        int idxStart = searchResultText.indexOf(delimiter, 0);
        int idxStop = searchResultText.indexOf(TAG_BOLD_END);

        String term;
        if (idxStart >= 0 && idxStop > 0)
        {
            term = searchResultText.substring(idxStart + lengthOfPostSFound, idxStop);
        }
        else
        {
            term = searchResultText;
        }
        terms.add(term);

        int lengthOfPostSENDFound = TAG_BOLD_END.length();
        int idxEnd = searchResultText.length();

        // Later searches start after the first "</b>", or from 0 when there was none.
        idxStart = idxStop > 0 ? idxStop + lengthOfPostSENDFound : 0;
        idxStop = searchResultText.indexOf(TAG_BOLD_END, idxStart);
        idxStart = searchResultText.indexOf(delimiter, idxStart);

        while (idxStop + lengthOfPostSENDFound <= idxEnd && idxStart > -1)
        {
            term = searchResultText.substring(idxStart + lengthOfPostSFound,
                    idxStop);

            // After the first term, terms containing "..." are not added.
            boolean containsSplChar = term.contains("...");
            if (!containsSplChar)
            {
                terms.add(term);
            }

            idxStart = searchResultText.indexOf(delimiter, idxStop
                    + lengthOfPostSENDFound);
            idxStop = searchResultText.indexOf(TAG_BOLD_END, idxStop
                    + lengthOfPostSENDFound);

        }

        return terms;
    }

    /**
     * An unread chat shows the marker. The chat just marked read plays the fade animation. Any
     * other chat hides the marker but keeps its space.
     */
    private void setUnreadImage(final XChatInfo chatInfo, final boolean unread)
    {
        if (unread)
        {
            viewHolder.unreadImage.setVisibility(View.VISIBLE);
        }
        else if (m_readChatOrdinal != -1 && chatInfo.Ordinal == m_readChatOrdinal)
        {
            // A new listener is attached each time, because the single Animation instance is
            // shared across rows.
            m_readAnimation.setAnimationListener(new UnreadAnimationListener(viewHolder.unreadImage));
            viewHolder.unreadImage.startAnimation(m_readAnimation);
        }
        else
        {
            viewHolder.unreadImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a "copied from cloud service" message. The message is a link to the service's view
     * page, labeled with the display name from the cloud cache, or a generic service name when the
     * cache has none, followed by the author.
     */
    protected void showCopiedFromCSServerMessage(XChatInfo chatInfo, XVersionInfo versionInfo) {

        Context context = getContext();

        StringBuilder viewLinkBuilder = new StringBuilder()
                .append("<a href=\"")
                .append(DocumentHelper.getCloudServiceViewLink(versionInfo))
                .append("\">");

        XCSServerPublicInfo cloudServiceInfo = m_cloudCache.get(versionInfo.CSCopiedFromCSServerID);
        String displayName = cloudServiceInfo != null ? cloudServiceInfo.DisplayName : null;

        viewLinkBuilder.append(displayName == null ? context.getString(R.string.document_generic_cloud_service) : displayName)
                .append("</a>");

        String cloudServicePlaceholder = viewLinkBuilder.toString();
        String authorName = MemberFacade.getAuthorDisplayName(chatInfo);

        Spanned styledText = Html.fromHtml(GlobalContext.getContext().getString(R.string.document_copied_from_drive,
                cloudServicePlaceholder,
                authorName));

        viewHolder.postContent.setText(styledText, TextView.BufferType.SPANNABLE);
        viewHolder.postContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());

    }

    /**
     * When the read animation ends, it hides the marker and clears m_readChatOrdinal so later
     * binds do not replay it.
     */
    private class UnreadAnimationListener implements Animation.AnimationListener
    {
        private final View m_unreadImage;

        public UnreadAnimationListener(View unreadImage)
        {
            m_unreadImage = unreadImage;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            m_unreadImage.setVisibility(View.GONE);
            m_readChatOrdinal = -1;
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }
    };
}
