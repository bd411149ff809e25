package com.oracle.ccs.documents.android.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service which returns an IBinder for AccountManager.
 * <p/>
 * See also the comments for AccountAuthenticator.
 */
public class AuthenticationService extends Service {

    /**
     * The authenticator controls the actual access to the accounts.
     */
    private AccountAuthenticator m_authenticator;

    /**
     * Service life cycle method that constructs the
     * object's AccountAuthenticator so that
     * onBind will work.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so that onBind, which runs after onCreate, always has an authenticator.
        m_authenticator = new AccountAuthenticator(this);
    }

    /**
     * Returns the authenticator's IBinder.
     *
     * @param intent the Intent for the service
     * @return the authenticator's IBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every client that binds receives the binder of this one authenticator.
        return m_authenticator.getIBinder();
    }
}
