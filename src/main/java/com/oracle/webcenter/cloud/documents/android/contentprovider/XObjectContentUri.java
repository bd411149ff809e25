package com.oracle.webcenter.cloud.documents.android.contentprovider;

import android.content.ContentUris;
import android.net.Uri;

import com.oracle.ccs.documents.android.database.offline.InternalFilesContentProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesContentProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesTable;
import com.oracle.ccs.mobile.android.contentprovider.conversation.XConversationInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.conversation.XPropertyInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.document.XDocumentInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.flags.XFollowupChatInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.notification.NotificationTable;
import com.oracle.ccs.mobile.android.contentprovider.people.XGroupInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.people.XGroupProfileInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.people.XUserInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.people.XUserProfileInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.people.XUserSearchInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.star.XStarInfoTable;
import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.IContentProviderUri;
import com.oracle.ccs.mobile.android.database.accounts.AccountTable;
import com.oracle.ccs.mobile.android.database.search.AutoCompleteSearchTable;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the different URIs that can be used when interacting with the content provider for Social Network core objects.
 */
public enum XObjectContentUri implements IContentProviderUri
{
	X_DOCUMENT_INFO(XDocumentInfoTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.xdocumentinfo"),
	X_USER_PROFILE_INFO(XUserProfileInfoTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.xuserprofileinfo"),
	X_GROUP_PROFILE_INFO(XGroupProfileInfoTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.xgroupprofileinfo"),
	X_FOLLOWUP_CHAT_INFO(XFollowupChatInfoTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.xfollowupchatinfo"),
	X_CONVERSATION_INFO(XConversationInfoTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.xconversationinfo"),
	X_GROUP_INFO(XGroupInfoTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.xgroupinfo"),
	X_USER_SEARCH_INFO(XUserSearchInfoTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.xusersearchinfo"),
	X_USER_INFO(XUserInfoTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.xuserinfo"),
	X_STAR_INFO(XStarInfoTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.xstarinfo"),
	ANDROID_SEARCH(AutoCompleteSearchTable.instanceOf(), "vnd.android.cursor.item/vnd.android.search.suggest") {
		@Override
		protected String getProviderAuthority()
		{
			return AutoCompleteProvider.AUTHORITY;
		}
	},
	X_PROPERTY_INFO(XPropertyInfoTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.xpropertyinfo"),
	ACCOUNT(AccountTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.account"),
	NOTIFICATION(NotificationTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.notification"),
	OFFLINE_FILES(OfflineFilesTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.offlinefile") {
		@Override
		protected String getProviderAuthority()
		{
			return OfflineFilesContentProvider.AUTHORITY;
		}
	},
	INTERNAL_FILES(OfflineFilesTable.instanceOf(), "vnd.android.cursor.dir/vnd.osn.internalfile") {
		@Override
		protected String getProviderAuthority()
		{
			return InternalFilesContentProvider.AUTHORITY;
		}
	};

	/** Mapping from the URI for enumeration look up of the actual enum type. */
	private static final Map<Uri, XObjectContentUri> s_typeLookup = new HashMap<Uri, XObjectContentUri>();
	static
	{
		for (XObjectContentUri type : EnumSet.allOf(XObjectContentUri.class))
		{
			s_typeLookup.put(type.m_uri, type);
		}
	}

	/**
	 * Return the instance of the enum type that is associated with the given URI.
	 * 
	 * @param uriSearch
	 *            The URI search to find matching content resolver URI objects.
	 * @return The enum if successful, null if unable to find.
	 */
	public static XObjectContentUri findTypeByUri(Uri uriSearch)
	{
		if (uriSearch == null)
		{
			return null;
		}
		return s_typeLookup.get(uriSearch);
	}

	/** The information for the table associated with this URI. */
	private BaseTable m_tableInfo;
	/** The Cursor Uri type for this enumeration. */
	private String m_sCursorContentType;
	/** The relative path for this enumeration. */
	private String m_sPath = null;
	/** The actual URI object for this enum. */
	private Uri m_uri = null;

	/**
	 * Enumeration constructor.
	 */
	private XObjectContentUri(BaseTable tableInfo, String sCursorContentType)
	{
		this.m_tableInfo = tableInfo;
		this.m_sCursorContentType = sCursorContentType;

		this.m_sPath = tableInfo.getTableName();
		this.m_uri = Uri.parse("content://" + getProviderAuthority() + '/' + m_sPath);
	}

	/**
	 * The MIME type returned by the content provider's getType for this URI.
	 */
	@Override
	public final String getContentType()
	{
		return m_sCursorContentType;
	}

	/**
	 * Gets the URI path for this enumeration, for example the content://authority/[path]
	 */
	@Override
	public final String getPath()
	{
		return m_sPath;
	}

	/**
	 * Return the content resolver URI for this type of object, for example the content://authority/[path]
	 */
	@Override
	public final Uri getUri()
	{
		return m_uri;
	}

	/**
	 * Returns the appended version of the content resolver URI for this type of object appended with the id, for example
	 * content://authority/[path]/[id] This can be used for returning the CONTENT_ITEM_TYPE cursor version of this object.
	 */
	@Override
	public final Uri getUri(long lId)
	{
		return ContentUris.withAppendedId(m_uri, lId);
	}

	/**
	 * Gets the database table information object associated with this URI.
	 */
	@Override
	public BaseTable getTableInformation()
	{
		return m_tableInfo;
	}

	/**
	 * Gets the provider authority for this type; by default the social network provider.
	 */
	protected String getProviderAuthority()
	{
		return SocialNetworkProvider.AUTHORITY;
	}
}
