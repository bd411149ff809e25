/*
 * Holds the user's contacts in memory as Person objects keyed by user id, in one shared instance.
 * A full rebuild first seeds an empty cache from the contacts stored through PeopleProvider, so
 * cached contacts can show before the network replies. It then fetches the contacts from the
 * server, puts each one into the cache, passes their location data to LocationCache, and replaces
 * the stored contacts in the database with the fetched list. The batched path splits this work
 * into a seeding hook, a request package and a response handler, all sharing the same private
 * rebuild. Single additions and removals come from callers such as the contact management task.
 */
package com.oracle.ccs.mobile.android.people.cache;

import android.content.ContentResolver;
import android.content.Context;

import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.BatchedCache;
import com.oracle.ccs.mobile.android.contentprovider.people.PeopleProvider;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.contact.XContactModule;
import welvatec.common.modules.contact.infos.XContactInfo;
import welvatec.common.modules.contact.infos.XContactsInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

public final class ContactsCache extends BatchedCache<Long, Person> {

  // The name which identifies this cache
  private static final String s_cacheName = "osn-contacts-cache";
  private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

  private static final LocationCache s_locationCache = LocationCache.instanceOf();
  private static final ContactsCache s_instance = new ContactsCache();

  private ContactsCache() {
    super(s_cacheName, 0, false, 0);
  }

  public static ContactsCache instanceOf() {
    return s_instance;
  }

  public void put(Person person) {
    // Null persons are ignored; the key is the person's UserId.
    if (person != null) {
      put(person.UserId, person);
    }
  }

  public void put(XUserInfo user) {
    if (user == null) {
      return;
    }

    // A user without an id has no key and is skipped.
    if (user.ID == null) {
      return;
    }

    put(user.ID.toLong(), Person.buildPerson(user));
  }

  public Person remove(XUserInfo user) {
    if (user == null) {
      return null;
    }

    // Returns the removed Person, or null when the user is null.
    return super.remove(user.ID.toLong());
  }

  public boolean isContact(XObjectID id) {
    if (id == null) {
      return false;
    }
    return get(id.toLong()) != null;
  }

  public boolean isContact(long userId) {
    return get(userId) != null;
  }

  public List<Person> getContacts() {

    // The result is always a new list, so callers can change it without affecting the cache,
    // although the Person objects are shared.
    if (size() == 0) {
      return new ArrayList<Person>(0);
    }

    List<Person> contacts = new ArrayList<Person>(m_hardCache.values());

    return contacts;
  }

  // Loads the locally stored contacts before a batched rebuild
  @Override
  protected void beforeBatchedRebuild() {
    initializeFromDatabase();
  }

  @Override
  protected XAPIPackage getRebuildRequest() {
    XAPIPackage apWorkpakage = new XAPIPackage();
    // The package describes a single getContacts server call; nothing is sent here.
    apWorkpakage.stuff(XContactModule.Server.class).getContacts();
    return apWorkpakage;
  }

  @Override
  protected boolean processRebuildResponse(Object response) {
    // Any other response, including null, is reported as failure and leaves the cache as it was.
    if (!(response instanceof XContactsInfo)) {
      return false;
    }

    XContactsInfo contData = (XContactsInfo) response;
    rebuildCache(contData);
    return true;
  }

  private void initializeFromDatabase() {
    Context context = GlobalContext.getContext();

    // Only an empty cache is seeded, so entries already in memory are never overwritten by stored
    // rows.
    if (size() == 0) {
      // Load the contacts we have locally to present a cached experience
      List<Person> subscribedContacts = null;
      try {
        subscribedContacts = PeopleProvider.getAllContacts(context.getContentResolver());
      } catch (Exception e) {
        // A database failure is logged and the rebuild continues with the network data alone.
        s_logger.log(Level.SEVERE,
            "Unable to pre-fetch cached contacts from the DB, relying on network calls only.", e);
      }

      if (subscribedContacts != null) {
        if (s_logger.isLoggable(Level.FINE)) {
          s_logger.log(Level.FINE, "Caching {0} contacts from the DB before making a network call",
              subscribedContacts.size());
        }

        for (Person contact : subscribedContacts) {
          put(contact.UserId, contact);
        }
      }
    }
  }

  @Override
  public void rebuildCache() {
    // Order is the base rebuild, then the database seed, then a synchronous server call.
    super.rebuildCache();

    initializeFromDatabase();

    XContactsInfo contData = null;
    try {
      final XContactModule.Server mapi = Welvatec.getAPI().call(XContactModule.Server.class);
      contData = mapi.getContacts();
    } catch (Exception e) {
      // On a network error the cache keeps whatever the seed loaded, and the stored rows are left
      // untouched.
      s_logger.log(Level.SEVERE, e.getMessage(), e);
      return;
    }

    rebuildCache(contData);
  }

  private void rebuildCache(XContactsInfo contData) {

    Context context = GlobalContext.getContext();

    if (contData != null) {
      // Locations are handed over even when the list is null or empty; LocationCache.putAll
      // ignores both cases.
      s_locationCache.putAll(contData.ContactInfos);
    }

    // A missing or empty list returns before the database step, so the stored contacts are kept
    // rather than wiped.
    if ((contData == null) || (contData.ContactInfos == null) || (contData.ContactInfos.size() == 0)) {
      return;
    }

    List<XContactInfo> contacts = contData.ContactInfos;
    XUserInfo contact;
    for (XContactInfo cinfo : contacts) {
      contact = cinfo.ContactUserInfo;
      // Each entry is put over any existing one by user id; this loop removes nothing from memory.
      put(contact.ID.toLong(), Person.buildPerson(cinfo));
    }

    try {
      final ContentResolver cr = context.getContentResolver();
      // Delete followed by bulk insert replaces the stored contacts with exactly this list; if
      // either step throws, the error is only logged.
      PeopleProvider.INSTANCE.deleteAllContacts(cr);
      PeopleProvider.INSTANCE.bulkInsertContacts(cr, contacts);
    } catch (Exception e) {
      s_logger.log(Level.SEVERE, "Unable to refresh all of the contacts in the DB", e);
    }
  }
}
