/*
 * Holds one page of channels. PaginatedList keeps the page number, page size and total count,
 * while this class holds the items and turns a null list into an empty one through nullToEmpty.
 */
package oracle.webcenter.sync.data;

import java.util.List;

/**
 * List of {@link Channel}.
 *
 */
public class ChannelList extends PaginatedList<Channel> {
	private static final long serialVersionUID = 1L;

	private List<Channel> channels = nullToEmpty(null);

    public ChannelList(final List<Channel> channels, final int pageNumber, final int totalItemsPerPage,
            final int totalItems) {
        super(pageNumber, totalItemsPerPage, totalItems);
        setItems(channels);
    }

    @Override
    public List<Channel> getItems() {
        return channels;
    }

    @Override
    public void setItems(final List<Channel> channels) {
        this.channels = PaginatedList.nullToEmpty(channels);
    }
}
