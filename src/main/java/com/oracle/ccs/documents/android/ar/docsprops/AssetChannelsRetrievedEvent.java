/*
 * Carries the result of one asset's channel lookup: the asset queried, the channels returned, and
 * whether published channels were requested.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import java.util.List;

import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.Channel;

public class AssetChannelsRetrievedEvent {
	
	public final List<Channel> channels;
	public final Asset asset;
	public boolean publishedChannels;

	public AssetChannelsRetrievedEvent(Asset s, List<Channel> l, boolean p) {
		asset = s;
		channels = l;
		publishedChannels = p;
	}
	
}
