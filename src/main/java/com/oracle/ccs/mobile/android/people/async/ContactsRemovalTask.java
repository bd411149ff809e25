package com.oracle.ccs.mobile.android.people.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.people.cache.ContactsCache;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.contact.XContactModule;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

/**
 * Batched task to remove contacts.
 */
public final class ContactsRemovalTask extends AsyncCallbackTask<List<XObjectID>, Void, ResultType>
{
    /**
     * Batches contact removals into a single API call and removes from ContactsCache only the
     * contacts the server removed.
     */
    private static final ContactsCache s_contactsCache = ContactsCache.instanceOf();
    
    public ContactsRemovalTask(IAsyncTaskCallback callback)
    {
        super(callback, R.id.osn_callback_id_asynctask_contact_removal);
    }
    
    @Override
    protected ResultType doInBackground(List<XObjectID>... contacts)
    {
        List<XObjectID> contactList = contacts[0];
        // An empty list sends no request and returns null, which is neither SUCCESS nor FAIL.
        if (contactList.isEmpty())
        {
            return null;
        }
        
        // Stuff in a bunch of API calls to execute as a group (single request/response being sent between client/server).
        List<XAPIPackage> apiPackages = new ArrayList<XAPIPackage>(contactList.size());
        for (XObjectID contactObjectID : contactList)
        {
            XAPIPackage apiPackage = new XAPIPackage();
            apiPackage.stuff(XContactModule.Server.class).removeContact(contactObjectID);
            apiPackages.add(apiPackage);
        }
        
        // Make the call to the API.  We need to parse the return values as it is possible an individual call going through
        // will return an exception, which we will only log and ignore.
        ResultType toReturn;
        
        try
        {
            Object[] results = Welvatec.getAPI().call(apiPackages);
            
            // results[i] is read as the answer for contactList.get(i), in the order the packages
            // were stuffed.
            for (int i = 0; i < results.length; i++)
            {
                Object response = results[i];
                // XExceptionInfo returned in the location of a normal void return means the removal of this contact failed for some reason.
                if (response instanceof XExceptionInfo)
                {
                    s_logger.log(Level.WARNING, "Unable to delete contact {0}", response);
                }
                else
                {
                    // Only contacts removed without an error are dropped from the cache.
                    s_contactsCache.remove(contactList.get(i).toLong());
                }
            }
            
            // SUCCESS is returned even when some single removals failed; those are only logged.
            toReturn = ResultType.SUCCESS;
        }
        catch (Exception e)
        {
            // If the whole batch fails, nothing is removed from the cache.
            onExecuteFail(e, R.string.error_contact_remove);
            toReturn = ResultType.FAIL;
        }
        
        return toReturn;
    }
}
