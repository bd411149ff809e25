package com.oracle.ccs.mobile.android.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A cache which follows an LRU (least recently used) policy at the hard level; entries
 * evicted from the hard level are kept in a soft reference level.
 */
public abstract class EvictingCache<K, V> 
{
	protected static final int HARD_CACHE_CAPACITY_DEFAULT = 50;
	protected static final int PURGE_DELAY_DEFAULT = 600 * 1000; // 10 minutes	

	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	/**
	 * One thread serves the purge timers of all caches. It is started in the static block, so its
	 * looper exists before any handler is created.
	 */
	private static final HandlerThread s_handlerThread = new HandlerThread("evicting-cache-handler-thread", Thread.MAX_PRIORITY);
	/**
	 * Every cache adds itself in the constructor and is never removed. clearAllCaches walks this
	 * list.
	 */
	private static final List<EvictingCache<?,?>> s_caches = new ArrayList<EvictingCache<?,?>>(20);
	
	static
	{
		// We only ever need to instantiate a single handler thread on which all eviction
		// happens. We really don't expect this type of workload to require a background thread
		// pool.
		s_handlerThread.start();
	}
	
	/**
	 * Clears all of the registered caches.
	 */
	public static void clearAllCaches()
	{
		synchronized (s_caches)
		{
			if (s_caches.size() <= 0) return;
			for (EvictingCache<?, ?> cache : s_caches)
			{
				cache.clearCache();
			}
		}
	}
	
	/**
	 * Whether this cache has been initialized. A cache is marked as initialized
	 * when its rebuildCache() method runs and reset when it is cleared.
	 */
	protected boolean m_bInitialized = false;
	
	/**
	 * The capacity of the hard reference cache.
	 */
	protected int m_iHardCacheCapacity = HARD_CACHE_CAPACITY_DEFAULT;
	
	/**
	 * The amount of time, in milliseconds, until the cache is cleared. 0 or less means
	 * purging is disabled.
	 */
	protected int m_iPurgeDelay = PURGE_DELAY_DEFAULT;
	
	/**
	 * Whether or not the soft cache should be enabled.
	 */
	protected boolean m_bSoftCacheEnabled = true;
	
	/**
	 * Whether or not entries are evicted from the hard cache once it exceeds its capacity
	 */
	protected boolean m_bEvictFromHardCache = true;
	
	/**
	 * The name of the cache.
	 */
	protected String m_sCacheName = null;
	
	/**
	 * The handler used for receiving purge timer callbacks
	 */
	private Looper m_serviceLooper = null;
	protected Handler m_purgeHandler = null;
	
	/**
	 * Invokes an immediate purge of the cache.
	 */
	protected final Runnable m_purger = new Runnable()
	{
		@Override
		public void run() 
		{
			onPurgeTimerExpired();			
		}
	};
	
	/**
	 * Any items that have been evicted from the hard cache will be placed in this
	 * soft reference pool. It is fast and elastic!
	 */
	protected final ConcurrentHashMap<K, SoftReference<V>> m_softCache;

	/**
	 * The primary cache.
	 */
	protected final HashMap<K, V> m_hardCache;
	
		
	// =================================
	// Constructors
	// =================================
	protected EvictingCache(String name)
	{
		this(name, HARD_CACHE_CAPACITY_DEFAULT, true, PURGE_DELAY_DEFAULT);
	}
	
	/**
	 * A capacity of zero or less means an unbounded hard level. The table is then pre-sized from
	 * the default: 50 / 2 = 25.
	 */
	protected EvictingCache(String name, int iHardCacheCacacity, boolean bEnableSoftCache, int iPurgeDelay)
	{
		synchronized (s_caches)
		{
			s_caches.add(this);
		}
		m_sCacheName = name;
		m_iHardCacheCapacity = iHardCacheCacacity;
		m_bSoftCacheEnabled = bEnableSoftCache;
		m_iPurgeDelay = iPurgeDelay;
		
		//	Handle the corner case where the capacity is being set to 0 meaning that
		//	we don't want to use the hard cache. Otherweise, even if the hard cache
		//	has an initialize size of zero, it will still contain one element before
		//	needing to evict.
		if (iHardCacheCacacity <= 0)
		{
			m_bEvictFromHardCache = false;
		}
		else
		{
			m_bEvictFromHardCache = true;
		}
		if (!m_bEvictFromHardCache)
		{
			// Only the local sizing value changes; m_iHardCacheCapacity keeps the value passed in.
			iHardCacheCacacity = HARD_CACHE_CAPACITY_DEFAULT;
		}
		
		//	Initialize the various levels of caches
		if (bEnableSoftCache)
		{
			m_softCache = new ConcurrentHashMap<K, SoftReference<V>>(iHardCacheCacacity / 2);
		}
		else
		{
			m_softCache = null;
		}
		// With accessOrder true, the eldest entry is the least recently used. removeEldestEntry
		// runs after each put, so with capacity 50 the 51st key pushes out the eldest and 50
		// remain.
		m_hardCache = new LinkedHashMap<K, V>(iHardCacheCacacity / 2, 0.75f, true)
		{
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) 
			{
				// Entries are never evicted when no capacity was given
				if (!m_bEvictFromHardCache) return false;
				
				int iHardCacheSize = this.size();
			    if (iHardCacheSize > m_iHardCacheCapacity && m_iHardCacheCapacity > 0)
			    {
			    	if (s_logger.isLoggable(Level.FINE)) 
			    	{
			    		s_logger.log(Level.FINE, "[Cache] {0} - Evicting cache entry because size of {1} has exceeded {2}", new Object[] { m_sCacheName, iHardCacheSize, m_iHardCacheCapacity });
			    	}
			    	
			    	// If the cache is over capacity, push to the soft, erase from the hard
					if (m_bSoftCacheEnabled)
					{
						// Under the soft reference the collector can reclaim the value under
						// memory pressure. The key stays until a get finds the reference cleared.
						m_softCache.put(eldest.getKey(), new SoftReference<V>(eldest.getValue()));
					}

					return true;
			    }
			       
			    return false;
			}
		};
	}
	
	// =================================
	// Methods
	// =================================
	
	@SuppressWarnings("rawtypes")
	public boolean containsKey(final K key)
	{
		if (key == null) return false;
		
		if (m_hardCache.containsKey(key)) return true;
		
		
		if (m_bSoftCacheEnabled)
		{
			if (m_softCache.containsKey(key)) return true;
		}
		
	    return false;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void put(K key, V value)
	{
		// Null keys are ignored. The soft level is not touched, so an entry evicted earlier under
		// this key stays there as well.
		if (key == null) return;
		 
		//	Always add to the hard cache
		synchronized(m_hardCache)
		{	
			m_hardCache.put(key, value);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public V remove(K key)
	{
		if (key == null) return null;

		// Removes by the stored key instance from the hard level. A soft entry for this key
		// is removed as well.
		K keyInstance = getKeyInstance(key);

		synchronized (m_hardCache)
		{
			V value = m_hardCache.remove(keyInstance);
			if (m_bSoftCacheEnabled) m_softCache.remove(key);
			return value;
		}
	}
	
	@SuppressWarnings("rawtypes")
	public V get(K key)
	{
		if (key == null) return null;
		
		// Every read, hit or miss, restarts the countdown. With the 600000 ms default, a cache
		// clears ten minutes after its last get.
		if (m_iPurgeDelay > 0)
		{
			resetPurgeTimer();
		}
		
		// Without eviction, recency does not matter, so there is no promotion and no soft-level
		// lookup.
		if (!m_bEvictFromHardCache)
		{
			synchronized (m_hardCache)
			{
				return m_hardCache.get(key);
			}
		}
		
		// Try the hard cache
		V value;
		synchronized (m_hardCache)
		{
			value = m_hardCache.get(key);
	    	
	    	// Promote the entry by removing and re-adding.
	    	if (value != null) 
	    	{
	    		// Always get the N-key of the hard cache since that will be the
	    		// one put into the LRU cache.
	    		K keyInstance = getKeyInstance(key);
	    		// Re-inserts under the stored key instance. The size is unchanged, so this put
	    		// never triggers an eviction.
	    		m_hardCache.remove(keyInstance);
	    		m_hardCache.put(keyInstance, value);
	    		return value;
	    	}
		}
    	
    	// Check the soft...
    	
	    if (m_bSoftCacheEnabled)
	    {
		    // Soft hits are returned but not promoted back into the hard level.
		    SoftReference<V> valueReference = m_softCache.get(key);
		    if (valueReference != null) 
		    {
				value = valueReference.get();
				if (value == null) 
				{
					// Soft reference expired over time
					m_softCache.remove(key);
				}
				return value;
		    }
	    }
    	
    	// Assume it doesn't exist.
    	return null;
	}
	
	/**
	 * Looks up the cached instance of a key equal to the given one.
	 * @return the N-key
	 */
	@SuppressWarnings("rawtypes")
	public K getKeyInstance(final K key)
	{
		// A linear scan over both levels that returns the first equal key, or null when none
		// matches.
		if (key == null) return null;
		
		synchronized (m_hardCache)
		{
		    for (K cacheKey : m_hardCache.keySet())
		    {
		        if (key.equals(cacheKey)) return cacheKey;
		    }
		}
	    
		if (m_bSoftCacheEnabled)
		{
		    for (K cacheKey : m_softCache.keySet())
		    {
		        if (key.equals(cacheKey)) return cacheKey;
		    }
		}

	    return null;
	}
	
	public void onPurgeTimerExpired()
	{
		clearCache();
	}
	
	public void clearCache()
	{
		m_bInitialized = false;
		s_logger.log(Level.FINE, "[Cache] {0} - Clearing cache.", new Object[]{m_sCacheName});
		synchronized (m_hardCache)
		{
			m_hardCache.clear();
		}
		if (m_bSoftCacheEnabled) m_softCache.clear();
	}
	
	protected void resetPurgeTimer()
	{
		if (m_iPurgeDelay <= 0) return;
		
		//	Lazy handler init to ensure this thread is only used if the cache is a self-evicting cache
		if (m_purgeHandler == null)
		{
			m_serviceLooper = s_handlerThread.getLooper();
			m_purgeHandler = new Handler(m_serviceLooper);
		}
    	
		// Cancelling first ensures at most one purge is pending per cache.
		m_purgeHandler.removeCallbacks(m_purger);
		m_purgeHandler.postDelayed(m_purger, m_iPurgeDelay);
	}
	
	public int size()
	{
	    int iSize = m_hardCache.size();
    	if (m_bSoftCacheEnabled && m_softCache != null) iSize += m_softCache.size();

		return iSize;
	}
	
	public String getName()
	{
		return m_sCacheName;
	}
	
	/**
	 * Resets the cache and triggers a rebuild synchronously.
	 */
	public void rebuildCache()
	{
		// Always start the cold by clearing the cache
		clearCache();
		// Set after clearCache, which resets the flag to false. The base class loads nothing;
		// subclasses supply the data.
		m_bInitialized = true;
		
		s_logger.log(Level.FINE, "[Cache] {0} - Rebuilding cache...", new Object[]{m_sCacheName});
		
	}
	
	/**
	 * Resets the cache and triggers a rebuild asynchronously.
	 */
	public void rebuildCacheAsynchronously()
	{
		Thread thread = new BackgroundRebuildThread();
		thread.setPriority(getBackgroundThreadPriority());
		thread.start();
	}
	
	public Set<K> keySet()
	{
		Set<K> keySet;
		synchronized (m_hardCache)
		{
			// TreeSet needs mutually comparable keys, otherwise adding them throws
			// ClassCastException. The result is a sorted copy of both levels.
			keySet = new TreeSet<K>(m_hardCache.keySet());
		}
		if (m_softCache != null)
		{
			synchronized (m_softCache)
			{
				keySet.addAll(m_softCache.keySet());
			}
		}
		
		return keySet;
	}
	
	public Set<K> getKeySet()
	{
		// A live view of hard-level keys only; later changes to the cache show through it.
		return m_hardCache.keySet();
	}
	
	// =================================
	// 	Private
	// =================================	
	private final class BackgroundRebuildThread extends Thread
	{
		public BackgroundRebuildThread()
		{
			//	Default implementation for the background thread
			setName(m_sCacheName + "-rebuild-thread");
		}
		
		public void run()
		{
			rebuildCache();
		}
	}
	
	public int getBackgroundThreadPriority()
	{
		// Defaults to priority 1; subclasses may override this for their own rebuild thread.
		return Thread.MIN_PRIORITY;
	}
}
