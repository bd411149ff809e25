package com.oracle.webcenter.cloud.documents.android.contentprovider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.oracle.ccs.mobile.android.contentprovider.conversation.XConversationInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.conversation.XPropertyInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.document.XDocumentInfoTable;
import com.oracle.ccs.mobile.android.database.BaseContentProvider;
import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.IContentProviderUri;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;

import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content provider for the social network objects described by {@link XObjectContentUri}, built on top of {@link BaseContentProvider}.
 */
public class SocialNetworkProvider extends BaseContentProvider
{
	/** The content provider authority URI */
	public static final String AUTHORITY = "com.oracle.webcenter.cloud.documents.android.contentprovider.SocialNetworkProvider";

	/** A key word in the sql subquery statements to be replaced with the where clause. */
	private static final String SQL_WHERE_CLAUSE_TOKEN = "${SQL_WHERE_CLAUSE_TOKEN}";

	/** The default logging category for this class */
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	/** The list of matchers compiled from the {@link XObjectContentUri} types */
	private UriMatcher m_ordinalUriMatcher;

	/**
	 * The content authority matcher for this class.
	 */
	@Override
	protected UriMatcher getUriMatcher()
	{
		return m_ordinalUriMatcher;
	}

	/**
	 * Override the onCreate method to add our {@link XObjectContentUri} URI patterns to the URI matcher.
	 */
	@Override
	public boolean onCreate()
	{
		boolean bReturn = super.onCreate();

		try
		{
			// The enum ordinal is used as the match code for each URI.
			m_ordinalUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

			for (XObjectContentUri ordinalType : EnumSet.allOf(XObjectContentUri.class))
			{
				if (ordinalType.getProviderAuthority().equals(AUTHORITY) == false)
				{
					continue;
				}

				int typeIndex = ordinalType.ordinal();
				String sPath = ordinalType.getPath();
				String sPathWithId = sPath + "/#";
				m_ordinalUriMatcher.addURI(AUTHORITY, sPath, typeIndex);
				// Added pattern matchers for both the general type and the specific type with ID numbers.
				m_ordinalUriMatcher.addURI(AUTHORITY, sPathWithId, typeIndex);
			}
		}
		catch (Exception e)
		{
			s_logger.log(Level.SEVERE, "Unable to initialize application content provider URI matchers", e);
			bReturn = false;
		}

		return bReturn;
	}

	/**
	 * Return the correct IContentProviderUri implementation for the URI path identifier.
	 */
	@Override
	protected IContentProviderUri matchUri(Uri uri)
	{
		XObjectContentUri objectType = null;

		int typeIndex = m_ordinalUriMatcher.match(uri);
		for (XObjectContentUri contentUri : XObjectContentUri.values())
		{
			if (contentUri.ordinal() == typeIndex)
			{
				objectType = contentUri;
				break;
			}
		}

		if (objectType == null)
		{
			String sErrorMessage = MessageFormat.format("Unable to find a matching URI implementation for ''{0}''", uri);
			s_logger.log(Level.SEVERE, sErrorMessage);
		}

		return objectType;
	}

	/**
	 * Nested select of the properties whose key matches the given pattern, and the ordering on those properties.
	 */
	private static final String SQL_PROPERTY_NESTED_SELECT;
	private static final String SQL_PROPERTY_ORDER_WITH_CASE;
	static
	{
		StringBuilder builder = new StringBuilder(256);

		builder.append('(');

		builder.append("SELECT ");
		builder.append(XPropertyInfoTable.Columns.SOCIAL_PROPERTY_KEY);
		builder.append(", ");
		builder.append(XPropertyInfoTable.Columns.SOCIAL_PROPERTY_VALUE);
		builder.append(", ");
		builder.append(XPropertyInfoTable.Columns.SOCIAL_CONVERSATION_ID);
		builder.append(" FROM ");
		builder.append(XPropertyInfoTable.instanceOf().getTableName());
		builder.append(" WHERE ");
		builder.append(XPropertyInfoTable.Columns.SOCIAL_PROPERTY_KEY);
		builder.append(" LIKE ?");

		builder.append(')');

		SQL_PROPERTY_NESTED_SELECT = builder.toString();
	}
	static
	{
		StringBuilder builder = new StringBuilder(256);
		builder.append(" ORDER BY ");

		builder.append("(CASE WHEN p.");
		builder.append(XPropertyInfoTable.Columns.SOCIAL_PROPERTY_KEY);
		builder.append(" IS NULL THEN 1 ELSE 0 END)");

		builder.append(", ");

		builder.append("p.");
		builder.append(XPropertyInfoTable.Columns.SOCIAL_PROPERTY_VALUE);

		SQL_PROPERTY_ORDER_WITH_CASE = builder.toString();
	}

	/**
	 * SQL subquery allows us to incorporate sorting on the conversation name and included properties in one statement.
	 */
	private static final String SQL_CONVERSATION_CROSS_TABLE_SORTED;
	static
	{
		StringBuilder builder = new StringBuilder(1024);

		builder.append("SELECT * FROM ");
		builder.append(XConversationInfoTable.instanceOf().getTableName());

		builder.append(" LEFT OUTER JOIN ");
		builder.append(SQL_PROPERTY_NESTED_SELECT);
		builder.append(" p ON ");
		builder.append(XConversationInfoTable.instanceOf().getTableName());
		builder.append('.');
		builder.append(XConversationInfoTable.Columns.CONVERSATION_ID);
		builder.append(" = p.");
		builder.append(XPropertyInfoTable.Columns.SOCIAL_CONVERSATION_ID);

		builder.append(" WHERE ");
		builder.append(SQL_WHERE_CLAUSE_TOKEN);

		builder.append(SQL_PROPERTY_ORDER_WITH_CASE);

		builder.append(", ");

		builder.append(XConversationInfoTable.instanceOf().getTableName());
		builder.append('.');
		builder.append(XConversationInfoTable.Columns.CONVERSATION_NAME);

		SQL_CONVERSATION_CROSS_TABLE_SORTED = builder.toString();
	}

	/**
	 * SQL statement selecting only the latest version of each document.
	 */
	private static final String SQL_DOCUMENT_GET_LATEST_VERSION;
	static
	{
		StringBuilder builder = new StringBuilder(256);
		
		String sVersion = XDocumentInfoTable.Columns.VERSION.getColumnName();
		String sDocumentId = XDocumentInfoTable.Columns.DOCUMENT_ID.getColumnName();

		builder.append("SELECT * FROM ");
		builder.append(XDocumentInfoTable.instanceOf().getTableName());

		builder.append(" AS outer");

		builder.append(" WHERE ");
		builder.append("outer.").append(sVersion);

		builder.append(" = ");
		builder.append("(");
		builder.append("SELECT ");
		builder.append("max(inner.").append(sVersion).append(')');
		builder.append(" FROM ");
		builder.append(XDocumentInfoTable.instanceOf().getTableName());
		builder.append(" AS inner");
		builder.append(" WHERE ");
		builder.append("inner.").append(sDocumentId);
		builder.append(" = ");
		builder.append("outer.").append(sDocumentId);
		builder.append(")");
		
		SQL_DOCUMENT_GET_LATEST_VERSION = builder.toString();
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;

		XObjectContentUri objectType = null;
		int typeIndex = m_ordinalUriMatcher.match(uri);
		for (XObjectContentUri cursorType : XObjectContentUri.values())
		{
			if (cursorType.ordinal() == typeIndex)
			{
				objectType = cursorType;
				break;
			}
		}

		if (objectType == null)
		{
			s_logger.log(Level.WARNING, "Unable to lookup enumeration for type ''{0}''", uri);
		}
		else
		{
			SQLiteDatabase db = getDatabase();
			BaseTable tableInfo = objectType.getTableInformation();
			String sTableName = tableInfo.getTableName();
			
			if (isItemUri(uri) == false)
			{
				if (sortOrder == null)
				{
					sortOrder = tableInfo.getDefaultSortClause();
				}

				String sPropertyTable = XPropertyInfoTable.instanceOf().getTableName();

				// Special case of a custom statement with sorting on the conversation table and the associated property table.
				// For property sorting we modify the SQL statement and pass in the value to sort by
				if (objectType == XObjectContentUri.X_CONVERSATION_INFO && sortOrder != null && sortOrder.contains(sPropertyTable))
				{
					if (selection == null)
					{
						selection = "";
					}

					String sSQL = SQL_CONVERSATION_CROSS_TABLE_SORTED.replaceFirst(Pattern.quote(SQL_WHERE_CLAUSE_TOKEN),
						Matcher.quoteReplacement(selection));
					String sSortKey = sortOrder.substring(sortOrder.lastIndexOf('.') + 1, sortOrder.length());
					String[] args = { sSortKey };
					cursor = db.rawQuery(sSQL, args);
					cursor.setNotificationUri(getContext().getContentResolver(), uri);
				}
				else if (objectType == XObjectContentUri.X_DOCUMENT_INFO && StringUtil.isBlank(selection) == true)
				{
					String sSQL = SQL_DOCUMENT_GET_LATEST_VERSION;
					if (sortOrder != null)
					{
						sSQL += " ORDER BY " + sortOrder;
					}
					cursor = db.rawQuery(sSQL, null);
					cursor.setNotificationUri(getContext().getContentResolver(), uri);
				}
				else
				{
					// Normal pathways fall here.
					cursor = getAllRows(sTableName, projection, selection, selectionArgs, sortOrder);
					cursor.setNotificationUri(getContext().getContentResolver(), uri);
				}
			}
			else
			{
				long lID = ContentUris.parseId(uri);
				cursor = getRowByUniqueId(sTableName, tableInfo.getIdColumn(), lID, projection, selection, selectionArgs, sortOrder);
			}

		}

		return cursor;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		SQLiteDatabase db = getDatabase();

		db.beginTransaction();

		String sTableName = getTableName(uri);
		String[] sUniqueColumns = matchUri(uri).getTableInformation().getUniqueColumns();

		try
		{
			// For every row we are inserting or updating
			for (ContentValues row : values)
			{
				insertOrUpdateRow(row, db, sTableName, sUniqueColumns);
				db.yieldIfContendedSafely();
			}
			db.setTransactionSuccessful();

			// Notify that the content has been changed.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		finally
		{
			db.endTransaction();
		}

		return values.length;
	}

	/**
	 * Get the table name for the associated uri
	 * 
	 * @param uri
	 *            The content resolver uri to determine the table name for.
	 * @return The associated table name.
	 */
	private String getTableName(Uri uri)
	{
		int nOrdinal = m_ordinalUriMatcher.match(uri);
		XObjectContentUri contentUri = null;
		for (XObjectContentUri XObjectContentUri : XObjectContentUri.values())
		{
			if (XObjectContentUri.ordinal() == nOrdinal)
			{
				contentUri = XObjectContentUri;
				break;
			}
		}

		BaseTable table = contentUri.getTableInformation();
		return table.getTableName();
	}
}
