/*
 * Holds one page of repositories along with the page number, page size and total count kept by
 * PaginatedList.
 */
package oracle.webcenter.sync.data;

import java.util.List;

/**
 * Encapsulates a paginated list of {@link Repository repositories} and associated
 * pagination information.
 */
public class RepositoryList extends PaginatedList<Repository> {
	private static final long serialVersionUID = 1L;

	private List<Repository> repositories = PaginatedList.nullToEmpty(null);

	public RepositoryList(List<Repository> repositories, int pageNumber, int pageSize, int totalCount) {
		super(pageNumber, pageSize, totalCount);
		setItems(repositories);
	}

	@Override
	public List<Repository> getItems() {
		return repositories;
	}

	@Override
	public void setItems(List<Repository> items) {
		// A null argument is swapped for the result of nullToEmpty before it is stored.
		this.repositories = nullToEmpty(items);		
	}
}
