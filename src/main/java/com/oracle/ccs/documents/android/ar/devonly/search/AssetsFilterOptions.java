/*
 * Holds the search and filter choices for an asset listing and supports copying and partial reset.
 * A new instance selects every digital asset type, no statuses, and all content types. The copy
 * constructor duplicates the lists, so the copy's lists can be edited without touching the
 * source's, while the repository, channel, collection and language objects are shared by
 * reference. resetRepositoryInfo clears only the fields tied to one repository, leaving types,
 * statuses, search text and the list-view flag as they were.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.AssetSearchRequest;
import oracle.webcenter.sync.data.ARApprovalStatusEnum;
import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.ARLanguage;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.ContentType;
import oracle.webcenter.sync.data.Repository;

/**
 * Serializing an instance also serializes each list element and referenced object, so each of
 * those types must be serializable too.
 */
public class AssetsFilterOptions implements Serializable {

    /**
     * The no-argument constructor fills this with every DigitalAssetType value. The copy
     * constructor starts from this empty list and adds the source's values, so no type appears
     * twice.
     */
    public List<AssetSearchRequest.DigitalAssetType> selectedTypes = new ArrayList<AssetSearchRequest.DigitalAssetType>();
    public List<ARApprovalStatusEnum> selectedStatuses = new ArrayList<ARApprovalStatusEnum>();
    public String searchString = "";
    public List<ContentType> selectedContentTypes = new ArrayList<>();
    /**
     * True together with an empty selectedContentTypes is the default state, which
     * resetRepositoryInfo restores.
     */
    public boolean areAllContentTypesSelected = true;
    public Repository currentRepository = null;
    public Channel selectedChannel = null;
    public ARCollection selectedARCollection = null;
    public ARLanguage selectedLanguage = null;

    public boolean listView;

    public AssetsFilterOptions() {

        listView = false;

        for (AssetSearchRequest.DigitalAssetType type : AssetSearchRequest.DigitalAssetType.values()) {
            selectedTypes.add(type);
        }
    }

    /**
     * Create a copy of the filter options
     *
     * @param modelToCopy assets filter to copy values from
     */
    public AssetsFilterOptions(AssetsFilterOptions modelToCopy) {

        this.listView = modelToCopy.listView;
        this.searchString = modelToCopy.searchString;
        this.selectedTypes.addAll(modelToCopy.selectedTypes);
        this.selectedStatuses.addAll(modelToCopy.selectedStatuses);
        this.selectedContentTypes.addAll(modelToCopy.selectedContentTypes);
        this.areAllContentTypesSelected = modelToCopy.areAllContentTypesSelected;
        this.currentRepository = modelToCopy.currentRepository;
        this.selectedChannel = modelToCopy.selectedChannel;
        this.selectedARCollection = modelToCopy.selectedARCollection;
        this.selectedLanguage = modelToCopy.selectedLanguage;
    }

    /**
     * Reset all repository specific fields in the filter.
     */

    public void resetRepositoryInfo() {
        areAllContentTypesSelected = true;
        // A new list replaces the old one rather than clearing it, so any other holder of the old
        // list keeps its contents.
        selectedContentTypes = new ArrayList<>();
        currentRepository = null;
        selectedChannel = null;
        selectedARCollection = null;
        selectedLanguage = null;
    }

}
