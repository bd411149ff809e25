/*
 * Handles conversation events from the client module by updating the shared caches inherited from
 * BaseCallback, the conversation and group content providers, and the activity stack proxy. Most
 * handlers first put the incoming info into the conversation cache, so later lookups see the
 * newest copy before any listener is told. When a conversation becomes accessible or is created,
 * its full details are fetched from the server and inserted into the provider. When it becomes
 * inaccessible, its provider row is deleted. Entry and exit events maintain the location cache,
 * and mute and membership-message settings are mirrored into their own caches.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.UserLocation;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.contentprovider.people.GroupProvider;

import java.util.List;
import java.util.logging.Level;

import welvatec.client.modules.conversation.XConversationModuleClientEvents;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationEnterExitInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationTrackInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.user.infos.XUserInfo;

final class ConversationCallback extends BaseCallback implements XConversationModuleClientEvents {

    public ConversationCallback(Application app) {
        super(app);
    }

    /**
     * Caches the conversation, records a widget ID for each track that has one, and tells
     * activities the new role. It then fetches full details with a server call and inserts them
     * into the provider. A failed fetch or insert is only logged, and the provider is left without
     * the row, but the caches and activities have already been updated by then.
     */
    @Override
    public void notifyConversationAccessible(XConversationInfo convo, XConversationRole accessibility,
            List<XConversationTrackInfo> trackInfo) {
        s_conversationCache.put(convo);
        Context c = GlobalContext.getContext();
        final long conversationId = convo.ID.toLong();

        // A null list, null entries and tracks without a gadget ID are all skipped, so only tracks
        // that carry a gadget ID reach the type cache.
        if (trackInfo != null) {
            for (XConversationTrackInfo track : trackInfo) {
                if(track != null){
                    if(track.TrackGadgetID != null){
                        s_conversationTypeCache.putWidget (track.TrackID, track.TrackGadgetID);
                    } 
                }
            }
        }

        getActivityStackProxy().onConversationAccessibilityChanged(convo, accessibility);
        try {
            XConversationModule.Server API = Welvatec.getAPI().call(XConversationModule.Server.class);
            XConversationGetInfo conversationDetails = API.getConversation (convo.ID);
            ContentResolver cr = c.getContentResolver();
            ConversationProvider.INSTANCE.insert(cr, conversationDetails);
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "Unable to fetch newly accessible conversation, it will not " +
                    "be inserted into the database.", e);
        }
    }

    @Override
    public void notifyConversationAccessibleChanged(XConversationInfo info, XConversationRole accessibility)
    {
        //Unimplemented
    }

    /**
     * The info is still cached although the conversation is no longer accessible. Activities are
     * told with the NONE role after the provider row is removed, and they are told even when that
     * removal threw and was only logged.
     */
    @Override
    public void notifyConversationInaccessible(XConversationInfo convo) {
        s_conversationCache.put(convo);
        final long conversationId = convo.ID.toLong();
        
        try {
            //The conversation has become inaccessible, make sure to remove it
            //from the application content provider
            ContentResolver cr = GlobalContext.getContext().getContentResolver();
            ConversationProvider.INSTANCE.deleteConversation(cr, conversationId);
        } catch (Exception ex) {
            s_logger.log(Level.SEVERE, "Unable to remove existing conversation entry from the database", ex);
        }
        getActivityStackProxy().onConversationAccessibilityChanged(convo, XConversationRole.NONE);
    }

    /**
     * Uses the same fetch-and-insert as the accessible case, but without track registration or an
     * activity notification.
     */
    @Override
    public void notifyConversationCreated(XConversationInfo convo) {
    	s_conversationCache.put (convo);
        try {
            XConversationModule.Server API = Welvatec.getAPI().call(XConversationModule.Server.class);
            XConversationGetInfo conversationDetails = API.getConversation (convo.ID);
            ContentResolver cr = GlobalContext.getContext().getContentResolver();
            ConversationProvider.INSTANCE.insert(cr, conversationDetails);
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "Unable to fetch newly accessible conversation and insert " +
                    "it into the database", e);
        }
    }

    @Override
    public void notifyConversationDiscoverableChanged(XConversationInfo info)
    {
    	s_conversationCache.put(info);
    	getActivityStackProxy().onConversationDiscoverableChanged(info);
    }
    
    /**
     * Creates or refreshes the cached conversation from the name and type carried by the event,
     * then records the entry in the location cache before notifying activities.
     */
    @Override
    public void notifyConversationEntered(XConversationEnterExitInfo enterInfo) {
        long conversationId = enterInfo.ConversationID.toLong();
        long transmitterId = enterInfo.UserID.toLong();
        ObjectType conversationType = ObjectType.findTypeById(enterInfo.ConversationObjectType);

        s_conversationCache.updateOrNew(conversationId, enterInfo.ConversationName, conversationType);
        
        // Adds the location to the cache (util BaseCallback)
        s_locationCache.addEnteredConversation (enterInfo);
        
        getActivityStackProxy().onConversationPresenceChanged(enterInfo, IActivityCallback.EnterExitType.ENTERED);
    }

    @Override
    public void notifyConversationExited(XConversationEnterExitInfo exitInfo) {
        long conversationId = exitInfo.ConversationID.toLong();
        long transmitterId = exitInfo.UserID.toLong();
        ObjectType conversationType = ObjectType.findTypeById(exitInfo.ConversationObjectType);

        s_conversationCache.updateOrNew(conversationId, exitInfo.ConversationName, conversationType);
        
        // find the actual conversation - gotta fetch it from the cache
        Conversation co = s_conversationCache.get(conversationId);
        
        // create a user loc. object for indexing
        UserLocation loc = new UserLocation(co);
        
        // Removes from the cache (util in BaseCallback)
        s_locationCache.removeEnteredLocation(transmitterId, loc);
        
        // notify the activities about the exit action
        getActivityStackProxy().onConversationPresenceChanged(exitInfo, IActivityCallback.EnterExitType.EXITED);
    }

    /**
     * Changes to direct members and changes to resulting user membership are forwarded as separate
     * events, and each handler refreshes the cached conversation first.
     */
    @Override
    public void notifyConversationMembersChanged(XConversationInfo convo, List<XMemberInfo> addedMembers, List<XMemberInfo> removedMembers) {
        s_conversationCache.put(convo);
        getActivityStackProxy().onConversationDirectMembersChanged(convo, addedMembers, removedMembers);
    }

    @Override
    public void notifyConversationMembershipChanged(XConversationInfo convo, List<XUserInfo> addedUsers, List<XUserInfo> removedUsers) {
        s_conversationCache.put(convo);
        getActivityStackProxy().onConversationMembershipChanged(convo, addedUsers, removedUsers);
    }

    @Override
    public void notifyConversationExternalIDsChanged(XConversationInfo info, List<String> addedExternalIDs, List<String> removedExternalIDs)
    {
    	// Disregarded.
    }
    
    /**
     * Mirrors the mute flag into the type cache first, then into both the conversation and group
     * providers. If a provider update throws, it is logged with the conversation ID and the caches
     * keep the new state.
     */
    @Override
    public void notifyConversationMutedChanged(XConversationInfo convo, boolean isMuted) {
        s_conversationCache.put(convo);

        if(isMuted){
            s_conversationTypeCache.putMuted (convo.ID);
        } else {
            s_conversationTypeCache.clearMuted (convo.ID);
        }
        
        ContentResolver cr = m_context.getContentResolver();
        long conversationId = convo.ID.toLong();

        // Both provider updates share one try block, so if the conversation update throws, the
        // group update is skipped.
        try {
            //Update the relevant mute status for the saved conversations
            ConversationProvider.INSTANCE.updateConversationForMuted(cr, conversationId, isMuted);
            GroupProvider.INSTANCE.updateGroupForMute(cr, conversationId, isMuted);
        } catch (Exception ex) {
            //unable to update the application content provider
            String message = "Unable to update the mute status for conversation withi ID ''{0}''";
            s_logger.log(Level.SEVERE, message, convo.ID);
        }
    }

    @Override
    public void notifyConversationNameChanged(XConversationInfo convo) {
        s_conversationCache.put(convo);
        getActivityStackProxy().onConversationNameChanged(convo);
    }

    /**
     * Derives the new state from the info and writes it to the provider before activities are
     * told. Unlike the other provider calls in this class, this update is not wrapped in a try, so
     * an exception here ends the method before the activity notification.
     */
    @Override
    public void notifyConversationStateChanged(XConversationInfo convo) {
        s_conversationCache.put(convo);
        ConversationState newState = ConversationState.extractState (convo);
        ContentResolver cr = m_context.getContentResolver();
        
        //Update the state of the existing conversation
        ConversationProvider.INSTANCE.updateConversationForState(cr, convo.ID.toLong(), newState);
        getActivityStackProxy().onConversationStateChanged (convo);
    }

    @Override
    public void notifyConversationUpdated(XConversationInfo convo) {
    	s_conversationCache.put(convo);
    }

    /**
     * Records visibility in the membership-message cache, then passes the negated flag to
     * activities: a true here arrives there as false. A null Boolean would throw when it is
     * unboxed in the if.
     */
    @Override
    public void notifyConversationShowMembershipMessagesChanged(XConversationInfo convo, Boolean showMembershipMessages) {
        s_conversationCache.put(convo);
        
        if(showMembershipMessages){
            s_membershipMessageCache.putVisible (convo.ID);
        } else {
            s_membershipMessageCache.putHidden (convo.ID);
        }
        
        getActivityStackProxy().onConversationMembershipMessageVisibilityChanged(convo, !showMembershipMessages);
    }
}
