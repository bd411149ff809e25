/*
 * List entry holding a footer's text, which the search adapter renders as HTML, and its filter ID.
 */
package com.oracle.ccs.mobile.android.search;

import welvatec.core.info.XDTO;

public class FooterInfo extends XDTO {
	private String m_sFooter;
	private int m_iFilterId;

	public FooterInfo(String sFooter, int iFilterId) {
		m_sFooter = sFooter;
		m_iFilterId = iFilterId;
	}

	public String getFooter() {
		return m_sFooter;
	}

	public int getFilterId() {
		return m_iFilterId;
	}
}
