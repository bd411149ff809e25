/*
 * Holds one page of asset search results. PaginatedList keeps the paging counts, while the items
 * are kept here with null turned into an empty list by nullToEmpty.
 */
package oracle.webcenter.sync.data;

import java.util.List;

public class AssetSearchResultList extends PaginatedList<Asset>{
	

	private static final long serialVersionUID = 1L;

	/**
	 * This initializer runs before the constructor body, which then overwrites it through
	 * setItems.
	 */
	private List<Asset> assetSearchResults = nullToEmpty(null);
	
	 public AssetSearchResultList(final List<Asset> assets, final int pageNumber, final int totalItemsPerPage, final int totalItems) {
	        super(pageNumber, totalItemsPerPage, totalItems);
	        setItems(assets);
	    }

	@Override
	public List<Asset> getItems() {
		return assetSearchResults;
	}

	@Override
	public void setItems(final List<Asset> assets)
    {
        this.assetSearchResults = PaginatedList.nullToEmpty(assets);
    }
	
}
