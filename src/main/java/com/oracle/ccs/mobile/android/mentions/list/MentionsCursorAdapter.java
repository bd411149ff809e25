/*
 * Binds rows of the mentions list from a FlagProvider cursor using the mentions_list_row layout.
 * newView builds a MentionsViewHolder once per row view, wires the document, avatar, reply, like
 * and likers click listeners, and stores the holder as the view's tag. bindView reads that holder
 * back, hides the document block, parses the chat out of the cursor and lets ChatHelper fill the
 * row, likers and via line. The row-action listeners and the thumbnail downloader are created once
 * per adapter and shared by every row.
 */
package com.oracle.ccs.mobile.android.mentions.list;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.contentprovider.flags.FlagProvider;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.android.ui.ResourceImageGetter;
import com.oracle.ccs.mobile.android.ui.adapters.BaseCursorListAdapter;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.FlagRowActionListener;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.LikeRowActionListener;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.LikersRowActionListener;
import com.oracle.ccs.mobile.android.ui.listeners.rowactions.ProfileRowActionListener;
import com.oracle.ccs.mobile.android.viewholder.PostViewHolder;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.chat.infos.XChatInfo;

/**
 * CursorAdapter for the mentions list view. Binds each list item with the FlagProvider cursor.
 */
public final class MentionsCursorAdapter extends BaseCursorListAdapter {
    private final ResourceImageGetter m_resourceImageGetter;
    private ThumbnailDownloader m_csThumbnailDownloader = null;
    /**
     * Overwritten by the constructor: true when the owning list shows the for-you tab.
     */
    private boolean m_bMentionsForYou = true;
    /**
     * Supplied by the activity so it can map document and reply clicks back to a cursor position.
     * When null, the document views get no listener and the reply button's listener is set to
     * null.
     */
    private View.OnClickListener m_descendantViewListener = null;

    /**
     * newView attaches these same instances to every new row, so one object of each kind serves
     * the whole list.
     */
    private final FlagRowActionListener m_flagRowActionListener = new FlagRowActionListener();
    private final ProfileRowActionListener m_profileRowActionListener = new ProfileRowActionListener();
    private final LikeRowActionListener m_likeRowActionListener = new LikeRowActionListener();
    private final LikersRowActionListener m_likersRowActionListener = new LikersRowActionListener();

    public MentionsCursorAdapter(Context context, Cursor c,
            boolean m_bYou, View.OnClickListener m_descendantViewListener) {
        super(context, R.layout.mentions_list_row, c);
        this.m_bMentionsForYou = m_bYou;
        this.m_descendantViewListener = m_descendantViewListener;

        m_resourceImageGetter = new ResourceImageGetter(context);

        // Medium-size document thumbnails, framed with thumbnail_image_frame and cropped to fill;
        // passed to ChatHelper on every bind.
        m_csThumbnailDownloader = ThumbnailDownloader.instanceOf(context, ThumbnailSize.Medium,
                R.drawable.thumbnail_image_frame, GraphicsUtil.CropAndScaleMode.FILL);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The holder built below finds the child views once per row view, so bindView only has to
        // read the tag back.
        View view = super.newView(context, cursor, parent);
        final MentionsViewHolder viewHolder = new MentionsViewHolder(view);

        if (m_descendantViewListener != null) {
            //DocumentViewHolder
            viewHolder.DocumentViewHolder.DocumentName.setOnClickListener(m_descendantViewListener);
            //DocumentViewHolder->DocumentLayout is set to gone in bindView, which means onClickListener set on the ImageView with id: osn_document_text, would not function. So set the handler on the layout parent(osn_document_layout here).
            viewHolder.DocumentViewHolder.ThumbnailLayout.setOnClickListener(m_descendantViewListener);
        }

        // Avatar taps open the profile through the shared listener rather than being forwarded to
        // the row.
        viewHolder.AvatarImage.setOnClickListener(m_profileRowActionListener);

        // Forward clicks of the child views to the row
        ListViewUtil.addForwardingOnClickListeners(view, false);

        // Enable click on the reply
        viewHolder.RowActionReply.setOnClickListener(m_descendantViewListener);
        // This sets the focus order for key navigation: reply moves right to like, and like
        // (down and forward) leads back to the row.
        viewHolder.RowActionReply.setNextFocusRightId(R.id.osn_row_action_like);
        // Like toggling goes to the shared like listener. The focus ids below send key navigation
        // from like back to the row itself, both downward and forward.
        viewHolder.RowActionLike.setOnClickListener(m_likeRowActionListener);
        viewHolder.RowActionLike.setNextFocusDownId(R.id.osn_list_row);
        viewHolder.RowActionLike.setNextFocusForwardId(R.id.osn_list_row);
        // Tapping the like count opens the likers through its own shared listener.
        viewHolder.ChatLikers.setOnClickListener(m_likersRowActionListener);

        // bindView casts this tag back to MentionsViewHolder, so every view reaching bindView must
        // have been made by this newView.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final MentionsViewHolder ViewHolder = (MentionsViewHolder) view.getTag();

        // Reset on every bind, so a recycled row does not keep the previous chat's document block
        // visible.
        ViewHolder.DocumentViewHolder.DocumentLayout.setVisibility(View.GONE);

        // Populate the post data for this flag
        XChatInfo chatItem = FlagProvider.getChat(cursor);
        // chatItem can be null when the row holds no chat; the lines below fall back to a null
        // name and a zero conversation id in that case.
        ChatHelper.populateChatViewHolder(context, chatItem, ViewHolder, m_resourceImageGetter, m_imageDownloader, m_descendantViewListener, m_csThumbnailDownloader);

        // A null name makes setText show an empty label rather than keep the recycled row's old
        // text.
        String conversationName = (chatItem == null) ? null : chatItem.ConversationName;
        ViewHolder.ConversationName.setText(conversationName);

        long conversationId = (chatItem == null) ? 0L : chatItem.ConversationID.toLong();

        long chatId = FlagProvider.getAssociatedChatId(cursor);

        long myUserId = Welvatec.getUserId();
        // The likers label and the like button state are taken from the same chatItem after the
        // main population step.
        ChatHelper.bindLikers(context, ViewHolder.ChatLikers, ViewHolder.RowActionLike, chatItem);
        ChatHelper.setViaFileForDocsItem(context, chatItem, ViewHolder.ViaText, null, false);
    }

    /**
     * Extends the post holder with the reply and like buttons and the like-count label, each found
     * by id in the row view.
     */
    private static final class MentionsViewHolder extends PostViewHolder {
        public ImageView RowActionReply;
        public ImageView RowActionLike;
        public TextView ChatLikers;

        public MentionsViewHolder(View view) {
            super(view);
            RowActionReply = (ImageView) view.findViewById(R.id.osn_row_action_reply);
            RowActionLike = (ImageView) view.findViewById(R.id.osn_row_action_like);
            ChatLikers = (TextView) view.findViewById(R.id.osn_text_likecount);
        }
    }
}
