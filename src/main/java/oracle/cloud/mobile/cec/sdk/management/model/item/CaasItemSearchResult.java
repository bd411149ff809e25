/*
 * A paginated list of content items with helpers that sort the items by repository name, append
 * another result's items, or replace the list wholesale. Raw JSON entries are turned into items
 * through GetCaasItem.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;

/**
 * Class representing a search result for content items
 */

public class CaasItemSearchResult extends PaginatedListResponse<CaasItem> {

    /////////////////////////////////////////////////////
    // Results sort and build functions
    ////////////////////////////////////////////////////

    public void sortResultsByRepoName() {
        // Collections.sort is stable. Items with a null repository name sort after all named
        // items.
        if (deserializedItems != null && deserializedItems.size() > 0) {
            // The comparator needs repositoryName set on each item, since that field is not filled
            // from JSON.
            Collections.sort(deserializedItems, new SortByRepoName());
        }
    }

    public void appendToResults(CaasItemSearchResult itemsToAdd) {
        // The local list is materialised first, from the raw items when present, so that appending
        // does not discard entries that were not yet deserialised.
        if (deserializedItems == null) {
            if (items != null) {
                deserializeItems();
            } else {
                deserializedItems = new ArrayList<>();
            }
        }
        // A null or empty source leaves the current list unchanged.
        if (itemsToAdd != null && itemsToAdd.getListCount() > 0) {
            deserializedItems.addAll(itemsToAdd.getItems());
        }
    }

    public void setList(List<CaasItem> results) {
        // Stores the caller's list reference itself, so later changes to that list show up here.
        deserializedItems = results;
    }

    @Override
    protected CaasItem deserializeObj(JsonElement object) {
        // Each raw JSON element is converted through GetCaasItem's item deserialiser.
        return GetCaasItem.deserializeContentItem(object);
    }

    /////////////////////////////////////////////////////
    // Inner classes
    ////////////////////////////////////////////////////

    class SortByRepoName implements Comparator<CaasItem> {
        @Override
        public int compare(CaasItem caasItem1, CaasItem caasItem2) {
            String repoName1 = caasItem1.getRepositoryName();
            String repoName2 = caasItem2.getRepositoryName();
            // Two names compare alphabetically, two nulls are equal, and a null name returns 1 so
            // it sorts after a named item. For example, "B", null, "A" sorts to "A", "B", null.
            if (repoName1 != null && repoName2 != null) {
                return repoName1.compareTo(repoName2);
            } else if (repoName1 == null && repoName2 == null) {
                return 0;
            } else {
                return repoName1 == null ? 1 : -1;
            }
        }
    }

}
