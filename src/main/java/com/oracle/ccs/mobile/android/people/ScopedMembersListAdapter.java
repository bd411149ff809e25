/*
 * Binds conversation members to checkable rows, each showing a styled display name and an avatar.
 * The constructor stores the click listener and builds two group avatar downloaders, and
 * setExistingUsers supplies the ids that getView later marks as checked. Each getView call reuses
 * or inflates a row, then picks a downloader by member kind (user, IDCS group per
 * WelvatecUtils.isIDCSGroup, or other group). It also tags the row with the member id and sets its
 * checked state.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.ui.StylingUtil;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Arrays;
import java.util.List;

import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.user.infos.XUserInfo;

public class ScopedMembersListAdapter extends BaseListAdapter<XConversationMemberInfo> {

    /**
     * Rows are inflated from this fixed layout, whatever resource id the constructor receives.
     */
    private static final int s_iLayoutId = R.layout.person_add_row;

    /**
     * Holds the avatar view of the row most recently bound by getView, and is overwritten on every
     * call.
     */
    protected ImageView m_personImage;

    /**
     * Copy of the ids to pre-check. Arrays.binarySearch in getView finds matches only when this
     * array is sorted ascending. It stays null until a non-empty array is set.
     */
    private long[] m_existingUsers;


    /**
     * Like m_personImage, this points at the last row bound, not at any fixed position.
     */
    private CheckedTextView m_checkedTextView = null;
    private View.OnClickListener m_scopedConversationListener = null;
        
    // facade images
    private final AvatarImageDownloader m_groupCECImageDownloader;
    /**
     * Group avatars use one of these two downloaders, which differ only in placeholder and are
     * chosen per group in getView.
     */
    private final AvatarImageDownloader m_groupIDCSImageDownloader;


    public ScopedMembersListAdapter(Context context, int resource, View.OnClickListener scopedConversationListener, List<XConversationMemberInfo> users) {
        super(context, resource, users );

        m_iLayoutId = resource;
        m_scopedConversationListener = scopedConversationListener;
                        
        m_groupCECImageDownloader = AvatarImageFacade.getImageViewDownloader( AvatarImageFacade.AvatarType.GROUP, ImagePlaceholder.GROUP_CEC_LIST );
        m_groupIDCSImageDownloader = AvatarImageFacade.getImageViewDownloader( AvatarImageFacade.AvatarType.GROUP, ImagePlaceholder.GROUP_IDCS_LIST );
 
    }


    /**
     * Copies the array so later changes by the caller don't alter which rows are checked. A null
     * or empty argument is ignored, so an earlier set of ids stays in effect.
     */
    public void setExistingUsers( long[] existingUsers ) {
        
        if ( null != existingUsers && existingUsers.length != 0 ) {
            m_existingUsers = new long[ existingUsers.length ];
            System.arraycopy( existingUsers, 0, m_existingUsers, 0, existingUsers.length );
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are, so only a null convertView needs inflating.
        if ( null == convertView ) {

            LayoutInflater inflater = LayoutInflater.from( getContext() );
            convertView = inflater.inflate( s_iLayoutId, null );
                               
        }

        m_personImage = (ImageView) convertView.findViewById(R.id.osn_image_avatar);

        m_checkedTextView = (CheckedTextView) convertView.findViewById( android.R.id.text1 );
        // One listener serves every row and can tell rows apart by the member id stored in the tag
        // below.
        m_checkedTextView.setOnClickListener(m_scopedConversationListener);

        XConversationMemberInfo item = getItem( position );
        ImageKey imageKey;

        // Reset before binding, because a recycled row may still be checked from the member it
        // showed before.
        m_checkedTextView.setChecked(false);

        if ( item.MemberInfo instanceof XUserInfo ) {
            m_checkedTextView.setText(StylingUtil.buildStyledString(((XUserInfo) item.MemberInfo).DisplayName,
                R.style.generic_row_item_main_text_alt));

            imageKey = AvatarImageFacade.getImageKey( item.MemberInfo );
            m_avatarImageDownloader.download(imageKey, m_personImage);

        } else {

            // Any member that is not an XUserInfo must be an XGroupInfo, or this cast throws
            // ClassCastException.
            XGroupInfo groupInfo = (XGroupInfo) item.MemberInfo;
            m_checkedTextView.setText(StylingUtil.buildStyledString(groupInfo.DisplayName,
                R.style.generic_row_item_main_text_alt));

            imageKey = AvatarImageFacade.getImageKey( item.MemberInfo );
            if ( WelvatecUtils.isIDCSGroup( groupInfo ) ) {
                m_groupIDCSImageDownloader.download( imageKey, m_personImage );

            } else {
                m_groupCECImageDownloader.download( imageKey, m_personImage );

            }
        }

        m_checkedTextView.setTag(item.MemberInfo.ID.toLong());
        // Cleared again so that only the existing-ids test below can check the row.
        m_checkedTextView.setChecked(false);

        // binarySearch returns a negative value when the id is absent. For example, searching 7 in
        // {3, 5, 9} returns -3, so the row stays unchecked.
        if (m_existingUsers != null && m_existingUsers.length > 0 && Arrays.binarySearch(m_existingUsers, item.MemberInfo.ID.toLong()) > -1) {
            m_checkedTextView.setChecked(true);
        }

        return convertView;
    }
}
