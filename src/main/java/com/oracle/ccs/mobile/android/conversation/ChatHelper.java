/*
 * Static helpers that render chat posts and work out what the current user may do with them.
 * populateChatViewHolder fills a PostViewHolder in a fixed sequence: author name, avatar, time,
 * profile tags, annotation header, then text and any attached document. A link-back context is a
 * JSON string stored as a chat property named LinkBackContext. Some methods build it from docs
 * items or content items; others read it back, mostly from the first property only, to show a
 * clickable "via" line. getPostText and getSpannedString turn edited Spannable text back into
 * plain text or HTML, and getPrimaryExternalVariantID builds language and version key lists.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.item.AssetAnnotationLinkBackContext;
import com.oracle.ccs.documents.android.item.AssetLinkBackContext;
import com.oracle.ccs.documents.android.item.ItemLinkBackContext;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.UriQueryParameter;
import com.oracle.ccs.mobile.UriScheme;
import com.oracle.ccs.mobile.android.cache.LikedCache;
import com.oracle.ccs.mobile.android.conversation.util.ChatEntitlement;
import com.oracle.ccs.mobile.android.conversation.util.OSNAnnotationInfo;
import com.oracle.ccs.mobile.android.document.DocumentHelper;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.facade.ChatFacade;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.mentions.chat.MentionsUtil;
import com.oracle.ccs.mobile.android.ui.ResourceImageGetter;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.LikeRowActionListener;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.LikersRowActionListener;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.ProfileRowActionListener;
import com.oracle.ccs.mobile.android.ui.widgets.LinkifyTextView;
import com.oracle.ccs.mobile.android.ui.widgets.scaling.TimedTextView;
import com.oracle.ccs.mobile.android.viewholder.PostViewHolder;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.ccs.mobile.util.OsnDocsUtils;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.ccs.mobile.util.ViewUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang.StringUtils;

import welvatec.common.modules.chat.enums.XChatOptions;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.id.XObjectID;
import welvatec.core.utils.XChatsRead;

public class ChatHelper
{
    /**
     * Maximum alpha in Android's 0–255 range, meaning fully opaque.
     */
    protected static final int FULL_OPAQUE = 255;
    /**
     * Process-wide cache of chat IDs the current user has liked; bindLikers checks it to pick the
     * thumbs-up icon and the wording of the likers line.
     */
    protected static final LikedCache s_likedCache = LikedCache.instanceOf();
    /**
     * Property name that marks a link-back context. getAnnotationInfo matches it ignoring case
     * across all properties, while the other readers here need an exact match on the first
     * property.
     */
    public final static String LINK_BACK_CONTEXT = "LinkBackContext";
    /**
     * Fallback passed to getCurrentVersionAsString when a CaasItem has no version. It is public
     * and not final, so reassigning it changes getVersion and
     * getPrimaryExternalVariantID(CaasItem) for every caller.
     */
    public static String DEFAULT_VERSION_IF_MISSING = "1";

    /**
     * Builds bold HTML that names the annotated document as a link carrying both the artifact ID
     * and this chat's ID. AnnotatedArtifactInfo must be non-null.
     */
    public static final String getAnnotationText(Context context, XChatInfo chatInfo)
    {
        StringBuilder annotationDocumentString = new StringBuilder();
        String beginBoldTag = "<b>";
        String endBoldTag = "</b>";

        // The href is the WAG scheme followed by artifact=<artifact ID>&message=<chat ID>, so a
        // tap can locate both the document and this chat. The name is HTML-encoded so characters
        // such as < or & cannot break the markup, and String.valueOf turns a null name into the
        // text "null".
        String documentLinkHtml = " <a href=\"" + UriScheme.WAG + ":" + UriQueryParameter.WAG_ARTIFACT + "="
                + chatInfo.AnnotatedArtifactInfo.ID.toLong() + "&" + UriQueryParameter.WAG_MESSAGE
                + "=" + chatInfo.ID.toLong() + "\">"
                + TextUtils.htmlEncode(String.valueOf(chatInfo.AnnotatedArtifactInfo.Name)) + "</a>";

        annotationDocumentString.append(beginBoldTag);
        // The link HTML is passed as a format argument to the string resource, and the bold tags
        // wrap the whole resulting sentence.
        annotationDocumentString.append(context.getString(R.string.annotation_document, documentLinkHtml));
        annotationDocumentString.append(endBoldTag);
        return annotationDocumentString.toString();
    }

    /**
     * Like the two-argument overload, but the header wording depends on how many annotations
     * exist. index and totalAnnotationCount are only used as format arguments.
     */
    public static final String getAnnotationText(Context context, XChatInfo chatInfo, int totalAnnotationCount, int index)
    {
        StringBuilder annotationDocumentString = new StringBuilder();
        String beginBoldTag = "<b>";
        String endBoldTag = "</b>";

        String documentLinkHtml = " <a href=\"" + UriScheme.WAG + ":" + UriQueryParameter.WAG_ARTIFACT + "="
                + chatInfo.AnnotatedArtifactInfo.ID.toLong() + "&" + UriQueryParameter.WAG_MESSAGE
                + "=" + chatInfo.ID.toLong() + "\">"
                + TextUtils.htmlEncode(String.valueOf(chatInfo.AnnotatedArtifactInfo.Name)) + "</a>";

        annotationDocumentString.append(beginBoldTag);
        // A total of exactly one uses the singular wording. Otherwise index and total are inserted
        // in that order; for example, index 2 and total 3 yield "2", "3" before the link.
        if (totalAnnotationCount == 1)
        {
            annotationDocumentString.append(context.getString(R.string.annotation_one_document, documentLinkHtml));
        }
        else
        {
            annotationDocumentString.append(context.getString(R.string.annotation_multiple_document, index, totalAnnotationCount, documentLinkHtml));
        }

        annotationDocumentString.append(endBoldTag);
        return annotationDocumentString.toString();
    }

    public static final void setAnnotationText(LinkifyTextView annotationHeader, String annotationText)
    {
        // Html.fromHtml turns the anchor into a URLSpan. The SPANNABLE buffer type lets
        // stripUnderlines alter the spans after setText, and LinkMovementMethod is needed before
        // the link reacts to taps.
        Spanned sp = Html.fromHtml(annotationText);
        annotationHeader.setText(sp, TextView.BufferType.SPANNABLE);
        ViewUtil.stripUnderlines(annotationHeader);
        annotationHeader.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each step writes a different part of the holder, so the call sequence can change without
     * side effects between steps. The annotation header uses the single-annotation wording,
     * without an index or count.
     */
    public static final void populateChatViewHolder(Context context,
                                                    XChatInfo chat,
                                                    PostViewHolder viewHolder,
                                                    ResourceImageGetter resourceImageGetter,
                                                    AvatarImageDownloader avatarImageDownloader,
                                                    View.OnClickListener onClickListener,
                                                    ThumbnailDownloader thumbnailDownladerImageDownladerFile)
    {
        setAuthorName(context, chat, viewHolder, resourceImageGetter);
        setAuthorImage(viewHolder, chat, avatarImageDownloader);
        setTime(chat, viewHolder);
        setPresence(chat, viewHolder);
        setAnnotationHeader(context, chat, viewHolder);
        setChatText(context, chat, viewHolder, resourceImageGetter, onClickListener, thumbnailDownladerImageDownladerFile);
    }

    private static final void setAuthorName(Context context, XChatInfo chat, PostViewHolder viewHolder, ResourceImageGetter resourceImageGetter)
    {
        // Fetches the author's display name and outsider status. The steps below decide whether
        // the name is shown as HTML or as plain text.
        String authorName = MemberFacade.getAuthorDisplayName(chat);
        boolean isAuthorOutsider = MemberFacade.isAuthorOutsider(chat);
        XNotificationEvent notificationType = chat.Type;

        if ( isAuthorOutsider )
        {
            // Outsider names are escaped here because only outsider names are later parsed with
            // Html.fromHtml; escaping keeps markup inside a name from being interpreted.
            authorName = TextUtils.htmlEncode(String.valueOf(authorName));
        }

        // Closed and reopened events wrap the name in a sentence. Those branches take precedence,
        // so an outsider who closes or reopens a conversation gets no colour or badge.
        if( notificationType == XNotificationEvent.SYSTEM_CONVERSATION_STATE_CLOSED_RESOLVED )
        {
            authorName = context.getString(R.string.conversation_closed_by, authorName);
        }
        else if( notificationType == XNotificationEvent.SYSTEM_CONVERSATION_STATE_OPEN_ACTIVE )
        {
            authorName = context.getString(R.string.conversation_reopened_by, authorName);
        }
        else if ( isAuthorOutsider )
        {
            // For a plain outsider post, the name is coloured and followed by an inline image.
            // Html.fromHtml resolves the image's src name through resourceImageGetter.
            authorName = String.format("<font color='#851fc0'>%s</font>  <img src='outsider_overview' />", authorName);
        }

        // Only outsider text is parsed as HTML. Other names, including the closed or reopened
        // sentences, are set as literal text, so any tags in them show as typed.
        if ( isAuthorOutsider )
        {
            viewHolder.AuthorName.setText(Html.fromHtml(authorName, resourceImageGetter, null));
        }
        else
        {
            viewHolder.AuthorName.setText(authorName);
        }
    }

    private static void setAuthorImage(PostViewHolder holder, XObjectInfo chatInfo, AvatarImageDownloader avatarImageDownloader)
    {
        // The image key is derived from the chat's author and handed to the downloader together
        // with the target ImageView, which it fills.
        ImageKey key = AvatarImageFacade.getAuthorImageKey(chatInfo);
        avatarImageDownloader.download(key, holder.AvatarImage);
    }

    private static void setPresence(XChatInfo chat, PostViewHolder holder)
    {
        XObjectID authorId = MemberFacade.getAuthorId(chat);
        // Stores the author ID as tags on the profile layout so ProfileRowActionListener can tell
        // whose profile a tap refers to.
        ProfileRowActionListener.setTags(holder.ProfileLayout, authorId);
    }

    private static void setAnnotationHeader(Context context, XChatInfo chat, PostViewHolder viewHolder)
    {
        // The header is built only when an annotated artifact exists, which meets
        // getAnnotationText's non-null requirement. Otherwise the header is hidden so a recycled
        // row shows none.
        if (chat.AnnotatedArtifactInfo != null)
        {
            String annoTationText = getAnnotationText(context, chat);
            setAnnotationText(viewHolder.AnnotationHeader, annoTationText);
            viewHolder.AnnotationHeader.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.AnnotationHeader.setVisibility(View.GONE);
        }
    }

    public static void setChatText(Context context,
                                   XChatInfo chat,
                                   PostViewHolder postHolderView,
                                   ResourceImageGetter resourceImageGetter,
                                   View.OnClickListener onClickListener,
                                   ThumbnailDownloader imageDownLoad)
    {
        // The instanceof test already excludes null. Only document versions get a populated
        // document view with a thumbnail.
        if (chat.AssociatedArtifactInfo != null && chat.AssociatedArtifactInfo instanceof XVersionInfo)
        {
            XVersionInfo xVersionInfo = (XVersionInfo) chat.AssociatedArtifactInfo;
            File dataFile = OsnDocsUtils.getFileFromXVersionInfo(xVersionInfo);
            // The thumbnail is requested from the content server using the version's hybrid link
            // ID. The data file built from the version goes to both this call and the document
            // view.
            Drawable thumbNail = OsnDocsUtils.getThumbnailFromContentServer(context, dataFile, imageDownLoad, xVersionInfo.ContentServerHybridLinkID);
            postHolderView.DocumentViewHolder.populateDocumentView(context, xVersionInfo, resourceImageGetter, onClickListener, thumbNail, dataFile);
        }

        // Post text is set whether or not a document is attached.
        setChatText(context, chat, postHolderView.PostText);
    }

    public static void setChatText(Context context, XChatInfo chat, TextView textView)
    {
        // When PlainText is null the TextView is given null and shows nothing. Otherwise leading
        // and trailing whitespace is trimmed, and system posts are shown in italics.
        String text = null;
        if (chat.PlainText != null)
        {
            text = chat.PlainText.trim();
        }
        textView.setText(text);
        textView.setTypeface(null, chat.System ? Typeface.ITALIC : Typeface.NORMAL);
    }

    private static void setTime(XChatInfo chat, PostViewHolder viewHolder)
    {
        // Time is set only when a creation timestamp exists. The Time view must be a TimedTextView
        // or the cast fails.
        if (chat.CreatedTimestamp != null)
        {
            ((TimedTextView) viewHolder.Time).setTime(chat.CreatedTimestamp.getTime());
        }
    }

    /**
     * Bind liked by textview
     *
     * @param context
     * @param textView
     * @param likerImageView
     * @param chat
     *
     */
    public static void bindLikers(Context context, TextView textView, ImageView likerImageView, XChatInfo chat)
    {
        // Tags carry the conversation and chat IDs so the likers and like listeners know which
        // post a tap belongs to.
        LikersRowActionListener.setTags(textView, chat.ConversationID, chat.ID);
        LikeRowActionListener.setTags(likerImageView, chat.ID);
        Resources res = context.getResources();
        // The post counts as liked by the current user only when its ID is in the shared cache.
        boolean liked = (chat != null) ? s_likedCache.containsKey(chat.ID) : false;
        likerImageView.setImageResource(liked ? R.drawable.ic_ico_thumbs_up_s : R.drawable.ic_ico_thumbs_up); //indicate if I like this post
        // A post with zero likes hides the likers line entirely.
        if (chat == null || chat.NLikes == 0)
        {
            textView.setVisibility(View.GONE);
        }
        else
        {
            textView.setVisibility(View.VISIBLE);
            CharSequence text;
            if (liked)
            {
                // If the user liked the post and the count is 1, the only liker is the current
                // user, so a dedicated string is used.
                if (chat.NLikes == 1)
                {
                    text = context.getText(R.string.post_like_current_user_one);
                }
                else
                {
                    // The count excludes the current user. For example, NLikes 4 when liked gives
                    // 3 others in the "with you" plural.
                    int nOtherLikes = chat.NLikes - 1;
                    text = res.getQuantityString(R.plurals.conversation_post_likers_with_you, nOtherLikes, nOtherLikes);
                }
            }
            else
            {
                // When the user has not liked the post, every like is counted. For example, NLikes
                // 2 selects the plural form with 2.
                int nLikes = chat.NLikes;
                text = res.getQuantityString(R.plurals.conversation_post_likers, nLikes, nLikes);
            }
            textView.setText(text);
        }
    }

    /**
     * Unlike getLinkBackContextString, this scans every property, matches the name ignoring case,
     * and stops at the first match. The matched value is parsed by Gson into an OSNAnnotationInfo,
     * and the result is null when no property matches.
     */
    public static OSNAnnotationInfo getAnnotationInfo(XChatInfo chat)
    {
        List<XPropertyInfo> chatProp = chat.ChatProperties;
        String linkBackContext = null;
        boolean isFound = false;
        if (chatProp != null)
        {
            for (XPropertyInfo xPropertyInfo : chat.ChatProperties)
            {
                if (xPropertyInfo.PropertyName != null && xPropertyInfo.PropertyName.equalsIgnoreCase(LINK_BACK_CONTEXT))
                {

                    isFound = true;
                    linkBackContext = xPropertyInfo.PropertyValue;
                    break;
                }
            }
        }
        return isFound ? new Gson().fromJson(linkBackContext, OSNAnnotationInfo.class) : null;
    }

    /**
     * Returns permissible actions given role and conversation state
     *
     * @param chatInfo
     * @param conversationGetInfo
     * @param chatsRead
     * @return
     */
    public static ChatActions getPermissibleActions(XChatInfo chatInfo, XConversationGetInfo conversationGetInfo, XChatsRead chatsRead)
    {
        // A removed chat returns this object exactly as constructed, with no action fields
        // assigned.
        ChatActions permissibleActions = new ChatActions();

        if( chatInfo.Removed )
        {
            return permissibleActions;
        }

        XConversationInfo conversationInfo = conversationGetInfo.ConversationInfo;
        XConversationRole conversationRole = conversationGetInfo.ConversationRole;
        ObjectType conversationType = ObjectType.findTypeById(conversationInfo.ConversationObjectType);
        ConversationState state = ConversationState.extractState(conversationInfo);
        // A missing role is treated as NONE, so the entitlement checks and isGreaterThan below
        // never receive null.
        XConversationRole role = conversationRole == null ? XConversationRole.NONE : conversationRole;
        // Actions are allowed only when a state could be extracted and that state is open. Each
        // entitlement check receives this flag.
        boolean allowActions = (state != null && ConversationState.isOpen(state));

        // Markable and Unmarkable come from the chat's read state for this role. They do not
        // depend on whether the conversation is open.
        permissibleActions.Markable = ChatFacade.isChatUnread(chatInfo, role, chatsRead);
        permissibleActions.Unmarkable = ChatFacade.isChatRead(chatInfo, role, chatsRead);
        // Each option is checked with the same chat, role, conversation type and open flag, so
        // only the option constant differs between these lines.
        permissibleActions.Commentable = ChatEntitlement.isAllowed(XChatOptions.COMMENTABLE, chatInfo, role, conversationType, allowActions);
        permissibleActions.Starable = ChatEntitlement.isAllowed(XChatOptions.STARABLE, chatInfo, role, conversationType, allowActions);
        permissibleActions.Flaggable = ChatEntitlement.isAllowed(XChatOptions.FOLLOWUPABLE, chatInfo, role, conversationType, allowActions);
        permissibleActions.Likeable = ChatEntitlement.isAllowed(XChatOptions.LIKEABLE, chatInfo, role, conversationType, allowActions);
        permissibleActions.Editable = ChatEntitlement.isAllowed(XChatOptions.EDITABLE, chatInfo, role, conversationType, allowActions);
        permissibleActions.Removable = ChatEntitlement.isAllowed(XChatOptions.REMOVABLE, chatInfo, role, conversationType, allowActions);

        // Download and share flags are set only for attached artifacts whose type is VERSION;
        // every other type leaves them as constructed.
        if( chatInfo.AssociatedArtifactInfo != null )
        {
            ObjectType objectType = ObjectType.findTypeById(chatInfo.AssociatedArtifactInfo.ObjectType);
            switch( objectType )
            {
                case VERSION:
                    XVersionInfo versionInfo = (XVersionInfo) chatInfo.AssociatedArtifactInfo;
                    // A chat counts as a cloud-service document only when it has a source server
                    // ID and a non-blank browse URL.
                    permissibleActions.IsCloudServiceDoc = versionInfo.CSCopiedFromCSServerID != null && StringUtil.isNotBlank(versionInfo.CSCopiedFromBrowseURL);
                    boolean isDownloadable = DocumentHelper.isCloudServiceDocDownloadable(versionInfo);

                    // Download and share both need a role strictly above VIEWER and a version that
                    // DocumentHelper reports as downloadable.
                    permissibleActions.Downloadable = role.isGreaterThan(XConversationRole.VIEWER) && isDownloadable;
                    permissibleActions.Shareable = role.isGreaterThan(XConversationRole.VIEWER) && isDownloadable;
                    break;
            }
        }

        return permissibleActions;
    }

    /**
     * Mutates the given spannable by removing spans before converting it. With no URLSpans left
     * the result is plain text; otherwise it is Android's HTML form.
     */
    public static String getPostText(Spannable spannable)
    {
        // When the mentions feature is off, mention links are removed so they come out as plain
        // text. Other URLSpans stay.
        URLSpan[] mentionsSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        if (!FeatureFlag.isMentionsFeatureEnabled())
        {
            if (mentionsSpans != null && mentionsSpans.length > 0)
            {
                for (URLSpan urlSpan : mentionsSpans)
                {
                    if (MentionsUtil.isURLSpanForMentions(urlSpan))
                    {
                        spannable.removeSpan(urlSpan);
                    }
                }
            }
        }

        // Underline spans are always removed so Html.toHtml emits no underline tags.
        UnderlineSpan[] underlineSpans = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
        if(underlineSpans != null && underlineSpans.length > 0)
        {
            for (UnderlineSpan underlineSpan : underlineSpans)
            {
                spannable.removeSpan(underlineSpan);
            }
        }

        // Each remaining span's class and range are appended to one shared buffer, which is
        // printed after every append. Later prints therefore repeat the earlier entries.
        StringBuffer stringBuffer = new StringBuffer();

        Object[] objects = spannable.getSpans(0,spannable.length(),Object.class);
        if(objects != null && objects.length >0)
        {
            for (Object object : objects)
            {
                int start = spannable.getSpanStart(object);
                int end = spannable.getSpanEnd(object);

                stringBuffer.append("ClassName:").append(object.getClass().getName())
                        .append(" | SpanStart = ").append(start)
                        .append(" spanEnd = ").append(end)
                        .append(" length = ").append(spannable.length()).append("\n\n");

                System.out.println(stringBuffer);
            }
        }

        // Spans are queried again because the removals above may have left none.
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // no spans, post is completely plain
        if (urlSpans == null || urlSpans.length <= 0)
        {
            return spannable.toString();
        }

        // Html.toHtml wraps the text in paragraph markup; links come out as anchors.
        return Html.toHtml(spannable);
    }

    /**
     * Returns the non-HTML form: text outside links is copied as is.
     */
    public static String getSpannedString(Spannable spannable)
    {
        return getSpannedString(spannable, false);
    }

    /**
     * As {@link #getSpannedString(Spannable)}; with html set, the text outside the links is
     * HTML-escaped and its line breaks become br tags, so it comes back unchanged through
     * Html.fromHtml.
     */
    public static String getSpannedString(Spannable spannable, boolean html)
    {
        // Walks the URLSpans, copying the gaps between them through toText and wrapping each
        // span's text in an anchor. For example, "hi Bob!" with a span over "Bob" whose URL is x
        // gives hi <a href="x">Bob</a>!.
        StringBuilder stringBuilder = new StringBuilder();

        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        int end = 0;
        for (URLSpan urlSpan : urlSpans)
        {
            int start = spannable.getSpanStart(urlSpan);

            // A gap is written only when the span starts after the previous one ended, so touching
            // or overlapping spans add no gap text.
            if (start > end)
            {
                stringBuilder.append(toText(spannable.subSequence(end, start).toString(), html));
            }
            // end tracks the end of the last span so the next gap and the trailing text start
            // there.
            end = spannable.getSpanEnd(urlSpan);

            String link = urlSpan.getURL();

            // The URL and the link text are appended as they are; only the gap text passes through
            // toText.
            stringBuilder.append("<a href=\"")
                    .append(link)
                    .append("\">")
                    .append(spannable.subSequence(start, end))
                    .append("</a>");
        }

        // Appends whatever follows the last span, or the whole text when there are no spans, since
        // end is still 0.
        if (end < spannable.length())
        {
            stringBuilder.append(toText(spannable.subSequence(end, spannable.length()).toString(), html));
        }

        return stringBuilder.toString();

    }

    private static String toText(final String plainText, final boolean html)
    {
        // Encoding runs before the newline replacement so the inserted br tags are not themselves
        // escaped.
        return html ? TextUtils.htmlEncode(plainText).replace("\n", "<br>") : plainText;
    }

    /**
     * @see #setViaFileInternal(Context, XChatInfo, TextView, AssetAnnotationLinkBackContext, ChatViaLink)
     */
    public static void setViaFileForDocsItem(final Context context,
                                             final XChatInfo chat,
                                             final TextView textView,
                                             final Item item,
                                             boolean isClickable)
    {
        // A site link-back context returns here before the view is touched, so its visibility and
        // text stay as they were.
        final AssetAnnotationLinkBackContext assetAnnotationLinkBackContext = getAssetAnnotationLinkBackContextInternal(chat);

        // no via text for site link backs
        if (assetAnnotationLinkBackContext != null && assetAnnotationLinkBackContext.isSite())
        {
            return;
        }

        // Pairs the parsed context with the docs item; setViaFileInternal hides the view when the
        // context is null.
        ChatViaLink viaLink = new ChatViaLink(assetAnnotationLinkBackContext, item, isClickable);
        setViaFileInternal(context, chat, textView, assetAnnotationLinkBackContext, viaLink);
    }

    /**
     * @see #setViaFileInternal(Context, XChatInfo, TextView, AssetAnnotationLinkBackContext, ChatViaLink)
     */
    public static void setViaFileForCAASItem(final Context context,
                                             final XChatInfo chat,
                                             final TextView textView,
                                             final CaasItem caasItem,
                                             boolean isClickable)
    {
        // Unlike the docs-item variant, there is no site check here; a null context still hides
        // the view.
        AssetAnnotationLinkBackContext assetAnnotationLinkBackContext = getAssetAnnotationLinkBackContextInternal(chat);

        ChatViaLink viaLink = new ChatViaLink(assetAnnotationLinkBackContext, caasItem, isClickable);
        setViaFileInternal(context, chat, textView, assetAnnotationLinkBackContext, viaLink);
    }

    /**
     * Try to parse a {@link AssetAnnotationLinkBackContext} from the first chat property of the given
     * {@link XChatInfo}, if that property is a link back context.
     */
    private static AssetAnnotationLinkBackContext getAssetAnnotationLinkBackContextInternal(XChatInfo chatInfo)
    {
        // Only the first property is examined and its name must match exactly, so a link-back
        // context stored later in the list is not found here.
        AssetAnnotationLinkBackContext assetAnnotationLinkBackContext = null;

        List<XPropertyInfo> chatProperties = chatInfo.ChatProperties;

        if (chatProperties != null && chatProperties.size() > 0)
        {
            XPropertyInfo propertyInfo = chatProperties.get(0);
            if (propertyInfo.PropertyName.equals(LINK_BACK_CONTEXT))
            {
                String linkBackContextJSON = propertyInfo.PropertyValue;

                assetAnnotationLinkBackContext = AssetAnnotationLinkBackContext.getAssetAnnotationLinkBackContextFromJson(linkBackContextJSON);
            }
        }
        return assetAnnotationLinkBackContext;
    }

    public static String getVersion(CaasItem caasItem)
    {
        // Falls back to DEFAULT_VERSION_IF_MISSING when the item has no current version.
        return caasItem.getCurrentVersionAsString(DEFAULT_VERSION_IF_MISSING);
    }

    /**
     * Sets the appropriate 'via' text in the {@code textView}.
     */
    private static void setViaFileInternal(final Context context,
                                           final XChatInfo chat,
                                           final TextView textView,
                                           AssetAnnotationLinkBackContext assetAnnotationLinkBackContext,
                                           ChatViaLink viaLink)
    {
        // only set via if this is a file or content item (aka not folder)
        if ((assetAnnotationLinkBackContext == null) || assetAnnotationLinkBackContext.getObjectType().equals(
            "folder"))
        {
            // if not set hide
            textView.setVisibility(View.GONE);
            // Returning right after hiding leaves the view's earlier text and tag in place.
            return;
        }

        // the click handler reads the link back context from the view's tag
        textView.setTag(assetAnnotationLinkBackContext);

        // itemName is the object's own name. viaItemName is the full string shown, which is
        // expected to contain itemName.
        String itemName = assetAnnotationLinkBackContext.getObjectName();
        String viaItemName = viaLink.getFullDisplayName(context);


        // Blank or whitespace-only names hide the view instead of showing an empty line.
        if (StringUtils.stripToNull(viaItemName) == null || StringUtils.stripToNull(itemName) == null)
        {
            textView.setVisibility(View.GONE);
            return;
        }


        if (viaLink.isClickable())
        {
            // The clickable part runs from the first occurrence of the item name to the end of the
            // full string. For example, "In Plan.doc" with name "Plan.doc" gives start 3 and end
            // 11.
            int startIndex = viaItemName.indexOf(itemName);
            int endIndex = viaItemName.length(); //index is exclusive just like substring so add length after
            SpannableString spannableString = new SpannableString(viaItemName);
            ClickableSpan clickableSpan = new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    // The context is read from the view's tag, set above, rather than captured, so
                    // the click uses whatever tag the view holds when tapped.
                    AssetLinkBackContext assetLinkBackContext = (AssetLinkBackContext) widget.getTag();
                    Intent intent = DocsIntentGenerator.handleConversationViaLink(context, chat, assetLinkBackContext);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    // Keeps the default link styling, then removes the underline and applies the
                    // app's link colour.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(R.color.osn_links));
                }
            };

            spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            // A non-clickable via line is plain text with no span or movement method.
            textView.setText(viaItemName);
        }

        // Shown only after the text is set, because every earlier exit hides the view.
        textView.setVisibility(View.VISIBLE);
    }

    public static String getLinkBackContextString(XChatInfo chat)
    {
        // Same rule as the list overload: only the first property, with an exact name match.
        return getLinkBackContextString(chat.ChatProperties);
    }

    public static String getLinkBackContextString(List<XPropertyInfo> chatProperties)
    {
        // Returns null for a null or empty list, or when the first property has another name.
        if (chatProperties != null && chatProperties.size() > 0)
        {
            XPropertyInfo propertyInfo = chatProperties.get(0);
            if (propertyInfo.PropertyName.equals(LINK_BACK_CONTEXT))
            {
                return propertyInfo.PropertyValue;
            }
        }
        return null;
    }

    public static XPropertyInfo getPropertyInfo(String linkBackContextString)
    {
        // Wraps a link-back context string into a LinkBackContext property, the reverse of
        // getLinkBackContextString(List). A null string gives null.
        XPropertyInfo xPropertyInfo = null;
        if (linkBackContextString != null)
        {
            xPropertyInfo = new XPropertyInfo();
            xPropertyInfo.PropertyName = LINK_BACK_CONTEXT;
            xPropertyInfo.PropertyValue = linkBackContextString;
        }
        return xPropertyInfo;
    }

    /**
     * Generate and return the JSON representing the given {@code item}.  If the {@code item}
     * is an {@link Asset}, an {@link AssetLinkBackContext} is used; otherwise an
     * {@code ItemLinkBackContext} is used.
     */
    public static String getLinkBackContextString(Item item)
    {
        // Assets get an asset context; every other item, including a null item, falls through to
        // ItemLinkBackContext.
        if (item instanceof Asset)
        {
            return new AssetLinkBackContext((Asset) item).getJson();
        }
        else
        {
            return new ItemLinkBackContext(item).getJson();
        }

    }


    /**
     * @param caasItem
     * @param versionString A version string.  This can be in v1 format or without the 'v'.
     * This can be <code>null</code>.
     */
    public static String getLinkBackContextString(CaasItem caasItem, String versionString)
    {
        // Always builds an asset context, whether the CaasItem is a digital asset or a content
        // item.
        return new AssetLinkBackContext(caasItem, versionString).getJson();
    }

    /**
     * Returns the variantID and version string in a container for the given {@code previewObject},
     * or <code>null</code> if it is not an asset.
     *
     * @see #getPrimaryExternalVariantID(CaasItem)
     */
    public static ArrayList<String> getPrimaryExternalVariantID(PreviewObject previewObject)
    {
        // Stays null for non-asset preview objects; assets delegate to the shared key builder.
        ArrayList<String> primaryExternalVariantID = null;

        if (previewObject.isAsset())
        {
            primaryExternalVariantID = getPrimaryExternalVariantID(previewObject.getRevisionId(),
                                                                   previewObject.getARLanguageValue(),
                                                                   previewObject.isContentItem());
        }

        return primaryExternalVariantID;
    }

    /**
     * Returns the variantID and version string in a container for the given {@code item},
     * or <code>null</code> if it is not an {@link Asset}.
     *
     * @see #getPrimaryExternalVariantID(CaasItem)
     */
    public static ArrayList<String> getPrimaryExternalVariantID(Item item)
    {
        ArrayList<String> primaryExternalVariantID = null;

        if (item instanceof Asset)
        {
            Asset asset = (Asset) item;
            // An asset counts as a content item when its type string is exactly "content_item";
            // only then can its language make it a two-entry list.
            boolean isContentItem = "content_item".equals(item.getType());
            primaryExternalVariantID = getPrimaryExternalVariantID(asset.getRevisionId(),
                                                                   asset.getARLanguageValue(),
                                                                   isContentItem);
        }

        return primaryExternalVariantID;
    }

    /**
     * Returns the variantID and version string in a container for the given {@code caasItem}.
     * <p>For a content item with a language the list holds:</p>
     * <ol start="0">
     *     <li>The language
     *     <li>The version string
     * </ol>
     * <p>Otherwise it holds "und", the version string and "preview".</p>
     */
    public static ArrayList<String> getPrimaryExternalVariantID(CaasItem caasItem)
    {
        // Digital assets take no language, so they always get the three-entry list. Any other
        // CaasItem must be a CaasContentItem for the cast to succeed.
        boolean isDigitalAsset = caasItem.isDigitalAsset();
        String language = isDigitalAsset ? null : ((CaasContentItem) caasItem).getLanguage();

        return getPrimaryExternalVariantID(caasItem.getCurrentVersionAsString(DEFAULT_VERSION_IF_MISSING),
                                           language,
                                           !isDigitalAsset);
    }

    /**
     * Builds the key list. For example, version "3", language "en" and isOvlItem true give ["en",
     * "v3"]. A blank language or isOvlItem false gives ["und", "v3", "preview"].
     */
    private static ArrayList<String> getPrimaryExternalVariantID(String version, String language, boolean isOvlItem)
    {
        ArrayList<String> keys;
        if (isOvlItem && StringUtils.stripToNull(language) != null)
        {
            keys = new ArrayList<String>(2);
            // OVL content item with language
            keys.add(language);
            keys.add("v" + version);
        }
        else
        {
            keys = new ArrayList<String>(3);

            //for asset assuming und
            keys.add("und");
            keys.add("v" + version);
            keys.add("preview");
        }

        return keys;
    }
}
