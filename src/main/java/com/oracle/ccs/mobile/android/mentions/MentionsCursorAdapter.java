package com.oracle.ccs.mobile.android.mentions;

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
import com.oracle.ccs.mobile.FlagType;
import com.oracle.ccs.mobile.IconType;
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
 * Adapter used for displaying a list of Mentions
 */
public final class MentionsCursorAdapter extends BaseCursorListAdapter
{

    // For Flag button
    private final FlagRowActionListener m_flagRowActionListener = new FlagRowActionListener();

    // For showing Profiles
    private final ProfileRowActionListener m_profileRowActionListener = new ProfileRowActionListener();

    // For Like button
    private final LikeRowActionListener m_likeRowActionListener = new LikeRowActionListener();
    
    // For showing the likers
    private final LikersRowActionListener m_likersRowActionListener = new LikersRowActionListener();

    // For showing Content Server Thumbnails
    private ThumbnailDownloader m_csThumbnailDownloader = null;

    // For loading emoji
    private final ResourceImageGetter m_resourceImageGetter;

    // Flag to indicate if displaying mentions for you or all
    private boolean m_bMentionsForYou = true;
    
    // Click Listener for the descendants of the root view
    private View.OnClickListener m_descendantViewListener = null;

    /**
     * Construct the adapter.
     * 
     * @param context the context
     * @param c Cursor with the data that will populate the ListView
    * @param bMentionsForYou Whether this cursor is for Mentions for You or Mentions for all
    * @param clickListener Click Listener for the descendants of the root view
     */
    public MentionsCursorAdapter(Context context, Cursor c, boolean bMentionsForYou, View.OnClickListener clickListener) 
    {
        // Call the base class constructor to initialize the adapter
        super(context, R.layout.mentions_list_row, c);
        
        m_bMentionsForYou = bMentionsForYou;
        m_descendantViewListener = clickListener;

        m_resourceImageGetter = new ResourceImageGetter(context);

        // Medium thumbnails, cropped with FILL, with the frame drawable as the placeholder.
        m_csThumbnailDownloader = ThumbnailDownloader.instanceOf(context, 
                                                                 ThumbnailSize.Medium, 
                                                                 R.drawable.thumbnail_image_frame, 
                                                                 GraphicsUtil.CropAndScaleMode.FILL);
    }

    /**
     * Runs once per new row view. It caches child views in a holder and attaches the shared
     * listeners, so bindView only has to fill in values.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // Inflate the view
        View view = super.newView(context, cursor, parent);

        //
        // Cache the views
        //

        MentionsViewHolder entry = new MentionsViewHolder(view);

        //
        // Set the listeners for the descendants of the root view
        //
        if(m_descendantViewListener != null)
        {
            entry.DocumentViewHolder.DocumentName.setOnClickListener(m_descendantViewListener);
            entry.DocumentViewHolder.ThumbnailLayout.setOnClickListener(m_descendantViewListener);
        }
        entry.AvatarImage.setOnClickListener(m_profileRowActionListener);


        ListViewUtil.addForwardingOnClickListeners(view, false);
        //
        // Set the focus manipulation and listeners for the flag button
        //
        
        // Set the focus neighbor
        entry.RowLayout.setNextFocusRightId(R.id.osn_row_action_flag);

        entry.RowActionFlag.setOnClickListener(m_flagRowActionListener);

        // Set the focus neighbor
        entry.RowActionFlag.setNextFocusLeftId(R.id.osn_list_row);
        entry.RowActionFlag.setNextFocusDownId(R.id.osn_row_action_reply);
        entry.RowActionFlag.setNextFocusForwardId(R.id.osn_row_action_reply);

        //
        // Set the focus manipulation and listeners for the Reply button
        //
        entry.RowActionReply.setOnClickListener(m_descendantViewListener);

        entry.RowActionReply.setNextFocusRightId(R.id.osn_row_action_like);

        //
        // Set the focus manipulation and listeners for the Like button
        //
        entry.RowActionLike.setOnClickListener(m_likeRowActionListener);

        entry.RowActionLike.setNextFocusDownId(R.id.osn_list_row);
        entry.RowActionLike.setNextFocusForwardId(R.id.osn_list_row);

        entry.ChatLikers.setOnClickListener(m_likersRowActionListener);
        
        // bindView casts getTag() to MentionsViewHolder, so every bound view must have been
        // created by newView.
        view.setTag(entry);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // Retrieve the view holder
        MentionsViewHolder entry = (MentionsViewHolder) view.getTag();
        
        // turn off multi-file preview
        entry.DocumentViewHolder.DocumentLayout.setVisibility(View.GONE);

        // Retrieve the chat
        XChatInfo chat = FlagProvider.getChat(cursor);

        // Populate the view holder with values if necessary
        ChatHelper.populateChatViewHolder(context, 
                                          chat, 
                                          entry, 
                                          m_resourceImageGetter, 
                                          m_imageDownloader, 
                                          m_descendantViewListener,
                                          m_csThumbnailDownloader);
        
        // Bind the conversation name to the view holder
        String fromName = chat == null ? null : chat.ConversationName;
        entry.ConversationName.setText(fromName);

        // Bind the flag to the view holder
        long conversationId = chat == null ? 0L : chat.ConversationID.toLong();
        long associatedChatId = FlagProvider.getAssociatedChatId(cursor);
        long userId = Welvatec.getUserId();
        // This list shows the flag button whenever the row has a chat.
        setFlags(entry, chat != null, chat, associatedChatId, conversationId, userId);

        // Bind the like bar to the view holder
        ChatHelper.bindLikers(context, entry.ChatLikers, entry.RowActionLike, chat);
        
        // Bind the via text to the view holder
        ChatHelper.setViaFileForDocsItem(context, chat, entry.ViaText, null, false);
    }

    /**
     * Sets the flag button icon and tags for the current user. Returns true when the chat carries
     * a flag other than NONE.
     */
    private boolean setFlags(PostViewHolder entry, 
                             boolean shouldShowFlagButton, 
                             XChatInfo chat, 
                             long associatedChatId, 
                             long conversationId, 
                             long userId)
    {
        boolean hasFlag = false;
        if(shouldShowFlagButton)
        {
            // Show the flag button
            entry.RowActionFlag.setVisibility(View.VISIBLE);

            // Find the flag type
            FlagType flagType = FlagType.getFlagType(chat, userId);
            if(flagType != FlagType.NONE)
            {
                int resourceId = flagType.getIconResource(IconType.CHAT_ROW_ACTION);
                entry.RowActionFlag.setImageResource(resourceId);

                hasFlag = true;
            }
            else
            {
                // The NONE icon is set explicitly so a recycled row does not keep a flag icon from
                // another chat.
                int resourceId = FlagType.NONE.getIconResource(IconType.CHAT_ROW_ACTION);
                entry.RowActionFlag.setImageResource(resourceId);

                hasFlag = false;
            }

            // Cache the tags in the button
            FlagRowActionListener.setTags(entry.RowActionFlag, conversationId, associatedChatId, flagType);
        }
        else
        {
            // Hide the flag button
            entry.RowActionFlag.setVisibility(View.INVISIBLE);
        }

        return hasFlag;
    }

    /*
     * This is used to hold all views. It is set/retrieved as a tag on the each view in the ListView to prevent having to look up views.
     * MentionsViewHolder extends PostViewHolder.
     */
    private static final class MentionsViewHolder extends PostViewHolder
    {
        // Mentions buttons
        public ImageView RowActionReply;
        public ImageView RowActionLike;

        // Like bar
        public TextView ChatLikers;

        public MentionsViewHolder(View view) 
        {
            super(view);

            this.RowActionReply = (ImageView) view.findViewById(R.id.osn_row_action_reply);
            this.RowActionLike = (ImageView) view.findViewById(R.id.osn_row_action_like);
            this.ChatLikers = (TextView) view.findViewById(R.id.osn_text_likecount);
        }
    }
}
