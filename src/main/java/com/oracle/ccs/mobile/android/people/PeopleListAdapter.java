/*
 * Binds Person rows for a people list and, when enabled, adds a per-row overflow button whose
 * popup offers profile and last-location actions. getView casts each XDTO item to Person, so the
 * list must hold only Person objects. Stub users get a coloured name with an inline image, and
 * deprovisioned users get a dimmed avatar and a status line. The overflow button shows only while
 * row actions are enabled and no action mode is active; onActionModeStateChanged redraws the rows
 * when that flips. One shared MoreViewClickListener takes the member from the clicked view's tag,
 * and the menu handlers later act on the member and location it stored.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.oracle.ccs.documents.android.ActionModeListener;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.UserLocation;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.conversation.ConversationHelper;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImageType;
import com.oracle.ccs.mobile.android.people.async.ContactManagementTask;
import com.oracle.ccs.mobile.android.ui.ResourceImageGetter;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.ui.adapters.MemberViewHolder;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;
import java.util.logging.Level;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

public final class PeopleListAdapter
	extends BaseListAdapter<XDTO>
    implements ActionModeListener
{
    private boolean actionModeActive = false;

	/**
	 * Null when built through the two-argument constructor; handed to each ContactManagementTask.
	 */
	private final IAsyncTaskCallback m_taskCallback;
	private final MoreViewClickListener m_moreViewClickListener = new MoreViewClickListener();
	
	/**
	 * Opacity used for deprovisioned avatars, read once from resources.
	 */
	private final int m_iDeprovisionedAlpha;
	private final ResourceImageGetter m_resourceImageGetter;
	private int m_iFilterId = 0;
	private boolean m_bMoreRowActionEnabled;
	
	public PeopleListAdapter(Context context, IAsyncTaskCallback taskCallback, List<XDTO> list, boolean moreRowActionEnabled)
    {
        super(context, R.layout.people_list_row, list);
        m_taskCallback = taskCallback;
        m_bMoreRowActionEnabled = moreRowActionEnabled;
        
        m_iDeprovisionedAlpha = context.getResources().getInteger(R.integer.deprovisioned_alpha);
        
        m_resourceImageGetter = new ResourceImageGetter(context);
    }
    /**
     * Convenience form with no task callback and no overflow button, because moreRowActionEnabled
     * is false.
     */
    public PeopleListAdapter(Context context, List<XDTO> list)
    {
    	this(context, null, list, false);
    }

    public void onActionModeStateChanged(boolean active)
    {
        // Only an actual change triggers a redraw, so repeated calls with the same state do
        // nothing.
        if (active != actionModeActive)
        {
            actionModeActive = active;
            this.notifyDataSetChanged();
        }
    }

    public boolean showMoreView()
    {
    	return (m_bMoreRowActionEnabled
    		&& !actionModeActive
    		&& (m_moreViewClickListener != null));
    }
    
	public void setFilterId( int iFilterId )
	{
		m_iFilterId = iFilterId;
	}

    @Override
    public View newView(Context context, int position, ViewGroup parent)
    {
        View row = super.newView(context, position, parent);
        
        // The holder is created once per new row and stored as its tag, and getView reads it back
        // instead of looking the views up again.
        MemberViewHolder holder = new MemberViewHolder(row);
        
        ListViewUtil.addForwardingOnClickListeners(row, true);
        
        row.setTag(holder);

        return row;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = super.getView(position, convertView, parent);
        Context context = getContext();

        MemberViewHolder holder = (MemberViewHolder) row.getTag();

        // The cast requires every item in the list to be a Person.
        Person person = (Person) getItem(position);

        long userId = person.UserId;
        ImageType imageType = ImageType.USER;
        
        if (person.StubUser) {
        	imageType = ImageType.STUB;
        	// htmlEncode escapes the name before it is placed into markup, so characters such as <
        	// or & display literally instead of being parsed by Html.fromHtml. The img tag is
        	// resolved through m_resourceImageGetter.
        	String displayName = String.format("<font color='#851fc0'>%s</font>  <img src='outsider_people' />", TextUtils.htmlEncode(person.DisplayName));
			holder.MemberName.setText(Html.fromHtml(displayName, m_resourceImageGetter, null));
		}
		else
		{
			holder.MemberName.setText(person.DisplayName);
		}
       
        // The STUB image type set above for stub users is carried into the download key alongside
        // the picture IDs.
        ImageKey avatarImageKey = new ImageKey(userId, person.ScaledPictureId, person.ProfilePictureId, imageType);
        
		m_avatarImageDownloader.download(avatarImageKey, holder.AvatarImage);

        // 255 is fully opaque. Rows are recycled, so opacity and status are reset here for active
        // users rather than only being set for deprovisioned ones.
        int avatarImageAlpha = 255;
        String statusText = null;
        
    	if (person.Deprovisioned)
    	{
    		avatarImageAlpha = m_iDeprovisionedAlpha;
    		statusText = context.getString(R.string.contact_deprovisioned);
    	}
        
		ViewFacade.setAlpha(holder.AvatarImage, avatarImageAlpha);
        // A null status clears any text left over from a recycled deprovisioned row.
        holder.MemberStatus.setText(statusText);
    	
        int visibility;
    	if (showMoreView())
        {
	    	visibility = View.VISIBLE;
	    	// The member is stored on this row's button because the single shared listener reads
	    	// it back from whichever view was clicked.
	    	m_moreViewClickListener.setTags(holder.MoreView, person);
	    	holder.MoreView.setOnClickListener(m_moreViewClickListener);
	    }
        else
        {
            visibility = View.GONE;
        }
	    // Divider and button are shown or hidden together.
	    holder.MoreDivider.setVisibility(visibility);
	    holder.MoreView.setVisibility(visibility);
	    
        return row;
    }
    
	private final class MoreViewClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
	{
		/**
		 * Set on each click and read by onMenuItemClick, so it refers to the row whose button was
		 * clicked last.
		 */
		private Person m_member;
		private UserLocation m_lastLocationGoto;
		public MoreViewClickListener()
		{
			m_lastLocationGoto = null;
		}

		public void onClick(View v)
		{
			// Placed on the button by setTags during getView.
			m_member = (Person) v.getTag(R.id.osn_row_action_tag_member);
			
			if (m_member == null)
			{
				return;
			}
			
			long userID = m_member.UserId;
			boolean isMe = userID == Welvatec.getUserId();
			
			//No action possible if it's me
			if (isMe)
			{
				return;
			}
			
			PopupMenu popup = new PopupMenu(getContext(), v);
			popup.setOnMenuItemClickListener(this);
			
	        int menuRes = R.menu.people_list_more_menu;
	        popup.inflate(menuRes);
	        
	        // Get associated menu.
	        Menu posterMenu = popup.getMenu();
	        
	        Resources resources = GlobalContext.getContext().getResources();
	        
	        boolean isContact = s_contactsCache.isContact(userID);
	        
	    	// Of the inflated items, only the profile entry is left visible.
	    	posterMenu.findItem(R.id.osn_contextmenu_contact_add).setVisible(false);
	    	posterMenu.findItem(R.id.osn_contextmenu_contact_remove).setVisible(false);
	    	posterMenu.findItem(R.id.osn_contextmenu_profile).setVisible(true);
	    	
	        // Kept so that onMenuItemClick acts on the same location that was used to build this
	        // menu.
	        m_lastLocationGoto = s_locationCache.getLastLocation(userID);
	        
	        if (m_lastLocationGoto != null)
	        {
		    	// A goto item is added only for conversation or document locations; any other type
		    	// is logged and gets no item.
		    	switch (m_lastLocationGoto.Type)
		    	{
			    	case CONVERSATION:
			    	{
			    		MenuItem menuItem = posterMenu.add(Menu.NONE, R.id.osn_contextmenu_conversation_goto, Menu.NONE, ConversationHelper.getStringWithType(R.string.context_menu_goto_social_object));
			    		break;
			    	}
			    	case DOCUMENT:
			    	{
			    		MenuItem menuItem = posterMenu.add(Menu.NONE, R.id.osn_contextmenu_document_goto, Menu.NONE, R.string.context_menu_goto_document);
			    		break;
			    	}
			    	default:
			    	{
			    		s_logger.log( Level.WARNING,
			    				"Unable to determine the 'GOTO' long press option for the location type ''{0}''",
			    				m_lastLocationGoto.Type );
			    		break;
			    	}
		    	}
	        }
	        
	        popup.show();
		}

    	/* (non-Javadoc)
    	 * @see android.widget.PopupMenu$OnMenuItemClickListener#onMenuItemClick(android.view.MenuItem)
    	 */
    	@Override
    	public boolean onMenuItemClick(MenuItem item)
    	{
    		// Returns true for handled items so the popup consumes the click; an unknown ID
    		// returns false.
    		switch (item.getItemId())
    		{
    			case R.id.osn_contextmenu_contact_add:
    			{
    				// The task takes an array of IDs, here holding one member; the boolean is true
    				// in this add branch and false in the remove branch.
    				XObjectID [] memberIDs = new XObjectID[1];
			  		memberIDs[0] = XObjectID.valueOf(m_member.UserId);
    				
			  		ContactManagementTask task = new ContactManagementTask(m_taskCallback, true);
			  		task.execute(memberIDs);
			  		break;
    			}
    			
    			case R.id.osn_contextmenu_contact_remove:
    			{
    				XObjectID [] memberIDs = new XObjectID[1];
			  		memberIDs[0] = XObjectID.valueOf(m_member.UserId);
			  		
			  		ContactManagementTask task = new ContactManagementTask(m_taskCallback, false);
			  		task.execute(memberIDs);
			  		break;
    			}

    			case R.id.osn_contextmenu_profile:
    			{
    				Intent intent = OSNIntentGenerator.buildIntentForPersonDetail(m_member.UserId, m_member.DisplayName);
    				getContext().startActivity(intent);
    				break;
    			}
    			
    			case R.id.osn_contextmenu_conversation_goto:
    			// Both goto items go through goToLocation, which builds an intent only for
    			// conversation locations; a document location is logged and nothing opens.
    			case R.id.osn_contextmenu_document_goto:
    			{
    			    goToLocation(m_lastLocationGoto);
    				break;
    			}
    			default:
    			{
    				s_logger.log( Level.WARNING,
    						"Unknown overlay menu item ID ''{0}'' received the click event.",
    						item.getItemId() );
    				return false;
    			}
    		}
    		
    		return true;
    	}

    	/**
    	 * Takes the appropriate action for the provided location.
    	 * @param location the person's location to be handled
    	 */
        private void goToLocation( UserLocation location )
        {
        	// Needs both a member and a location; if either is missing the click does nothing.
        	if ((m_member != null) && (location != null))
        	{
        		Intent intent;
	        	switch (location.Type)
	    		{
		    		case CONVERSATION:
		    		{
		    		    Conversation conversation = location.EnteredConversation;
                        intent = OSNIntentGenerator.buildIntentForConversationDetail(
                        		conversation.getId(), conversation.getName(), conversation.getObjectType());
                        // The member's display name travels with the conversation intent as an
                        // extra.
                        intent.putExtra("osn.intent.person.name", m_member.DisplayName);
                        break;
		    		}
		    		default:
		    		{
		    			s_logger.log( Level.WARNING,
		    					"Unable to handle click event for presence location for the type ''{0}''",
		    					location.Type );
		    			intent = null;
		    			break;
		    		}
	    		}
	
	        	// A null intent comes from the default branch, so unhandled location types start
	        	// no activity.
	        	if (intent != null)
	        	{
	        		getContext().startActivity(intent);
	        	}
        	}
        }
        
		/**
		 * Called from getView for each bound row so that onClick can recover the member.
		 */
		private void setTags(View moreView, Person member)
		{
			//Set all info needed in the button
			moreView.setTag(R.id.osn_row_action_tag_member, member);
		}

	}

}
