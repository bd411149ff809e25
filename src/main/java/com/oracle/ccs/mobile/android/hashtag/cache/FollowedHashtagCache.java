/*
 * Keeps the IDs of the hashtags the user follows, as a single shared BatchedCache in which each
 * XObjectID is both key and value, so it works as a set. getRebuildRequest builds the
 * getFollowedTags server request for a rebuild, and processRebuildResponse takes that call's
 * result and stores the ID of each returned tag through put.
 */
package com.oracle.ccs.mobile.android.hashtag.cache;

import com.oracle.ccs.mobile.android.cache.BatchedCache;

import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.hashtag.XHashTagModule;
import welvatec.common.modules.hashtag.infos.XHashTagInfo;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

public final class FollowedHashtagCache extends BatchedCache<XObjectID, XObjectID>
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	// FIELDS
	////////////////////////////////////////////////////////////////////////////////////////////////

	private static final String s_cacheName = "osn-followed-hashtag-request-cache";

	/**
	 * The constructor is private, so instanceOf always hands out this one instance.
	 */
	private static final FollowedHashtagCache s_instance = new FollowedHashtagCache();


	////////////////////////////////////////////////////////////////////////////////////////////////
	// OVERRIDES
	////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected XAPIPackage getRebuildRequest()
	{
		XAPIPackage xapip = new XAPIPackage();
		xapip.stuff(XHashTagModule.Server.class).getFollowedTags();
		return xapip;
	}

	@Override
	protected boolean processRebuildResponse(Object result)
	{
		boolean returned = false;

		// A null or non-List result stores nothing and returns false.
		if (result != null && result instanceof List)
		{
			// The cast is unchecked, so an element that is not an XHashTagInfo only fails, with a
			// ClassCastException, when the loop reaches it.
			@SuppressWarnings("unchecked")
			List<XHashTagInfo> fwdTagList = (List<XHashTagInfo>) result;

			for (XHashTagInfo fwdTag : fwdTagList)
				put(fwdTag.ID);

			// For example, a response of 3 tags logs "Caching 3 followed hashtag IDs".
			s_logger.log(Level.FINE, "[Cache] {0} - Caching {1} followed hashtag IDs", new Object[]{s_cacheName, fwdTagList.size()});

			returned = true;
		}

		return returned;
	}

	@Override
	protected void beforeBatchedRebuild()
	{
	}

	@Override
	public void rebuildCacheAsynchronously()
	{
		super.rebuildCacheAsynchronously();
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	////////////////////////////////////////////////////////////////////////////////////////////////

	private FollowedHashtagCache()
	{
		super(s_cacheName, 0, false, 0);
	}

	public static FollowedHashtagCache instanceOf()
	{
		return s_instance;
	}

	/**
	 * Stores the ID against itself, which is what makes the cache a set of followed IDs.
	 */
	public void put(XObjectID hashTagID)
	{
		put(hashTagID, hashTagID);
	}


}
