/*
 * Pairs a repository id with the assets added to that repository, both set once by the constructor
 * into final fields.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import java.util.List;

import oracle.webcenter.sync.data.Asset;

public class ARFilesAddedToRepositoryEvent {

    public final String repositoryId;

    public final List<Asset> assets;


    public ARFilesAddedToRepositoryEvent(String repositoryId, List<Asset> assets) {
        this.repositoryId = repositoryId;
        this.assets = assets;
    }

}
