package com.oracle.ccs.mobile.android.mentions.utils.cache;

import com.oracle.ccs.mobile.android.cache.BatchedCache;

import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

/**
 * This class contains a set of XObjectID objects that contains the id of all mentions that the current user follows. 
 */
public final class FollowedMentionsCache extends BatchedCache<XObjectID, XObjectID> {

	// this class is a singleton
	private static final FollowedMentionsCache s_instance = new FollowedMentionsCache();

	private static final String s_cacheName = "osn-followed-mentions-request-cache";

	private FollowedMentionsCache() {
		super(s_cacheName, 0, false, 0);
	}

	public static FollowedMentionsCache instanceOf() {
		return s_instance;
	}

	/**
	 * The id is both key and value, so the cache behaves as a set of ids.
	 */
	public void put(XObjectID objectId) {
		put(objectId, objectId);
	}
	
	@Override
	public void rebuildCacheAsynchronously() {
		super.rebuildCacheAsynchronously();
	}

	@Override
	protected XAPIPackage getRebuildRequest() {
		// No rebuild request is supplied, and any rebuild response is reported as handled.
		return null;
	}

	@Override
	protected boolean processRebuildResponse(Object response) {
		return true;
	}

	@Override
	protected void beforeBatchedRebuild() {
		return;
	}
}
