/*
 * Holds the message text for an empty-state row in a search list.
 */
package com.oracle.ccs.mobile.android.search;

import welvatec.core.info.XDTO;

public class EmptyInfo extends XDTO {
	private String mText;

	public EmptyInfo(String text) {
		mText = text;
	}

	public String getText() {
		return mText;
	}
}
