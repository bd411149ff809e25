/*
 * Binds rows of members that can be added, each with a check box, to a list built on
 * BaseListAdapter. newView attaches a MemberViewHolder to each row, and getView fills it with a
 * name, an avatar, a check box and a status line. Whether a box starts checked depends on where
 * the member is looked up: registered members in the checked list, the rest in the added-members
 * list. Both lists are held by reference from the constructor. Every check box carries its member
 * and position as tags and shares one click listener, which is how clicks find their row.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.ImageType;
import com.oracle.ccs.mobile.android.ui.ResourceImageGetter;
import com.oracle.ccs.mobile.android.ui.TouchArea;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.ui.adapters.MemberViewHolder;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

/**
 * Adapter for the list of members that can be added, each row with a check box.
 */
public class MemberAddAdapter extends BaseListAdapter<SearchMember> {

    /**
     * The checked and added-member lists are kept by reference, so changes the caller makes show
     * on the next getView.
     */
    public MemberAddAdapter(final Context context,
                            final View.OnClickListener onClickListener,
                            List<SearchMember> _members,
                            List<SearchMember> _checkedItemList,
                            boolean _bAllowAddingOutsideUser,
                            List<SearchMember> _addedMembers) {
        super(context, R.layout.person_add_list_row, _members);

        m_onClickListener = onClickListener;
        m_imageDownloader = AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.USER,
                                                                     ImagePlaceholder.USER_LIST);

        m_groupCECImageDownloader = AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.GROUP,
                                                                             ImagePlaceholder.GROUP_CEC_LIST);
        m_groupIDCSImageDownloader = AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.GROUP,
                                                                              ImagePlaceholder.GROUP_IDCS_LIST);

        m_checkedItemList  = _checkedItemList;
        // Alpha used to fade avatars of deprovisioned members, read once from resources.
        m_iDeprovisionedAlpha = context.getResources().getInteger(R.integer.deprovisioned_alpha);
        m_bAllowAddingOutsideUser = _bAllowAddingOutsideUser;
        m_resourceImageGetter = new ResourceImageGetter(context);
        m_addedMembers = _addedMembers;
    }

    /**
     * Builds the holder once per new row and stores it as the view tag; the More view stays hidden
     * for this list.
     */
    @Override
    public View newView(final Context context, final int position, ViewGroup parent) {

        View view = super.newView(context, position, parent);

        MemberViewHolder holder = new MemberViewHolder(view);
        holder.MoreView.setVisibility(View.GONE);

        view.setTag(holder);
        return view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);

        String memberStatus = null;

        final SearchMember selMember = getItem(position);
        // A position with no member yields no row view.
        if (selMember == null) {
            return null;
        }

        // The tag is expected to hold the MemberViewHolder set in newView.
        final MemberViewHolder holder = (MemberViewHolder) rowView.getTag();

        // Outsiders get their name HTML-encoded inside a coloured font tag, followed by an inline
        // image that m_resourceImageGetter resolves from the "outsider_people" name.
        if (selMember.Outsider) {
            String externalIcon = "outsider_people";
            String htmlExternalUser = String.format("<font color='#851fc0'>%s</font>  <img src='%s' />",
                    selMember.Name != null ? TextUtils.htmlEncode(selMember.Name) : null,
                    externalIcon);
            holder.MemberName.setText(Html.fromHtml(htmlExternalUser, m_resourceImageGetter, null));
        } else {
            holder.MemberName.setText(selMember.Name);
        }
        // Re-enabled on every bind because a deprovisioned member disables it further down.
        holder.RowCheck.setEnabled(true);

        // Registered members are matched in m_checkedItemList, others in m_addedMembers; contains
        // relies on SearchMember equality, and a null list means unchecked.
        boolean alreadyChecked = false;
        if (selMember.Registered) {
            if(m_checkedItemList != null) {
                alreadyChecked = m_checkedItemList.contains(selMember);
            }
        } else {
            if(m_addedMembers != null) {
                alreadyChecked = m_addedMembers.contains(selMember);
            }
        }
        holder.RowCheck.setChecked(alreadyChecked);
        // The member and its position ride on the check box so the shared click listener can tell
        // which row was tapped.
        holder.RowCheck.setTag(selMember);
        holder.RowCheck.setTag(R.id.osn_tag_position, Integer.valueOf(position));
        holder.RowCheck.setOnClickListener(m_onClickListener);

        // Widens the check box's touch target within the row.
        TouchArea.expand(rowView, holder.RowCheck, 16);

        // Types other than the three handled here leave memberStatus null, which hides the status
        // line.
        switch (selMember.Type) {
            case USER:
                long itemId = selMember.Id;
                ImageType type = ImageType.USER;

                // Stub and external users show fixed placeholders; other users have their avatar
                // downloaded by key.
                if (selMember.StubUser) {
                    holder.AvatarImage.setImageResource(ImagePlaceholder.USER_PROFILE_STUB_24.getResourceId());
                } else if (selMember.ExternalUser) {
                    holder.AvatarImage.setImageResource(ImagePlaceholder.USER_PROFILE_EXTERNAL_24.getResourceId());
                } else {
                    ImageKey key = new ImageKey(selMember.Id, selMember.ScaledImageId, selMember.ProfileImageId, type);
                    m_imageDownloader.download(key, holder.AvatarImage);
                }

                memberStatus = selMember.Email;

                // An unregistered user shows the e-mail as the name and an empty but visible
                // status line.
                if (!selMember.Registered) {
                    // User is not provisioned in the CE: show the e-mail in place of the name.
                    ViewFacade.setAlpha(holder.AvatarImage, 255);

                    holder.MemberName.setText(memberStatus);
                    holder.RowCheck.setEnabled(true);
                    memberStatus = "";
                } else {
                    ViewFacade.setAlpha(holder.AvatarImage, 255);
                    // User is from CE so check if they're deprovisioned and take the necessary action.
                    if (selMember.Deprovisioned) {
                        // Deprovisioned members are faded and cannot be checked; otherwise a
                        // recommendation reason, if present, replaces the e-mail as status.
                        ViewFacade.setAlpha(holder.AvatarImage, m_iDeprovisionedAlpha);
                        holder.RowCheck.setEnabled(false);
                        memberStatus = getContext().getResources().getString(R.string.contact_deprovisioned);
                    } else if (selMember.RecommendationReason != null) {
                        memberStatus = selMember.RecommendationReason;
                    }
                }
                break;

            case GROUP_PRIVATE :
            case GROUP_PUBLIC :
                ViewFacade.setAlpha(holder.AvatarImage, 255);

                // The placeholder matching the group kind is set first, then the download for that
                // key is started.
                int groupCECDrawerId = ImagePlaceholder.GROUP_CEC_LIST.getResourceId();
                int groupIDCSDrawerId = ImagePlaceholder.GROUP_IDCS_LIST.getResourceId();
                boolean isIDCSGroup = WelvatecUtils.isIDCSGroup(selMember);
                if (isIDCSGroup) {
                    holder.AvatarImage.setImageResource(groupIDCSDrawerId);
                } else {
                    holder.AvatarImage.setImageResource(groupCECDrawerId);
                }
                if (selMember.Deprovisioned) {
                    ViewFacade.setAlpha(holder.AvatarImage, m_iDeprovisionedAlpha);
                    holder.RowCheck.setEnabled(false);
                }
                ImageKey key = new ImageKey(selMember.Id, selMember.ScaledImageId, selMember.ProfileImageId, ImageType.GROUP);
                if (isIDCSGroup) {
                    m_groupIDCSImageDownloader.download(key, holder.AvatarImage);
                } else {
                    m_groupCECImageDownloader.download(key, holder.AvatarImage);
                }
                // Member or Members?
                Resources rez = getContext().getResources();
                // Example: 1 member uses the singular string and 5 the plural one, each formatted
                // with the count.
                int groupResourceId = selMember.NumOfMembers == 1 ? R.string.groups_number_members_one : R.string.groups_number_members_other;
                String statusText = rez.getString(groupResourceId, selMember.NumOfMembers);
                // A group with zero members keeps a null status, so its status line is hidden.
                if (selMember.NumOfMembers != 0) {
                    memberStatus = statusText;
                }
                break;

        }

        // Start with visibility gone, make it visible if we have something to put in it.
        if (memberStatus != null) {
            // An empty string still counts as something to show here, which keeps the line visible
            // for unregistered users.
            holder.MemberStatus.setVisibility(View.VISIBLE);
            holder.MemberStatus.setText(memberStatus);
        } else {
            holder.MemberStatus.setVisibility(View.GONE);
        }

        return rowView;
    }

    private final AvatarImageDownloader m_imageDownloader;
    private final AvatarImageDownloader m_groupCECImageDownloader;
    private final AvatarImageDownloader m_groupIDCSImageDownloader;

    private final boolean m_bAllowAddingOutsideUser;

    private final ResourceImageGetter m_resourceImageGetter;

    protected final View.OnClickListener m_onClickListener;

    /**
     * Looked up for registered members; m_addedMembers serves the unregistered ones.
     */
    private final List<SearchMember> m_checkedItemList;
    private List<SearchMember> m_addedMembers;

    private final int m_iDeprovisionedAlpha;
}
