package com.oracle.ccs.mobile.android.people.async;

import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.contact.XContactModule;
import welvatec.common.modules.contact.infos.XContactAddInfo;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Follows a person by adding them as a contact and joining their wall, or unfollows them by leaving their wall.
 */
public final class FollowManagementTask extends AsyncCallbackTask<Void, Void, Void>
{
    private final Person m_person;
    private final boolean m_bFollow;
    
    public FollowManagementTask(IAsyncTaskCallback callback, XMemberInfo memberInfo, boolean bFollow)
    {
        // memberInfo must be an XUserInfo. Any other type throws ClassCastException when the task
        // is built.
        this(callback, Person.buildPerson((XUserInfo) memberInfo), bFollow);
    }
    
    /**
     * 
     * @param callback
     *            callback for handling any follow/unfollow actions
     * @param person
     *            person to be followed or unfollowed
     * @param bFollow
     *            true to add person as a contact and join their wall, false to leave their wall
     */
    public FollowManagementTask(IAsyncTaskCallback callback, Person person, boolean bFollow)
    {
        // The callback id depends on the direction, so callers can tell a follow result from an
        // unfollow result.
        super(callback, (bFollow ? R.id.osn_callback_id_asynctask_user_follow : R.id.osn_callback_id_asynctask_user_unfollow));
        
        m_bFollow = bFollow;
        m_person = person;
    }
    
    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            XAPI api = Welvatec.getAPI();
            if (m_bFollow)
            {
                XContactAddInfo infoContact = new XContactAddInfo();
                infoContact.ContactID = XObjectID.valueOf(m_person.UserId);
                // The contact is added before the wall is joined. If addContact throws, the join
                // is skipped. If the join throws, the contact stays added.
                api.call(XContactModule.Server.class).addContact(infoContact);
                api.call(XConversationModule.Server.class).joinDiscoverableConversationEx(XObjectID.valueOf(m_person.WallId),
                        m_person.RecommendationID);
            }
            else
            {
                // Unfollowing only leaves the wall; the contact added when following is not
                // removed.
                api.call(XConversationModule.Server.class).removeSelfFromConversation(XObjectID.valueOf(m_person.WallId));
            }
        }
        catch (Exception e)
        {
            // Both directions report failure through onExecuteFail with a direction-specific
            // message. The result is always null.
            onExecuteFail(e, (m_bFollow ? R.string.error_user_follow : R.string.error_user_unfollow));
        }
        
        return null;
    }
}
