/*
 * Names the three search result kinds and their string ids; getId and toString both return the id.
 */
package com.oracle.ccs.mobile;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SearchResultType {
	CONVERSATION("Conversation"),
	DOCUMENT("Document"),
	MESSAGE("Message");
	
	private static final Map<String, SearchResultType> s_typeLookup;
	
	static {
		s_typeLookup = new HashMap<String, SearchResultType>();
		for (SearchResultType type : EnumSet.allOf(SearchResultType.class)) {
			// The constants are constructed before this block runs, so m_sType is already set
			// here.
			s_typeLookup.put(type.m_sType, type);
		}
	}
	
	
	private String m_sType = null;
	
	private SearchResultType(String sType) {
		m_sType = sType;
	}
	
	public String getId() {
		return m_sType;
	}
	
	public String toString() {
		return m_sType;
	}
}
