/*
 * Backs the folder members list, in this order: the folder owner at position 0, then a header and
 * the direct members, then a header and the inherited members. A section and its header are left
 * out when that section is empty. setFolder supplies the owner, and setMembers supplies either the
 * loaded lists, edit rights and current user, or empty lists with loading or error boilerplate.
 * Rows are found by arithmetic over sectionSize, which counts a section's members plus its header,
 * so getCount, getItemViewType, getItem and getSectionHeader must all keep the same layout. The
 * more action on a row depends on edit rights, the current user and whether action mode is active.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.ActionModeListener;
import com.oracle.ccs.documents.android.api.SyncClientDataLoader;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.documents.android.util.UserUtil;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.image.GroupScaledImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.UserScaledImageDownloader;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.data.User;

public final class MembersAdapter extends BaseAdapter implements BoilerplateView.BoilerplateViewData, ActionModeListener
{
	// ================================= CONSTANTS ============================
	
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	
	protected static final Handler m_handler = new Handler();

	private static final int VIEW_TYPE_DIRECT = 0;
	private static final int VIEW_TYPE_INHERIT = 1;
	private static final int VIEW_TYPE_HEADER = 2;

	// ================================= ATTRIBUTES ===========================

	private final Context context;
	/**
	 * One downloader per placeholder kind; getView picks the user one, or a group one by whether
	 * the group is an IDCS group.
	 */
	private final UserScaledImageDownloader userProfileImageDownloader;
	private final GroupScaledImageDownloader groupCECProfileImageDownloader;
	private final GroupScaledImageDownloader groupIDCSProfileImageDownloader;

	// Info
	private boolean canEditRoles;
	/**
	 * Image and text shown instead of the list, replaced on every setMembers call to match the
	 * loaded, loading or failed state.
	 */
	private int boilerplateImg;
	private String boilerplateText;
	private User currentUser;
	/**
	 * Null until setFolder is called; getItem returns it for position 0.
	 */
	private Member owner;
	private List<Member> directMembers;
	private List<Member> inheritedMembers;
	
	/**
	 * While this is null, showMoreView returns false for every row, so no more action is shown.
	 */
	private View.OnClickListener moreViewClickListener = null;

	/**
	 * Mirrors the last state passed to onActionModeStateChanged; while true, showMoreView hides
	 * the more action.
	 */
	private boolean actionModeActive = false;

	// =========================== CONSTRUCTORS/DESTRUCTORS ===================

	public MembersAdapter(Context context)
	{
		this.context = context;
		userProfileImageDownloader = UserScaledImageDownloader.instanceOf(ImagePlaceholder.USER_LIST);
		groupCECProfileImageDownloader = GroupScaledImageDownloader.instanceOf(ImagePlaceholder.GROUP_CEC_LIST);
		groupIDCSProfileImageDownloader = GroupScaledImageDownloader.instanceOf(ImagePlaceholder.GROUP_IDCS_LIST);
		// Starts in the loading state with empty lists, so sectionSize and getCount work before
		// any data arrives.
		setMembers(null);
	}

	// ====================== PUBLIC INSTANCE METHODS =======================

	public boolean showMoreView(final int pos)
	{
		// Only direct member rows qualify, and only when roles are editable or the row is the
		// current user's own membership. For example, a viewer without edit rights sees the action
		// on their own row only.
		final boolean canShowView = (getItemViewType(pos) == VIEW_TYPE_DIRECT && (canEditRoles || currentUser.equals(getItem(pos).getUser())));
		
		if (canShowView && ! actionModeActive && moreViewClickListener != null)
			return true;
		else
			return false;
	}
	
	public User getCurrentUser()
	{
		return currentUser;
	}

	public boolean supportsActionMode()
	{
		return true;
	}

	@Override
	public void onActionModeStateChanged(boolean actionModeEnabled)
	{
		// Rows are redrawn only on a real change, because each row's more action depends on this
		// flag.
		if (actionModeEnabled != actionModeActive)
		{
			actionModeActive = actionModeEnabled;
			notifyDataSetChanged();
		}
	}

	/**
	 * The owner row is built here from the folder, not taken from the loaded member lists.
	 */
	public void setFolder(Folder folder)
	{
		// Set owner
		this.owner = new Member(folder.getOwnedBy(), folder, ShareRole.Owner);
	}

	public void setMembers(SyncClientDataLoader.Result<MembersInfo> result)
	{
		// On success the adapter takes over the lists and rights, and the boilerplate switches to
		// the share prompt for when both lists are empty.
		if (result != null && result.isSuccess())
		{
			// Take over the loaded members
			final MembersInfo info = result.data;
			directMembers = info.directMembers;
			inheritedMembers = info.inheritedMembers;
			canEditRoles = info.membership.canEdit();
			currentUser = info.membership.getCurrentUser();
			boilerplateImg = R.drawable.boilerplate_add_new_mono;
			boilerplateText = context.getString(R.string.members_boilerplate_share);
		}
		else
		{
			// Set boilerplate
			directMembers = Collections.emptyList();
			inheritedMembers = Collections.emptyList();
			canEditRoles = false;
			currentUser = null;
			// A non-null failed result shows the error's message and image; null means loading is
			// still under way.
			if (result != null)
			{
				boilerplateText = result.error.errorMsgText;
				boilerplateImg = result.error.getBoilerplateImage();
			}
			else
			{
				boilerplateText = context.getString(R.string.members_boilerplate_loading);
				boilerplateImg = R.drawable.watermark_people;
			}
		}
		notifyDataSetChanged();
	}

	public boolean isCanEditRoles()
	{
		return canEditRoles;
	}

	// ================================ INTERFACE METHODS =====================

	/**
	 * Not all items are enabled (section headers are not)
	 */
	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	/**
	 * Only enable selectable items (and the owner item)
	 */
	@Override
	public boolean isEnabled(int position)
	{
		// Headers and inherited rows are disabled. The owner row reports the inherited type but is
		// still enabled through isOwner.
		return getItemViewType(position) == VIEW_TYPE_DIRECT || isOwner(position);
	}

	@Override
	public Member getItem(int position)
	{
		// Checked before the view type, because position 0 reports the inherited type and would
		// otherwise index inheritedMembers.
		if (isOwner(position))
		{
			return owner;
		}
		switch (getItemViewType(position))
		{
			case VIEW_TYPE_DIRECT:
				// Subtracting 2 skips the owner row and the direct header, so position 2 maps to
				// index 0.
				return directMembers.get(position - 2);
			case VIEW_TYPE_INHERIT:
				// With 2 direct members, sectionSize is 3, so position 5 maps to index 5 - 3 - 2 =
				// 0 of the inherited list.
				return inheritedMembers.get(position - sectionSize(directMembers) - 2);
			default:
				return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids change whenever the lists change.
		return position;
	}

	@Override
	public int getCount()
	{
		final int dirSize = sectionSize(directMembers);
		final int count = dirSize + sectionSize(inheritedMembers);
		// The extra row is the owner, added only when some member exists. With 2 direct and 3
		// inherited members the count is 3 + 4 + 1 = 8; with both lists empty it is 0 and even the
		// owner row is hidden.
		return count > 0 ? count + 1 : count;
	}

	public View.OnClickListener getMoreViewClickListener() 
	{
		return moreViewClickListener;
	}

	public void setMoreViewClickListener(View.OnClickListener moreViewClickListener) 
	{
		this.moreViewClickListener = moreViewClickListener;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Direct items are view type 0; the owner item falls into the inherited type
		final int dirSize = sectionSize(directMembers);
		// With no direct members, dirSize is 0 and both tests hit position 1, which becomes the
		// single header; getSectionHeader then labels it as inherited.
		if (position == 1 || position == 1 + dirSize)
		{
			return VIEW_TYPE_HEADER;
		}
		else
		{
			// With dirSize 3, positions 2 and 3 are direct and position 4 is the inherited header.
			// Position 0 and positions 5 and above fall through to the inherited type.
			if (position != 0 && position <= 1 + dirSize)
				return VIEW_TYPE_DIRECT;
			else
				return VIEW_TYPE_INHERIT;
		}
	}

	@Override
	public int getViewTypeCount()
	{
		// Must cover every value getItemViewType returns (0 to 2), since ListView keeps recycled
		// views apart by type.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// get resources
		final Resources res = context.getResources();

		if (getItemViewType(position) == VIEW_TYPE_HEADER)
		{
			return getSectionHeader(position, convertView, parent);
		}
		else
		{
			// Inflate view
			if (convertView == null)
			{
				// A recycled view is reused as is, so every branch below sets its own visibility,
				// listeners and flags rather than relying on layout defaults.
				convertView = LayoutInflater.from(context).inflate(R.layout.people_list_row, parent, false);
			}

			// Get member
			final Member member = getItem(position);
			final User user = member.getUser();

			// Set user name
			TextView tUserName = (TextView) convertView.findViewById(R.id.osn_people_row_name);
			tUserName.setText(UserUtil.getDisplayUsername(res, user, false));

			// Set role
			final TextView etStatus = (TextView) convertView.findViewById(R.id.osn_people_row_status);
			String status = context.getString(RoleStrings.getRoleName(member.getRole()));
			// External users get a prefix before the role name, such as the external label
			// followed by the role.
			if (user.isExternalUser())
			{
				status = context.getString(R.string.contact_external_user) + " " + status;
			}
			etStatus.setText(status);

			// Set avatar
			final ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.osn_image_avatar);
			final ImageKey imgKey = AvatarImageFacade.getImageKey(user);
			// Groups always get a downloaded avatar. Stub and external users get a fixed drawable,
			// and other users get a downloaded profile image.
			if (user.isGroup())
			{
				if (user.isIDCSGroup())
					groupIDCSProfileImageDownloader.download(imgKey, ivAvatar);
				else
					groupCECProfileImageDownloader.download(imgKey, ivAvatar);
			}
			else
			{
				if (user.isStubUser())
				{
					ivAvatar.setImageResource(R.drawable.ic_user_stub_56);
				}
				else if (user.isExternalUser())
				{
					ivAvatar.setImageResource(R.drawable.ic_user_external_56);
				}
				else
				{
					userProfileImageDownloader.download(imgKey, ivAvatar);
				}
			}

			// Get checkmark
			final View viewCheckmark = convertView.findViewById(R.id.item_list_row_checkmark);

			final ImageView moreAction = (ImageView) convertView.findViewById(R.id.osn_row_action_more);
			final View moreActionDivider = convertView.findViewById(R.id.osn_row_action_more_divider);

			// Both branches set click and focus state, so a row recycled from an enabled position
			// does not stay clickable.
			final boolean canEdit = isEnabled(position);
			if (canEdit)
			{
				// Enable click callback
				convertView.setOnClickListener(ListViewUtil.forwardToAdapterViewClickListener);
				convertView.setFocusable(true);
			}
			else
			{
				// Disable selectability
				convertView.setClickable(false);
				convertView.setFocusable(false);
			}
			
			// The more action and its divider appear only on enabled rows that pass showMoreView;
			// otherwise both are removed from the layout.
			if (canEdit & showMoreView(position))
			{
				moreAction.setVisibility(View.VISIBLE);
				moreActionDivider.setVisibility(View.VISIBLE);
				moreAction.setOnClickListener(getMoreViewClickListener());	
				// Move focus to the add-members action when navigating right
				moreAction.setNextFocusRightId(R.id.action_members_add);
			}
			else
			{
				moreAction.setVisibility(View.GONE);
				moreActionDivider.setVisibility(View.GONE);
			}
			
			// Check whether long-click is allowed (only the owner cannot be selected)
			if (isCanEditRoles() & position > 0)
			{
				ListViewUtil.addForwardingOnClickListeners(convertView, true);
			}
			else
			{
				// Disable selectability
				convertView.setLongClickable(false);
				viewCheckmark.setClickable(false);
			}

			return convertView;
		}
	}

	public View getSectionHeader(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.docs_list_section_header, parent, false);
		}

		TextView headerText = (TextView) convertView.findViewById(R.id.section_header_text);
		final int dirSize = sectionSize(directMembers);
		// The header at 1 + dirSize labels the inherited section, and any other header labels the
		// direct section.
		if (position == 1 + dirSize)
		{
			headerText.setText(R.string.members_header_inherited);
		}
		else
		{
			headerText.setText(R.string.members_header_direct);
		}

		return convertView;
	}

	@Override
	public int getBoilerplateImage()
	{
		return boilerplateImg;
	}

	@Override
	public String getBoilerplateText()
	{
		return boilerplateText;
	}

	@Override
	public String getBoilerplateButtonText()
	{
		return null;
	}

	@Override
	public void registerDataSetObserver(RecyclerView.AdapterDataObserver observer)
	{
		// Not required.
	}

	@Override
	public void unregisterDataSetObserver(RecyclerView.AdapterDataObserver observer)
	{
		// Not required.
	}

	// ====================== PRIVATE INSTANCE METHODS ======================

	private boolean isOwner(int position)
	{
		return position == 0;
	}

	private static final int sectionSize(List<Member> members)
	{
		// Counts the members plus one header row, or 0 for an empty list so that no header is
		// shown.
		return members.isEmpty() ? 0 : members.size() + 1;
	}
}
