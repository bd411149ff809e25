/*
 * Binds a search result list to row views: each item is a section header, a section footer or a
 * search result whose object type picks the row layout and the binding routine. getItemViewType
 * and getView both map the result's object type to a row kind. For results, getView first runs an
 * initialize step that inflates or reuses the row and stores its view holder in a shared field,
 * then runs a matching setViewsFor step that reads that field, so the two calls must stay paired
 * and in that order. Text matching the activity's query is wrapped in a highlight span before
 * being rendered as HTML.
 */
package com.oracle.ccs.mobile.android.search;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.item.SearchItemViewHolder;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.CompatHelper;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.android.conversation.PostDocumentViewHolder;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.groups.GroupListAdapter;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.ui.ResourceImageGetter;
import com.oracle.ccs.mobile.android.ui.StylingUtil;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.ProfileRowActionListener;
import com.oracle.ccs.mobile.android.viewholder.BaseViewHolder;
import com.oracle.ccs.mobile.android.viewholder.PostViewHolder;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.ccs.mobile.util.OsnDocsUtils;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.ccs.mobile.util.ViewUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XFileInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.common.modules.search.infos.XSearchResultInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.info.XDTO;
import welvatec.core.id.XObjectID;

public class SearchListAdapter extends BaseListAdapter<XDTO> {
    private static final int s_iLayoutId = R.layout.search_list_row;

    /**
     * Holder of the row being bound for conversation, user, group and other rows; overwritten on
     * every such bind and read by the setViewsFor methods right after.
     */
    private SearchViewHolder m_searchViewHolder;

    private View.OnClickListener m_descendantViewListener = null;

    /**
     * Current-row holders for document, folder and post rows, each set by its initialize method
     * just before the matching setViewsFor call reads it.
     */
    private SearchItemViewHolder m_documentViewHolder;
    private SearchItemViewHolder m_folderViewHolder;
    private PostViewHolder m_postViewHolder;
    private final ProfileRowActionListener m_profileRowActionListener = new ProfileRowActionListener();

    private ThumbnailDownloader m_csThumbnailDownloader = null;

    private static final int ROW_TYPE_POST = 0;
    private static final int ROW_TYPE_DOCUMENT = 1;
    private static final int ROW_TYPE_CONVERSATION = 2;
    private static final int ROW_TYPE_FOLDER = 3;
    private static final int ROW_TYPE_OTHER = 4;
    private static final int ROW_TYPE_HEADER = 5;
    private static final int ROW_TYPE_FOOTER = 6;
    /**
     * Alpha applied to the avatar of a deleted or disabled user, read once from an integer
     * resource.
     */
    private final int m_iDeprovisionedAlpha;

    private final AvatarImageDownloader m_groupCECImageDownloader;
    private final AvatarImageDownloader m_groupIDCSImageDownloader;
    private final ResourceImageGetter m_resourceImageGetter;

    /**
     * HTML template for a highlighted match: a span with the highlight color as background around
     * bold "$1"; setViewsForChat uses it as a regex replacement and setRowText substitutes "$1"
     * literally.
     */
    private String mReplacementString;

    SearchListAdapter(Context context, List<XDTO> objects, View.OnClickListener i_descendantViewListener) {
        super(context, s_iLayoutId, objects);
        m_iDeprovisionedAlpha = context.getResources().getInteger(R.integer.deprovisioned_alpha);
        m_groupCECImageDownloader = AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.GROUP, ImagePlaceholder.GROUP_CEC_LIST);
        m_groupIDCSImageDownloader = AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.GROUP, ImagePlaceholder.GROUP_IDCS_LIST);

        m_resourceImageGetter = new ResourceImageGetter(context);
        m_descendantViewListener = i_descendantViewListener;
        m_csThumbnailDownloader = ThumbnailDownloader.instanceOf(context,
                ThumbnailSize.Medium,
                R.drawable.thumbnail_image_frame,
                GraphicsUtil.CropAndScaleMode.FILL);
        // getColor returns an int, so the background value is built from that int by string
        // concatenation.
        mReplacementString = "<span style=\"background:" + getContext().getResources().getColor(R.color.search_highlight) + ";" + "\">" + "<b>" + "$1" + "</b>" + "</span>";
    }

    private ObjectType getObjectType(XObjectInfo objectInfo) {
        return ObjectType.findTypeById(objectInfo.ObjectType);
    }

    /**
     * Precondition: any item that is not a HeaderInfo or FooterInfo must be an XSearchResultInfo,
     * or this cast throws ClassCastException.
     */
    private XObjectInfo getObjectInfo(XDTO object) {
        return ((XSearchResultInfo) object).ObjectInfo;
    }

    private String getSnippet(XDTO object) {
        return ((XSearchResultInfo) object).Snippet;
    }

    /**
     * Headers and footers are checked first because they carry no object info; a CHAT result gives
     * 0 and a FOLDER result gives 3, and every type without its own case, USER and GROUP included,
     * gives ROW_TYPE_OTHER.
     */
    @Override
    public int getItemViewType(int position) {
        XDTO object = getItem(position);
        if (object instanceof HeaderInfo) {
            return ROW_TYPE_HEADER;
        } else if (object instanceof FooterInfo) {
            return ROW_TYPE_FOOTER;
        }
        XObjectInfo objectInfo = getObjectInfo(object);
        ObjectType objectType = getObjectType(objectInfo);
        switch (objectType) {
            case CHAT:
                return ROW_TYPE_POST;
            case FILE:
            case VERSION:
            case CONTENT_FILE:
                return ROW_TYPE_DOCUMENT;
            case FOLDER:
            case CONTENT_FOLDER:
                return ROW_TYPE_FOLDER;
            case CONVERSATION:
            case LIBRARY:
                return ROW_TYPE_CONVERSATION;
            default:
                return ROW_TYPE_OTHER;
        }
    }

    /**
     * Seven kinds, matching the row type constants 0 through 6.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        XDTO object = getItem(position);
        // Header and footer rows inflate their own layouts and return early, skipping the divider
        // logic below.
        if (object instanceof HeaderInfo) {
            Context context = getContext();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_list_row_header, null);
            }

            TextView headerView = (TextView) convertView.findViewById(R.id.section_header);
            HeaderInfo header = (HeaderInfo) object;
            if (headerView != null) {
                headerView.setText(header.getHeader());
            }

            TextView moreView = (TextView) convertView.findViewById(R.id.section_more);
            ListViewUtil.addForwardingOnClickListeners(moreView, false);
            // The "more" view is shown only when the header reports more results for its section.
            moreView.setVisibility(header.hasMore() ? View.VISIBLE : View.GONE);
            return convertView;
        } else if (object instanceof FooterInfo) {
            Context context = getContext();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_list_row_footer, null);
            }

            TextView footerView = (TextView) convertView.findViewById(R.id.section_footer);
            FooterInfo footer = (FooterInfo) object;
            footerView.setText(footer.getFooter());
            return convertView;
        }
        // Each case pairs an initialize call, which sets the holder field, with a setViewsFor call
        // that reads it; swapping them would bind data into the previous row's holder.
        XObjectInfo objectInfo = getObjectInfo(object);
        ObjectType objectType = getObjectType(objectInfo);
        switch (objectType) {
            case CHAT:
                view = initializePostView(convertView);
                setViewsForChat(object, position);
                break;
            case FILE:
            case VERSION:
            case CONTENT_FILE:
                view = initializeDocumentView(convertView);
                setViewsForFile(view.getContext(), objectInfo);
                break;
            case FOLDER:
            case CONTENT_FOLDER:
                view = initializeFolderView(convertView);
                setViewsForFolder(objectInfo);
                break;
            case CONVERSATION:
            case LIBRARY:
                view = initializeView(convertView);
                setViewsForConversation(objectInfo);
                break;
            case USER:
                view = initializeUserGroupView(convertView);
                setViewsForUser(objectInfo);
                break;
            case GROUP:
                view = initializeUserGroupView(convertView);
                setViewsForGroup(object);
                break;
            default:
                view = initializeView(convertView);
                break;
        }
        // The divider starts hidden and is shown only when the next item has the exact same
        // runtime class, so it is hidden on the last row and before a header or footer; for
        // example a result at position 4 followed by a HeaderInfo at position 5 gets no divider.
        View divider = view.findViewById(R.id.list_divider);
        boolean lastRow = position == (this.getCount() - 1);
        if (divider != null) {
            divider.setVisibility(View.GONE);
            if (!lastRow) {
                XDTO nextObject = getItem(position + 1);
                divider.setVisibility(object.getClass() == nextObject.getClass() ? View.VISIBLE : View.GONE);
            }
        }
        return view;
    }

    private View initializeDocumentView(View view) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(s_iLayoutId, null);
        }
        // A fresh holder is built from the row view on every bind, whether the view was inflated
        // or recycled.
        m_documentViewHolder = SearchItemViewHolder.from(view, false);
        return view;
    }

    private View initializeFolderView(View view) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(s_iLayoutId, null);
        }
        m_folderViewHolder = SearchItemViewHolder.from(view, false);
        return view;
    }

    /**
     * Post rows get their layout, holder and click listeners only when inflated; a recycled view
     * reuses the holder stored under the view-holder tag.
     */
    private View initializePostView(View view) {

        if (view == null) {
            Context context = getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            AndroidSearchActivity activity = (AndroidSearchActivity) getContext();
            // When the activity sorts by item name the post layout used for that sort is inflated
            // instead; the choice is made at inflation only, so a recycled view keeps the layout
            // it was created with.
            if (activity.m_searchSort != null && activity.m_searchSort.getActionButton().getId() == ActionButton.SEARCH_SORT_ITEM_NAME.getId()) {
                view = inflater.inflate(R.layout.star_list_row_post, null);
            } else {
                view = inflater.inflate(R.layout.search_list_row_post, null);
            }
            m_postViewHolder = new PostViewHolder(view);

            // Listeners are attached once per inflated view: the profile area opens the author
            // profile and the conversation name goes to the descendant listener given to the
            // constructor.
            ListViewUtil.addForwardingOnClickListeners(view, false);
            m_postViewHolder.ProfileLayout.setOnClickListener(m_profileRowActionListener);
            m_postViewHolder.ConversationName.setOnClickListener(m_descendantViewListener);

            view.setTag(R.id.osn_tag_viewholder, m_postViewHolder);
        } else {
            m_postViewHolder = (PostViewHolder) view.getTag(R.id.osn_tag_viewholder);
        }
        return view;
    }

    /**
     * Used for conversation rows and unknown types with the default search row layout; the holder
     * is cached in the view tag so recycling skips the findViewById lookups.
     */
    private View initializeView(View view) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(s_iLayoutId, null);

            m_searchViewHolder = new SearchViewHolder(view);
            view.setTag(R.id.osn_tag_viewholder, m_searchViewHolder);
        } else {
            m_searchViewHolder = (SearchViewHolder) view.getTag(R.id.osn_tag_viewholder);
        }

        // Minor text is hidden on every bind so a value left by an earlier bind of the same view
        // does not carry over.
        m_searchViewHolder.MinorText.setVisibility(View.GONE);

        return view;
    }

    /**
     * Also resets the row image to full opacity (255) on every bind, since a recycled view may
     * have been dimmed by setViewsForUser for a deprovisioned user.
     */
    private View initializeUserGroupView(View view) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.search_list_row_user_group, null);
            m_searchViewHolder = new SearchViewHolder(view);
            view.setTag(R.id.osn_tag_viewholder, m_searchViewHolder);
        } else {
            m_searchViewHolder = (SearchViewHolder) view.getTag(R.id.osn_tag_viewholder);
        }
        m_searchViewHolder.MinorText.setVisibility(View.GONE);
        ViewFacade.setAlpha(m_searchViewHolder.RowImage, 255);

        return view;
    }

    /**
     * A null object info leaves the header with null text.
     */
    private void populateConversationHeader(XObjectInfo objectInfo, TextView conversationView) {
        String conversationName = objectInfo == null ? null : objectInfo.ConversationName;
        conversationView.setText(conversationName);
    }

    /**
     * Finds the version to display from the object: the associated artifact for a chat, the head
     * version for a document or file, or the object itself when it is a version; if none is found
     * the document view is left untouched.
     */
    private void populateDocumentView(XObjectInfo objectInfo, PostDocumentViewHolder postDocumentViewHolder) {
        Context context = getContext();
        XVersionInfo versionInfo = null;
        if (objectInfo instanceof XChatInfo) {
            versionInfo = (XVersionInfo) ((XChatInfo) objectInfo).AssociatedArtifactInfo;
        } else if (objectInfo instanceof XDocumentInfo) {
            versionInfo = ((XDocumentInfo) objectInfo).HeadVersionInfo;
        } else if (objectInfo instanceof XVersionInfo) {
            versionInfo = (XVersionInfo) objectInfo;
        } else if (objectInfo instanceof XFileInfo) {
            versionInfo = ((XFileInfo) objectInfo).HeadVersionInfo;
        }
        if (versionInfo != null) {
            File file = OsnDocsUtils.getFileFromXVersionInfo(versionInfo);
            // The cached thumbnail is looked up through the content server using the version's
            // hybrid link id, then passed with the file to the holder.
            Drawable cachedThumbnail = OsnDocsUtils.getThumbnailFromContentServer(context, file, m_csThumbnailDownloader, versionInfo.ContentServerHybridLinkID);
            postDocumentViewHolder.populateDocumentView(context, versionInfo, m_resourceImageGetter, m_descendantViewListener, cachedThumbnail, file);
        }
    }

    /**
     * Fills a post row from a chat result; when sorting by item name it shows the conversation
     * name only on the first post of each run of posts from the same conversation, otherwise every
     * row shows the "conversation in" text.
     */
    private void setViewsForChat(XDTO object, int position) {
        XObjectInfo objectInfo = getObjectInfo(object);
        AndroidSearchActivity activity = (AndroidSearchActivity) getContext();

        if (activity.m_searchSort != null && activity.m_searchSort.getActionButton().getId() == ActionButton.SEARCH_SORT_ITEM_NAME.getId()) {
            if (position == 0) {
                populateConversationHeader(objectInfo, m_postViewHolder.ConversationName);
                m_postViewHolder.ConversationName.setVisibility(View.VISIBLE);
            } else {
                XDTO previousObject = getItem(position - 1);
                XObjectInfo previousObjectInfo = previousObject instanceof XSearchResultInfo ? getObjectInfo(previousObject) : null;

                // A header is shown at position 0, after a header or footer item, or when the
                // conversation ID differs from the previous row's; for example rows 3 and 4 in
                // conversation 17 show the name on row 3 only.
                if (previousObjectInfo == null || objectInfo.ConversationID.toLong() != previousObjectInfo.ConversationID.toLong()) {
                    populateConversationHeader(objectInfo, m_postViewHolder.ConversationName);
                    m_postViewHolder.ConversationName.setVisibility(View.VISIBLE);
                } else {
                    m_postViewHolder.ConversationName.setVisibility(View.GONE);
                }
            }
        } else {
            String conversationName = objectInfo == null ? null : objectInfo.ConversationName;
            String context = getContext().getString(R.string.conversation_in, conversationName);
            m_postViewHolder.ConversationName.setText(context);
        }
        XObjectID authorId = MemberFacade.getAuthorId(objectInfo);

        ProfileRowActionListener.setTags(m_postViewHolder.ProfileLayout, authorId);

        // The snippet must be non-null, since both the matcher and replaceAll dereference it.
        String snippet = getSnippet(object);
        XChatInfo chatInfo = (XChatInfo) objectInfo;
        Matcher m = FormatUtil.HTML_TAG_PATTERN.matcher(snippet);

        // Each bold segment without nested tags becomes the highlight span; "<b>foo</b>" turns
        // into the span with "<b>foo</b>" inside, the $1 group holding "foo".
        String snippetTemp = snippet.replaceAll("<b>([^<]*)</b>", mReplacementString);

        // Only a snippet containing HTML tags is parsed as HTML, with underlines stripped and
        // links made clickable through LinkMovementMethod.
        if (m.find()) {
            m_postViewHolder.PostText.setText(CompatHelper.fromHtml(snippetTemp), TextView.BufferType.SPANNABLE);
            ViewUtil.stripUnderlines(m_postViewHolder.PostText);
            m_postViewHolder.PostText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            m_postViewHolder.PostText.setText(snippetTemp);
        }

        // Annotation header is hidden first and shown only for chats that annotate an artifact, so
        // a recycled row never keeps an old annotation.
        m_postViewHolder.AnnotationHeader.setVisibility(View.GONE);
        if (chatInfo.AnnotatedArtifactInfo != null) {
            ChatHelper.setAnnotationText(m_postViewHolder.AnnotationHeader, ChatHelper.getAnnotationText(getContext(), chatInfo));
            m_postViewHolder.AnnotationHeader.setVisibility(View.VISIBLE);
        }

        String[] dateStrings = getDateStrings(objectInfo.CreatedTimestamp);
        m_postViewHolder.Time.setText(dateStrings[0]);

        String displayName = MemberFacade.getAuthorDisplayName(objectInfo);
        if (MemberFacade.isAuthorOutsider(objectInfo)) {
            // Outsider authors get a fixed color and an inline outsider icon resolved by the
            // resource image getter; the name is HTML-escaped so markup in it shows as text.
            String nameFormatString = "<font color='#851fc0'>%s</font>  <img src='outsider_overview' />";
            String formattedName = String.format(nameFormatString, escapeHtml(displayName));
            m_postViewHolder.AuthorName.setText(CompatHelper.fromHtml(formattedName, m_resourceImageGetter, null));
        } else {
            m_postViewHolder.AuthorName.setText(displayName);
        }
        m_postViewHolder.AvatarImage.setContentDescription(displayName);

        // The avatar is downloaded for the author's image key into the post's avatar view.
        ImageKey imageKey = AvatarImageFacade.getAuthorImageKey(objectInfo);
        m_avatarImageDownloader.download(imageKey, m_postViewHolder.AvatarImage);

        // Only an associated artifact that is an XVersionInfo shows the document block, whose name
        // and thumbnail clicks go to the descendant listener; any other case hides it.
        if (chatInfo.AssociatedArtifactInfo != null
                && chatInfo.AssociatedArtifactInfo instanceof XVersionInfo) {
            populateDocumentView(getObjectInfo(object), m_postViewHolder.DocumentViewHolder);
            m_postViewHolder.DocumentViewHolder.DocumentName.setOnClickListener(m_descendantViewListener);
            m_postViewHolder.DocumentViewHolder.ThumbnailLayout.setOnClickListener(m_descendantViewListener);
        } else {
            m_postViewHolder.DocumentViewHolder.DocumentLayout.setVisibility(View.GONE);
        }
    }

    // Highlights every case-insensitive occurrence of the current query text.
    private void setRowText(TextView rowTextView, String sText) {
        // Each match is replaced by the highlight span holding the escaped matched text, and the
        // text between matches is escaped too; with query "ab" and text "Abcab" the output is
        // span("Ab") + "c" + span("ab"). Pattern.quote makes query characters literal, and
        // String.replace does not treat "$" in the match as a group reference.
        String query = ((AndroidSearchActivity) getContext()).m_sQueryText;

        Matcher matcher = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(sText);
        StringBuilder html = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            html.append(escapeHtml(sText.substring(last, matcher.start())));
            html.append(mReplacementString.replace("$1", escapeHtml(matcher.group())));
            last = matcher.end();
        }
        // Appends the escaped remainder after the last match, or the whole text when nothing
        // matched.
        html.append(escapeHtml(sText.substring(last)));
        rowTextView.setText(CompatHelper.fromHtml(html.toString()));
    }

    /**
     * TextUtils.htmlEncode escapes characters such as "<", ">" and "&"; null is passed through as
     * null.
     */
    private static String escapeHtml(String sText) {
        return sText == null ? null : TextUtils.htmlEncode(sText);
    }

    /**
     * Fills a conversation row: highlighted name, "updated by" text and the conversation icon. The
     * poster and time come from the last chat when the object is a conversation that has one,
     * otherwise from the object's modified-by user and modified timestamp.
     */
    private void setViewsForConversation(XObjectInfo objectInfo) {
        String conversationName = objectInfo == null ? null : objectInfo.ConversationName;
        XChatInfo lastChat = null;
        XConversationInfo conversationInfo = null;
        if (objectInfo instanceof XConversationInfo) {
            conversationInfo = (XConversationInfo) objectInfo;
            lastChat = conversationInfo.LastChatInfo;
        }

        setRowText(m_searchViewHolder.MainText, conversationName);
        String posterName = null;
        boolean isOutsider = false;
        if (lastChat != null) {
            posterName = MemberFacade.getAuthorDisplayName(lastChat);
            isOutsider = MemberFacade.isAuthorOutsider(lastChat);
        } else {
            posterName = objectInfo.ModifiedByUserName;
            isOutsider = MemberFacade.isAuthorOutsider(objectInfo);
        }

        // An outsider poster name becomes HTML with a fixed color and an outsider icon, which is
        // why the detail text is rendered with fromHtml only in that case.
        if (isOutsider) {
            String nameFormatString = "<font color='#851fc0'>%s</font>  <img src='outsider_conversations' />";
            posterName = String.format(nameFormatString, escapeHtml(posterName));
        }

        Date timestamp = objectInfo.ModifiedTimestamp;
        String[] dateStrings = getDateStrings(lastChat != null ? lastChat.CreatedTimestamp : timestamp);

        String timeAgo = getContext().getString(R.string.conversation_updated_by_timeago, dateStrings[0], posterName);
        if (isOutsider) {
            m_searchViewHolder.DetailText.setText(CompatHelper.fromHtml(timeAgo, m_resourceImageGetter, null));
        } else {
            m_searchViewHolder.DetailText.setText(timeAgo);
        }

        ConversationState.extractState(conversationInfo);
        ObjectType.findTypeById(objectInfo.ObjectType);
        // The row icon is always Conversation.getDrawable(), whatever the object type.
        int iImageResourceId = Conversation.getDrawable();

        m_searchViewHolder.RowImage.setImageResource(iImageResourceId);
    }

    /**
     * Document rows expect the object info to be an XDocumentSearchResultInfo carrying an Item,
     * which is cast to File for the thumbnail lookup by public link id.
     */
    private void setViewsForFile(Context context, XObjectInfo objectInfo) {
        XDocumentSearchResultInfo docSearchResult = (XDocumentSearchResultInfo) objectInfo;
        Item item = docSearchResult.Item;

        Drawable cachedThumbnail = OsnDocsUtils.getThumbnailFromContentServer(context, (File) item, m_csThumbnailDownloader, item.getPublicLinkId());
        m_documentViewHolder.setItem(item, cachedThumbnail);
        m_documentViewHolder.nameView.setTypeface(null, Typeface.NORMAL);
        // The name the holder just set is read back and re-rendered with query highlights; the
        // normal typeface leaves only the highlight's bold standing out.
        setRowText(m_documentViewHolder.nameView, m_documentViewHolder.nameView.getText().toString());
    }

    /**
     * Same steps as setViewsForFile, without a thumbnail.
     */
    private void setViewsForFolder(XObjectInfo objectInfo) {
        XDocumentSearchResultInfo docSearchResult = (XDocumentSearchResultInfo) objectInfo;
        Item item = docSearchResult.Item;
        m_folderViewHolder.setItem(item, null);
        m_folderViewHolder.nameView.setTypeface(null, Typeface.NORMAL);
        setRowText(m_folderViewHolder.nameView, m_folderViewHolder.nameView.getText().toString());
    }

    private void setViewsForGroup(XDTO object) {

        XObjectInfo objectInfo = getObjectInfo(object);

        if (objectInfo instanceof XGroupInfo) {
            // A static group icon is set first; the avatar download then goes to the downloader
            // built with the placeholder for IDCS or CEC groups.
            m_searchViewHolder.RowImage.setImageResource(R.drawable.ic_group_48);
            XGroupInfo groupInfo = (XGroupInfo) objectInfo;

            ImageKey imageKey = AvatarImageFacade.getImageKey(groupInfo);

            if (WelvatecUtils.isIDCSGroup(groupInfo)) {
                m_groupIDCSImageDownloader.download(imageKey, m_searchViewHolder.RowImage);
            } else {
                m_groupCECImageDownloader.download(imageKey, m_searchViewHolder.RowImage);
            }

            Context context = getContext();
            setRowText(m_searchViewHolder.MainText, groupInfo.Name);
            // Groups show a member count in the minor text and hide the detail text.
            m_searchViewHolder.MinorText.setText(GroupListAdapter.getMembersCountText(context, groupInfo));
            m_searchViewHolder.MinorText.setVisibility(View.VISIBLE);

            m_searchViewHolder.DetailText.setVisibility(View.GONE);
        } else {
            // A group result whose object info is not an XGroupInfo only gets its snippet rendered
            // as HTML in the detail text.
            m_searchViewHolder.DetailText.setText(CompatHelper.fromHtml(getSnippet(object)), TextView.BufferType.SPANNABLE);
        }
    }

    private void setViewsForUser(XObjectInfo objectInfo) {
        if (objectInfo instanceof XUserInfo) {
            XUserInfo userInfo = (XUserInfo) objectInfo;

            // Stub and external users get fixed placeholder images; only other users have their
            // avatar downloaded.
            if (userInfo.isStubUser()) {
                m_searchViewHolder.RowImage.setImageResource(ImagePlaceholder.USER_PROFILE_STUB_56.getResourceId());
            } else if (userInfo.IsExternalUser) {
                m_searchViewHolder.RowImage.setImageResource(ImagePlaceholder.USER_PROFILE_EXTERNAL_56.getResourceId());
            } else {
                ImageKey imageKey = AvatarImageFacade.getImageKey(userInfo);
                m_avatarImageDownloader.download(imageKey, m_searchViewHolder.RowImage);
            }

            if (userInfo.IsOutsider) {
                String nameFormatString = "<font color='#851fc0'>%s</font>  <img src='outsider_overview' />";
                String formattedName = String.format(nameFormatString, escapeHtml(userInfo.DisplayName));
                m_searchViewHolder.MainText.setText(CompatHelper.fromHtml(formattedName, m_resourceImageGetter, null));
            } else {
                m_searchViewHolder.MainText.setText(userInfo.DisplayName);
            }

            // A deleted or disabled user gets a dimmed avatar and a styled deprovisioned label,
            // and their title and email are not shown.
            if (userInfo.Deleted || !userInfo.Enabled) {
                ViewFacade.setAlpha(m_searchViewHolder.RowImage, m_iDeprovisionedAlpha);
                m_searchViewHolder.DetailText.setText(StylingUtil.buildStyledString(getContext()
                        .getResources().getString(R.string.contact_deprovisioned), R.style.osn_deprovisioned_user));
                m_searchViewHolder.DetailText.setVisibility(View.VISIBLE);
            } else {
                // Title and email are each shown only when non-empty, so recycled rows never keep
                // old values.
                if (StringUtil.isEmpty(userInfo.Title)) {
                    m_searchViewHolder.DetailText.setVisibility(View.GONE);
                } else {
                    m_searchViewHolder.DetailText.setText(userInfo.Title);
                    m_searchViewHolder.DetailText.setVisibility(View.VISIBLE);
                }

                if (StringUtil.isEmpty(userInfo.EMailAddress)) {
                    m_searchViewHolder.MinorText.setVisibility(View.GONE);
                } else {
                    m_searchViewHolder.MinorText.setText(userInfo.EMailAddress);
                    m_searchViewHolder.MinorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Caches the image and three text views of the default and user/group row layouts; any view
     * missing from a layout is left null.
     */
    private class SearchViewHolder extends BaseViewHolder {
        ImageView RowImage;
        TextView MainText;
        TextView DetailText;
        TextView MinorText;

        SearchViewHolder(View view) {
            super(view);
            RowImage = (ImageView) view.findViewById(R.id.oracle_thumbnail_image);
            MainText = (TextView) view.findViewById(R.id.osn_text_row_main);
            DetailText = (TextView) view.findViewById(R.id.osn_text_row_detail);
            MinorText = (TextView) view.findViewById(R.id.osn_text_row_minor);
        }
    }

}
