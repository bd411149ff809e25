package com.oracle.ccs.mobile.android.application.cache;

import android.content.SharedPreferences;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.preferences.AccountPreference;
import com.oracle.ccs.mobile.android.application.preferences.IPreference;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The notification preferences of one account ({@link AccountPreference}), read from that
 * account's own SharedPreferences file. {@link #instanceOf()} serves the signed-in account;
 * {@link #getPreferences(String, long)} any account a push message is for. After a rebuild the
 * cache holds every account preference, stored or default.
 */
public final class AccountPreferencesCache extends BasePreferencesCache {

    private static final AccountPreferencesCache s_instance = new AccountPreferencesCache(null, 0);
    private static final Map<String, AccountPreferencesCache> s_accounts = new HashMap<>();

    /** Null for the signed-in account until a rebuild finds it. */
    private String m_sServerUuid;
    private long m_lAccountId;

    private AccountPreferencesCache(String serverUuid, long accountId) {
        super("AccountPreferencesCache");
        m_sServerUuid = serverUuid;
        m_lAccountId = accountId;
    }

    public static AccountPreferencesCache instanceOf() {
        return s_instance;
    }

    /** The preferences of the account of the given server and user, read afresh. */
    public static synchronized AccountPreferencesCache getPreferences(String serverUuid, long accountId) {
        final String name = AccountPreference.getSharedPreferenceName(serverUuid, accountId);
        AccountPreferencesCache cache = s_accounts.get(name);
        if (cache == null) {
            cache = new AccountPreferencesCache(serverUuid, accountId);
            s_accounts.put(name, cache);
        }
        cache.rebuildCache();
        return cache;
    }

    @Override
    public synchronized void rebuildCache() {
        super.rebuildCache();
        if (this == s_instance) {
            final ConnectionProfile profile = Welvatec.getCurrentAccountProfile();
            m_sServerUuid = profile == null ? null : AccountProvider.INSTANCE.getServerUniqueId(profile);
            m_lAccountId = profile == null ? 0 : AccountProvider.INSTANCE.getServerAccountId(profile);
        }
        if (m_sServerUuid == null) {
            return;
        }
        final Map<String, ?> stored = getSharedPreferences().getAll();
        for (AccountPreference preference : AccountPreference.values()) {
            final Object value = stored.get(preference.getId());
            put(preference, value != null ? value : preference.getDefaultValue());
        }
    }

    /** A miss reads this account's file, not the default SharedPreferences. */
    @Override
    public Object get(IPreference key) {
        if (key == null) {
            return null;
        }
        Object result;
        synchronized (m_hardCache) {
            result = m_hardCache.get(key);
        }
        if (result == null && m_sServerUuid != null) {
            result = getSharedPreferences().getAll().get(key.getId());
            if (result != null) {
                put(key, result);
            }
        }
        return result;
    }

    private SharedPreferences getSharedPreferences() {
        return AccountPreference.getSharedPreferences(m_sServerUuid, m_lAccountId);
    }
}
