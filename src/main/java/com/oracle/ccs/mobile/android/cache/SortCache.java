/*
 * Singleton cache of WelvatecSort values keyed by integer, with no eviction, no soft level and no
 * purge timer.
 */
package com.oracle.ccs.mobile.android.cache;

import com.oracle.ccs.mobile.WelvatecSort;

public final class SortCache extends EvictingCache<Integer, WelvatecSort>
{
	private static final String s_cacheName = "osn-sort-cache";
	private static final SortCache s_instance = new SortCache();
	
	public static SortCache instanceOf() { return s_instance; }
	
	private SortCache()
	{
		super(s_cacheName, 0, false, 0);
	}
}
