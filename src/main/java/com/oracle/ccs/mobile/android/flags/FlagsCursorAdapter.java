/*
 * Binds flag rows from a cursor into list row views. newView builds a ViewHolder once per inflated
 * row, attaches the shared click listeners and the keyboard focus chain, and stores the holder as
 * the view tag. bindView later reads the chat and flag columns at the cursor's current position
 * into that holder. The constructor's boolean fixes one mode for the whole adapter, showing either
 * who assigned each flag or to whom it was assigned, and that mode also feeds the flag type
 * lookup.
 */
package com.oracle.ccs.mobile.android.flags;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.FlagType;
import com.oracle.ccs.mobile.IconType;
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
import welvatec.common.modules.followup.enums.XFollowupType;

public final class FlagsCursorAdapter extends BaseCursorListAdapter
{
    /** Whether flags of the current user have been assigned by others or assigned by the current user to others */
    private boolean m_bFlagsAssignedToMe = true;
    /**
     * Serves the document name, the thumbnail and the reply action. When it is null, newView skips
     * the document targets, but the reply action still receives it.
     */
    private View.OnClickListener m_descendantViewListener = null;
    /**
     * One instance of each row action listener is shared by every row. The flag action gets its
     * per-row data from tags set on the button in bindView.
     */
    private final FlagRowActionListener m_flagRowActionListener = new FlagRowActionListener();
    private final ProfileRowActionListener m_profileRowActionListener = new ProfileRowActionListener();
    private final LikeRowActionListener m_likeRowActionListener = new LikeRowActionListener();
    private final LikersRowActionListener m_likersRowActionListener = new LikersRowActionListener();
    /**
     * Resolves the img tags in the HTML assignment text and is also handed to ChatHelper when rows
     * are populated.
     */
    private final ResourceImageGetter m_resourceImageGetter;
    private ThumbnailDownloader m_csThumbnailDownloader = null;

    public FlagsCursorAdapter(Context context, Cursor cursor, boolean bFlagsAssignedToMe, View.OnClickListener docViewListener)
    {
        // newView relies on super.newView to inflate this row layout.
        super(context, R.layout.flag_list_row, cursor);

        m_bFlagsAssignedToMe = bFlagsAssignedToMe;
        m_descendantViewListener = docViewListener;

        m_resourceImageGetter = new ResourceImageGetter(context);
        // Medium thumbnails, drawn with the thumbnail frame and the FILL crop mode, for the
        // document items that ChatHelper shows.
        m_csThumbnailDownloader = ThumbnailDownloader.instanceOf(context, ThumbnailSize.Medium, R.drawable.thumbnail_image_frame, GraphicsUtil.CropAndScaleMode.FILL);
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent)
    {
        View view = super.newView(context, cursor, parent);

        // Built once per inflated view, so the findViewById lookups are not repeated on every
        // bind.
        final ViewHolder holder = new ViewHolder(view);

        // Skips wiring the document targets when no listener was supplied.
        if (m_descendantViewListener != null)
        {
            holder.DocumentViewHolder.DocumentName.setOnClickListener(m_descendantViewListener);
            holder.DocumentViewHolder.ThumbnailLayout.setOnClickListener(m_descendantViewListener);
        }
        holder.AvatarImage.setOnClickListener(m_profileRowActionListener);
        ListViewUtil.addForwardingOnClickListeners(view, false);
        // Sets up a D-pad loop: right from the row goes to the flag action, then down or forward
        // to reply, right to like, and down or forward back to the row.
        holder.RowLayout.setNextFocusRightId(R.id.osn_row_action_flag);

        /*
         * Flag row action listener
         */

        holder.RowActionFlag.setOnClickListener(m_flagRowActionListener);
        holder.RowActionFlag.setNextFocusLeftId(R.id.osn_list_row);
        holder.RowActionFlag.setNextFocusDownId(R.id.osn_row_action_reply);
        holder.RowActionFlag.setNextFocusForwardId(R.id.osn_row_action_reply);

        /*
         * Reply row action listener
         */

        holder.RowActionReply.setOnClickListener(m_descendantViewListener);
        holder.RowActionReply.setNextFocusRightId(R.id.osn_row_action_like);

        /*
         * Like row action listener
         */

        holder.RowActionLike.setOnClickListener(m_likeRowActionListener);
        holder.RowActionLike.setNextFocusDownId(R.id.osn_list_row);
        holder.RowActionLike.setNextFocusForwardId(R.id.osn_list_row);

        holder.ChatLikers.setOnClickListener(m_likersRowActionListener);

        // bindView reads this tag back, so it must be set before the view is returned.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The cast holds only for views created by this adapter's newView.
        ViewHolder holder = (ViewHolder) view.getTag();

        // Hide Document View
        holder.DocumentViewHolder.DocumentLayout.setVisibility(View.GONE);

        // Populate the row with data
        XChatInfo chat = FlagProvider.getChat(cursor);
        // Fills the post fields shared with other chat rows, using the image downloader inherited
        // from the base adapter.
        ChatHelper.populateChatViewHolder(context, chat, holder, m_resourceImageGetter, m_imageDownloader, m_descendantViewListener, m_csThumbnailDownloader);

        // A null chat yields a null name here, which clears any text left from a recycled row.
        String conversationName = chat == null ? null : chat.ConversationName;
        holder.ConversationName.setText(conversationName);

        // Show who assigned the flag, or to whom it was assigned
        if (m_bFlagsAssignedToMe)
        {
            // Assigned-to-me mode shows the assigner. The else branch shows the assignee.
            String name = FlagProvider.getAssignerName(cursor);
            boolean isOutsider = FlagProvider.getAssignerIsOutsider(cursor);
            // For an outsider, the name is wrapped in a coloured font tag followed by an img tag.
            // m_resourceImageGetter resolves that tag when Html.fromHtml renders it. For example,
            // in to-others mode with an outsider assignee, the same HTML goes into
            // flag_assigned_to instead.
            if (isOutsider)
            {
                String text = context.getString(R.string.flag_assigned_by,
                        String.format("<font color='#851fc0'>%s</font>  <img src='outsider_flags' />",
                                      name));
                Html.ImageGetter imgGetter = m_resourceImageGetter;
                holder.Assignment.setText(Html.fromHtml(text, imgGetter, null));
            }
            else
            {
                // Plain setText does no HTML parsing, so the name appears as stored.
                String text = context.getString(R.string.flag_assigned_by, name);
                holder.Assignment.setText(text);
            }
        }
        else    // Assigned to others
        {
            String name = FlagProvider.getAssigneeName(cursor);
            boolean isOutsider = FlagProvider.getAssigneeIsOutsider(cursor);
            if (isOutsider)
            {
                String text = context.getString(R.string.flag_assigned_to,
                        String.format("<font color='#851fc0'>%s</font>  <img src='outsider_flags' />",
                                      name));
                Html.ImageGetter imgGetter = m_resourceImageGetter;
                holder.Assignment.setText(Html.fromHtml(text, imgGetter, null));
            }
            else
            {
                String text = context.getString(R.string.flag_assigned_to, name);
                holder.Assignment.setText(text);
            }
        }

        // Set up the flag row action
        long conversationId = chat.ConversationID.toLong();
        long chatId = FlagProvider.getAssociatedChatId(cursor);
        XFollowupType flagTypeInt = FlagProvider.getType(cursor);
        // The FlagType depends on both the stored followup type and this adapter's mode. Its
        // chat-row-action icon becomes the flag button image.
        FlagType flagType = FlagType.getFlagType(flagTypeInt, m_bFlagsAssignedToMe);
        int flagIcon = flagType.getIconResource(IconType.CHAT_ROW_ACTION);
        holder.RowActionFlag.setImageResource(flagIcon);
        // Storing the data on the button lets the single shared FlagRowActionListener tell which
        // row was clicked.
        FlagRowActionListener.setTags(holder.RowActionFlag, conversationId, chatId, flagType);

        // Show Liked By (clickable)
        ChatHelper.bindLikers(context, holder.ChatLikers, holder.RowActionLike, chat);

        ChatHelper.setViaFileForDocsItem(context, chat, holder.ViaText, null, false);
    }

    /**
     * Adds the assignment text and the flag button to the common post holder.
     */
    private static final class ViewHolder extends PostViewHolder
    {
        private TextView Assignment;
        public ImageView RowActionFlag;

        public ViewHolder(View view)
        {
            super(view);


            Assignment = (TextView) view.findViewById(R.id.osn_flags_assigment);

            // The flag button is optional in the layout. If it is absent, RowActionFlag stays
            // null; if present, it starts hidden.
            View viewsn = view.findViewById(R.id.osn_row_action_flag);
            if (viewsn != null)
            {
                RowActionFlag = (ImageView) viewsn;
                RowActionFlag.setVisibility(View.GONE);
            }
        }
    }
}
