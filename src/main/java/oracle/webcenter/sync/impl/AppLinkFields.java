/*
 * Holds app link request and response field names, and each constant's string equals its own
 * identifier.
 */
package oracle.webcenter.sync.impl;

/**
 * IDC field constants for App Link services
 * 
 */
public class AppLinkFields
{
	public static final String dAppLinkAccessToken = "dAppLinkAccessToken";
	public static final String dAppLinkID = "dAppLinkID";
	public static final String dAppLinkRefreshToken = "dAppLinkRefreshToken";
	public static final String dAssignedUser = "dAssignedUser";
}
