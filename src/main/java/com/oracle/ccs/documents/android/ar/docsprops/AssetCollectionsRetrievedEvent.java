/*
 * Carries the collections fetched for one asset, paired with that asset so subscribers can match
 * the result to the item they display.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import java.util.List;

import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.Asset;

public class AssetCollectionsRetrievedEvent {

	public final Asset asset;
	public final List<ARCollection> collections;

	public AssetCollectionsRetrievedEvent(Asset s, List<ARCollection> l) {
		asset = s;
		collections = l;
	}

}
