/*
 * Caches public info for cloud servers, keyed by server object ID. A batched rebuild sends the
 * request built in getRebuildRequest and passes the reply to processRebuildResponse, which stores
 * it. The single instance is created at class load, which registers it with BatchedCache's and
 * EvictingCache's static lists so clearCaches and clearAllCaches reach it. A zero capacity turns
 * off hard eviction, false turns off the soft level, and a zero purge delay turns off the purge
 * timer, so entries stay until the cache is cleared.
 */
package com.oracle.ccs.mobile.android.cache;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.cs.XCSModule;
import welvatec.common.modules.cs.infos.XCSServerPublicInfo;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

public class CloudProviderCache extends BatchedCache<XObjectID, XCSServerPublicInfo>
{
	private static final String s_cacheName = "osn-cloud-provider-cache";
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	private static final CloudProviderCache s_instance = new CloudProviderCache();
	
	public static CloudProviderCache instanceOf() { return s_instance; }
	
	private CloudProviderCache()
	{
		super(s_cacheName, 0, false, 0);
	}
	
	// ============================================================================
	//	EvictingCache Overrides
	// ============================================================================	
	@Override
	protected XAPIPackage getRebuildRequest()
	{
		final XAPIPackage request = new XAPIPackage();
		request.stuff(XCSModule.Server.class).getServersPublic();
		return request;
	}

	@Override
	protected boolean processRebuildResponse(Object data)
	{
		// Anything other than a non-null list returns false, which the batched rebuild logs as an
		// unhandled response.
		if (data == null || !(data instanceof List<?>)) return false;
		
		//	Process the request
		@SuppressWarnings("unchecked")
		List<XCSServerPublicInfo> publicInfos = (List<XCSServerPublicInfo>)data;
		for (XCSServerPublicInfo publicInfo : publicInfos)
		{
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "[Cache] Cloud Provider ({0},{1})", new Object[] { publicInfo.CSServerObjectID, publicInfo.DisplayName });
			}
			// A repeated server ID overwrites the earlier entry.
			put(publicInfo.CSServerObjectID, publicInfo);
		}
		
		//  Finished
		return true;
	}
	
	@Override
	protected void beforeBatchedRebuild() {}
}
