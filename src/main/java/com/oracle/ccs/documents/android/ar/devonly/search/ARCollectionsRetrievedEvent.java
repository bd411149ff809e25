/*
 * Wraps a retrieved collection list in one final field so that whoever receives the event can read
 * it.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import oracle.webcenter.sync.data.ARCollectionList;

public class ARCollectionsRetrievedEvent {

    public final ARCollectionList collectionList;

    public ARCollectionsRetrievedEvent(ARCollectionList collectionList) {
        this.collectionList = collectionList;
    }

}
