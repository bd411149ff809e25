package com.oracle.ccs.mobile.android.people;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oracle.ccs.documents.android.DoneDiscardActivity;
import com.oracle.ccs.documents.android.ui.LabelFocusListener;
import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.people.cache.FollowingCache;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lets the user pick people to add as contacts. The chosen user ids go back to the caller as a
 * long[] in the result intent.
 */
public class ContactAddActivity extends DoneDiscardActivity implements IAsyncTaskCallback
{

	private ConversationMembersEditTextView members;

	protected List<Long> m_existingContactIds;

	@Override
    protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Ids to hand to the search adapter as already existing: everyone in the following cache,
		// plus the current user.
		Collection<Person> cachedPeople = FollowingCache.instanceOf().getCachedPeople();
		this.m_existingContactIds = new ArrayList<Long>();
		for (Person person : cachedPeople)
		{
			this.m_existingContactIds.add(person.UserId);
		}
		this.m_existingContactIds.add(Welvatec.getUserId());

		// The id list must be filled before this call. setContentView triggers onContentChanged,
		// which builds the adapter from m_existingContactIds.
		setContentView(R.layout.contact_add_members);

		initializeActionBar();
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		TextView label = (TextView) findViewById(R.id.members_label);
		label.setText(R.string.people_contact_add_field_label);

		members = (ConversationMembersEditTextView) findViewById(R.id.members_field);

		ProgressBar progress = (ProgressBar) findViewById(R.id.osn_progressbar);
		members.setAdapter(new ContactSearchAddAdapter(this, m_existingContactIds,progress));
		members.setHint(R.string.conversation_members_field_hint);

		LabelFocusListener.install(members);
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	/**
	 * Errors are ignored, so a failed task leaves the screen unchanged.
	 */
	@Override
	public void onAsyncTaskError(int taskId, ResultType resultType, Bundle taskData, Exception exception, int statusCode)
	{
		// NOTE: No action
	}

	@Override
	public void onAsyncTaskResponse(int taskId, Bundle responseData)
	{
		//Do nothing
	}

	@Override
	public void onDone()
	{
		performAdd();
	}

	private void performAdd()
	{
		long[] newMemberIds = null;
		SearchMember[] newMembers = members.getUsers();
		// If nothing was picked, the activity finishes as cancelled, so the caller receives no
		// extra.
		if (newMembers == null || newMembers.length == 0)
		{
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
		}

		newMemberIds = new long[newMembers.length];
		for (int i = 0, length = newMembers.length; i < length; i++)
		{
			newMemberIds[i] = newMembers[i].Id;
		}

		Intent data = new Intent();
		// The caller reads the ids back under this same key.
		data.putExtra("osn.intent.contacts.add", newMemberIds);

		setResult(Activity.RESULT_OK, data);
		finish();
    }

	@Override
	protected int getDoneButtonText()
	{
		return R.string.button_add;
	}

	@Override
	protected int getHomeUpIconDrawableResId()
	{
		return R.drawable.actionbar_cancel;
	}

	@Override
	protected int getHomeUpContentDescription()
	{
		return R.string.screen_reader_navigation_cancel;
	}

	@Override
	protected boolean showHomeAsUpEnabled()
	{
		return true;
	}
	
	@Override
	protected int getActionBarTitleResourceId()
	{
		return R.string.titlebar_add_contact;
	}
}
