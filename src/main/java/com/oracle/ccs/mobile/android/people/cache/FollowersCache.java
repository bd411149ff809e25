/*
 * Keeps a single shared cache of the people who follow the logged-in user, keyed by user id. When
 * a rebuild finds the cache empty, it first fills it from the stored followers table through
 * initializeFromDatabase. It then gets follower ids either from getUserIds or from the batched
 * request built by getRebuildRequest, whose list response the base class routes into the same
 * rebuild. The ids are resolved to user infos through the presence cache. Finally
 * rebuildDatabaseEntries replaces the stored table with those infos.
 */
package com.oracle.ccs.mobile.android.people.cache;

import android.content.Context;

import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.contentprovider.people.PeopleProvider;

import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.wall.XWallModule;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

public final class FollowersCache extends BaseFollowCache
{
  /**
   * Passed with 0 to the paged call in both the batched request and the direct fetch, so only this
   * one page of ids is ever requested.
   */
  private final static int PAGE_SIZE = 500;

  /**
   * s_cacheName is a constant string, so it is already set when this instance's constructor runs
   * during class initialization.
   */
  private final static FollowersCache s_instance = new FollowersCache();
  private final static String s_cacheName = "osn-followers-cache";
  
  private FollowersCache()
  {
    super(s_cacheName);
  }

  public static FollowersCache instanceOf()
  {
    return s_instance;
  }
  
  @Override
  protected XAPIPackage getRebuildRequest()
  {
    XAPIPackage xapip = new XAPIPackage();
    // Mirrors getUserIds so that the batched and direct rebuilds fetch the same ids.
    xapip.stuff(XWallModule.Server.class).getFollowedByUserIDsPaged(0, PAGE_SIZE);
    return xapip;
  }

  @Override
  protected List<XObjectID> getUserIds()
  {
    List<XObjectID> userIds = null;
    
    try 
    {
      // On failure this returns null after logging. The rebuild then keeps the cached entries and
      // stops before touching the database.
      userIds = Welvatec.getAPI().call(XWallModule.Server.class).getFollowedByUserIDsPaged(0, PAGE_SIZE);
    } 
    catch (Exception e) 
    {
      s_logger.log(Level.SEVERE, "Unable to rebuild cache of this user's followers", e);
    }
    
    return userIds;
  }
  
  @Override
  public void rebuildDatabaseEntries(List<XUserInfo> userInfos)
  {
    Context context = GlobalContext.getContext();
    
    // Without a context there is no content resolver, so the table is left as it was while the
    // in-memory entries keep the new data.
    if (context == null) 
    {
      return;
    }
    
    try 
    {
      // Delete runs before insert; if the insert throws, the table stays empty until a later
      // rebuild, and the exception is only logged.
      PeopleProvider.INSTANCE.deleteAllFollowers(context.getContentResolver());
      PeopleProvider.INSTANCE.bulkInsertFollowers(context.getContentResolver(), userInfos);
    }
    catch (Exception e) 
    { 
      s_logger.log(Level.SEVERE, "Unable to rebuild database table for followers", e );
    }
  }
  
  @Override
  protected void initializeFromDatabase()
  {
    // The cache is loaded only when empty, even when this is called without the base class's size
    // check.
    if (size() <= 0) {
      Context context = GlobalContext.getContext();
      List<Person> people = null;
      
      try 
      {
        people = PeopleProvider.getAllFollowers(context.getContentResolver());
      } 
      catch (Exception e)
      {
        // Any read failure leaves people null, so the rebuild goes on with an empty cache and the
        // network data alone.
        s_logger.log(Level.SEVERE, "Unable to pre-fetch cached followers from the DB, relying on network calls only.", e );
      } 
      
      if (people != null) {
        if (s_logger.isLoggable(Level.FINE)) 
        {
          s_logger.log(Level.FINE, "Caching {0} followers from the DB before making a network call", people.size());
        }
        
        for(Person person : people)
        {
          // Uses the same long key that the rebuild later derives from userInfo.ID.toLong().
          put(person.UserId, person);
        }
      }
    }
  }
}
