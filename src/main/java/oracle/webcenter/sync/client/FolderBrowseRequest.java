package oracle.webcenter.sync.client;

import org.apache.commons.lang3.StringUtils;

/**
 * Listing of a folder's children (or of the personal, trash or favorites views): paging, sort,
 * an item type ("file" or "folder"; null lists both), keyword and facet filters.
 */
public class FolderBrowseRequest extends PaginatedFilteredRequest<FolderBrowseRequest> {
    public String parentId;
    public String type;
    /** When the server supports digital assets, the asset framework applications are listed too. */
    public boolean addDAMFrameworkByDefault = true;

    public static FolderBrowseRequest browse() {
        return new FolderBrowseRequest();
    }

    public FolderBrowseRequest type(String typeName) {
        this.type = StringUtils.trimToNull(typeName);
        return this;
    }

    public boolean includeFiles() {
        return type == null || type.equals("file");
    }

    public boolean includeFolders() {
        return type == null || type.equals("folder");
    }

    public boolean addDAMFrameworkByDefault() {
        return addDAMFrameworkByDefault;
    }
}
