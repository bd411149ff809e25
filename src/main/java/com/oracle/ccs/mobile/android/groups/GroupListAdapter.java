package com.oracle.ccs.mobile.android.groups;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.ccs.documents.android.ActionModeListener;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.ui.adapters.MemberViewHolder;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import welvatec.common.modules.conversation.infos.XConversationDetailConversationInfo;
import welvatec.common.modules.group.infos.XGroupInfo;

/**
 * ListArrayAdapter for the Groups.  Each row contains an avatar image, group name, and member count.
 * 
 */
public final class GroupListAdapter extends BaseListAdapter<XConversationDetailConversationInfo> implements ActionModeListener
{
	/**
	 * The two downloaders differ only in the placeholder they show; getView picks one per row
	 * depending on whether the group is an IDCS group.
	 */
	private final AvatarImageDownloader m_groupCECImageDownloader;
	
	private final AvatarImageDownloader m_groupIDCSImageDownloader;
	
	private boolean actionModeActive;
	
	/**
	 * Instantiates a new group list adapter.
	 * 
	 * @param context the context
	 * @param objects the objects
	 */
	public GroupListAdapter(final Context context, final List<XConversationDetailConversationInfo> objects)
	{
		super(context, R.layout.people_list_row, objects);
		
		this.actionModeActive = false;
		
		context.getResources();
		
		m_groupCECImageDownloader = AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.GROUP, ImagePlaceholder.GROUP_CEC_LIST); 
		m_groupIDCSImageDownloader = AvatarImageFacade.getImageViewDownloader(AvatarImageFacade.AvatarType.GROUP, ImagePlaceholder.GROUP_IDCS_LIST);
	}

	
	/**
	 * Creates a new row. Called when we need a new row as opposed to recycling an existing one.
	 * 
	 * @param context the Context associated with the current {@link View}
	 * @param position the position of the newly-allocated row within the list
     * @param parent the parent that this view will eventually be attached to
	 * @return a newly-allocated {@link View} for a row in the list
	 */
    @Override 
    public View newView(final Context context, final int position, final ViewGroup parent)
    {
    	View view = super.newView(context, position, parent);
    	
		// The holder is stored as the row's tag, and getView casts the tag back, so rows must be
		// built here for that cast to hold.
		MemberViewHolder memberViewHolder = new MemberViewHolder(view);
		view.setTag(memberViewHolder);    

		ListViewUtil.addForwardingOnClickListeners(view,  true);
    	
		return view;
    }

	/**
	 * Returns the member count text, with the number of members in the Group
	 * 
	 * @param context the context
	 * @param group the XGroupInfo
	 * 
	 * @return the member count text
	 */
	public static String getMembersCountText(final Context context, final XGroupInfo group)
	{
	    final int count = group.GroupNUsers;
	    final int res;
	    // Only a count of exactly one takes the singular string; 0 and 5 both use
	    // groups_number_members_other.
	    if (count == 1)
	    {
	        res = R.string.groups_number_members_one;
	    }
	    else
	    {
	        res = R.string.groups_number_members_other;
	    }
	    // The count is passed as the format argument of the chosen string.
	    return context.getString(res, count);
	}
	
	
	   
    /**
     * Get a View that displays the data at the specified position in the data set.
     * 
     * @param position the position of the item within the adapter's data set of the item whose view
     *   we want.
     * @param convertView the old view to reuse, if possible.  Note: You should check that this view
     *   is non-null and of an appropriate type before using.  If it is not possible to convert this
     *   view to display the correct data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     * @return  a {@link View} corresponding to the data at the specified position
     */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final View row = super.getView(position, convertView, parent);
		
		final Context context = getContext();
		
		final MemberViewHolder memberViewHolder = (MemberViewHolder)row.getTag();
		
		// The status line shows the number of members
		memberViewHolder.MemberStatus.setVisibility(View.VISIBLE);
		
		final XGroupInfo groupInfo = GroupListActivity.getGroupInfo(getItem(position));

		// Placeholder icons for regular and IDCS groups
		final int placeholderCECResource = ImagePlaceholder.GROUP_CEC_LIST.getResourceId();
		final int placeholderIDCSResource = ImagePlaceholder.GROUP_IDCS_LIST.getResourceId();

		memberViewHolder.MemberName.setText(groupInfo.Name);
		memberViewHolder.MemberStatus.setText(getMembersCountText(context, groupInfo));
		
		final boolean bIDCSGroup = WelvatecUtils.isIDCSGroup(groupInfo);
    	// The placeholder is set before the download starts, so a recycled row does not keep the
    	// previous group's avatar while the new one loads.
    	if(bIDCSGroup)
    	{
    		// use the placeholder for IDCS groups
	    	memberViewHolder.AvatarImage.setImageResource(placeholderIDCSResource);
    	}
    	else
    	{
	    	memberViewHolder.AvatarImage.setImageResource(placeholderCECResource);
    	}
    	
		final ImageKey key = AvatarImageFacade.getImageKey(groupInfo); 
    	
    	// start the asynchronous download
    	if(bIDCSGroup)
    	{
    		m_groupIDCSImageDownloader.download(key, memberViewHolder.AvatarImage);
    	}
    	else
    	{ 
	    	m_groupCECImageDownloader.download(key, memberViewHolder.AvatarImage);
    	}
		
		return row;
	}


	/**
	 * Called this by the action mode to state that it has been entered or exited.
	 *
	 * @param inActionModeState the in action mode state
	 */
	@Override
	public void onActionModeStateChanged(boolean inActionModeState)
	{
		// The list is redrawn only when the state actually changes, so repeated reports of the
		// same state do not refresh it.
		if(inActionModeState != actionModeActive)
		{
			actionModeActive = inActionModeState;
			
			// need to update the selection visual state of the selected item
			notifyDataSetChanged();
		}
	}
}
