/*
 * Lists the outcomes of a connection or login attempt, each tied to a string resource for its user
 * message, and two of them also to an id string. findTypeById maps such a string to its constant
 * and defaults to UNKNOWN_EXCEPTION. Each constant also carries a settable custom message and
 * host; because every enum constant is a single shared instance, a value set through
 * setCustomMessage or setHost is seen by every later user of that constant until it is changed.
 */
package com.oracle.ccs.mobile;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum WelvatecExceptionType {
	SUCCESS(0),
	NOT_INITIALIZED(R.string.settings_login_fail_not_initialized),
	UNKNOWN_HOST(R.string.settings_login_fail_unknown_host),
	CONNECT_TIMEOUT(R.string.settings_login_fail_timeout),
	NOT_FOUND(R.string.settings_login_fail_not_found),
	/**
	 * One of the two constants given an id string, so findTypeById resolves only these two by
	 * name.
	 */
	NOT_LOGGED_IN("welvatec.modules.api.LoginRequired", R.string.settings_login_fail_credentials),
	CONNECT_FAILED(R.string.settings_login_fail_connect),
	API_VERSION("welvatec.modules.api.APIVersionIsWrong", R.string.settings_login_fail_api_version),
	UNKNOWN_EXCEPTION(R.string.settings_login_fail),
	HOST_REDIRECT(R.string.accounts_host_redirect_message);
	
	
	private static final Map<String, WelvatecExceptionType> s_typeLookup = new HashMap<String, WelvatecExceptionType>();
	
	static {
		for (WelvatecExceptionType type : EnumSet.allOf(WelvatecExceptionType.class)) {
			s_typeLookup.put(type.m_sType, type);
		}
	}
	
	public static WelvatecExceptionType findTypeById(String sId) {
		WelvatecExceptionType type = s_typeLookup.get(sId);
		
		return (type == null) ? UNKNOWN_EXCEPTION : type;
	}
	
	private String m_sType = null;
	private int m_iResourceLabelId = 0;
	private String m_sCustomErrorMessage = null;
	private String m_sHost = null;
	
	private WelvatecExceptionType(int iResId) {
		m_sType = null;
		m_iResourceLabelId = iResId;
	}
	
	private WelvatecExceptionType(String sType, int iResId) {
		m_sType = sType;
		m_iResourceLabelId = iResId;
	}
	
	public String toString() {
		return m_sType;
	}
	
	public String getMessage() {
		// Once set, a custom message takes precedence over the resource string, and setting it
		// back to null restores the resource text.
		return (m_sCustomErrorMessage != null) ?
				m_sCustomErrorMessage
				: GlobalContext.getContext().getString(m_iResourceLabelId);
	}
	
	public void setCustomMessage( String sMessage ) {
		m_sCustomErrorMessage = sMessage;
	}
	
	public void setHost(String host) {
		m_sHost = host;
	}
	
	public String getHost() {
		return m_sHost;
	}
}
