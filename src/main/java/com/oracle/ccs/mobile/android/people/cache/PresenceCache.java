/*
 * Holds the latest presence of each user, keyed by user id, in one shared evicting cache. The
 * follow caches and chat code fill it through cachePresenceForUsers, cachePresenceForChats and
 * putAll, which compute a Presence from user info and store it with put. The logged-in user is
 * handled separately: get answers ACTIVE for that id and put drops it, so no entry is kept for
 * them. Chat lookups collect only authors whose presence is missing, then fetch their infos in a
 * single server call.
 */
package com.oracle.ccs.mobile.android.people.cache;

import com.oracle.ccs.mobile.Presence;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.contact.infos.XContactInfo;
import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

public final class PresenceCache extends EvictingCache<Long, Presence>
{
  private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
  
  private final static PresenceCache s_instance = new PresenceCache();
  private final static String s_cacheName = "osn-presence-cache";
  
  private PresenceCache()
  {
    super(s_cacheName, 0, false, 0);
  }

  public static PresenceCache instanceOf()
  {
    return s_instance;
  }
  
  @Override
  public Presence get( Long userId )
  {
    // Answering here means the own id never reaches the evicting store, which is why put can
    // safely drop it.
    if (userId == Welvatec.getUserId())
    {
      return Presence.ACTIVE;
    }
    
    return super.get(userId);
  }
  
  public Presence get( Long userId, Presence defaultValue )
  {
    // The default applies when the id was never cached or has been evicted; for the logged-in
    // user's id it is never used.
    Presence presence = get(userId);
    return (presence != null ? presence : defaultValue);
  }

  @Override
  public void put( Long userId, Presence presence )
  {
    /* Never cache presence for the current user */
    if (userId == Welvatec.getUserId()) 
    {
      return;
    }
    
    super.put(userId, presence);
  }
  
  public void put( XUserInfo userInfo )
  {
    if (userInfo == null) return;
    // Presence is derived from the session infos alone, while the other paths pass the whole user
    // info.
    Presence presence = Presence.calculatePresence(userInfo.UserSessionInfos);
    put(userInfo.ID.toLong(), presence);
  }

  /**
   * Populates the presence cache for user's present in the passed list
   * 
   * @param userIds
   * @return A list of XUserInfos
   * @throws Exception
   */
  public List<XUserInfo> cachePresenceForUsers( List<XObjectID> userIds ) throws Exception
  {
    // A null or empty list returns null with no server call; for example, a follow rebuild whose
    // only id was the user's own gets null here and stops with its cache cleared.
    if (userIds == null || userIds.size() <= 0) return null;
    // Exceptions from the server call propagate to the caller, which is why the method declares
    // throws Exception.
    List<XUserInfo> userInfos = Welvatec.getAPI().call(XUserModule.Server.class).getUsers(userIds);
    
    int numXUserInfos = (userInfos != null ? userInfos.size() : 0);
    s_logger.log(Level.FINE, "Retrieved {0} XUserInfos from the server.", numXUserInfos);
    
    // A null server answer is passed back unchanged so callers can tell it apart from an empty
    // result.
    if (userInfos == null) return userInfos;
    
    for(XUserInfo userInfo : userInfos)
    {
      Presence presence = Presence.calculatePresence(userInfo);
      // put skips the logged-in user, but that user's info still stays in the returned list.
      put(userInfo.ID.toLong(), presence);
    }
    
    return userInfos;
  }

  /**
   * Populates the presence cache for user's present in the passed list
   * of XChatInfo objects
   * 
   * @param chatInfos
   * @return A list of XUserInfos
   * @throws Exception
   */
  public List<XUserInfo> cachePresenceForChats( List<XChatInfo> chatInfos ) throws Exception
  {
    // If every author is already cached, the id list is empty and no server call is made.
    List<XObjectID> userIds = getUserIdsFromChats(chatInfos);
    return cachePresenceForUsers(userIds);
  }
  
  public void putAll( List<XContactInfo> contactInfos )
  {
    // Null or empty lists are ignored, and contacts without a ContactUserInfo are skipped one by
    // one.
    if (contactInfos != null && contactInfos.size() > 0)
    {
      for(XContactInfo contactInfo : contactInfos)
      {
        XUserInfo userInfo = contactInfo.ContactUserInfo;
        
        if (userInfo != null)
        {
          Presence presence = Presence.calculatePresence(userInfo);
          put( userInfo.ID.toLong(), presence );
        }
      }
    }
  }
  
  private List<XObjectID> getUserIdsFromChats(List<XChatInfo> chatInfos)
  {
    if (chatInfos == null || chatInfos.size() == 0) return null;
    // The capacity is only a sizing hint; the set removes ids shared by several chats.
    Set<XObjectID> userIds = new HashSet<XObjectID>(chatInfos.size() * 3);
    
    for(XChatInfo chatInfo : chatInfos)
    {
      Set<XObjectID> chatUserIds = getUserIdsFromChat(chatInfo);
      if (chatUserIds == null || chatUserIds.size() <= 0) continue;
      userIds.addAll(chatUserIds);
    }
    
    // The order comes from the hash set and is not the order of the chats.
    return new ArrayList<XObjectID>(userIds);
  }
  
  /**
   * Creates a set of userIds from the passed chat and any comments within it
   * although we only collect userIds that are NOT already present within the 
   * presence cache
   * 
   * @param chatInfo
   * @return The user ids not yet cached, or null if chatInfo is null
   */
  private Set<XObjectID> getUserIdsFromChat(XChatInfo chatInfo)
  {
    if (chatInfo == null) return null;
    
    List<XChatInfo> commentInfos = chatInfo.CommentByInfos;
    int numInfos = (commentInfos != null ? commentInfos.size() : 0);
    Set<XObjectID> userIds = new HashSet<XObjectID>(numInfos + 1);
    
    XObjectID userId = chatInfo.CreatedByUserID;
    // An on-behalf-of user takes the place of the creator, so presence is fetched for the person
    // the chat speaks for.
    if (chatInfo.CreatedOnBehalfOfUserID != null)
    {
      userId = chatInfo.CreatedOnBehalfOfUserID;
    }
    
    // get returns ACTIVE for the logged-in user, so their id is never collected.
    if (get(userId.toLong()) == null) 
    {
      userIds.add(userId);
    }
    
    if (commentInfos != null)
    {
      for(XChatInfo commentInfo : commentInfos)
      {
        // Comments follow the same rule as the chat itself, with on-behalf-of taking priority over
        // creator.
        userId = commentInfo.CreatedByUserID;
        if (commentInfo.CreatedOnBehalfOfUserID != null)
        {
          userId = commentInfo.CreatedOnBehalfOfUserID;
        }
        
        if (get(userId.toLong()) == null)
        {
          userIds.add(userId);
        }
      }
    }
    
    return userIds;
  }
}
