/*
 * Binds conversation members to list rows. Each row shows a name, a status line and an avatar,
 * plus an optional "more" button. Users get styled names, and outsiders get coloured HTML with an
 * icon. Stub and external users get fixed icons, while other users get a downloaded avatar.
 * Deleted or disabled users are dimmed and labelled. Groups show a member count and an avatar from
 * either the IDCS or the non-IDCS group downloader. The "more" button appears only when a listener
 * was given and action mode is off; onActionModeStateChanged rebinds all rows when that mode
 * changes.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.ccs.documents.android.ActionModeListener;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.groups.GroupListAdapter;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.ui.ResourceImageGetter;
import com.oracle.ccs.mobile.android.ui.StylingUtil;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.ui.adapters.MemberViewHolder;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

public final class ConversationMemberListAdapter extends BaseListAdapter<XConversationMemberInfo> implements ActionModeListener{

    private XConversationInfo m_conversation = null;
    private XConversationRole m_role = XConversationRole.NONE;

    /**
     * Alpha from a resource, applied to avatars of deleted or disabled users.
     */
    private final int m_iDeprovisionedAlpha;
    private final AvatarImageDownloader m_groupCECImageDownloader;
    private final AvatarImageDownloader m_groupIDCSImageDownloader;
    private final boolean m_bScopingSame;
    private final ResourceImageGetter m_resourceImageGetter;
    private final View.OnClickListener m_moreViewClickListener;
    /**
     * Mirrors the host's action-mode state; showMoreButton reads it on every bind.
     */
    private boolean actionModeActive;

    public ConversationMemberListAdapter(Context context,
                                         List<XConversationMemberInfo> conversationMembers,
                                         Set<XObjectID> initialSelectedItems,
                                         boolean bScopingSame,
                                         View.OnClickListener moreViewClickListener) {
        super(context, R.layout.people_list_row, conversationMembers);
        actionModeActive = false;
        final Resources resources = context.getResources();

        m_iDeprovisionedAlpha = resources.getInteger(R.integer.deprovisioned_alpha);
        m_groupCECImageDownloader = AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.GROUP, ImagePlaceholder.GROUP_CEC_LIST);
        m_groupIDCSImageDownloader = AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.GROUP, ImagePlaceholder.GROUP_IDCS_LIST);
        m_bScopingSame = bScopingSame;
        m_resourceImageGetter = new ResourceImageGetter(context);
        m_moreViewClickListener = moreViewClickListener;
    }

    public void setConversation(XConversationGetInfo conversationGetInfo)
    {
        m_role = conversationGetInfo.ConversationRole;
        m_conversation = conversationGetInfo.ConversationInfo;
    }

    @Override
    public View newView(Context context, int position, ViewGroup vg) {

        View view = super.newView(context, position, vg);

        // The holder is created once per new row view and read back from the tag in getView.
        MemberViewHolder holder = new MemberViewHolder(view);
        view.setTag(holder);

        ListViewUtil.addForwardingOnClickListeners(view, true);

        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup vg) {

        view = super.getView(position, view, vg);
        final Context context = getContext();

        final MemberViewHolder holder = (MemberViewHolder) view.getTag();

        // Status is made visible again and the avatar opaque again on every bind, because row
        // views are reused.
        holder.MemberStatus.setVisibility(View.VISIBLE);
        ViewFacade.setAlpha(holder.AvatarImage, FULL_OPAQUE);

        final XConversationMemberInfo xmemberInfo = getItem(position);

        final XMemberInfo memberInfo = xmemberInfo.MemberInfo;
        final ObjectType type = ObjectType.findTypeById(memberInfo.ObjectType);
        switch (type) {

            case USER:
                final XUserInfo user = (XUserInfo) memberInfo;

                if ( user.IsOutsider ){
                    // The display name is HTML-encoded before it goes into the markup, so
                    // characters such as < in a name appear as text; the img source is resolved by
                    // m_resourceImageGetter.
                    final String outsiderTxt = "<font color='#851fc0'>%s</font>  <img src='outsider_people' />";
                    holder.MemberName.setText( Html.fromHtml(String.format(outsiderTxt, TextUtils.htmlEncode(user.DisplayName)), m_resourceImageGetter, null) );
                } else {
                    final CharSequence memberName = StylingUtil.buildStyledString(user.DisplayName, R.style.generic_row_item_main_text_alt);
                    holder.MemberName.setText(memberName);
                }

                final ImageKey imageKey = AvatarImageFacade.getImageKey(user);

                // Stub users, then external users, get fixed drawables; only other users start an
                // avatar download.
                if ( user.isStubUser()) {
                    holder.AvatarImage.setImageResource(R.drawable.ic_user_stub_56);
                } else if ( user.IsExternalUser ){
                    holder.AvatarImage.setImageResource(R.drawable.ic_user_external_56);
                } else  {
                    m_avatarImageDownloader.download(imageKey, holder.AvatarImage);
                }

                // Deleted and disabled users are treated alike. An external one shows the external
                // label, a space, then the deprovisioned label.
                final boolean bDeprovisioned = memberInfo.Deleted || !memberInfo.Enabled;
                final long memeberId = memberInfo.ID.toLong();

                if (bDeprovisioned) {
                    ViewFacade.setAlpha(holder.AvatarImage, m_iDeprovisionedAlpha);
                    String status = context.getString(R.string.contact_deprovisioned);
                    if ( user.IsExternalUser ) {
                        String external_status = context.getString(R.string.contact_external_user);
                        status = external_status + " " + status;
                    }
                    holder.MemberStatus.setText(status);
                } else {
                    // The status is cleared explicitly so that text from a reused row does not
                    // remain.
                    holder.MemberStatus.setText("");
                }

                break;
            case GROUP:
                final XGroupInfo group = (XGroupInfo) memberInfo;

                final int groupCECResId = ImagePlaceholder.GROUP_CEC_LIST.getResourceId();
                final int groupIDCSResId = ImagePlaceholder.GROUP_IDCS_LIST.getResourceId();
                holder.MemberName.setText(group.Name);
                holder.MemberStatus.setText(GroupListAdapter.getMembersCountText(context, group));
                // The placeholder is set first and then the download starts, so a reused row does
                // not keep another member's avatar while the image loads.
                boolean isIDCS = WelvatecUtils.isIDCSGroup(group);
                if (isIDCS) {
                    holder.AvatarImage.setImageResource(groupIDCSResId);
                } else {
                    holder.AvatarImage.setImageResource(groupCECResId);
                }

                ImageKey groupImageKey = AvatarImageFacade.getImageKey(memberInfo);
                if (isIDCS) {
                    m_groupIDCSImageDownloader.download(groupImageKey, holder.AvatarImage);
                } else {
                    m_groupCECImageDownloader.download(groupImageKey, holder.AvatarImage);
                }

                break;
            default:
                s_logger.log(Level.WARNING, "Unable to handle unknown member type of ''{0}'' when showing conversation members.", type);
        }

        // The listener is attached only when the button will be visible; the visibility lines
        // below hide both the button and its divider otherwise.
        if (showMoreButton()) {
            holder.MoreView.setOnClickListener(m_moreViewClickListener);
        }

        final int moreVisibility = showMoreButton() ? View.VISIBLE : View.GONE;
        holder.MoreDivider.setVisibility(moreVisibility);
        holder.MoreView.setVisibility(moreVisibility);

        return view;
    }

    @Override
    public void onActionModeStateChanged(boolean actionModeActive) {
        // Rows are rebound only on a real change, which shows or hides every row's "more" button.
        if (actionModeActive != this.actionModeActive) {
            this.actionModeActive = actionModeActive;
            this.notifyDataSetChanged();
        }
    }

    public boolean showMoreButton() {
        // Hidden during action mode, and hidden always when no listener was given.
        return !actionModeActive && m_moreViewClickListener != null;
    }
}
