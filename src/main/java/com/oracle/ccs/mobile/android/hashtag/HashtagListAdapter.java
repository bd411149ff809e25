/*
 * Binds the chat posts found under one hashtag to reusable Android list rows. getView asks
 * initializeView for a row, which inflates a new row, wires its click listeners and hides unused
 * widgets, or returns a recycled one. getView then fills that row's holder from the item's chat
 * info: conversation name, author, avatar and presence, then either a document card for version
 * attachments or the post body, then the annotation header and timestamp. The holder being filled
 * is kept in a field, so the private helpers read it and only work while getView is binding a row.
 * Inline images use whatever width setEmbeddedImageWidth last stored, which is zero until it is
 * called.
 */
package com.oracle.ccs.mobile.android.hashtag;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.people.cache.PresenceCache;
import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.AvatarSize;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.Presence;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.cache.CloudProviderCache;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.android.document.DocumentHelper;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.ui.ResourceImageGetter;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.ui.image.RemoteImageGetter;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.ChatTextActionListener;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.ConversationRowActionListener;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.DocumentThumbnailListener;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.FlagRowActionListener;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.ProfileRowActionListener;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.StarRowActionListener;
import com.oracle.ccs.mobile.android.ui.widgets.LinkifyTextView;
import com.oracle.ccs.mobile.android.ui.widgets.scaling.TimedTextView;
import com.oracle.ccs.mobile.android.viewholder.HashtagViewHolder;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.ccs.mobile.util.OsnDocsUtils;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.ccs.mobile.util.ViewUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;
import java.util.regex.Matcher;

import oracle.webcenter.sync.data.File;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.cs.infos.XCSServerPublicInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.core.id.XObjectID;

/**
 * Each item is a WelvatecObject whose ChatInfo field holds everything a row shows; the list itself
 * is held by the base adapter.
 */
public class HashtagListAdapter extends BaseListAdapter<WelvatecObject>
{
    /**
     * Shared by all instances; presence is looked up by the author's id converted to a long.
     */
    private static final PresenceCache s_presenceCache = PresenceCache.instanceOf();
    /**
     * Maps the server a document was copied from to its public info, whose DisplayName is shown in
     * the copied-by text.
     */
    private static final CloudProviderCache s_cloudCache = CloudProviderCache.instanceOf();
    /**
     * Holder of the row currently being bound; getView overwrites it on each call and the private
     * set and populate helpers write through it.
     */
    private HashtagViewHolder            m_viewHolder                   = null;
    private Context                      m_context                      = null;
    /**
     * The listeners are created once and shared by every row; the data for a given row reaches
     * them through the view tags set by their static setTags methods.
     */
    private final ConversationRowActionListener 
                                         m_converstionRowActionListener; 
    private final DocumentThumbnailListener                              
                                         m_documentThumbnailListener;
    private final FlagRowActionListener  m_flagRowActionListener;
    private final ProfileRowActionListener                          
                                         m_profileRowActionListener;
    private final StarRowActionListener  m_starRowActionListener;
    private final ChatTextActionListener m_chatTextActionListener;
    /**
     * Supplies document thumbnails for version rows in populateDocumentView.
     */
    private ThumbnailDownloader          m_csThumbnailDownloader        = null;
    /**
     * Resolves the img tag that marks outsider authors in setUserNameAndAvatar.
     */
    private final ResourceImageGetter    m_resourceImageGetter;
    /**
     * Passed to the remote image getter for images embedded in HTML posts; zero until
     * setEmbeddedImageWidth runs.
     */
    private int                          m_iEmbeddedImageWidth;
    private final int                    m_layoutId;
    /**
     * Produces a per-row Html.ImageGetter for HTML post text.
     */
    private RemoteImageGetter            m_imageGetter;
    /**
     * The hashtag's URL from HashtagUtil is marked not clickable in every post text this adapter
     * renders.
     */
    private String                       m_sHashTagName;
    
    public HashtagListAdapter(final Context context, final List<WelvatecObject> conversations, final int layoutId, final String sHashTagName)
    {
        super(context, layoutId, conversations);
        
        m_converstionRowActionListener = new ConversationRowActionListener();
        m_documentThumbnailListener = new DocumentThumbnailListener();
        m_flagRowActionListener = new FlagRowActionListener();
        m_profileRowActionListener = new ProfileRowActionListener();
        m_starRowActionListener = new StarRowActionListener();
        m_chatTextActionListener = new ChatTextActionListener();
        m_context = context;
        m_resourceImageGetter = new ResourceImageGetter(m_context);
        m_imageGetter = new RemoteImageGetter(context);
        m_layoutId = layoutId;
        m_sHashTagName = sHashTagName;
        // Medium thumbnails with the file_image drawable as placeholder, cropped and scaled in
        // FILL mode.
        m_csThumbnailDownloader = ThumbnailDownloader.instanceOf(context, ThumbnailSize.Medium, R.drawable.file_image,
                GraphicsUtil.CropAndScaleMode.FILL);
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final Context context = getContext();
        //inflate a layout with all reusable conversation row elements
        final View rowView = initializeView(position, convertView, parent);
        
        //reuse an existing view holder if one exists for this conversation row
        m_viewHolder = (HashtagViewHolder)rowView.getTag();
        // When no holder is found under the row's plain tag, a new one is built from the row's
        // views.
        if (null == m_viewHolder)
        {
            m_viewHolder = new HashtagViewHolder(rowView);
        }
        // Records the row's position on its layout so code handling events on that layout can find
        // the item.
        m_viewHolder.RowLayout.setTag(R.id.osn_tag_position, position);
        
        //by default, a row is not a document row unless determined to be so
        m_viewHolder.DocumentViewHolder.DocumentLayout.setVisibility(View.GONE);
        
        //unpack the chat info of the data item for the currently active row
        final XChatInfo chatInfo = getItem(position).ChatInfo;
        // The gadget id wins when present; only when ConversationGadgetID is null is
        // ConversationID used, and that id is what the name's click tags carry.
        final XObjectID conversationId = (chatInfo.ConversationGadgetID == null) ? 
                chatInfo.ConversationID : chatInfo.ConversationGadgetID;
        conversationId.toLong();
        final String    conversationName = chatInfo.ConversationName;
        // The numeric object type is turned into an ObjectType for the conversation name's tags.
        final ObjectType conversationType = ObjectType.findTypeById(chatInfo.ConversationObjectType);
        
        //add the conversation name and set its tags
        m_viewHolder.ConversationName.setText(conversationName);
        // Tags the name view with id, name and type so the shared conversation listener knows
        // which conversation a click refers to.
        ConversationRowActionListener.setTags(m_viewHolder.ConversationName, conversationId, 
                conversationName, conversationType);
        
        //add the post's avatar and display name, and set click event listeners
        setUserNameAndAvatar(context, chatInfo);
        
        //get the object associated with this conversation
        ObjectType objectType = null;
        // Only a post with an associated artifact can become a document row; without one
        // objectType stays null and the text branch runs.
        if (chatInfo != null && chatInfo.AssociatedArtifactInfo != null)
        {
            objectType = ObjectType.findTypeById(chatInfo.AssociatedArtifactInfo.ObjectType);
        }
        
        //if the associated object is a document version object, then use the thumbnail
        //view holder; otherwise, the post text may be formatted html - so 
        //use a rich text view holder
        if (objectType == ObjectType.VERSION)
        {
            // Document rows show the card and also write the post text themselves, so setChatText
            // is skipped.
            populateDocumentView(chatInfo, m_context);
        } else {
            setChatText(position, chatInfo);
        }
        // Runs after either branch, so every row's post text ends up in the normal style.
        m_viewHolder.PostText.setTypeface(null, Typeface.NORMAL);
        
        // Set annotations if any
        setAnnotation(chatInfo);
        
        // Add the date
        setDate(chatInfo);
        
        return rowView;
    }

    /**
     * Shows the header only for posts with an annotated artifact and hides it otherwise, so a
     * recycled row never keeps an earlier row's annotation.
     */
    private void setAnnotation(final XChatInfo chatInfo)
    {
        if (chatInfo != null && chatInfo.AnnotatedArtifactInfo != null)
        {
            ChatHelper.setAnnotationText(m_viewHolder.AnnotationHeader, 
                    ChatHelper.getAnnotationText(getContext(), chatInfo));
            m_viewHolder.AnnotationHeader.setVisibility(View.VISIBLE);
        } else {
            m_viewHolder.AnnotationHeader.setVisibility(View.GONE);
        }
    }
    
    private void setUserNameAndAvatar(final Context context, final XChatInfo chatInfo)
    {
        // Decided before the name is formatted because it picks both the outsider markup and how
        // the result is set on the view.
        final boolean isOutsider = MemberFacade.isAuthorOutsider(chatInfo);
        final ImageKey imageKey = AvatarImageFacade.getAuthorImageKey(chatInfo);
        m_avatarImageDownloader.download(imageKey, m_viewHolder.AvatarImage);
        
        //The username may require special formatting if it's a system object
        String userName = MemberFacade.getAuthorDisplayName(chatInfo);
        // Closed or reopened system events put the author's name into the matching string
        // resource; only other events get the outsider markup, yet the text is still parsed as
        // HTML whenever the author is an outsider.
        if (chatInfo.Type == XNotificationEvent.SYSTEM_CONVERSATION_STATE_CLOSED_RESOLVED)
        {
            userName = context.getString(R.string.conversation_closed_by, userName);
        } 
        else
        if (chatInfo.Type == XNotificationEvent.SYSTEM_CONVERSATION_STATE_OPEN_ACTIVE)
        {
            userName = context.getString(R.string.conversation_reopened_by, userName);
        }
        else {        
            if (isOutsider) {
                // Wraps the name in a font colour tag and appends an img named outsider_overview,
                // which the ResourceImageGetter turns into a drawable.
                userName = String.format("<font color='#851fc0'>%s</font>  <img src='outsider_overview' />",  userName);
            }
        }
        // Outsider names are parsed as HTML so the colour and badge render; other names are set as
        // plain text.
        if (isOutsider)
        {
            // Image is handled by ResourceImageGetter
            m_viewHolder.AuthorName.setText(Html.fromHtml(userName, m_resourceImageGetter, null));
        }
        else
        {
            m_viewHolder.AuthorName.setText(userName);
        }
        
        //set a content description (for the Android accessibility feature)
        m_viewHolder.AvatarImage.setContentDescription(userName);
        
        //format the author's presence image
        final XObjectID authorId = MemberFacade.getAuthorId(chatInfo);
        // The presence cache is keyed by the numeric form of the author id.
        final long      authorIdNum = authorId.toLong();
        final Presence  presence = s_presenceCache.get(authorIdNum);
        Presence.setPresenceImage(m_viewHolder.PresenceImage, AvatarSize.LIST, presence);
        
        // Lets the shared profile listener know which author the profile area belongs to.
        ProfileRowActionListener.setTags(m_viewHolder.ProfileLayout, authorId);
    }

    private void setChatText(int position, XChatInfo chatInfo)
    {
        // A single match of the HTML tag pattern sends the post down the rich text path; otherwise
        // the plain text field is shown as is.
        if (FormatUtil.HTML_TAG_PATTERN.matcher(chatInfo.Text).find())
        {
            String oldHtmlText = chatInfo.Text;
            
            //rewrite the span tags before the html is parsed
            Matcher matcher = FormatUtil.HTML_SPAN_PATTERN.matcher(oldHtmlText);
            // Span elements matched by the span pattern are rebuilt from its capture groups 2 and
            // 3 before Html.fromHtml parses the text.
            String htmlText = matcher.replaceAll("<span$2>$3</span$2>");
            
            // The getter receives the row position, the rewritten text, the target view and the
            // embedded image width.
            Html.ImageGetter imageGetter = m_imageGetter.create(position, htmlText, m_viewHolder.PostText,
                    m_iEmbeddedImageWidth);
            // The post text carries the same position that was passed to the image getter.
            m_viewHolder.PostText.setTag(R.id.osn_tag_position, position);
            Spanned spanned = Html.fromHtml(htmlText, imageGetter, null);
            
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
            // Trailing whitespace left by parsed block tags is trimmed so the row does not end in
            // blank lines.
            spannableStringBuilder = StringUtil.trimTrailingWhitespace(spannableStringBuilder);
            
            ((LinkifyTextView) m_viewHolder.PostText).setLinkURLNotClickable(HashtagUtil.getHashTagUrl(m_sHashTagName));
            // Set as SPANNABLE after the current hashtag's URL is marked not clickable, so the
            // link spans can be adjusted afterwards.
            m_viewHolder.PostText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            
            //strip underline from links
            ViewUtil.stripUnderlines(m_viewHolder.PostText);
            
            //keep links clickable while the text is selectable
            m_viewHolder.PostText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String text = chatInfo.PlainText;
            m_viewHolder.PostText.setText(text);
        }
    }
    
    /**
     * TimedTextView receives the creation time as epoch milliseconds taken from CreatedTimestamp.
     */
    private void setDate(final XChatInfo chatInfo)
    {
        final TimedTextView textView = (TimedTextView) m_viewHolder.Time;
        final long timeStamp = chatInfo.CreatedTimestamp.getTime();
        textView.setTime(timeStamp);
    }
    
    /**
     * INVISIBLE hides the flag but keeps its space in the layout, unlike GONE used in
     * initializeView.
     */
    private void setFlag(final XChatInfo chatInfo, final long viewContainerObjectId)
    {
        m_viewHolder.RowActionFlag.setVisibility(View.INVISIBLE);
    }
    
    /** Inflates or reuses the row view and prepares it for display. */
    public View initializeView(int position, View rowView, final ViewGroup parent)
    {
        // One-time setup happens only for newly inflated rows; a recycled row keeps its listeners
        // and hidden widgets and only gets its holder back.
        HashtagViewHolder holder;
        //check for reuse of the view
        if (null == rowView)
        {
            //inflate a new row
            final Context      context = getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the layout's root parameters are not resolved
            // against the list.
            rowView = inflater.inflate(m_layoutId, null);
            //associate a view holder with this conversation row
            holder = new HashtagViewHolder(rowView);
            
            //unlimit line count and set ellipsize back to null as a recycled TextView is reused
            holder.PostText.setMaxLines(Integer.MAX_VALUE);
            // Lines and ellipsizing are set only when the row is inflated, not on reuse.
            holder.PostText.setEllipsize(null);
            
            //set the click listeners of the row elements
            holder.ProfileLayout.setOnClickListener(m_profileRowActionListener);
            holder.ConversationName.setOnClickListener(m_converstionRowActionListener);
            holder.DocumentViewHolder.DocumentName.setOnClickListener(m_documentThumbnailListener);
            holder.DocumentViewHolder.ThumbnailLayout.setOnClickListener(m_documentThumbnailListener);
            holder.PostText.setOnClickListener(m_chatTextActionListener);
            
            //setup grid rows and items to forward clicks on their children
            ListViewUtil.addForwardingOnClickListeners(rowView, false);
            
            //hide the elements that are not used in this list
            holder.UnreadCount.setVisibility(View.GONE);
            // Unread count, conference image and likers are hidden because this list never fills
            // them.
            holder.ConferenceImage.setVisibility(View.GONE);
            holder.ChatLikers.setVisibility(View.GONE);
            
            //hide the post action elements
            holder.RowActionLayout.setVisibility(View.GONE);
            holder.RowActionStar.setVisibility(View.GONE);
            // The post action bar and its star and flag are hidden once per inflated row.
            holder.RowActionFlag.setVisibility(View.GONE);
            
            //attach the view holder to the row for reuse
            rowView.setTag(R.id.osn_tag_viewholder, holder);
        }
        else
        {
            //if view is being reused, then just display the existing view with the new data
            holder = (HashtagViewHolder)rowView.getTag(R.id.osn_tag_viewholder);
        }
        // Reset on every call so a recycled row that had been hidden is shown again.
        rowView.setVisibility(View.VISIBLE);
        
        //enable text selection on the post text
        holder.PostText.setTextIsSelectable(true);
        
        return rowView;
    }
    
    /**
     * Only rows bound after this call use the new width.
     */
    public void setEmbeddedImageWidth(int iImageWidth)
    {
        m_iEmbeddedImageWidth = iImageWidth;
    }

    /**
     * Builds the document card for a version attachment and writes the post text from plain text,
     * the copied-by message and hashtag links.
     */
    private void populateDocumentView(final XChatInfo chatInfo, final Context context)
    {
        // Both the name and the thumbnail are tagged with the chat info, so a click on either
        // reaches the shared thumbnail listener with the same post.
        DocumentThumbnailListener.setTags(m_viewHolder.DocumentViewHolder.DocumentName, chatInfo);
        DocumentThumbnailListener.setTags(m_viewHolder.DocumentViewHolder.ThumbnailLayout, chatInfo);
        
        //make the document layout visible
        m_viewHolder.DocumentViewHolder.DocumentLayout.setVisibility(View.VISIBLE);

        //extract the version data
        final XVersionInfo version = (XVersionInfo)chatInfo.AssociatedArtifactInfo;
        // Title, size, page count and version number feed the common document card; the cloud id
        // and view link are only set for documents copied from a cloud service.
        final String docTitle  = version.Name;
        final long   fileSize  = version.ContentLength;
        final int    pageCount = version.NumberOfPages;
        final XObjectID cloudID = version.CSCopiedFromCSServerID;
        final String cloudServiceViewLink = DocumentHelper.getCloudServiceViewLink(version);
        
        // The thumbnail comes from the content server via the medium downloader, keyed by the
        // version's hybrid link id.
        final File file = OsnDocsUtils.getFileFromXVersionInfo(version);
        final Drawable thumbnail = OsnDocsUtils.getThumbnailFromContentServer(context, file, m_csThumbnailDownloader, version.ContentServerHybridLinkID);
        
        //populate the view holder with the UI elements that it
        //displays as a common view
        m_viewHolder.DocumentViewHolder.populateDocumentView(context, docTitle, pageCount,
                fileSize, version.VersionNumber, m_documentThumbnailListener, cloudID, cloudServiceViewLink, false, thumbnail, file, null);
        
        //extract the post text, defaulting to the plain text body
        String trimmedText = (chatInfo.PlainText == null) ? null : TextUtils.htmlEncode(chatInfo.PlainText);

        //if the document has a cloud ID, then it was copied from a cloud service
        if (version.CSCopiedFromCSServerID != null)
        {
            // Copied documents replace the post text with a copied-by message naming the service
            // and the author.
            String cloudServiceName = null;
            // A server missing from the cache leaves the name null.
            XCSServerPublicInfo csServerInfo = s_cloudCache.get(version.CSCopiedFromCSServerID);
            if (csServerInfo != null)
            {
                cloudServiceName = csServerInfo.DisplayName;
            }
            
            // Falls back to the generic cloud service string when neither the cache nor its
            // DisplayName gives a name.
            if (cloudServiceName == null)
            {
                cloudServiceName = context.getString(R.string.document_generic_cloud_service);
            }
            String displayName = MemberFacade.getAuthorDisplayName(version);
            // Both inserted values are HTML-encoded because the message is later parsed by
            // Html.fromHtml; a null author display name is passed as null.
            trimmedText = context.getString(R.string.documents_list_csserver_copied_by,
                    TextUtils.htmlEncode(cloudServiceName), (displayName == null) ? null : TextUtils.htmlEncode(displayName));
        }
        
        // Links are added only when the post has at least one hashtag info, from the names
        // HashtagUtil extracts from those infos.
        if (chatInfo.HashTagInfos != null && chatInfo.HashTagInfos.size() > 0)
        {
            List<String> hashTags = HashtagUtil.getHashNamesFromHashInfos(chatInfo.HashTagInfos); 
            trimmedText = HashtagUtil.linkifyHashes(trimmedText, hashTags);
        }
        
        // Parses the text built above; the plain text was HTML-encoded earlier so only the markup
        // added here is read as tags.
        Spanned spanned = Html.fromHtml(trimmedText); 
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        // Same trimming and link handling as the HTML branch of setChatText, so document rows and
        // text rows show post text the same way.
        spannableStringBuilder = StringUtil.trimTrailingWhitespace(spannableStringBuilder);
        
        ((LinkifyTextView) m_viewHolder.PostText).setLinkURLNotClickable(HashtagUtil.getHashTagUrl(m_sHashTagName));
        m_viewHolder.PostText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        
        //strip underline from links
        ViewUtil.stripUnderlines(m_viewHolder.PostText);
        
        //keep links clickable while the text is selectable
        m_viewHolder.PostText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
