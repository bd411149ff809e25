/*
 * Binds conversation member entries to avatar cells in a RecyclerView. Each cell shows the
 * member's avatar, dimmed unless the member's ID is in the entered-ID set, plus a presence badge
 * read from the presence cache. A special entry with ID -1 shows an add-user icon instead. Clicks
 * on a cell are reported to the listener with the cell's adapter position.
 */
package com.oracle.ccs.mobile.android.conversation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.mobile.AvatarSize;
import com.oracle.ccs.mobile.Presence;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.ImageType;
import com.oracle.ccs.mobile.android.image.UserProfileImageDownloader;
import com.oracle.ccs.mobile.android.people.cache.PresenceCache;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.HashSet;
import java.util.List;

import welvatec.core.id.XObjectID;

class MembersViewAdapter
    extends RecyclerView.Adapter<MembersViewAdapter.MembersViewHolder> {
    private static final PresenceCache s_presenceCache = PresenceCache.instanceOf();
    /**
     * Sentinel ID marking the add-members entry rather than a real user.
     */
    private static final int PLUS_ID = -1;

    /**
     * Alpha for members not in the entered set, read from the offline_alpha integer resource;
     * entered members get full opacity 255.
     */
    private final int m_iNotEnteredAlpha;
    private List<ConversationMembersView.MemberEntry> members;
    private RecyclerViewListener recyclerViewListener;
    private AvatarImageDownloader m_downloader;
    private Context m_context;
    /**
     * Held by reference, so changes the caller makes to this set show up on the next bind.
     */
    private HashSet<XObjectID> m_enteredIds;

    MembersViewAdapter(Context context, List<ConversationMembersView.MemberEntry> members,
                       RecyclerViewListener listener,
                       HashSet<XObjectID> mEnteredIds) {
        m_context = context;
        this.members = members;
        this.recyclerViewListener = listener;
        m_downloader =
            UserProfileImageDownloader.instanceOf(ImagePlaceholder.CONVERSATION_MEMBERS);
        m_iNotEnteredAlpha = context.getResources().getInteger(R.integer.offline_alpha);
        m_enteredIds = mEnteredIds;
    }

    @Override
    public MembersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.conversation_members_view_entry, viewGroup, false);
        return new MembersViewHolder(view);
    }

    /**
     * Builds up to three initials from words split on spaces or hyphens, e.g. "alpha beta-gamma
     * delta" gives "abg". Null or empty input is returned unchanged.
     */
    private String convertToInitials(String displayName) {
        if (StringUtil.isNotEmpty(displayName)) {
            final String[] parts = displayName.split("[ \\-]");
            final StringBuilder initials = new StringBuilder();
            int max = 3;
            for (String t : parts) {
                // Consecutive separators yield empty parts
                if (t.isEmpty())
                    continue;
                initials.append(t.charAt(0));
                max--;
                if (max == 0)
                    break;
            }
            displayName = initials.toString();
        }

        return displayName;
    }

    @Override
    public void onBindViewHolder(MembersViewHolder holder, int position) {
        ConversationMembersView.MemberEntry member = members.get(position);

        // Setup the content description
        holder.memberAvatar.setVisibility(View.VISIBLE);
        holder.memberAvatar.setContentDescription(member.DisplayName);
        // The name view stays hidden, but it still receives the initials and is passed to the
        // avatar's initialize call below.
        holder.memberName.setVisibility(View.GONE);

        final String initials = convertToInitials(member.DisplayName);
        holder.memberName.setText(initials);
        // Rebinding on every bind keeps recycled holders pointing at this adapter's listener,
        // which onClick reads.
        holder.bindListener(recyclerViewListener);

        // Handle the members view for the add more members icon and skip the presence
        if (member.ID.toLong() == PLUS_ID) {
            // The add entry has no user behind it, so it gets no presence badge, no dimming and no
            // image download.
            holder.presenceImage.setVisibility(View.GONE);
            holder.memberAvatar.setImageResource(R.drawable.ic_add_user);
            holder.memberAvatar.setContentDescription(
                m_context.getString(R.string.conversation_members_bar_view_members_content_desc));
            return;
        }

        // Set the alpha of the avatar
        ViewFacade.setAlpha(holder.memberAvatar,
            m_enteredIds.contains(member.ID) ? 255 : m_iNotEnteredAlpha);

        long userId = member.ID.toLong();
        // Missing image IDs stay 0, and when both are 0 the avatar is told to use its placeholder.
        long scaledImageId = 0;
        long profileImageId = 0;
        ImageType imageType = ImageType.USER;

        if (member.ScaledImageId != null) {
            scaledImageId = member.ScaledImageId.toLong();
        }

        if (member.ProfileImageId != null) {
            profileImageId = member.ProfileImageId.toLong();
        }

        if (member.Outsider) {
            imageType = ImageType.OUTSIDER;
        }

        // The key handed to the downloader combines the user ID, both image IDs and the user or
        // outsider image type.
        final ImageKey key = new ImageKey(member.ID.toLong(), scaledImageId, profileImageId,
            imageType);

        // Set the image
        boolean usePlaceholder = (scaledImageId == 0) && (profileImageId == 0);

        holder.memberAvatar.initialize(holder.memberName, usePlaceholder);
        m_downloader.download(key, holder.memberAvatar);

        // Setup the presence
        Presence presence = s_presenceCache.get(userId);
        // The badge shows whatever the presence cache holds for the user at bind time, so a later
        // presence change needs a rebind to appear.
        Presence.setPresenceImage(holder.presenceImage, AvatarSize.CONVERSATION_MEMBER,
            presence);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Holds the avatar, presence badge and hidden name view of one cell, and reports clicks on the
     * whole item view.
     */
    class MembersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RecyclerViewListener listener;
        MemberImageView memberAvatar;
        ImageView presenceImage;
        TextView memberName;

        MembersViewHolder(View itemView) {
            super(itemView);
            memberAvatar = (MemberImageView) itemView
                .findViewById(R.id.conversation_members_view_entry_image);
            presenceImage = (ImageView) itemView
                .findViewById(R.id.conversation_members_view_entry_presence);
            memberName = (TextView) itemView.findViewById(R.id.conversation_members_view_entry_name);
            itemView.setOnClickListener(this);
        }

        void bindListener(RecyclerViewListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the current position, which can differ from the bind-time
            // position after items move and may be RecyclerView.NO_POSITION while a layout is
            // pending.
            listener.onItemClicked(v, getAdapterPosition());
        }
    }
}
