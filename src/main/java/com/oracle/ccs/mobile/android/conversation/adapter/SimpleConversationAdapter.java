package com.oracle.ccs.mobile.android.conversation.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.star.cache.StarCache;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.viewholder.SimpleConversationRowViewHolder;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.chat.infos.XChatReadInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;

/**
 * The adapter to use when showing a list of {@link XConversationInfo} instances.
 */
public final class SimpleConversationAdapter extends BaseListAdapter<WelvatecObject> {

    // The star cache to query.
    private final static StarCache s_starCache = StarCache.instanceOf();
    // The color for when the "Updated by" color needs updating.
    private final int m_iUpdatedByColor;

    //If this adapter rows are actionable.
    final private boolean m_bRowActionsEnabled;

    /**
     * Creates a new instance of this class.
     *
     * @param context        The context to use.
     * @param conversations  The list of conversations to show in this list.
     */
    public SimpleConversationAdapter(final Context context,
                                     final List<WelvatecObject> conversations, final boolean rowActionsEnabled) {
        // Set the row res ID.
        super(context, R.layout.simple_conversation_list_row, conversations);

        // Resolved once here instead of on every bind.
        m_iUpdatedByColor = context.getResources().getColor(R.color.oracle_text_gray);
        m_bRowActionsEnabled = rowActionsEnabled;
    }

    /**
     * The holder is created once per inflated row and stored as the tag, which getView reads back.
     * The More controls are hidden only when row actions are off. That flag is final, so every
     * view this adapter creates matches.
     */
    @Override
    public View newView(final Context context, final int position, final ViewGroup parent) {
        final View view = super.newView(context, position, parent);
        final SimpleConversationRowViewHolder rowViewHolder = new SimpleConversationRowViewHolder(view);
        //if disabled, hide "More" button view
        if (!m_bRowActionsEnabled) {
            rowViewHolder.MoreView.setVisibility(View.GONE);
            rowViewHolder.MoreDivider.setVisibility(View.GONE);
        }
        view.setTag(rowViewHolder);
        return view;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        // Expects the tag set in newView.
        final SimpleConversationRowViewHolder rowViewHolder = (SimpleConversationRowViewHolder) view.getTag();

        final Context context = getContext();

        final WelvatecObject object = getItem(position);
        XConversationInfo conversationInfo = null;
        XConversationGetInfo conversationGetInfo = null;
        XChatReadInfo chatReadInfo = null;
        // Only these two types carry conversation info. Any other type is logged, and the row is
        // returned without being rebound.
        switch (object.Type) {
            case CONVERSATION_GETINFO:
                conversationGetInfo = object.ConversationGetInfo;
                conversationInfo = conversationGetInfo.ConversationInfo;
                chatReadInfo = conversationGetInfo.ReadInfo;
                break;
            case CONVERSATION:
                conversationInfo = object.ConversationInfo;
                break;
            default:
                s_logger.log(Level.WARNING, "Unable to handle object type of ''{0}'' when showing a list of conversations", object.Type);
                return view;
        }

        // Only get-info rows carry a role. Plain conversation rows, and rows with no role, count
        // as not above discoverer.
        final boolean isAboveDiscoverer = (conversationGetInfo != null) && (conversationGetInfo.ConversationRole != null) && conversationGetInfo.ConversationRole.isGreaterThan(XConversationRole.DISCOVERER);

        // Set the datum on the row view holder and cache the view
        final String conversationName = (conversationInfo != null) ? conversationInfo.ConversationName : null;

        rowViewHolder.ConferenceImage.setVisibility(View.GONE);

        rowViewHolder.ConversationName.setText(conversationName);

        if (chatReadInfo == null) {
            rowViewHolder.ChatCount.setVisibility(View.GONE);
        } else {
            final int unreadChatCount = chatReadInfo.NUnread;
            rowViewHolder.ChatCount.setVisibility(View.VISIBLE);
            rowViewHolder.ChatCount.setText(context.getString(R.string.conversation_unread_chats, unreadChatCount));
            rowViewHolder.ChatCount.setContentDescription(context.getString(R.string.cd_conversation_unread_posts, unreadChatCount));
        }

        if (conversationInfo.LastChatInfo != null) {
            final XChatInfo lastChatInfo = conversationInfo.LastChatInfo;
            // Index 0 is the text to show and index 1 its spoken description.
            final String[] times = getDateStrings(lastChatInfo.CreatedTimestamp);
            final String authorName = MemberFacade.getAuthorDisplayName(lastChatInfo);

            final String updatedByString = context.getString(R.string.conversation_updated_by_timeago, times[0], authorName);
            SpannableString string = new SpannableString(updatedByString);
            // Colors the first times[0].length() characters. For example, a 6-character time
            // colors characters 0 to 6, which matches the time only if the formatted string starts
            // with it.
            string.setSpan(new ForegroundColorSpan(m_iUpdatedByColor), 0, times[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rowViewHolder.TimeAuthor.setText(string);
        } else {
            final String[] times = getDateStrings(conversationInfo.ModifiedTimestamp);
            rowViewHolder.TimeAuthor.setText(times[0]);
            rowViewHolder.TimeAuthor.setContentDescription(times[1]);
        }

        final ConversationState state = ConversationState.extractState(conversationInfo);

        // The default conversation icon is set only when no widget gadget is attached.
        if (conversationInfo.TypeWidgetInfo == null || conversationInfo.TypeWidgetInfo.WidgetGadgetID == null) {
            final ObjectType objectType = ObjectType.findTypeById(conversationInfo.ObjectType);
            rowViewHolder.RowImage.setImageResource(Conversation.getDrawable());
        }

        // The New badge needs a get-info row that is marked new and a role above discoverer.
        if (conversationGetInfo != null &&
                conversationGetInfo.New && isAboveDiscoverer) {

            rowViewHolder.New.setText(R.string.conversation_new_indicator);
            rowViewHolder.New.setVisibility(View.VISIBLE);
        } else {
            rowViewHolder.New.setVisibility(View.GONE);
        }

        // This runs after the read-info branch and overrides its visibility. The count shows only
        // for roles above discoverer.
        rowViewHolder.ChatCount.setVisibility(isAboveDiscoverer ? View.VISIBLE : View.GONE);

        return view;
    }
}
