/*
 * Holds one page of ContentType results; the paging positions go to the parent class, and the item
 * list is kept here.
 */
package oracle.webcenter.sync.data;

import java.util.List;

/**
 * List of {@link ContentType}s.
 * 
 */
public class ContentTypeList extends PaginatedList<ContentType> {

    private static final long serialVersionUID = 1L;
    private List<ContentType> contentTypes = nullToEmpty(null);

    public ContentTypeList(List<ContentType> items, int startIndex, int pageSize, int totalSize) {
        super(startIndex, pageSize, totalSize);
        // Goes through setItems so the list passed in gets the same nullToEmpty handling as any
        // later set.
        setItems(items);
    }

    @Override
    public List<ContentType> getItems() {
        return contentTypes;
    }

    @Override
    public void setItems(List<ContentType> items) {
        contentTypes = nullToEmpty(items);
    }

}
