/*
 * Maps a URI scheme string to one of three known schemes, ignoring case, and returns UNKNOWN for
 * null or unmatched input.
 */
package com.oracle.ccs.mobile;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum UriScheme {
	
	DOCSFCM("docsfcm"),
	OOT("oot"),
	WAG("wag"),
	UNKNOWN("osn-android/unknown");
	
	private final static Map<String, UriScheme> s_typeLookup = new HashMap<String, UriScheme>();
	
	static {
		for (UriScheme type : EnumSet.allOf(UriScheme.class)) {
			s_typeLookup.put(type.m_sType, type);
		}
	}
	

	
	public static UriScheme findTypeById(String sId) {
		if (sId == null)
			return UNKNOWN;
		
		// Locale.US keeps the folding the same regardless of device locale; for example, "WAG"
		// becomes "wag" and returns WAG.
		sId = sId.toLowerCase(Locale.US);
		
		UriScheme type = s_typeLookup.get(sId);
		
		return (type == null) ? UNKNOWN : type;
	}
	
	private UriScheme(String sType) {
		m_sType = sType;
	}
	
	
	private String m_sType = null;
	
	
	public String getId() {
		return m_sType;
	}
	
	public String toString() {
		return m_sType;
	}
}
