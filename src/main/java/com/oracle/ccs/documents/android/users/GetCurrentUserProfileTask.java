/*
 * Fetches the signed-in user's profile in a background task, for either the active account or
 * another account ID. The no-argument getUserProfile targets the active account with the cache
 * allowed and a default error message, and performOperation decides where the data comes from.
 */
package com.oracle.ccs.documents.android.users;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.UserInfo;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang3.StringUtils;

public final class GetCurrentUserProfileTask extends SyncClientAsyncTask<UserInfo>
{
    public static void getUserProfile()
    {
        String accountId = SyncClientManager.getClient().getServerAccountId();
        new GetCurrentUserProfileTask( R.string.error_getting_user_profile, accountId, true ).executeConcurrent();
    }

    public static void getUserProfile(final int errorResId, String newAccountId, boolean useCachedValue)
    {
        new GetCurrentUserProfileTask( errorResId, newAccountId, useCachedValue ).executeConcurrent();
    }

    private final String accountId;
    private final boolean useCachedValue;
    public GetCurrentUserProfileTask( int errorResId, String accountId, boolean useCachedValue )
    {
        super( errorResId );
        this.accountId = accountId;
        this.useCachedValue = useCachedValue;
    }

    @Override
    protected UserInfo performOperation() throws SyncException
    {
        UserInfo retVal;
        // StringUtils.equals is null-safe. A matching ID goes through
        // SyncClientManager.getCurrentUserInfo with useCachedValue, while any other account's
        // profile is requested from that account's user service, and the cache flag is not used.
        if( StringUtils.equals( this.accountId, SyncClientManager.getClient().getServerAccountId() ) )
        {
            retVal = SyncClientManager.getCurrentUserInfo(this.useCachedValue);
        }
        else
        {
            retVal = SyncClientManager.getClient( this.accountId ).getUserService().getCurrentUserProfile();
        }
        
        return retVal;
    }


}
