package com.oracle.ccs.mobile.android.conversation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.ccs.documents.android.ActionModeListener;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.conversation.util.ConversationRowViewHolder;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.ui.ResourceImageGetter;
import com.oracle.ccs.mobile.android.ui.adapters.BaseCursorListAdapter;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;

/**
 * Cursor Adapter used to construct row views in ListView objects featured on the Conversation List page
 */
public final class ConversationCursorAdapter extends BaseCursorListAdapter implements ActionModeListener {
    /**
     * Primary external ids with either prefix get the folder icon in bindView.
     */
    private static final String FOLDER_PREFIX = "oracle.documents.cloud.service.internal.folder";
    private static final String FILE_PREFIX = "oracle.documents.cloud.service.internal.file";
    /**
     * Formats the thousands digit. For example, 2 gives "2K+".
     */
    private static final String UNREAD_COUNT_STRING = "%dK+";

    private final ResourceImageGetter m_resourceImageGetter;
    private View.OnClickListener m_moreViewClickListener;

    private int m_iFilterId = R.id.osn_tab_conversations_yours;

    private boolean actionModeActive = false;

    @Override
    public void onActionModeStateChanged(boolean enabled) {
        // Redraws only on a real change. Rows hide the more view while action mode is on.
        if (enabled != actionModeActive) {
            actionModeActive = enabled;
            notifyDataSetChanged();
        }
    }

    /**
     * The more view needs a listener and is suppressed during action mode.
     */
    public boolean showMoreView() {
        return !actionModeActive && m_moreViewClickListener != null;
    }

    ConversationCursorAdapter(Context context, Cursor cursor, View.OnClickListener moreListener) {
        super(context, R.layout.conversation_list_row, cursor);
        m_resourceImageGetter = new ResourceImageGetter(context);
        m_moreViewClickListener = moreListener;
    }

    void setFilterId(int filterId) {
        m_iFilterId = filterId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View newView = super.newView(context, cursor, parent);
        ConversationRowViewHolder holder = new ConversationRowViewHolder(newView);

        // Make rows clickable
        ListViewUtil.addForwardingOnClickListeners(newView, true);

        // Cache the view holder
        newView.setTag(holder);

        return newView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ConversationRowViewHolder holder = (ConversationRowViewHolder) view.getTag();

        XConversationGetInfo conv = ConversationProvider.getConversation(cursor);
        XConversationInfo convInfo = conv.ConversationInfo;
        XChatInfo chatInfo = convInfo.LastChatInfo;
        String conversationName = ConversationProvider.getConversationName(cursor);
        // Unread counts are not shown on the available-conversations tab.
        int newChats = m_iFilterId != R.id.osn_tab_conversations_available ? ConversationProvider.getUnreadChats(cursor) : 0;

        // Rows are recycled, so the badge is hidden first. The unread count or the new indicator
        // below may show it again.
        holder.ChatCount.setVisibility(View.GONE);

        // Set unread count on conversation
        setUnreadCounts(context, holder, newChats);

        holder.ConversationName.setText(conversationName);

        // Time Author Line
        String authorInfo;
        boolean isOutsider;
        long timestamp;
        if (chatInfo != null) {
            authorInfo = MemberFacade.getAuthorDisplayName(chatInfo);
            isOutsider = MemberFacade.isAuthorOutsider(chatInfo);
            timestamp = chatInfo.CreatedTimestamp.getTime();
        } else {
            authorInfo = MemberFacade.getAuthorDisplayName(convInfo);
            isOutsider = MemberFacade.isAuthorOutsider(convInfo);
            timestamp = convInfo.ModifiedTimestamp.getTime();
        }

        // AUTHOR
        if (isOutsider) {
            // Outsider names become HTML. The image tag is resolved by m_resourceImageGetter when
            // rendered with Html.fromHtml.
            authorInfo = String.format("<font color='#851fc0'>%s</font>  <img src='outsider_conversations' />", authorInfo);
        }

        // The first placeholder is left as a literal "%s", so the same pattern can be filled twice
        // with different time strings.
        String updatedByFilter = context.getString(R.string.conversation_updated_by_timeago, "%s", authorInfo);

        // Index 0 is the visible time-ago text; index 1 is the spoken form for the content
        // description.
        String[] timeAgoStrings = DateUtil.getTimeAgoStringWithContentDesc(context.getResources(), timestamp);
        String timeAuthorLine = String.format(updatedByFilter, timeAgoStrings[0], authorInfo);
        String timeAuthorContentDescription = String.format(updatedByFilter, timeAgoStrings[1], authorInfo);

        if (isOutsider) {
            holder.TimeAuthor.setText(Html.fromHtml(timeAuthorLine, m_resourceImageGetter, null));
        } else {
            holder.TimeAuthor.setText(timeAuthorLine);
        }

        holder.TimeAuthor.setContentDescription(timeAuthorContentDescription);

        // New icon
        XConversationRole role = conv.ConversationRole != null ? conv.ConversationRole : XConversationRole.DISCOVERER;
        // A missing role counts as DISCOVERER. Only roles above it are members.
        boolean isMember = role.isGreaterThan(XConversationRole.DISCOVERER);
        // The new indicator replaces any unread count text set above.
        if (conv.New && isMember) {
            holder.ChatCount.setText(R.string.conversation_new_indicator);
            holder.ChatCount.setVisibility(View.VISIBLE);
        }

        String externalPrimaryId = ConversationProvider.getPrimaryExternalID(cursor);
        int resourceId = 0;

        // File icon
        if (externalPrimaryId != null) {
            resourceId = 0;
            // Files and folders both use the folder icon. Any other external id hides the image.
            if (externalPrimaryId.startsWith(FILE_PREFIX)
                    || externalPrimaryId.startsWith(FOLDER_PREFIX)) {
                resourceId = R.drawable.ic_ico_folder;
            }
        }

        // Explicitly hidden otherwise, because the row view may be recycled.
        if (resourceId > 0) {
            holder.FileFolderImage.setImageResource(resourceId);
            holder.FileFolderImage.setVisibility(View.VISIBLE);
        } else
            holder.FileFolderImage.setVisibility(View.GONE);

        // Body of conversation text
        if (chatInfo != null) {
            ChatHelper.setChatText(context, chatInfo, holder.PostText);
            holder.ChatLayout.setVisibility(View.VISIBLE);
        } else {
            holder.ChatLayout.setVisibility(View.GONE);
        }

        // Set the more drawables
        int moreViewsVisibility;

        if (showMoreView()) {
            moreViewsVisibility = View.VISIBLE;
            // Gives keyboard and D-pad focus a path from the more view to the add action.
            holder.MoreView.setOnClickListener(m_moreViewClickListener);
            holder.MoreView.setNextFocusRightId(R.id.athena_id_action_add);
        } else {
            moreViewsVisibility = View.GONE;
        }

        holder.MoreDivider.setVisibility(moreViewsVisibility);
        holder.MoreView.setVisibility(moreViewsVisibility);

        // Set the image
        ImageKey authorImgKey = AvatarImageFacade.getAuthorImageKey(chatInfo != null ? chatInfo : conv.ConversationInfo);
        // With no last chat and no avatar id on the conversation, the creator's user name is used
        // for the image key.
        if (chatInfo == null && !authorImgKey.hasImageId()) {
            authorImgKey = AvatarImageFacade.getExImageKey(conv.ConversationInfo.CreatedByUserName);
        }
        m_imageDownloader.download(authorImgKey, holder.AvatarImage);
    }

    /**
     * Counts up to 999 show as-is. From 1000 to 9000 they show whole thousands, so 4321 gives
     * "4K+". Above 9000 they show "9K+". Zero or less leaves the badge as the caller set it.
     */
    private void setUnreadCounts(Context context, ConversationRowViewHolder holder, int newChats) {

        if (newChats > 0) {
            Drawable bg = context.getResources().getDrawable(R.drawable.unread_count_background);

            String chatCountStr;
            ViewFacade.setBackground(holder.ChatCount, bg);

            if (newChats < 1000) {
                chatCountStr = Integer.toString(newChats);
            } else if (newChats > 9000) {
                chatCountStr = String.format(UNREAD_COUNT_STRING, 9);
            } else {
                int thousand = newChats / 1000;
                chatCountStr = String.format(UNREAD_COUNT_STRING, thousand);
            }

            holder.ChatCount.setText(chatCountStr);
            holder.ChatCount.setVisibility(View.VISIBLE);
        }
    }
}
