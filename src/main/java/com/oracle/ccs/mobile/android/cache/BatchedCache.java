package com.oracle.ccs.mobile.android.cache;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.conversation.cache.ChatEntitlementCache;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.star.cache.StarCache;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;

/**
 * A cache filled through one slot of a shared batched API call. Every instance adds itself to a
 * static list, so all of them can be cleared together.
 */
public abstract class BatchedCache<K, V> extends EvictingCache<K, V> 
{
	private static final String BATCHED_CACHE_NO_HANDLER = "Unable to process batched response for request index ''{0}''. The API request was: ''{1}''";
	private static final String BATCHED_CACHE_REBUILD_EXCEPTION = "Exception encountered for batched request for request ''{0}'' (index ''{1}'') when rebuilding batched caches: ''{2} {3}''";
	private static final String BATCHED_CACHE_RESPONSES_WRONG = "The number of batched responses, ''{0}'', did not match the number of requests. ''{1}''. Batched cache rebuild failed.";
	
	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	/**
	 * Every batched cache constructed is appended here and is never removed.
	 */
	private static final List<BatchedCache<?, ?>> s_batchedCaches = new ArrayList<BatchedCache<?, ?>>(10);
	
	// ============================================================================
	// 	Static methods
	// ============================================================================
	public static void clearCaches()
	{
		synchronized (s_batchedCaches)
		{
			for (BatchedCache<?, ?> cache : s_batchedCaches)
			{
				cache.clearCache();
			}
		}
	}
	
	/**
	 * The listed caches are not cleared here. rebuild clears each one on the background thread, so
	 * callers may still see old entries until that thread reaches them.
	 */
	public static void rebuildCaches()
	{
		final List<BatchedCache<?, ?>> caches = new ArrayList<BatchedCache<?, ?>>(10);
		final List<BatchedCache<?, ?>> preExistingCaches = new ArrayList<BatchedCache<?, ?>>(10);
		
		//	Add caches to be rebuilt in a single api call for fast cache population and fast startup
		caches.add(StarCache.instanceOf());
		caches.add(ChatEntitlementCache.instanceOf());
		caches.add(LikedCache.instanceOf());
		
		// Rebuild the pre-existing caches synchronously
		if (preExistingCaches.size() > 0) rebuild(preExistingCaches);
		
		// Send out the rebuild request in the background
		final Thread thread = new BatchedRebuildThread(caches);
		// Priority 3 is below the normal priority of 5 but above the minimum of 1 that
		// single-cache rebuilds use.
		thread.setPriority(3);
		thread.start();
	}
	
	/**
	 * Sends all rebuild requests in one API call. Responses are matched to caches by position, so
	 * requests and cachesToBeRebuilt must stay index-aligned.
	 */
	private static void rebuild(List<BatchedCache<?, ?>> caches)
	{
		final List<XAPIPackage> requests = new ArrayList<XAPIPackage>(caches.size());
		final List<BatchedCache<?, ?>> cachesToBeRebuilt = new ArrayList<BatchedCache<?, ?>>(caches.size());
		
		for (BatchedCache<?, ?> cache : caches)
		{
			// A cache returning null takes no part: it is neither cleared nor given the hook call.
			final XAPIPackage request = cache.getRebuildRequest();
			
			// Caches without a rebuild request are skipped
			if (request == null) continue;
			
			// Each cache is cleared before the call, so a failed call leaves it empty rather than
			// stale.
			cachesToBeRebuilt.add(cache);
			
			// Reset the old cache before its data is rebuilt
			cache.clearCache();
			
			// Add the request to be batched
			requests.add(request);
			
			// This hook runs after this cache's request has been built and after the cache has
			// been cleared.
			cache.beforeBatchedRebuild();
		}
		
		if (s_logger.isLoggable(Level.FINE)) 
		{
			s_logger.log(Level.FINE, "[Cache] Rebuilding {0} caches out of a possible {1} using a single batched call...", new Object[] { cachesToBeRebuilt.size(), caches.size() });
		}
		
		try 
		{
			// Make the batched api request
			final Object[] batchedResponses = Welvatec.getAPI().call(requests);

			// If the counts differ, positions can no longer be matched, so no response is
			// processed and every cache stays cleared.
			if (batchedResponses.length != requests.size())
			{
				s_logger.log(Level.SEVERE, BATCHED_CACHE_RESPONSES_WRONG, new Object[] { batchedResponses.length, requests.size() });
				return;
			}
			
			// Process responses
			for (int i = 0; i < cachesToBeRebuilt.size(); i++)
			{
				BatchedCache<?, ?> cache = cachesToBeRebuilt.get(i);
				Object response = batchedResponses[i];
				// A failure of one request comes back in its slot as XExceptionInfo. Only that
				// cache is skipped; the rest are still processed.
				if (response instanceof XExceptionInfo)
				{
					XExceptionInfo exInfo = (XExceptionInfo)response;
					s_logger.log(Level.SEVERE, BATCHED_CACHE_REBUILD_EXCEPTION, new Object[] { requests.get(i), i, exInfo.Message, exInfo.StackTrace });
					continue;
				}
				else if (s_logger.isLoggable(Level.FINE))
				{
					s_logger.log(Level.FINE, "[Cache] Processing result for batched request: {0}", new Object[] { requests.get(i) });
				}
				
				// On false, any entries the cache already put before giving up remain.
				if (!cache.processRebuildResponse(response))
				{
					// Data was null or we couldn't handle this type of object
					s_logger.log(Level.SEVERE, BATCHED_CACHE_NO_HANDLER, new Object[] { i, requests.get(i) });
				}
			}
		} 
		catch (Exception e) 
		{
			// An exception from the call or from any handler ends the loop. Caches not yet
			// processed stay empty.
			s_logger.log(Level.SEVERE, "Unable to rebuild batched caches.", e);
		}
	}
	
	// ============================================================================
	// Abstract
	// ============================================================================
	/**
	 * A simple hook to allow caches to do some preprocessing before a batched request is built. Usually this
	 * comes in handy when some data is required for building a subsequent request.
	 */
	protected abstract void beforeBatchedRebuild();
	
	
	/**
	 * Returns an {@link XAPIPackage} -- a single API request -- that should be used to 
	 * rebuild cache data.<BR/><BR/>Caches that are a part of a batched rebuild must not 
	 * do more than a single API request.
	 */
	protected abstract XAPIPackage getRebuildRequest();
	
	/**
	 * This method will be invoked by the {@link BatchedCache} after a rebuild
	 * request returns. 
	 * @param data The response to this cache's rebuild request
	 * @return boolean True if the data was successfully processed; otherwise, false
	 */
	protected abstract boolean processRebuildResponse(Object data);
	
	// ============================================================================
	// 	Constructor
	// ============================================================================
	protected BatchedCache(String name)
	{
		// Capacity 0 turns off hard-level eviction, the soft level stays on, and a purge delay of
		// 0 disables purging.
		this(name, 0, true, 0);
	}
	
	protected BatchedCache(String name, int iHardCacheCacacity, boolean bEnableSoftCache, int iPurgeDelay)
	{
		super(name, iHardCacheCacacity, bEnableSoftCache, iPurgeDelay);
		// Locked so constructors running on different threads do not append to the list at the
		// same time.
		synchronized (s_batchedCaches)
		{
			s_batchedCaches.add(this);
		}
	}
	
	
	// ============================================================================
	// 	Methods
	// ============================================================================
	@Override
	public void rebuildCacheAsynchronously()
	{
		// A standalone rebuild still starts; the warning only notes that batched caches are meant
		// to be filled through rebuildCaches.
		super.rebuildCacheAsynchronously();
		s_logger.log(Level.WARNING, "{0} - This is a batched cached and should not be rebuilt on its own.", new Object[]{m_sCacheName});
	}
	
	// ============================================================================
	//	Nested
	// ============================================================================
	private static final class BatchedRebuildThread extends Thread
	{
		private final List<BatchedCache<?, ?>> m_caches;
		
		public BatchedRebuildThread(List<BatchedCache<?, ?>> caches)
		{
			setName("osn-batched-cache-rebuild-thread");
			m_caches = caches;
		}
		
		public void run()
		{
			rebuild(m_caches);
		}
	}
}
