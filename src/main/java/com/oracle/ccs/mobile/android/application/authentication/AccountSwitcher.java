/*
 * Static hook for account switching that clears the content provider's cache tables; failures
 * propagate to the caller.
 */
package com.oracle.ccs.mobile.android.application.authentication;

import com.oracle.ccs.mobile.android.database.BaseContentProvider;

public class AccountSwitcher {

    private AccountSwitcher() {
    }

    public static void onSwitch() throws Exception {
        BaseContentProvider.clearCacheTables();
    }
}
