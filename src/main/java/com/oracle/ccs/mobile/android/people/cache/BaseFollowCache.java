package com.oracle.ccs.mobile.android.people.cache;

import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.BatchedCache;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

/**
 * Base for caches of people keyed by user id. A rebuild fetches the user ids, loads their user
 * infos through the presence cache, and then rewrites both the in-memory entries and the local
 * database.
 */
public abstract class BaseFollowCache extends BatchedCache<Long, Person>
{
  protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
  
  protected final static PresenceCache s_presenceCache = PresenceCache.instanceOf();
  
  protected BaseFollowCache(String name)
  {
    super(name, 0, false, 0);
  }
  
  @Override
  protected void beforeBatchedRebuild()
  {
    // Seeds from the database only when empty, so stored people are available before the network
    // responds.
    if (size() <= 0)
    {
      initializeFromDatabase();
    }
  }
  
  @Override
  protected boolean processRebuildResponse(Object obj)
  {
    // Only a List response is taken as the id list. Any other response is reported as unhandled by
    // returning false.
    if (obj instanceof List<?>) 
    {
      @SuppressWarnings("unchecked")
      List<XObjectID> userIds = (List<XObjectID>)obj;
      rebuildCache(userIds);
      return true;
    } else {
      return false;
    }
  }  
  
  @Override
  public void rebuildCache()
  {
    // Ensure the cache is loaded from the DB before re-running the API calls
    if (size() <= 0)
    {
      initializeFromDatabase();
    }
    
    List<XObjectID> userIds = getUserIds();
    rebuildCache(userIds);
  }
  
  private void rebuildCache(List<XObjectID> userIds)
  {
    // A failed id fetch keeps the current entries. The cache is cleared before the presence fetch,
    // so a failed presence fetch leaves it empty.
    if (userIds == null)
    {
      return;
    }
    clearCache();    
    
    if (userIds != null && userIds.size() > 0)
    {
      for(XObjectID userId : userIds)
      {
        // The caller's list is changed in place, and only the first match is removed. The break is
        // required: continuing a for-each after remove would throw
        // ConcurrentModificationException.
        if (userId.toLong() == Welvatec.getUserId())
        {
          /**
           * Remove the logged-in user's own id from the collection and move on...
           */
          userIds.remove(userId);
          break;
        }
      }
    }
    
    List<XUserInfo> userInfos = null;
    boolean shutdownExceptionThrown = false;
    
    try
    {
      userInfos = s_presenceCache.cachePresenceForUsers(userIds);
    }
    catch(Exception e)
    {
      shutdownExceptionThrown = true;
      s_logger.log(Level.SEVERE, "Unable to rebuild cache named " + getName(), e);
    }
    
    if (shutdownExceptionThrown)
    {
      /**
       * The users could not be fetched, so abort the rebuild and return.
       */
      return;
    }
    
    // A null or empty id list yields null here, so nothing is written to the database.
    if (userInfos == null)
    {
      return;
    }
    
    for(XUserInfo userInfo : userInfos)
    {
      Person person = Person.buildPerson(userInfo);
      put(userInfo.ID.toLong(), person);
    }
    
    rebuildDatabaseEntries(userInfos);
  }
  
  public Collection<Person> getCachedPeople()
  {
    return m_hardCache.values();
  }
  
  protected abstract void     initializeFromDatabase();
  protected abstract List<XObjectID>  getUserIds();
  public abstract void        rebuildDatabaseEntries(List<XUserInfo> userInfos);
  
}
