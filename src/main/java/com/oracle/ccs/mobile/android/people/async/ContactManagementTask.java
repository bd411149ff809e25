/*
 * Adds or removes one contact on the server in the background, depending on the flag given at
 * construction, and keeps the shared contacts cache in step with the outcome. The first id passed
 * to execute is the target. An add stores the returned contact's user info in the cache and
 * returns that contact. A remove drops the id from the cache and returns null. Each failure goes
 * to onExecuteFail with a message specific to add or remove.
 */
package com.oracle.ccs.mobile.android.people.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.people.cache.ContactsCache;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.contact.XContactModule;
import welvatec.common.modules.contact.infos.XContactAddInfo;
import welvatec.common.modules.contact.infos.XContactInfo;
import welvatec.core.id.XObjectID;

public final class ContactManagementTask extends AsyncCallbackTask<XObjectID, Void, XContactInfo> {

  private static final ContactsCache s_contactsCache = ContactsCache.instanceOf();

  /**
   * True selects add and false selects remove; the choice is fixed for the task's lifetime.
   */
  private final boolean m_bAddContact;

  public ContactManagementTask(IAsyncTaskCallback callback, boolean bAddContact) {
    super(callback, R.id.osn_callback_id_asynctask_contact_management);
    m_bAddContact = bAddContact;
  }

  @Override
  protected XContactInfo doInBackground(XObjectID... params) {
    // Only the first id is read, so execute must be given at least one.
    XObjectID objectID = params[0];

    Object result = null;

    if (m_bAddContact) {
      try {
        XContactAddInfo addInfo = new XContactAddInfo();
        addInfo.ContactID = objectID;

        result = Welvatec.getAPI().call(XContactModule.Server.class).addContact(addInfo);

        XContactInfo cinfo = (XContactInfo) result;
        // The cache is touched only after the server call returns, so an add that throws leaves
        // the cache unchanged.
        s_contactsCache.put(cinfo.ContactUserInfo);
      } catch (Exception e) {
        onExecuteFail(e, R.string.error_contact_add);
      }
    } else {
      try {
        Welvatec.getAPI().call(XContactModule.Server.class).removeContact(objectID);
        // The cache is keyed by the id's long value, and the entry is dropped only if the server
        // removal did not throw.
        s_contactsCache.remove(objectID.toLong());
      } catch (Exception e) {
        onExecuteFail(e, R.string.error_contact_remove);
      }
    }

    // Null for every remove, and for an add whose server call throws.
    return (XContactInfo) result;
  }
}
