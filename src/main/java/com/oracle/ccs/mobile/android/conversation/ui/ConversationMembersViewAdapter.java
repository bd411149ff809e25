/*
 * Binds a list of conversation member entries to RecyclerView rows, each inflated from one entry
 * layout that holds an avatar image and an initials text view. For each position, onBindViewHolder
 * shows one of three things: a plus icon for the special entry, a fixed placeholder for stub or
 * external users, or an image requested from a shared profile image downloader. Avatars whose IDs
 * are not in the entered-ID set are dimmed. The adapter keeps the caller's own list and set
 * objects as given. Every holder passes its clicks to the shared RecyclerViewListener together
 * with its adapter position.
 */
package com.oracle.ccs.mobile.android.conversation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.ImageType;
import com.oracle.ccs.mobile.android.image.UserProfileImageDownloader;
import com.oracle.ccs.mobile.android.people.PeopleUtils;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.HashSet;
import java.util.List;

import welvatec.core.id.XObjectID;

/**
 * Maps conversation members to RecyclerView grids.
 */
class ConversationMembersViewAdapter extends RecyclerView.Adapter<ConversationMembersViewAdapter.MembersViewHolder> {

    /**
     * An entry whose ID converts to this long is drawn as the plus icon for viewing members, not
     * as a person.
     */
    private static final int PLUS_ID = -1;

    private Context m_context;
    private List<ConversationMembersView.MemberEntry> members;  // Data set
    private RecyclerViewListener recyclerViewListener;
    private UserProfileImageDownloader m_downloader;
    /**
     * IDs of members counted as present in the conversation; only their avatars keep full opacity.
     */
    private HashSet<XObjectID> m_enteredIds;

    /**
     * Initialize the adapter.
     *
     * @param context Context
     * @param members Conversation members
     */
    ConversationMembersViewAdapter(Context context, List<ConversationMembersView.MemberEntry> members, RecyclerViewListener recyclerViewListener,
                                   HashSet<XObjectID> enteredIds) {
        this.m_context = context;
        this.members = members;
        this.recyclerViewListener = recyclerViewListener;
        this.m_downloader = UserProfileImageDownloader.instanceOf(ImagePlaceholder.CONVERSATION_MEMBERS);
        this.m_enteredIds = enteredIds;
    }

    @Override
    public MembersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.conversation_members_view_entry, parent, false);
        return new MembersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MembersViewHolder holder, int position) {
        ConversationMembersView.MemberEntry employee = members.get(position);

        // Holders are recycled, so visibility and description are reset on every bind before the
        // entry-specific branches change them.
        holder.memberAvatar .setVisibility(View.VISIBLE);
        holder.memberAvatar .setContentDescription(employee.DisplayName);
        holder.memberInitials.setVisibility(View.GONE);

        // At most two initials are taken; the text is set even while hidden so that the avatar
        // view can reveal it as an overlay after initialize().
        String initials = PeopleUtils.convertDisplayNameToInitials(employee.DisplayName, 2);
        holder.memberInitials.setText(initials);
        // Rebound on each bind, so a recycled holder always reports clicks to this adapter's
        // listener.
        holder.bindListener(recyclerViewListener);

        // handle special case of plus icon
        if(employee.ID.toLong() == PLUS_ID) {
            holder.memberAvatar.setImageResource(R.drawable.ic_ico_contact_plus);
            holder.memberAvatar.setContentDescription(m_context.getString(R.string.conversation_members_bar_view_members_content_desc));
            return;
        }

        // normal conversation members
        // full opacity for members in the conversation, dimmed for the others
        ViewFacade.setAlpha(holder.memberAvatar, m_enteredIds.contains(employee.ID) ? 255 : m_context.getResources().getInteger(R.integer.offline_alpha));
        long lBaId = employee.ID.toLong();
        // A missing image ID becomes 0, which the overlay check below treats as "no image".
        long lScaledImageId = employee.ScaledImageId != null ? employee.ScaledImageId.toLong() : 0l;
        long lProfileImageId = employee.ProfileImageId != null ? employee.ProfileImageId.toLong() : 0l;
        ImageType imageType = ImageType.USER;

        if (employee.IsStubUser) {
            // Set custom symbol if the user is a stub user
            holder.memberAvatar.setImageResource(ImagePlaceholder.USER_PROFILE_STUB_24.getResourceId());
        }
        else if (employee.IsExternalUser) {
            // Set custom symbol if the user is not a tenant user
            holder.memberAvatar.setImageResource(ImagePlaceholder.USER_PROFILE_EXTERNAL_24.getResourceId());
        }
        else {
            ImageKey key = new ImageKey(lBaId, lScaledImageId, lProfileImageId, imageType);
            // With scaled and profile image IDs both 0, the overlay is shown: the avatar view
            // swaps any delivered bitmap for its background and shows the initials. If either ID
            // is nonzero, the photo is shown and the initials are hidden.
            boolean bShowOverlayView = (0l == lScaledImageId) && (0l == lProfileImageId);
            holder.memberAvatar.initialize(holder.memberInitials, bShowOverlayView);

            // The downloader delivers its result into memberAvatar, whose setImageBitmap applies
            // the overlay choice made by initialize() just above.
            m_downloader.download(key, holder.memberAvatar);
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Inner (non-static) class, so the constructor can read the adapter's m_context for the
     * initials text color.
     */
    class MembersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MemberImageView memberAvatar;
        TextView memberInitials;
        RecyclerViewListener listener;

        MembersViewHolder(View itemView) {
            super(itemView);

            memberAvatar = itemView.findViewById(R.id.conversation_members_view_entry_image);
            memberInitials = itemView.findViewById(R.id.conversation_members_view_entry_initials);
            memberInitials.setTextColor(m_context.getResources().getColor(R.color.oracle_bark));

            itemView.setOnClickListener(this);
        }

        void bindListener(RecyclerViewListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
            // current adapter position, so listeners should check for it.
            listener.onItemClicked(v, getAdapterPosition());
        }
    }
}
