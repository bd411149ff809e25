package oracle.webcenter.sync.client;

/**
 * Name type-ahead search: a keyword, an optional root folder and the maximum files and folders
 * to return.
 */
public class NameTypeAheadSearchRequest {
    public String keyword;
    public String rootFolderId;
    public int maxFiles;
    public int maxFolders;

    public NameTypeAheadSearchRequest keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public NameTypeAheadSearchRequest maxFiles(int maxFiles) {
        this.maxFiles = maxFiles;
        return this;
    }

    public NameTypeAheadSearchRequest maxFolders(int maxFolders) {
        this.maxFolders = maxFolders;
        return this;
    }
}
