/*
 * Pairs an item id with whether indexing of that item has finished; both values are fixed when the
 * object is constructed.
 */
package oracle.webcenter.sync.data;

public class IndexingStatus {

	private String  itemId;
	private boolean isIndexingDone;

	public IndexingStatus(String itemId, boolean isIndexingDone) {
		this.isIndexingDone = isIndexingDone;
		this.itemId = itemId;
	}
	
	public String getItemId() {
	    return itemId;
    }

	public boolean isIndexingDone() {
	    return isIndexingDone;
    }

}
