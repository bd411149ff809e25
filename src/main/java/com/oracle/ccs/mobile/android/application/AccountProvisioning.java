/*
 * Tells whether a URI refers to an account that is already stored, by reading its server UUID hash
 * and user id query parameters and looking up a matching connection profile.
 */
package com.oracle.ccs.mobile.android.application;

import android.content.ContentResolver;
import android.net.Uri;

import com.oracle.ccs.mobile.UriQueryParameter;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.logging.Logger;

public class AccountProvisioning 
{
	private static final String BUG_17783243_INVALID_CONTEXT = "/osn";
	private static final String BUG_17783243_REPLACEMENT_CONTEXT = "/client";
	
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	/**
	 * Checks if the account already exists in the database.
	 */
	public static boolean accountExists(Uri uri)
    {
    	String serverUUIDHash = uri.getQueryParameter(UriQueryParameter.SERVER_UUID_HASH.getId());
    	String userId = uri.getQueryParameter(UriQueryParameter.USER_ID.getId());

		boolean result = false;
		
		// Both parameters are required; if either is absent the answer is false and no lookup is
		// made.
		if ((serverUUIDHash != null) && (userId != null))
		{
			ContentResolver contentResolver = GlobalContext.getContext().getContentResolver();
			ConnectionProfile profile = AccountProvider.INSTANCE.getConnectionProfile(contentResolver, serverUUIDHash, userId);
	        // Any profile found for the pair counts as existing.
	        result = (profile != null);
		}

        return result;
    }

}
