/*
 * Records liked objects as a set of object IDs, each mapped to Boolean.TRUE.
 * BatchedCache.rebuildCaches includes this instance in its background batched rebuild.
 * getRebuildRequest supplies the request for liked IDs, and processRebuildResponse stores every ID
 * from the returned list. A zero capacity, a disabled soft level and a zero purge delay keep
 * entries until the cache is cleared, which the batched rebuild does just before it sends its
 * request.
 */
package com.oracle.ccs.mobile.android.cache;

import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.like.XLikeModule;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

/**
 * A cache to keep track of the liked entities.
 */
public class LikedCache extends BatchedCache<XObjectID, Boolean>
{
	private static final LikedCache s_instance = new LikedCache();
	private static final int PAGE_SIZE = 500;
	
	protected LikedCache()
	{
		super("osn-liked-cache", 0, false, 0);
	}
	public static LikedCache instanceOf() { return s_instance; }
	
	
	// ============================================================================
	//	EvictingCache Overrides
	// ============================================================================
	@Override
	protected XAPIPackage getRebuildRequest()
	{
		XAPIPackage request = new XAPIPackage();
		// Only the first page is asked for, from offset 0 with up to PAGE_SIZE (500) IDs, so a
		// rebuild holds at most what that one page returns.
		request.stuff(XLikeModule.Server.class).getLikeIDsPaged(0, PAGE_SIZE);
		return request;
	}
	
	@Override
	protected void beforeBatchedRebuild() {}
	
	// ============================================================================
	//	Methods
	// ============================================================================
	public boolean isLiked(XObjectID objectID)
	{
		// Any stored value counts as liked; an ID missing from the loaded page reads as not liked.
		return (get(objectID) != null);
	}	
	
	// ============================================================================
	//	Methods
	// ============================================================================
	@Override
	protected boolean processRebuildResponse(Object data)
	{
		if (data == null || !(data instanceof List<?>)) return false;
		
		@SuppressWarnings("unchecked")
		List<XObjectID> likedIDs = (List<XObjectID>)data;

		for (final XObjectID id : likedIDs)
		{
			put(id, Boolean.TRUE);
		}
		
		s_logger.log(Level.FINE, "[Cache] {0} - Caching {1} liked IDs", new Object[] { m_sCacheName, likedIDs.size() });
		
		
		return true;
	}
}
