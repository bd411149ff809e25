package com.oracle.webcenter.cloud.documents.android.contentprovider;

import android.app.SearchManager;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.UriQueryParameter;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.search.AutoCompleteBucket;
import com.oracle.ccs.mobile.android.search.SuggestionProvider;
import com.oracle.ccs.mobile.util.StringUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.autocomplete.XAutoCompleteModule;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteRequestInfo;

/**
 * Suggestion provider that returns auto-completed search suggestions from the server for the Android search dialog.
 */
public class AutoCompleteProvider extends SuggestionProvider
{
	/** Specify the authority for this provider instance. */
	public static final String AUTHORITY = "com.oracle.webcenter.cloud.documents.android.contentprovider.AutoCompleteProvider";

	/** The auto complete search matcher */
	private UriMatcher m_ordinalUriMatcher;

	/** The default set of columns to return during auto complete, adjust as needed. */
	private static final String[] AUTOCOMPLETE_RESULT_COLUMNS = new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA, SearchManager.SUGGEST_COLUMN_ICON_1,
		SearchManager.SUGGEST_COLUMN_QUERY };

	/** Max number of hits for Documents */
	private static final int AUTOCOMPLETE_DOCUMENT_HITS = 10;
	/** Max number of hits for Folders */
	private static final int AUTOCOMPLETE_FOLDER_HITS = 10;
	/** Max number of hits for Conversations */
	private static final int AUTOCOMPLETE_CONVERSATION_HITS = 10;
	/** Max number of hits for Users */
	private static final int AUTOCOMPLETE_USER_HITS = 5;
	/** Max number of hits for Groups */
	private static final int AUTOCOMPLETE_GROUP_HITS = 5;
	/** Maximum number of results to bring back per type */
	private static final int AUTOCOMPLETE_MAX_HITS_PER_TYPE = 10;

	/** The default logging category for this class */
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	/** The minimum number of characters to specify before calling into the server for auto complete results. */
	private static final int MIN_QUERY_CHARS = 2;

	/** Flag used to prevent multiple simultaneous auto complete requests. */
	private static final AtomicBoolean s_autoCompleteExecuting = new AtomicBoolean(false);

	@Override
	public boolean onCreate()
	{
		boolean bReturn = super.onCreate();

		try
		{
			// The enum ordinal is used as the match code for the URI.
			XObjectContentUri ordinalType = XObjectContentUri.ANDROID_SEARCH;
			m_ordinalUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			m_ordinalUriMatcher.addURI(AUTHORITY, ordinalType.getPath(), ordinalType.ordinal());
		}
		catch (Exception e)
		{
			s_logger.log(Level.SEVERE, "Unable to initialize auto complete search provider URI matchers", e);
			bReturn = false;
		}

		return bReturn;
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
			switch (objectType)
			{
				case ANDROID_SEARCH:
					// Look up on the server for matching results.
					cursor = getPartialSearch(uri, projection, selection, selectionArgs, sortOrder);
					break;
			}
		}

		return cursor;
	}

	/**
	 * Create a single row from a single auto-completed entry.
	 */
	private Object[] createPartialSearchRow(int partialId, XAutoCompleteInfo sourceObject, String query)
	{
		Uri.Builder builder = Uri.parse("wag://autocomplete.oracle.com").buildUpon();

		ObjectType objectType = ObjectType.findTypeById(sourceObject.ObjectType);
		long id = sourceObject.ID.toLong();

		switch (objectType)
		{
			case CONVERSATION:
				builder.appendQueryParameter(UriQueryParameter.WAG_CONVERSATION.getId(), String.valueOf(id));
				builder.appendQueryParameter(UriQueryParameter.CONVERSATION_TYPE.getId(), objectType.getId());
				break;

			case GROUP:
				builder.appendQueryParameter(UriQueryParameter.WAG_GROUP.getId(), String.valueOf(id));
				break;

			case FOLDER:
				builder.appendQueryParameter(UriQueryParameter.WAG_FOLDER.getId(), String.valueOf(id));
				break;

			case FILE:
			case TAG:
			case CONVERSATION_ARTIFACTS:
				builder.appendQueryParameter(UriQueryParameter.WAG_ARTIFACT.getId(), String.valueOf(id));
				break;

			case USER:
				builder.appendQueryParameter(UriQueryParameter.WAG_USER.getId(), String.valueOf(id));
				break;

			default:
				s_logger.log(Level.SEVERE, "Auto-completed search result with type ''{0}'' could not be handled.", objectType.toString());
				break;
		}

		Object[] objRow = new Object[] { partialId, sourceObject.Name, AutoCompleteBucket.getBucketName(sourceObject),
			builder.toString(), AutoCompleteBucket.getImageResource(sourceObject), query };

		return objRow;
	}

	/**
	 * Get a list of objects that satisfy the specified query.
	 * 
	 * @return An empty cursor if nothing is found, a request is already running, or an exception occurred.
	 */
	private Cursor getPartialSearch(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// The search text is passed as the first selection argument.
		String searchText = selectionArgs[0];

		MatrixCursor cursor = new MatrixCursor(AUTOCOMPLETE_RESULT_COLUMNS);

		if (StringUtil.isBlank(searchText) == false && searchText.length() >= MIN_QUERY_CHARS)
		{
			if (s_autoCompleteExecuting.compareAndSet(false, true))
			{
				try
				{
					XAutoCompleteRequestInfo autoCompleteInfo = new XAutoCompleteRequestInfo();
					autoCompleteInfo.SearchString = searchText;
					autoCompleteInfo.LimitToStarred = false;
					if (searchText.startsWith("#") == true)
					{
						autoCompleteInfo.NumResultsConversations = 0;
						autoCompleteInfo.NumResultsDocuments = 0;
						autoCompleteInfo.NumResultsFolders = 0;
						autoCompleteInfo.NumResultsGroups = 0;
						autoCompleteInfo.NumResultsUsers = 0;
					}
					else
					{
						autoCompleteInfo.NumResultsConversations = AUTOCOMPLETE_CONVERSATION_HITS;
						autoCompleteInfo.NumResultsDocuments = AUTOCOMPLETE_DOCUMENT_HITS;
						autoCompleteInfo.NumResultsFolders = AUTOCOMPLETE_FOLDER_HITS;
						autoCompleteInfo.NumResultsGroups = AUTOCOMPLETE_GROUP_HITS;
						autoCompleteInfo.NumResultsUsers = AUTOCOMPLETE_USER_HITS;
					}

					List<XAutoCompleteInfo> listResults = Welvatec.getAPI().call(XAutoCompleteModule.Server.class)
						.autoCompleteUsingInfo(autoCompleteInfo);
					if (listResults != null && listResults.size() > 0)
					{
						for (int i = 0; i < listResults.size(); i++)
						{
							Object[] objRow = createPartialSearchRow(i, listResults.get(i), searchText);
							cursor.addRow(objRow);
						}
					}

				}
				catch (Exception e)
				{
					s_logger.log(Level.SEVERE, "Unable to provide auto-completed search results", e);
				}
				finally
				{
					s_autoCompleteExecuting.set(false);
				}
			}

		}

		return cursor;
	}
}
