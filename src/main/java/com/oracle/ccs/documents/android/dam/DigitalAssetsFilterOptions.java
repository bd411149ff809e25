/*
 * Holds the document types, approval statuses, list-or-grid choice, collection and search text
 * that the filter fragment edits and returns. It is Serializable, and its copy constructor gives
 * the fragment its own lists to change.
 */
package com.oracle.ccs.documents.android.dam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.AbstractDAMSearchRequest.DocTypeEnum;
import oracle.webcenter.sync.data.ApprovalStatusEnum;
import oracle.webcenter.sync.data.CollectionFolder;

/**
 * Holds file filter information which is passed to and from DigitalAssetsFilterFragment
 *
 */
public class DigitalAssetsFilterOptions implements Serializable {

    public List<DocTypeEnum> selectedTypes = new ArrayList<>();
    public List<ApprovalStatusEnum> selectedStatuses = new ArrayList<>();
    public boolean listView = false;
    public CollectionFolder currentCollection = null;
    public String searchString = "";

    /**
     * Starts with every document type selected, no statuses selected, grid view, no collection and
     * an empty search string.
     */
    public DigitalAssetsFilterOptions() {
       DocTypeEnum types[] = DocTypeEnum.values();
        for( DocTypeEnum t: types) {
            selectedTypes.add(t);
        }
    }

    /**
     * Copies the view flag and both lists into this object's new lists; currentCollection and
     * searchString are not copied and keep their field defaults.
     */
    public DigitalAssetsFilterOptions( DigitalAssetsFilterOptions options ) {
        this.listView = options.listView;
        selectedTypes.addAll(options.selectedTypes);
        selectedStatuses.addAll(options.selectedStatuses);
    }

}
