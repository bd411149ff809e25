/*
 * Adds the item list to PaginatedList, along with the parent folder and separate file and folder
 * totals. The paging values go to the superclass, and items always go through setItems.
 */
package oracle.webcenter.sync.data;

import java.util.List;

/**
 * A page of a folder listing (or search), with its parent folder and the file and folder totals.
 */
public class ItemList extends PaginatedList<Item> {
    private static final long serialVersionUID = 1L;

    private List<Item> items;
    private Folder parentFolder;
    /**
     * These totals are separate from the inherited totalCount and stay 0 until set.
     */
    private int totalFileCount;
    private int totalFolderCount;

    public ItemList(List<Item> items, int offset, int limit, int totalCount) {
        super(offset, limit, totalCount);
        // Going through setItems turns a null list into an empty, modifiable one from the start,
        // so getItems does not return null.
        setItems(items);
    }

    @Override
    public List<Item> getItems() {
        return items;
    }

    @Override
    public void setItems(List<Item> items) {
        this.items = nullToEmpty(items);
    }

    public Folder getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(Folder parentFolder) {
        this.parentFolder = parentFolder;
    }

    public int getTotalFileCount() {
        return totalFileCount;
    }

    public void setTotalFileCount(int totalFileCount) {
        this.totalFileCount = totalFileCount;
    }

    public int getTotalFolderCount() {
        return totalFolderCount;
    }

    public void setTotalFolderCount(int totalFolderCount) {
        this.totalFolderCount = totalFolderCount;
    }
}
