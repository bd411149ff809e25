/*
 * Maps each share role to the string resource ids of its display name and caption, as used by
 * MembersAdapter and RoleAdapter. Roles without a case return 0, and a null role throws from the
 * switch.
 */
package com.oracle.ccs.documents.android.folder;

import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.ShareRole;

public final class RoleStrings
{
	
	public static int getRoleName(final ShareRole sr)
	{
		switch (sr)
		{
			case Manager:
				return R.string.member_role_manager;
			case Contributor:
				return R.string.member_role_contributor;
			case Downloader:
				return R.string.member_role_downloader;
			case Viewer:
				return R.string.member_role_viewer;
			case Owner:
				return R.string.member_role_owner;
            // Any role not listed above yields 0 instead of a string id.
            default:
                return 0;
		}
	}
	
	public static int getRoleCaption(final ShareRole sr)
	{
		switch (sr)
		{
			case Manager:
				return R.string.member_role_manager_caption;
			case Contributor:
				return R.string.member_role_contributor_caption;
			case Downloader:
				return R.string.member_role_downloader_caption;
			case Viewer:
				return R.string.member_role_viewer_caption;
            // Owner has no caption case here, so it yields 0 along with any other unlisted role.
            default:
                return 0;
		}
	}
}
