/*
 * Section header entry: its title, its filter's ID, and whether more results lie beyond those
 * shown.
 */
package com.oracle.ccs.mobile.android.search;

import welvatec.core.info.XDTO;

public class HeaderInfo extends XDTO {
	private String mHeader;
	private int mFilterId;
	private boolean mHasMore;

	/**
	 * Leaves hasMore false and the filter ID 0, hiding the more link.
	 */
	public HeaderInfo(String header) {
		mHeader = header;
	}

	public HeaderInfo(String header, boolean hasMore, int filterId) {
		mHeader = header;
		mHasMore = hasMore;
		mFilterId = filterId;
	}

	public String getHeader() {
		return mHeader;
	}

	public int getFilterId() {
		return mFilterId;
	}

	public boolean hasMore() {
		return mHasMore;
	}
}
