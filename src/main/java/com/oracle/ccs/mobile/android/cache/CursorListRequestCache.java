package com.oracle.ccs.mobile.android.cache;

/**
 * A cache to keep track of the cursor list's that have been requested so far during the app's lifetime.
 *
 */
public final class CursorListRequestCache extends EvictingCache<CursorListRequestCache.CursorListType, CursorListRequestCache.CursorListType>
{
	public enum CursorListType
	{
		ACCOUNTS_LIST,
		CONVERSATION_LIST,
		DOCUMENT_LIST,
		DOCUMENT_VERSION_LIST,
		FLAG_LIST,
		MENTIONS_LIST,
		STAR_LIST,
		GROUP_LIST,
		OVERVIEW_LIST,
		RELATED_CONVERSATIONS,
		REFERRING_CONVERSATIONS,
	}

	private static final String s_cacheName = "osn-cursor-list-request-cache";
	private static final CursorListRequestCache s_instance = new CursorListRequestCache();

	private CursorListRequestCache()
	{
		super(s_cacheName, 0, false, 0);
	}

	public static CursorListRequestCache instanceOf()
	{
		return s_instance;
	}

	/**
	 * Key and value are the same constant, so the key's presence alone marks that list type as
	 * requested. Nothing is evicted or purged.
	 */
	public void put(CursorListType obj)
	{
		super.put(obj, obj);
	}
}
