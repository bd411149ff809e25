/*
 * Singleton cache of bitmaps keyed by integer, with no eviction, no soft level and no purge timer,
 * so entries stay until cleared.
 */
package com.oracle.ccs.mobile.android.cache;

import android.graphics.Bitmap;

public final class IconCache extends EvictingCache<Integer, Bitmap>
{
	private static final String s_cacheName = "oracle-mutated-icon-cache";
	private static final IconCache s_instance = new IconCache();
	
	public static IconCache instanceOf() { return s_instance; }
	
	private IconCache()
	{
		super(s_cacheName, 0, false, 0);
	}
}
