/*
 * Keeps one process-wide cache, reached through instanceOf, that maps CustomTypeFace keys to
 * Typeface values through EvictingCache.
 */
package com.oracle.ccs.mobile.android.ui.font.cache;

import android.graphics.Typeface;

import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.ui.font.CustomTypeFace;

public final class FontCache
extends EvictingCache<CustomTypeFace, Typeface>
{
    private static final String s_cacheName = "oracle-font-cache";

    private static final FontCache s_instance = new FontCache();

    public static FontCache instanceOf()
    {
        return s_instance;
    }

    private FontCache()
    {
        super(s_cacheName, 0, false, 0);
    }

    /**
     * The override has an empty body, so a clearCache call on this cache does nothing.
     */
    @Override
    public void clearCache()
    {

    }
}
