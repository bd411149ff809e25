/*
 * Applies a flag open or close event to the matching chat in a list already held in memory, then
 * refreshes the list view. In the background the task walks the supplied iterator until it meets
 * the chat object whose id equals the event's chat id. It edits that chat's follow-up list in
 * place: closing removes the follow-ups of the event's assignees, and opening appends one
 * follow-up per assignee with the event's flag type. onPostExecute notifies the adapter only when
 * a chat was found. The edits reach the screen only if the adapter shows the objects the iterator
 * yields.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.widget.ArrayAdapter;

import com.oracle.ccs.mobile.FlagActionType;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.bc.FlagEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.core.id.XObjectID;

public final class ChatFlagTask extends PooledAsyncTask<Void, Void, Boolean>
{
	private ArrayAdapter<?> m_listAdapter;
	private FlagEvent m_flagEvent;
	private Iterator<WelvatecObject> m_iterator;

	public ChatFlagTask(FlagEvent flagEvent, ArrayAdapter<?> listAdapter, Iterator<WelvatecObject> iter)
	{
		m_flagEvent = flagEvent;
		m_listAdapter = listAdapter;
		m_iterator = iter;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		if (null == m_flagEvent) return Boolean.FALSE;
		final FlagActionType eventType = m_flagEvent.EventType; 
		final XFollowupType flagType = m_flagEvent.FlagType;
		final List<XObjectID> assignees = m_flagEvent.Assignees;
		final long lChatId = m_flagEvent.ChatId.toLong();
		// Any missing input, or a chat id of 0, ends the task with FALSE, so the adapter is not
		// refreshed.
		if ((null == m_listAdapter) || (null == m_iterator) || (null == assignees) || (0L == lChatId) || (null == eventType))
		{
			return Boolean.FALSE;
		}
		
		boolean bFound = false;
		// The loop stops at the first chat with the matching id, so later entries with the same id
		// are left unchanged.
		while ((m_iterator.hasNext()) && (!bFound))
		{
			WelvatecObject object = m_iterator.next();
			if ((null == object) || (object.Type != ObjectType.CHAT)) { continue;}
			final XChatInfo chatInfo = object.ChatInfo;
			if ((null == chatInfo) || (null == chatInfo.ID) || (chatInfo.ID.toLong() != lChatId)) { continue;}
			
			List<XFollowupInfo> followupInfos = chatInfo.FollowupInfos;
			// A close event on a chat with no follow-up list has nothing to remove, but the chat
			// still counts as found.
			if ((FlagActionType.CLOSED == eventType) && (null != followupInfos))
			{
				for (final Iterator<XFollowupInfo> iter = followupInfos.iterator(); iter.hasNext();)
				{
					final XFollowupInfo followupInfo = iter.next();
					if (assignees.contains(followupInfo.AssigneeID))
					{
						// Removing through the iterator avoids a ConcurrentModificationException
						// while walking the same list.
						iter.remove();
					}
				}
			}
			else if (FlagActionType.OPENED == eventType)
			{
				if (null == followupInfos)
				{
					// The new list is stored back on the chat so the follow-ups added below stay
					// attached to it.
					followupInfos = new ArrayList<XFollowupInfo>();
					chatInfo.FollowupInfos=followupInfos;
				}
				for (XObjectID id : assignees)
				{
					final XFollowupInfo followupInfo = new XFollowupInfo();
					followupInfo.AssigneeID = id;
					followupInfo.Type=flagType;
					followupInfos.add(followupInfo);
				}
			}
			bFound = true;	
		}
		return bFound;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		// The Boolean result is unboxed here, and the check skips the redraw when no chat was
		// changed.
		if ((null != m_listAdapter) && (result))
		{
			m_listAdapter.notifyDataSetChanged();
		}
	}
}
