package com.oracle.ccs.mobile.android.groups;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.ActionModeListener;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.preferences.AdvancedFragment;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.conversation.async.RemoveGroupMemberTask;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.people.async.ContactManagementTask;
import com.oracle.ccs.mobile.android.ui.StylingUtil;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.ui.adapters.MemberViewHolder;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.group.infos.XGroupDetailsInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

/**
 * Displays group members and provides the context menu to take action against
 * the members.
 */
public final class GroupMemberListAdapter extends BaseListAdapter<WelvatecObject>
                                          implements ActionModeListener{

	/**
	 * The logger for this application.
	 */
    protected final static Logger s_logger = 
            Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Utility used to download avatar images.
     */
    private final AvatarImageDownloader m_imageDownloader;

    // Separate downloaders for groups, because the placeholder differs
    // between IDCS groups and CEC groups.
	private final AvatarImageDownloader m_groupCECImageDownloader;
	private final AvatarImageDownloader m_groupIDCSImageDownloader;

    /**
     * Enables users to remove a member from the group if the client has
     * permission to do so.
     */
    private final MoreViewClickListener m_moreViewClickListener = 
            new MoreViewClickListener();

    /**
     * Callback that will be notified if asynchronous tasks are started.
     */
    private final IAsyncTaskCallback m_callback;

    /**
     * The intended view mode for the adapter. If true then a more view will be
     * provided, otherwise not.
     */
    private final boolean m_bMoreRowActionEnabled;

	private final int m_iDeprovisionedAlpha;

    /**
     * Creates a new adapter for displaying group members.
     * @param context The Android app context.
     * @param task The callback for tasks.
     * @param group The group whose members are being rendered.
     * @param members The members themselves.
     * @param suggestions Contact suggestions; not used by this adapter.
     * @param rowActionEnabled Show the overlay row icon if so.
     */
    public GroupMemberListAdapter(
            Context context,
            IAsyncTaskCallback task,
            XGroupDetailsInfo group,
            List<WelvatecObject> members, 
            Set<XObjectID> suggestions,
            boolean rowActionEnabled) {
        
        super(context, R.layout.people_list_row, members);
        m_callback = task;
        m_bMoreRowActionEnabled = rowActionEnabled;
        setGroup(group);

        m_imageDownloader = 
            AvatarImageFacade.getImageViewDownloader(
                    AvatarImageFacade.AvatarType.USER, 
                    ImagePlaceholder.USER_LIST);

        // A separate downloader is kept for each group placeholder because IDCS and CEC groups use
        // different placeholder images.
        m_groupCECImageDownloader = 
            AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.GROUP, 
                    ImagePlaceholder.GROUP_CEC_LIST);
        
        m_groupIDCSImageDownloader=
            AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.GROUP, 
                    ImagePlaceholder.GROUP_IDCS_LIST);

        // Alpha for deprovisioned avatars, read from resources; it uses the same scale where 255
        // is fully opaque.
        m_iDeprovisionedAlpha = 
        	context.getResources().getInteger(R.integer.deprovisioned_alpha);
    }

    private boolean actionModeActive = false;

    public void onActionModeStateChanged(boolean active) {
        // Rebinding only on a real change avoids redundant refreshes; a refresh makes every row
        // re-check showMoreView so the more button hides or reappears while action mode is
        // toggled.
        if(active != actionModeActive){
            actionModeActive = active;
            notifyDataSetChanged();
        }
    }

    public boolean showMoreView(){
        return m_bMoreRowActionEnabled
               && !actionModeActive
               && m_moreViewClickListener != null;
    }

    private XGroupInfo m_group = null;
    /**
     * Membership is assumed until setGroupMember says otherwise.
     */
    private boolean m_bIsGroupMember = true;
    private boolean m_bGroupManageable = false;

    /**
     * A null group leaves the previous group and manage flag unchanged. With no group ever set,
     * tapping the more button opens no menu.
     */
    public void setGroup(XGroupDetailsInfo group) {
        if (group == null) {
            return;
        }
        
        this.m_group = group.GroupInfo;
        this.m_bGroupManageable = group.GroupManageable;
    }
    
    public void setGroupMember(boolean bIsMember) {
        this.m_bIsGroupMember = bIsMember;
    }

    /**
     * Log the method calls in this class.
     * @param message The message to log.
     */
    public static void log(String message) {
        // All logging in this adapter goes through the activity's logger.
        GroupDetailsActivity.log(message);
    }

    /**
     * Create a new view if there is no current view that can be reused.
     * @param context The app context.
     * @param position The position in the list.
     * @param parent The parent view.
     */
    @Override
    public View newView(Context context, int position, ViewGroup parent) {
    	log("newView");
    	View view = super.newView(context, position, parent);
        // One holder per inflated view, kept as the view's tag, so recycled rows reuse it in
        // getView.
        final MemberViewHolder restoredHolder = new MemberViewHolder(view);
        restoredHolder.MoreView.setOnClickListener(m_moreViewClickListener);
        // With row actions disabled the button and divider start hidden; getView keeps them hidden
        // because showMoreView is then false.
        if (!m_bMoreRowActionEnabled) {
            restoredHolder.MoreView.setVisibility(View.GONE);
            restoredHolder.MoreDivider.setVisibility(View.GONE);
        }

        // Stick the view holder on the view for reuse.
    	view.setTag(restoredHolder);
    	
        return view;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = super.getView(position, convertView, parent);
    	
    	Context context = getContext();
    	// The cast relies on every row view having come from newView, which stores a
    	// MemberViewHolder as the tag.
    	MemberViewHolder holder = (MemberViewHolder)view.getTag();
    	
    	WelvatecObject object = getItem(position);
    	
    	boolean showRowActions = true;
        XMemberInfo rowItem = null;

        ListViewUtil.addForwardingOnClickListeners(view, false);

        // Undo any translucent views.
        ViewFacade.setAlpha(holder.AvatarImage, 255);
        
        // Any object type other than USER is bound as a group row, so GroupInfo must be set for
        // those objects.
        if (object.Type == ObjectType.USER) {
        	// A user row.
            XUserInfo member = object.UserInfo;

            rowItem = member;
            long memberID = member.ID.toLong();
            holder.MemberName.setText(StylingUtil.buildStyledString(
                    member.DisplayName, R.style.generic_row_item_main_text_alt));
        	
            // Deleted or disabled users are shown as deprovisioned.
            boolean bDeprovisioned = member.Deleted || !member.Enabled;

            // Deleted or disabled users start no avatar download; the placeholder is dimmed. The
            // full-opacity reset earlier in getView undoes this dimming when the view is recycled
            // for another row.
            if(bDeprovisioned){
            	holder.MemberStatus.setText(R.string.contact_deprovisioned);
            	holder.AvatarImage.setImageResource(
            	        ImagePlaceholder.USER_LIST.getResourceId());
            	ViewFacade.setAlpha(holder.AvatarImage, m_iDeprovisionedAlpha);
            }else{
            	holder.MemberStatus.setText("");
            	ImageKey memberImageKey =
                        AvatarImageFacade.getImageKey(member);
            	m_imageDownloader.download(memberImageKey,
                                                      holder.AvatarImage);
            }
        } else {
        	// Is this row a Group?
            XGroupInfo groupinfo = object.GroupInfo;

            rowItem = groupinfo;
            int groupPlaceholderCEC =
                    ImagePlaceholder.GROUP_CEC_LIST.getResourceId();
            int groupPlaceholderIDCS =
                    ImagePlaceholder.GROUP_IDCS_LIST.getResourceId();
            holder.MemberName.setText(groupinfo.Name);
            boolean isIDCSGroup = 
                    WelvatecUtils.isIDCSGroup(groupinfo);
            // The placeholder is set before the download starts so a recycled view does not show
            // the previous row's avatar while the new image loads.
            if (isIDCSGroup) {
            	holder.AvatarImage.setImageResource(groupPlaceholderIDCS);
            } else{
            	holder.AvatarImage.setImageResource(groupPlaceholderCEC);
            }
            
            // Set the group image
            ImageKey groupImageKey =
                    AvatarImageFacade.getImageKey(groupinfo);
            if (isIDCSGroup) {
                m_groupIDCSImageDownloader.download(groupImageKey,
                                                    holder.AvatarImage);
            } else {
                m_groupCECImageDownloader.download(groupImageKey,
                                                   holder.AvatarImage);
            }
            
            // Set the number of members
            boolean plural = groupinfo.GroupNUsers != 1;
            // Only a count of exactly 1 uses the singular string; 0 and 5, for example, both use
            // the plural form.
            String resourceId = plural ? 
                    context.getResources()
                            .getString(
                                    R.string.groups_number_members_other,
                                    groupinfo.GroupNUsers)
                    : context.getResources().getString(
                                    R.string.groups_number_members_one,
                                    groupinfo.GroupNUsers);
            holder.MemberStatus.setText(resourceId);
        }
        
        // The member tag is rewritten on every bind because row views are recycled; the click
        // listener reads the tag to find which row was tapped.
        if (showMoreView()) {
            m_moreViewClickListener.setTags(holder.MoreView, rowItem);
            holder.MoreView.setOnClickListener(m_moreViewClickListener);
        }else{
            showRowActions = false;
        }
        
        // Show or hide the more view and its divider.
        int vis = showRowActions? View.VISIBLE : View.GONE;
        // Visibility is set both ways on every bind, since a recycled view may have been hidden or
        // shown for a different state.
        holder.MoreDivider.setVisibility(vis);
        holder.MoreView.setVisibility(vis);
    	
    	return view;
    }

    /**
     * Handles user taps on the more button for group members in the group
     * member list view.
     */
    private final class MoreViewClickListener 
                        implements View.OnClickListener, 
                                   PopupMenu.OnMenuItemClickListener {

        /**
         * Holds the contact information when a context menu is displayed.
         */
        private XMemberInfo m_member;

        @Override
        public void onClick(View view) {
            log("onClick");
            
            // The tapped member is kept in a field so onMenuItemClick acts on the row whose popup
            // was opened last.
            m_member =
                    (XMemberInfo) view.getTag(R.id.osn_row_action_tag_member);
            log("member=" + (m_member != null ? m_member.DisplayName : null));
            log("group=" + (m_group != null ? m_group.DisplayName : null));
            
            // No popup is shown unless both the member and the group are known.
            if (m_member != null && m_group != null) {
                Context context = getContext();

                PopupMenu popup = new PopupMenu(context, view);
                popup.setOnMenuItemClickListener(this);
                popup.inflate(R.menu.group_member_list_more_menu);
                Menu menu = popup.getMenu();

                // Show profile or group info based on the object type.
                long memberID = m_member.ID.toLong();
                long userID = Welvatec.getUserId();
                boolean self = memberID == userID;
                boolean bIsUser =
                        ObjectType.findTypeById(m_member.ObjectType) == ObjectType.USER;

                // Exactly one of profile and group info is shown, depending on whether the row is
                // a user.
                menu.findItem(R.id.osn_contextmenu_profile).setVisible(bIsUser);
                menu.findItem(R.id.osn_contextmenu_group_info).setVisible(!bIsUser);

                // Hide the Group member menu item based on the user's
      	        // preferences.
                boolean showRemoveMember = 
                    AdvancedFragment.isGroupsEnabled()
                    && m_bIsGroupMember
                    && m_bGroupManageable
                    && !self;
                menu.findItem(R.id.osn_contextmenu_group_remove_member)
                    .setVisible(showRemoveMember);
                
                popup.show();
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            log("onMenuItemClick=" + item.getItemId());

            Intent startActivity = null;
            Context context = getContext();

            switch (item.getItemId()) {
                // These cases use m_member from the most recent onClick.
                case R.id.osn_contextmenu_profile:
                    startActivity = 
                        OSNIntentGenerator.buildIntentForPersonDetail(
                                m_member.ID.toLong());
                    context.startActivity(startActivity);
                    return true;

                case R.id.osn_contextmenu_group_info:
                    // Group details need the member's ID, name and wall ID.
                    startActivity = OSNIntentGenerator
                        .buildIntentForGroupDetail(m_member.ID.toLong(),
                                                   m_member.Name,
                                                   m_member.WallID.toLong());
                    context.startActivity(startActivity);
                    return true;

                // The add and remove contact tasks differ only in the boolean flag, and neither
                // reports back to m_callback.
                case R.id.osn_contextmenu_contact_add:
                    ContactManagementTask addTask =
                                new ContactManagementTask(
                                        null, 
                                        true);
                    addTask.execute(m_member.ID);
                    return true;

                case R.id.osn_contextmenu_contact_remove:
                    ContactManagementTask removeTask =
                            new ContactManagementTask(
                                    null,
                                    false);
                    removeTask.execute(m_member.ID);
                    return true;

                case R.id.osn_contextmenu_group_remove_member:
                    removeMember(m_member);
                    return true;

                default:
                    // The doubled quotes are MessageFormat escapes, so an ID of 42 is logged as
                    // '42'.
                    s_logger.log(Level.WARNING, "[groups]Unknown overlay menu item ID ''{0}'' received the click event.", item.getItemId());
                    return false;
            }
        }
        
        private void removeMember(XMemberInfo member) {
            long userID = Welvatec.getUserId();
            boolean isSelf = member.ID.toLong() == userID;

            // Removing oneself asks for confirmation first; other members are removed at once.
            if (isSelf) {
                SelfRemovalClickListener selfRemovalClickListener =
                        new SelfRemovalClickListener(m_group);

                Context context = GroupMemberListAdapter.this.getContext();
                String message =
                    context.getString(
                            R.string.group_delete_group_self_dialog_message,
                            m_group.DisplayName);

                new AlertDialog.Builder(context)
                    .setTitle(R.string.remove_confirmation_dialog_title)
                    .setMessage(message)
                    .setPositiveButton(
                            R.string.button_yes,
                            selfRemovalClickListener)
                    .setNegativeButton(
                            R.string.button_no,
                            selfRemovalClickListener)
                    .show();
            } else {
                // The removal task takes a list of IDs, so a single member is wrapped in a
                // one-element list.
                List<XObjectID> members = new ArrayList<XObjectID>(1);
                members.add(member.ID);

                RemoveGroupMemberTask removeMemberTask =
                        new RemoveGroupMemberTask(m_callback, m_group.ID, members);
                removeMemberTask.execute();
            }
        }

        private void setTags(
                View view, XMemberInfo member){
            view.setTag(R.id.osn_row_action_tag_member, member);
        }
    }
    
    /**
     * Handles user taps on group dialog boxes.
     */
    private final class SelfRemovalClickListener 
                        implements DialogInterface.OnClickListener {

        /**
         * Holds the group whose membership the user is removing
         * themselves from.
         */
        private final XGroupInfo m_group;

        /**
         * Creates a new listener that can remove the user from the
         * specified group.
         * @param group The group.
         */
        private SelfRemovalClickListener(XGroupInfo group) {
            m_group = group;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    // The user has confirmed leaving the group.

                    List<XObjectID> members = new ArrayList<XObjectID>(1);
                    // The ID comes from the signed-in user, not from the row, so this always
                    // removes the current user.
                    XUserInfo self = Welvatec.getUser();
                    members.add(self.ID);

                    RemoveGroupMemberTask removeMemberTask =
                            new RemoveGroupMemberTask(
                                    m_callback,
                                    m_group.ID,
                                    members);
                    removeMemberTask.execute();
                    break;

                // Covers the negative button and any other button value.
                default:
                    // The user declined. Do nothing.
            }

            // The dialog is dismissed whichever button was pressed.
            dialog.cancel();
        }
    }
}
