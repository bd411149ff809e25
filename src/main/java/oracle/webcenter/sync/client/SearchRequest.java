package oracle.webcenter.sync.client;

/**
 * Full-text search over files and folders.
 */
public class SearchRequest extends AbstractSearchRequest<SearchRequest> {

    public static SearchRequest search() {
        return new SearchRequest();
    }
}
