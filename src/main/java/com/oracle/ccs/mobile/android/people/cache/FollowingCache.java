/*
 * Keeps a single shared cache of the people the logged-in user follows, keyed by user id. The base
 * rebuild loads an empty cache from the stored following table and then fetches the full id list,
 * either directly through getUserIds or through the unpaged batched request from
 * getRebuildRequest. The user infos returned by the presence cache become Person entries, and
 * rebuildDatabaseEntries then overwrites the following table with them. Failures in each step are
 * logged here rather than thrown.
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

public final class FollowingCache extends BaseFollowCache
{
  private final static FollowingCache s_instance = new FollowingCache();
  private final static String s_cacheName = "osn-following-cache";
  
  private FollowingCache()
  {
    super(s_cacheName);
  }

  public static FollowingCache instanceOf()
  {
    return s_instance;
  }
  
  @Override
  protected XAPIPackage getRebuildRequest()
  {
    XAPIPackage xapip = new XAPIPackage();
    // Unlike the followers request, this call takes no page arguments and asks for every followed
    // id at once.
    xapip.stuff(XWallModule.Server.class).getFollowingUserIDs();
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
      userIds = Welvatec.getAPI().call(XWallModule.Server.class).getFollowingUserIDs();
    } 
    catch (Exception e) 
    {
      s_logger.log(Level.SEVERE, "Unable to rebuild cache of the users that this user follows", e);
    }
    
    return userIds;
  }
  
  @Override
  public void rebuildDatabaseEntries(List<XUserInfo> userInfos)
  {
    Context context = GlobalContext.getContext();
    
    // A missing context skips only the table rewrite; the freshly built cache entries remain.
    if (context == null) 
    {
      return;
    }
    
    try 
    {
      // The old rows are removed first, so an insert failure after this point leaves the table
      // empty; the error is logged and swallowed.
      PeopleProvider.INSTANCE.deleteAllFollowing(context.getContentResolver()); 
      PeopleProvider.INSTANCE.bulkInsertFollowing(context.getContentResolver(), userInfos);
    }
    catch (Exception e)
    {
      s_logger.log(Level.SEVERE, "Unable to rebuild database table for people I'm following.", e);
    }
  }
    
  @Override
  protected void initializeFromDatabase()
  {
    // Guarded again here so a non-empty cache is never merged with stale rows.
    if (size() <= 0) {
      Context context = GlobalContext.getContext();
      List<Person> people = null;
      
      try 
      {
        people = PeopleProvider.getAllFollowing(context.getContentResolver());
      } 
      catch (Exception e)
      {
        // On failure people stays null and nothing is cached from the table.
        s_logger.log(Level.SEVERE, "Unable to pre-fetch cached people that this user follows from the DB, relying on network calls only.", e );
      } 
      
      if (people != null) {
        if (s_logger.isLoggable(Level.FINE)) 
        {
          s_logger.log(Level.FINE, "Caching {0} people that this user follows from the DB before making a network call", people.size());
        }
        
        for(Person person : people)
        {
          // Keyed by person.UserId to match the keys the network rebuild stores.
          put(person.UserId, person);
        }
      }
    }
  }
  
}
