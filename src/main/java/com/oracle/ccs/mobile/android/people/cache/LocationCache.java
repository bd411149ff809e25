/*
 * Tracks, for each user id, an ordered deque of places the user has entered, namely conversations
 * and documents, in one shared evicting cache. Contact and user-search data replace a user's whole
 * deque through the five-argument put. Single enter events append to the tail, and getLastLocation
 * reads the newest entry from that tail. Each conversation met on the way is also stored or
 * refreshed in the shared ConversationCache, so locations refer to cached Conversation objects.
 * User session lists are accepted but not recorded.
 */
package com.oracle.ccs.mobile.android.people.cache;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.Document;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.UserLocation;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationCache;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import welvatec.common.modules.contact.infos.XContactInfo;
import welvatec.common.modules.conversation.infos.XConversationEnterExitInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.document.infos.XVersionEnterInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.user.infos.XUserSearchInfo;
import welvatec.common.modules.user.infos.XUserSessionInfo;

public final class LocationCache extends EvictingCache<Long, LinkedBlockingDeque<UserLocation>> {

  private static final LocationCache s_instance = new LocationCache();
  private static final String s_cacheName = "osn-location-cache";

  private static final ConversationCache s_conversationCache = ConversationCache.instanceOf();

  private LocationCache() {
    super(s_cacheName, 300, true, 0);
  }

  public static LocationCache instanceOf() {
    return s_instance;
  }

  public void addEnteredConversation(final long userId, XConversationGetInfo info) {
    // The conversation is cached under its id, replacing any earlier entry, and then recorded as
    // the user's newest location.
    long objectId = info.ConversationInfo.ID.toLong();
    Conversation value = new Conversation(info);
    s_conversationCache.put(objectId, value);
    UserLocation userLocation = new UserLocation(value);
    addEnteredLocation(userId, userLocation);
  }

  public void addEnteredConversation(final XConversationEnterExitInfo pecinfo) {

    if (pecinfo == null) {
      return;
    }

    final long userId = pecinfo.UserID.toLong();
    final long objectId = pecinfo.ConversationID.toLong();
    final ObjectType type = ObjectType.findTypeById(pecinfo.ConversationObjectType);

    // The cached name and type are refreshed first; if the cache still has no entry afterwards, a
    // Conversation is built from the event and stored.
    s_conversationCache.updateOrNew(objectId, pecinfo.ConversationName, type);

    Conversation value = s_conversationCache.get(objectId);

    if (value == null) {
      value = new Conversation(pecinfo);
      s_conversationCache.put(objectId, value);
    }

    UserLocation userLocation = new UserLocation(value);
    addEnteredLocation(userId, userLocation);
  }

  public void addEnteredDocument(final long userId, Document document) {
    if (document == null) {
      return;
    }

    UserLocation userLocation = new UserLocation(document);
    addEnteredLocation(userId, userLocation);
  }

  public void addEnteredLocation(final long userId, UserLocation location) {
    // A user's deque is created on the first location recorded for them; add appends at the tail,
    // so the tail holds the most recent place.
    LinkedBlockingDeque<UserLocation> userLocations = get(userId);

    if (userLocations == null) {
      userLocations = new LinkedBlockingDeque<UserLocation>();
      put(userId, userLocations);
    }

    userLocations.add(location);
  }

  public void putAll(List<XContactInfo> contacts) {
    if ((contacts != null) && (contacts.size() > 0)) {
      for (XContactInfo contact : contacts) {
        put(contact);
      }
    }
  }

  public void put(final XContactInfo contact) {
    if (contact == null) {
      return;
    }

    // We just want to replace what is already there
    final long userId = contact.ContactUserInfo.ID.toLong();

    // Null is passed for the entered-document list, so only conversation and version infos become
    // locations.
    put(userId, contact.EnteredConversationInfos, contact.EnteredVersionInfos, null, contact.ContactUserInfo.UserSessionInfos);
  }

  public void put(XUserSearchInfo info) {
    if (info == null) {
      return;
    }

    if (info.ID == null) {
      return;
    }

    put(info.ID.toLong(), info.EnteredConversationInfos, info.EnteredVersionInfos, null, info.UserSessionInfos);
  }

  public void put(final long userId, List<XConversationGetInfo> conversations, List<XVersionInfo> versions,
      List<XVersionEnterInfo> documents, List<XUserSessionInfo> userSessions) {

    // Removing first makes this a replacement: a user whose lists are all null or empty ends up
    // with no entry instead of stale locations.
    remove(userId);

    if (conversations != null) {
      for (XConversationGetInfo conv : conversations) {
        addEnteredConversation(userId, conv);
      }
    }

    if (versions != null) {
      for (XVersionInfo vi : versions) {
        addEnteredDocument(userId, new Document(vi));
      }
    }

    if (documents != null) {
      for (XVersionEnterInfo vi : documents) {
        addEnteredDocument(userId, new Document(vi));
      }
    }

    // TODO: Add user sessions
  }

  public void removeEnteredLocation(final long userId, final UserLocation userLocation) {
    LinkedBlockingDeque<UserLocation> userLocations = get(userId);

    if (userLocations == null) {
      return;
    }

    // Removes the newest entry equal to the given location; if the user entered the same place
    // twice, only the later visit is dropped.
    userLocations.removeLastOccurrence(userLocation);
  }

  public UserLocation getLastLocation(final long userId) {
    LinkedBlockingDeque<UserLocation> userLocations = get(userId);

    if (userLocations == null) {
      return null;
    }

    // Null when the user has no deque or the deque is empty.
    return userLocations.peekLast();
  }
}
