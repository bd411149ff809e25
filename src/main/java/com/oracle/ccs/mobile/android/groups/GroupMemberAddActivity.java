package com.oracle.ccs.mobile.android.groups;

import android.os.Bundle;

import com.oracle.ccs.documents.android.users.ConversationAddMembersActivity;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.groups.async.GroupMemberManagementTask;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * The Activity for Adding Members to a Group conversation.
 */
public class GroupMemberAddActivity extends ConversationAddMembersActivity implements IAsyncTaskCallback
{

    /** The logger. */
    protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /** The group id. */
    private long m_lGroupId;

    /**
     * Used for development.
     *
     * @param s the s
     */
    public static void log(final String s)
    {
        GroupDetailsActivity.log(s);
    }

    /** 
     * Adds the selected users to the group 
     */
    @Override
	public void onDone()
	{
		performAdd();
	}

    /**
     * Gets the group id and Group Member IDs (to when calling the Add Member API).
     * 
     * @param extras the extras Bundle passed in to this activity
     */
    @Override
    protected void initializeIntentExtras(final Bundle extras)
    {
        m_existingMemberIDs = new ArrayList<Long>();

        // Extract Id string from intent (pass it to the add member API)
        m_lGroupId = extras.getLong("osn.intent.group.id");
        log("groupID=");

        final long[] userIDs = extras.getLongArray("osn.intent.conversation.member.ids");
        log("existing group members=" + userIDs);
        m_existingMemberIDs = new ArrayList<Long>();
        // A missing or empty array leaves the exclusion list empty; otherwise every given ID is
        // kept, duplicates included.
        if (userIDs != null && userIDs.length > 0)
        {
            // Extract User Ids from intent (pass them to the add member API) to exclude the current group members
            for (final long userId : userIDs)
            {
                m_existingMemberIDs.add(userId);
            }
        }
    }

    /**
     * Add members given the users selected. Get the Bundle to send to the AsyncTask
     * that will do the work of adding users to the group.
     */
    private void performAdd()
    {
        log("performAdd for group users=" + members.getUsers());
  		
        final Bundle bundle = getExtrasForAdd();
        // A null bundle ends here without starting a task or calling returnResults.
        if(bundle == null)
        {
        	return;	// nothing to do
        }
        
		// Add the group ID
        bundle.putLong("osn.intent.group.id", m_lGroupId);

		// The task runs asynchronously and returnResults is called right away, so results are
		// returned before the add has finished.
		new GroupMemberManagementTask(this).execute(bundle);

        this.returnResults();
    }

    

   /**
	 * Get the title of the activity for the action bar.
	 * 
	 * @return the title resource
	 */
    @Override
	protected int getActionBarTitleResourceId()
	{
		return R.string.titlebar_add_group_members_dev;
	}
}
