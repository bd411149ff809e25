package com.oracle.ccs.mobile.android.bc;

import android.app.Application;
import android.content.ContentResolver;

import com.oracle.ccs.mobile.FlagActionType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.contentprovider.flags.FlagProvider;
import com.oracle.ccs.mobile.android.notification.NotificationFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import welvatec.client.modules.followup.XFollowupModuleClientEvents;
import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.followup.XFollowupModule;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.followup.infos.XFollowupCountFilterInfo;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.common.modules.followup.infos.XFollowupOpenedInfo;
import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

/**
 * Handles follow-up (flag) events. It updates flag and conversation rows in the content providers
 * and notifies the activity stack. For the current user it also posts or clears notifications.
 */
public final class FlagCallback extends BaseCallback implements XFollowupModuleClientEvents
{
	FlagCallback(Application app)
	{
		super(app);
	}
	
    @Override
    @Deprecated
    public void notifyFollowupsUpdated(XObjectID userID, XObjectID chatID, List<XObjectID> assignee, XObjectID assignerID)
    {
        
    }

    @Override
    public void notifyFollowupsOpened(XObjectID conversationID, XObjectID chatID, List<XObjectID> assignees, XObjectID assignerID, XFollowupOpenedInfo openedInfo)
    {
    	//Don't do anything unless it has a valid chat ID and it has been assigned to someone
    	if((assignees == null) || (chatID == null)){
    		return;
    	}
    	
    	if(openedInfo == null){
    		// Events without opened info are treated as FOR_YOUR_INFORMATION flags, which is also
    		// FlagEvent's default type.
    		openedInfo = new XFollowupOpenedInfo();
    		openedInfo.Type = XFollowupType.FOR_YOUR_INFORMATION;
    	}
    	
    	XObjectID userID = Welvatec.getUser().ID;
    	ContentResolver cr = m_context.getContentResolver();
    	boolean isCurrentUserFlagged = assignees.contains(userID);
    	
    	//Update the conversation entry in the application content provider
    	int totalFlagCount = -1;
    	// The server count is fetched only when the current user is an assignee; otherwise the
    	// value stays -1. It is used only for the notification below.
    	if(isCurrentUserFlagged){
    		totalFlagCount = getTotalFlagCount();
    	}
    	// The conversation's flag count is updated for every opened flag, not only those assigned
    	// to the current user.
    	ConversationProvider.INSTANCE.updateConversationFlagCount(cr, conversationID.toLong(), true);

    	//Send the event to the activity stack
    	final FlagEvent flagEvent = new FlagEvent();
    	flagEvent.AssignedToMe = isCurrentUserFlagged;
    	flagEvent.Assignees = assignees;
    	flagEvent.ChatId = chatID;
    	flagEvent.ConversationId = conversationID;
    	flagEvent.EventType = FlagActionType.OPENED;
    	flagEvent.FlagType = openedInfo.Type;
        flagEvent.AssignerId = assignerID;
        // Activities are notified of every opened flag. Only the stored flag row and the
        // notification below are limited to the current user.
        getActivityStackProxy().onFlagChanged(flagEvent);
    	
    	//If the current user is not among the assignees they do not need to be sent a notification
    	if(!isCurrentUserFlagged){
    		return;
    	}
    	
    	//Retrieve the information regarding the chat and also information about the assigner
    	XUserInfo assignerInfo = null;
    	XChatInfo flagInfo = null;
    	try {
    		// Both lookups go in one API call and responses return in package order: index 0 is
    		// the chat and index 1 the assigner. Any other response count leaves both null.
    		XAPIPackage chatPackage = new XAPIPackage();
    		XAPIPackage assignerPackage = new XAPIPackage();
    		chatPackage.stuff(XChatModule.Server.class).getChat(chatID);
    		assignerPackage.stuff(XUserModule.Server.class).getUser(assignerID);
    		Object[] pkgResponses = Welvatec.getAPI().call(chatPackage, assignerPackage);
    		if(pkgResponses.length == 2){
    			flagInfo = (XChatInfo)pkgResponses[0];
    			assignerInfo = (XUserInfo)pkgResponses[1];
    		}
    	} catch(Exception ex) {
    		String message = "Unable to retrieve information about an assigned flag for the notification area.";
    		s_logger.log(Level.SEVERE, message, ex);
    	}
    	
    	// Both lookups must have succeeded. Otherwise no flag row is stored and no notification is
    	// posted.
    	if((flagInfo != null) && (assignerInfo != null)){
    		try {
    			// An insert failure is only logged, and the notification is still posted.
    			FlagProvider.INSTANCE.insertNewFlagForCurrentUser(cr, flagInfo, assignerInfo, openedInfo);
    		} catch(Exception ex) {
    			s_logger.log(Level.SEVERE, "Unable to insert flag into database", ex);
    		}
    		//Ensure that the current user was not the one that created the flag. Users do not want a notification about their own flag
    		if(userID.toLong() != assignerID.toLong()){
    			NotificationFacade.handleFlagNotification(openedInfo.Type, flagInfo, assignerInfo, totalFlagCount);
    		}
    	}
    }

    @Override
    @Deprecated
    public void notifyFollowupsOpened(XObjectID conversationID, XObjectID chatID, List<XObjectID> assignees, XObjectID assignerID)
    {
    	// This older form passes null, so the opened info defaults to a FOR_YOUR_INFORMATION flag.
    	notifyFollowupsOpened(conversationID, chatID, assignees, assignerID, null);
    }

    @Override
    public void notifyFollowupsClosed(XObjectID conversationID, XObjectID chatID, List<XObjectID> assignees, XObjectID assignerID)
    {
    	//Don't do anything unless it has a valid chat ID and it has been assigned to someone
    	if((assignees == null) || (chatID == null)){
    		return;
    	}
   	
    	XObjectID userID = Welvatec.getUser().ID;
    	ContentResolver cr = m_context.getContentResolver();
    	boolean currentUserRecalled = assignees.contains(userID);

    	//Remove the flag from the notification bar and database.
    	if(currentUserRecalled){
    		// Flag rows are keyed by chat ID, as in the read-status updates below.
    		final long idLong = chatID.toLong();
    		try {
    			FlagProvider.INSTANCE.delete(m_context.getContentResolver(), idLong);
    		} catch(Exception ex) {
    			s_logger.log(Level.SEVERE, "Unable to delete flag from DB", ex);
    		}

    		// The return value is unused. The call refreshes the stored application flag count
    		// before the notification is cleared.
    		getTotalFlagCount();
    		NotificationFacade.onFlagCleared();
    	}
    	
    	//Update the conversation entry in the application content provider
    	ConversationProvider.INSTANCE.updateConversationFlagCount(cr, conversationID.toLong(), false);

    	//Send the event to the activity stack
    	final FlagEvent flagEvent = new FlagEvent();
    	flagEvent.AssignedToMe = currentUserRecalled;
    	flagEvent.Assignees = assignees;
    	flagEvent.ChatId = chatID;
    	flagEvent.ConversationId = conversationID;
    	flagEvent.EventType = FlagActionType.CLOSED;
    	// Closed and deleted events carry no flag type. FlagType is set to null, overriding
    	// FlagEvent's default.
    	flagEvent.FlagType = null;
        getActivityStackProxy().onFlagChanged(flagEvent);
    }

    @Override
    public void notifyFollowupDeleted(XObjectID conversationID, XObjectID chatID)
    {
    	// Don't do anything unless it has a valid conversation ID and chat ID
    	if(conversationID == null || chatID == null){
    		return;
    	}
    	
    	// The deleted event names no assignees, so the current user is listed as the only one and
    	// AssignedToMe is set. No flag row or notification is touched here.
    	List<XObjectID> assignees = new ArrayList<>(1);
    	assignees.add(Welvatec.getUser().ID);
    	ContentResolver cr = m_context.getContentResolver();
    	
    	//Update the conversation entry in the application content provider
    	ConversationProvider.INSTANCE.updateConversationFlagCount(cr, conversationID.toLong(), false);

    	//Send the event to the activity stack
    	final FlagEvent flagEvent = new FlagEvent();
    	flagEvent.AssignedToMe = true;
    	flagEvent.Assignees = assignees;
    	flagEvent.ChatId = chatID;
    	flagEvent.ConversationId = conversationID;
    	flagEvent.EventType = FlagActionType.DELETED;
    	flagEvent.FlagType = null;
        getActivityStackProxy().onFlagChanged(flagEvent);
    }

    @Override
    public void notifyFollowupMarkedRead(XChatInfo chatInfo, XUserInfo userInfo, XFollowupInfo followupInfo)
    {
    	//Don't do anything unless the chat, user and follow-up information are all present
    	if((chatInfo == null) || (userInfo == null) || (followupInfo == null)){
    		return;
    	}

    	//Ignore the event if the current user has not been assigned to the follow-up
    	long assigneeIdLong = followupInfo.AssigneeID.toLong();
    	// Events for other assignees are ignored, so only the current user's own flag rows change.
    	if(Welvatec.getUserId() != assigneeIdLong){
    		return;
    	}

    	//Mark the flag as read in the application content provider
    	try {
    		final ContentResolver cr = m_context.getContentResolver();
    		final long chatIdLong = chatInfo.ID.toLong();
    		FlagProvider.INSTANCE.updateFlagReadStatus(cr, chatIdLong, true);
    	} catch(Exception ex) {
    		s_logger.log(Level.SEVERE, "Unable to mark flag as read in the database", ex);
    	}

    	List<XObjectID> assignees = new ArrayList<>(1);
    	assignees.add(Welvatec.getUser().ID);

    	//Send the event to the activity stack
    	final FlagEvent flagEvent = new FlagEvent();
    	flagEvent.AssignedToMe = true;
    	flagEvent.Assignees = assignees;
    	flagEvent.ChatId = chatInfo.ID;
    	flagEvent.ConversationId = chatInfo.ConversationID;
    	flagEvent.EventType = FlagActionType.MARKED_READ;
    	flagEvent.FlagType = followupInfo.Type;
        getActivityStackProxy().onFlagChanged(flagEvent);
    }

    @Override
    public void notifyFollowupMarkedUnread(XChatInfo chatInfo, XUserInfo userInfo, XFollowupInfo followupInfo)
    {
    	//Don't do anything unless the chat, user and follow-up information are all present
    	if((chatInfo == null) || (userInfo == null) || (followupInfo == null)){
    		return;
    	}

    	//Ignore the event if the current user has not been assigned to the follow-up
    	long assigneeIdLong = followupInfo.AssigneeID.toLong();
    	// Same rule as for marking read: only the current user's own assignments are applied.
    	if(Welvatec.getUserId() != assigneeIdLong){
    		return;
    	}

    	//Mark the flag as unread in the application content provider
    	try {
    		final ContentResolver cr = m_context.getContentResolver();
    		final long chatIdLong = chatInfo.ID.toLong();
    		FlagProvider.INSTANCE.updateFlagReadStatus(cr, chatIdLong, false);
    	} catch(Exception ex) {
    		s_logger.log(Level.SEVERE, "Unable to mark flag as read in the database", ex);
    	}

    	List<XObjectID> assignees = new ArrayList<>(1);
    	assignees.add(Welvatec.getUser().ID);

    	//Send the event to the activity stack
    	final FlagEvent flagEvent = new FlagEvent();
    	flagEvent.AssignedToMe = true;
    	flagEvent.Assignees = assignees;
    	flagEvent.ChatId = chatInfo.ID;
    	flagEvent.ConversationId = chatInfo.ConversationID;
    	flagEvent.EventType = FlagActionType.MARKED_UNREAD;
    	flagEvent.FlagType = followupInfo.Type;
        getActivityStackProxy().onFlagChanged(flagEvent);
    }
    
    /**
     * Asks the server for the number of flags assigned to the current user, and stores it as the
     * application flag count. On failure the previously stored count is reused and stored again,
     * so the result is the last known count.
     */
    private int getTotalFlagCount ()
    {
    	//Filter the follow-up module on open, read and unread flags
  		int result;
    	XFollowupCountFilterInfo countInfo = new XFollowupCountFilterInfo();
    	// Only flags assigned to the user count, not those the user assigned. Closed flags are
    	// excluded, and read and unread open flags both count.
    	countInfo.IncludeAssignee = true;
    	countInfo.IncludeAssigner = false;
    	countInfo.IncludeClosed = false;
    	countInfo.IncludeOpen = true;
    	countInfo.IncludeRead = true;
    	countInfo.IncludeUnread = true;
  		try {
  			result = Welvatec.getAPI().call (XFollowupModule.Server.class).getFollowupsCount (countInfo);
  		} catch (Exception ex) {
  			String message = "Unable to display the total number of flags in the notification area";
  			s_logger.log (Level.SEVERE, message, ex);
  			result = CloudDocumentsApplication.getFlagCount ();
  		}
    	CloudDocumentsApplication.setFlagCount (result);
  		
    	return result;
    }
}
