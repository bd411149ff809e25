/*
 * Handles star add and remove events. Each event first updates the shared StarCache, then the
 * StarProvider table, inside try/catch. Next it runs the conversation, document and group helpers,
 * and finally notifies activities through onStarChanged. Only the StarProvider write is guarded.
 * An exception from the conversation or group provider update leaves the handler before
 * onStarChanged is called.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;
import android.content.ContentResolver;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.contentprovider.people.GroupProvider;
import com.oracle.ccs.mobile.android.contentprovider.star.StarProvider;
import com.oracle.ccs.mobile.android.star.cache.StarCache;

import java.util.logging.Level;

import welvatec.client.modules.star.XStarModuleClientEvents;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.core.utils.XClass;

final class StarCallback
    extends BaseCallback
    implements XStarModuleClientEvents
{
    /**
     * One StarCache instance is fetched when the class loads and shared by both handlers.
     */
    private static final StarCache s_starCache = StarCache.instanceOf();

    StarCallback(Application application)
    {
        super(application);
    }

    @Override
    public void notifyStarAdded(XTagableInfo tagable)
    {
        // Update the cache
        s_starCache.put(tagable.ID, true);
        // The type is resolved up front because it is passed to onStarChanged at the end.
        final ObjectType objectType = ObjectType.findTypeById(tagable.ObjectType);

        try
        {
            ContentResolver resolver = m_context.getContentResolver();
            // The whole tagable is inserted, while notifyStarRemoved deletes by numeric ID only.
            StarProvider.INSTANCE.insert( resolver, tagable );
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, "Unable to insert starred item into DB.", e);
        }

        // The helpers run in this fixed order after the star table write. Any of them can throw,
        // because none is wrapped in try/catch.
        this.updateIfConversation(tagable, true);
        this.updateIfDocument(tagable, true);
        this.updateIfGroup(tagable, true);

        this.getActivityStackProxy().onStarChanged(tagable, objectType, true);
    }

    @Override
    public void notifyStarRemoved(XTagableInfo tagable)
    {
        // Update the cache
        s_starCache.remove(tagable.ID);
        // Looked up only so it can be passed to onStarChanged.
        final ObjectType objectType = ObjectType.findTypeById(tagable.ObjectType);
        
        try
        {
            ContentResolver resolver = m_context.getContentResolver();
            StarProvider.INSTANCE.delete(resolver, tagable.ID.toLong() );
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, "Unable to delete starred item from DB.", e);
        }

        this.updateIfConversation(tagable, false);
        this.updateIfDocument(tagable, false);
        this.updateIfGroup(tagable, false);

        this.getActivityStackProxy().onStarChanged(tagable, objectType, false);
    }

    /**
     * Acts only when the tagable's type resolves to CONVERSATION. It then refreshes the
     * conversation cache, records the widget gadget when present, and sets the conversation's
     * starred state in ConversationProvider.
     */
    private void updateIfConversation(XTagableInfo tagable, boolean isStarred)
    {
        ObjectType objectType = ObjectType.findTypeById(tagable.ObjectType);
        // Only CONVERSATION breaks out of the switch; every other type returns before any cache or
        // database change.
        switch (objectType)
        {
            case CONVERSATION:
                // Do nothing
                break;
            default:
                // This isn't a conversation, so do not perform ANY changes.
                return;
        }

        // Update the cache
        XConversationInfo conversation = XClass.uncheckedCast(null, tagable);
        // Relies on the switch above: the tagable is treated as an XConversationInfo only once its
        // type is known to be a conversation.
        s_conversationCache.put(conversation.ID.toLong(), new Conversation(conversation));

        if(conversation.TypeWidgetInfo != null &&
            conversation.TypeWidgetInfo.WidgetGadgetID != null)
        {
            // The widget is recorded only when both TypeWidgetInfo and its gadget ID are set;
            // otherwise the type cache is left as it was.
            s_conversationTypeCache.putWidget(conversation.ID, conversation.TypeWidgetInfo.WidgetGadgetID);
        }

        // Update the DB
        ContentResolver resolver = m_context.getContentResolver();
        // Keyed by the tagable's ID, which is the conversation's ID here.
        ConversationProvider.INSTANCE.updateConversationForStar(resolver, tagable.ID.toLong(), isStarred);
    }

    /**
     * No type check gates this helper: updateGroupForStar runs for every starred or unstarred
     * item, keyed by the tagable's ID.
     */
    private void  updateIfGroup(XTagableInfo tagable, boolean isStarred)
    {
        ObjectType.findTypeById(tagable.ObjectType);

        // Update the DB
        ContentResolver resolver = m_context.getContentResolver();
        GroupProvider.INSTANCE.updateGroupForStar(resolver, tagable.ID.toLong(), isStarred);
    }

    /**
     * Empty, so document stars change only the star cache and star table, plus the activity
     * notification.
     */
    private void updateIfDocument(XTagableInfo tagable, boolean isStarred)
    {
    }
}
