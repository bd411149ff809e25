/*
 * Declares full-text search and name type-ahead search, and both return SearchResults.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.SearchResults;

public interface SearchService {

    SearchResults search(SearchRequest request);

    SearchResults getNameTypeAheadSearch(NameTypeAheadSearchRequest request);
}
