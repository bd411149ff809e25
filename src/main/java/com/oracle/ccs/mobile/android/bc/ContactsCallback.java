/*
 * Keeps the shared contacts cache in step with contact events from the client module. An added
 * contact is stored in the cache. A removed contact is dropped from the cache and its row is
 * deleted from the people content provider. Group membership events are received but ignored.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import com.oracle.ccs.mobile.android.contentprovider.people.PeopleProvider;

import java.text.MessageFormat;
import java.util.logging.Level;

import welvatec.client.modules.contact.XContactModuleClientEvents;
import welvatec.common.modules.user.infos.XUserInfo;

final class ContactsCallback extends BaseCallback implements XContactModuleClientEvents{

	protected ContactsCallback (Application a)
	{
		super (a);
	}
	
	@Override
	public void notifyContactAdded (XUserInfo contact)
	{
		s_contactsCache.put (contact);
	}

	@Override
	public void notifyContactRemoved (XUserInfo contact)
	{
		s_contactsCache.remove (contact);
		
        //Make sure to remove the person from the application content provider
        try {
       	 // A provider failure is only logged, so the cache removal above still stands and the
       	 // event returns normally.
       	 PeopleProvider.INSTANCE.deleteContact (m_context.getContentResolver(), contact.ID.toLong());
        } catch (Exception ex) {
       	 String message = MessageFormat.format ("Unable to remove contact with ID ''{0}''", contact.ID);
       	 s_logger.log (Level.SEVERE, message, ex);
        }
	}

	@Override
	public void notifyContactAddedToGroup (XUserInfo contact, String group)
	{
	}

	@Override
	public void notifyContactRemovedFromGroup (XUserInfo contact, String group)
	{
	}
}
