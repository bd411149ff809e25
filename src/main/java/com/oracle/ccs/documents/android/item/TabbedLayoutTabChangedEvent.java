package com.oracle.ccs.documents.android.item;

public final class  TabbedLayoutTabChangedEvent {

	/**
	 * The position of the tab that has been selected.
	 */
	public final int position;

	/**
	 * Lets receivers tell apart tab changes that come from different fragments.
	 */
	public final long fragmentId;

	public TabbedLayoutTabChangedEvent(int position, long fragmentId) {
		this.position = position;
		this.fragmentId = fragmentId;
	}
}
