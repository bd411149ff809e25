/*
 * Follows one user on a background thread through the wall module's followEx call, passing along
 * the person's recommendation id. Any exception is reported through onExecuteFail with the follow
 * error message. The Person given to the constructor is handed back to the callback as a
 * serializable extra under the "osn.intent.person" key.
 */
package com.oracle.ccs.mobile.android.people.async;

import android.os.Bundle;

import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.wall.XWallModule;
import welvatec.core.id.XObjectID;

/**
 * Asynchronous task for following a user. Passes the user that was just followed as a serializable extra back through the callback.
 */
public final class FollowUserTask extends AsyncCallbackTask<Void, Void, Void>
{
    private final Person m_person;
    private final boolean m_bIsRecommended;
    private final XObjectID m_userID;
    
    public FollowUserTask(IAsyncTaskCallback callback, Person personToFollow, boolean bIsRecommended)
    {
        super(callback, R.id.osn_callback_id_asynctask_user_follow);
        
        m_person = personToFollow;
        // Convert the user ID's primitive long to XObjectID.
        m_userID = XObjectID.valueOf(m_person.UserId);
        
        m_bIsRecommended = bIsRecommended;
    }
    
    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            Welvatec.getAPI().call(XWallModule.Server.class).followEx(m_userID, m_person.RecommendationID);
        }
        catch (Exception e)
        {
            // The exception is caught so doInBackground still returns null; failure reaches the
            // callback only through onExecuteFail.
            onExecuteFail(e, R.string.error_user_follow);
        }
        
        return null;
    }
    
    @Override
    protected Bundle getCallbackExtras()
    {
        Bundle callbackExtras = new Bundle();
        // Person is stored with putSerializable, so the receiver reads it back with
        // getSerializable under the same key.
        callbackExtras.putSerializable("osn.intent.person", m_person);
            
        return callbackExtras;
    }
}
