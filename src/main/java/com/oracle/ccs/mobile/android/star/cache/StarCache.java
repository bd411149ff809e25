/*
 * Process-wide singleton set of the object IDs the user has starred, built on BatchedCache with
 * IDs as keys and Boolean values. Only true is ever stored, because put with false or null removes
 * the entry, so isStarred only checks whether an entry is present. The cache is filled either by
 * rebuildCache, which fetches the star ID list in its own call, or by a batched rebuild, where
 * getRebuildRequest supplies the request and processRebuildResponse loads the returned list.
 */
package com.oracle.ccs.mobile.android.star.cache;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.BatchedCache;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.star.XStarModule;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

public final class StarCache
    extends BatchedCache<XObjectID, Boolean>
{
  private static final String s_cacheName = "osn-star-cache";
  private static final Logger s_logger =
      Logger.getLogger(LogCategory.OSN.getCategory());
  private static final StarCache s_instance = new StarCache();

  private StarCache()
  {
    super(s_cacheName, 0, false, 0);
  }

  public static StarCache instanceOf()
  {
    return s_instance;
  }

  @Override
  public void put(final XObjectID id, final Boolean bStar)
  {
    // Null and false both remove the entry. For example, put(id, true) followed by put(id, false)
    // leaves isStarred(id) false.
    if (null != bStar && bStar) {
      super.put(id, bStar);
    }
    else {
      remove(id);
    }
  }

  public boolean isStarred(final XObjectID id)
  {
    return null != get(id);
  }

  @Override
  public void rebuildCache()
  {
    // The base rebuild runs first. If the fetch throws or returns null, the method returns without
    // adding any IDs.
    super.rebuildCache();
    List<XObjectID> ids = null;
    try {
      final XAPI api = Welvatec.getAPI();
      ids = api.call(XStarModule.Server.class).getStarIDs();
    }
    catch (final Exception ex) {
      s_logger.log(
          Level.SEVERE,
          "Unable to cache the list of IDs that this user has starred.",
          ex);
    }
    if (null == ids) {
      return;
    }
    rebuildCache(ids);
  }

  private void rebuildCache(final List<XObjectID> ids)
  {
    // Each ID is loaded as starred through put, so the same presence rule applies.
    putAll(ids);
  }

  @Override
  protected void beforeBatchedRebuild()
  {
  }

  @Override
  protected XAPIPackage getRebuildRequest()
  {
    final XAPIPackage p = new XAPIPackage();
    p.stuff(XStarModule.Server.class).getStarIDs();
    return p;
  }

  @Override
  protected boolean processRebuildResponse(final Object retVal)
  {
    // A response that is not a List returns false. List elements are cast to XObjectID without
    // being checked.
    if (retVal instanceof List) {
      rebuildCache((List<XObjectID>)retVal);
      return true;
    }
    return false;
  }

  public void putAll(final List<XObjectID> ids)
  {
    // A null or empty list is a no-op.
    if (null != ids && ids.size() > 0) {
      for (final XObjectID id : ids) {
        put(id, true);
      }
    }
  }

  /*
   * Overrides the size functionality to pseudo-detect the case that the cache
   * has not yet been initialized. This will return a size of -1 until the
   * initial cache rebuild has completed.
   */
  @Override
  public int size()
  {
    if (false == m_bInitialized) {
      return -1;
    }
    else {
      return super.size();
    }
  }
}
