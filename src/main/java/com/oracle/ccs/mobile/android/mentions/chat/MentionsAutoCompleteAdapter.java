/*
 * Supplies @-mention suggestions for one conversation or, when no conversation ID is set, for the
 * artifact given to setArtifacts. Each getFilter call returns a Filter that turns the typed token
 * into server queries. A lone mention character lists conversation members. Longer text runs a
 * search-ahead on everything after the first character, and may put a generic "Members" row or a
 * disabled "too many" row first. The filter caches the server's member total in
 * totalConversationMembers for later passes. getView draws each row's avatar and name, and
 * convertResultToString turns a picked row into "@Name" text carrying a URLSpan tag.
 */
package com.oracle.ccs.mobile.android.mentions.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.conversation.ui.MemberImageView;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.ImageType;
import com.oracle.ccs.mobile.android.image.UserProfileImageDownloader;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.people.PeopleUtils;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.osn.ArtifactType;
import oracle.cloud.mobile.cec.sdk.management.model.osn.ConversationMember;
import oracle.cloud.mobile.cec.sdk.management.model.osn.ConversationMemberList;
import oracle.cloud.mobile.cec.sdk.management.request.osn.GetConversationArtifactsList;
import oracle.cloud.mobile.cec.sdk.management.request.osn.GetConversationMemberList;

import org.apache.commons.lang.StringUtils;

import welvatec.common.modules.autocomplete.XAutoCompleteModule;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteConversationArtifactUsersRequestInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteConversationUsersRequestInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteUserInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Supplies mention suggestions to a MultiAutoCompleteTextView. Each filter pass builds a new list
 * from the server, which publishResults hands to m_resultList on the UI thread. getCount, getItem
 * and isEnabled read that list.
 */
public class MentionsAutoCompleteAdapter extends ArrayAdapter<MentionsAutoCompleteResult> implements Filterable
{
	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	/**
	 * Caps how many rows one filter pass may produce. It comes from the advanced preference, or
	 * from MentionsConstants.MAX_ITEMS_IN_SUGGESTION_LIST (5) when that preference is blank.
	 */
	private int m_iMaxItemsInSuggestionsList;
	/**
	 * Member-count threshold that picks between the selectable "Members" row (total below it) and
	 * the disabled "too many" row (total at or above it).
	 */
	private int m_iMaxConvMembersForMembersOption;
	protected int m_iLayoutId = R.layout.mentions_autocomplete_list_row;
	/**
	 * Values above 0 mean a conversation exists, and its queries take priority over any artifact.
	 */
	protected long m_lConversationId;
	protected String m_artifactId;
	protected ArtifactType m_artifactType;
	private List<MentionsAutoCompleteResult> m_resultList;
	private UserProfileImageDownloader m_downloader;
	/**
	 * Member total last reported by the server. 0 means not fetched yet, so the search-ahead path
	 * fetches it first. It is written from the filter's worker thread.
	 */
	private int totalConversationMembers;

	public MentionsAutoCompleteAdapter(Context context, long lConversationId)
	{
		// The list rows actually shown come from m_resultList, not from ArrayAdapter's own
		// storage, because getCount and getItem are overridden.
		super(context, R.layout.mentions_autocomplete_list_row);
		this.m_lConversationId = lConversationId;

		ApplicationPreferencesCache cache = ApplicationPreferencesCache.instanceOf();
		String maxItemsInSuggestionsList = (String) cache.get(ApplicationPreference.ADVANCED_PREFERENCE_MENTIONS_MAX_ITEMS_IN_SUGGESTIONS_LIST);
		// A value such as "8" gives 8, and a null or whitespace-only value falls back to the
		// default. A non-numeric value makes Integer.parseInt throw NumberFormatException out of
		// the constructor.
		this.m_iMaxItemsInSuggestionsList = StringUtils.stripToNull(maxItemsInSuggestionsList) != null ? Integer.parseInt(maxItemsInSuggestionsList) : MentionsConstants.MAX_ITEMS_IN_SUGGESTION_LIST;

		String maxConvMembersForMembersOption = (String) cache.get(ApplicationPreference.ADVANCED_PREFERENCE_MENTIONS_MAX_CONV_MEMBERS_FOR_MEMBERS_OPTION);
		this.m_iMaxConvMembersForMembersOption = StringUtils.stripToNull(maxConvMembersForMembersOption) != null ? Integer.parseInt(maxConvMembersForMembersOption) : MentionsConstants.MAX_USERS_FOR_MEMBERS_OPTION;

		m_downloader = UserProfileImageDownloader.instanceOf(ImagePlaceholder.INITIALS_INSTEAD_OF_AVATAR);
	}

	/**
	 * Artifact queries run only when the conversation ID is not positive, the artifact ID is
	 * non-empty and the type is non-null. Set these before filtering starts.
	 */
	public void setArtifacts(String artifactId, ArtifactType artifactType)
	{
		m_artifactId = artifactId;
		m_artifactType = artifactType;
	}
	
	private boolean conversationExists()
	{
		return (m_lConversationId > 0);
	}

	@Override
	public Filter getFilter()
	{
		// Each call creates a separate Filter instance with its own working list.
		Filter myFilter = new Filter()
		{
			// Built on the filter's worker thread and handed to the adapter in publishResults.
			private List<MentionsAutoCompleteResult> m_resultList;

			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults filterResults = new FilterResults();
				// A null constraint leaves values null and count 0, so publishResults keeps the
				// previous list and invalidates the adapter.
				if (constraint != null)
				{
					// performFiltering runs on the Filter's background thread, which is why the
					// synchronous server calls below are made here.
					populateMentionsResultsList(constraint.toString());

					filterResults.values = m_resultList;
					filterResults.count = m_resultList.size();
				}
				return filterResults;
			}

			private void populateMentionsResultsList(String constraint)
			{
				// A fresh list each pass keeps the list the UI is already reading from being
				// changed underneath it.
				m_resultList = new ArrayList<MentionsAutoCompleteResult>();
				try
				{
					// The constraint starts at the mention character found by the tokenizer. So
					// "@" lists all members, while "@jo" searches for "jo".
					if (constraint.length() == 1)
					{
						addAllConversationMembersToResultsList();
					}
					else
					{
						String searchStr = constraint.substring(1);
						addSearchAheadConversationMembersToResultsList(searchStr);
					}
				}
				catch (Exception ex)
				{
					// Any failure is only logged, and the rows added before it are still
					// published.
					s_logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}

			private void addAllConversationMembersToResultsList() throws IOException
			{
				// If neither a conversation nor an artifact is set, the list call returns null.
				// The resulting exception is logged by populateMentionsResultsList, and the pass
				// publishes an empty list.
				List<ConversationMember> cnvMembers = getAllConversationMembers(m_iMaxItemsInSuggestionsList).getItems();
				if (cnvMembers.size() > 0)
				{
					for (ConversationMember userInfo : cnvMembers)
					{
						MentionsAutoCompleteResult result = new MentionsAutoCompleteResult(userInfo);
						m_resultList.add(result);
					}
				}
				else
				{
					// if no members, show me in suggestion list
					addCurrentUserToResultsList(null);
				}
			}

			// With a null or blank search string the current user is always added. Otherwise the
			// user is added only when Name or DisplayName starts with it, ignoring case; for
			// example "jo" matches "John".
			private void addCurrentUserToResultsList(String searchStr)
			{
				XUserInfo me_userInfo = Welvatec.getUser();
				if (StringUtils.stripToNull(searchStr) == null || StringUtils.startsWithIgnoreCase(me_userInfo.Name, searchStr) || StringUtils.startsWithIgnoreCase(me_userInfo.DisplayName, searchStr))
				{
					MentionsAutoCompleteResult myResult = new MentionsAutoCompleteResult(me_userInfo);
					m_resultList.add(myResult);
				}
			}

			// Fetches up to iMaxNumResults members and stores the server's total as a side effect.
			// It returns null, leaving the total unchanged, when neither a conversation nor a
			// complete artifact is set.
			private ConversationMemberList getAllConversationMembers(int iMaxNumResults) throws IOException
			{
				ConversationMemberList cnvMemberList = null;
				final ContentManagementClient cmClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();
				if (conversationExists())
				{
					cnvMemberList = new GetConversationMemberList(cmClient, m_lConversationId).count(iMaxNumResults).getCallSynchronously(cmClient);
					totalConversationMembers = cnvMemberList.getTotal();
				}
				else if (!StringUtils.isEmpty(m_artifactId) && m_artifactType != null)
				{
					cnvMemberList = new GetConversationArtifactsList(cmClient, m_artifactId, m_artifactType).count(iMaxNumResults).getCallSynchronously(cmClient);
					totalConversationMembers = cnvMemberList.getTotal();
				}
				return cnvMemberList;
			}

			private void addSearchAheadConversationMembersToResultsList(String startStr) throws IOException
			{
				// Requesting a single member is enough to read the total. A conversation whose
				// total really is 0 repeats this fetch on every search pass.
				if (totalConversationMembers == 0) // if size hasn't been set, do that now
				{
					getAllConversationMembers(1);// so we can check the threshold for max member size
				}

				int iMaxItems;
				// Example: with a cap of 5, the text "me" matches the start of the Members label,
				// so one special row is added and 4 user rows are requested.
				if (addMembersOptionIfApplicable(startStr))
				{
					iMaxItems = m_iMaxItemsInSuggestionsList - 1; // if added "Members" already, then take that into account when setting the number of max allowed results
				}
				else
				{
					iMaxItems = m_iMaxItemsInSuggestionsList;
				}

				List<XAutoCompleteUserInfo> cnvMembers = null;
				XAPI api = Welvatec.getAPI();

				if (conversationExists())
				{
					XAutoCompleteConversationUsersRequestInfo cnvMembersRequest = new XAutoCompleteConversationUsersRequestInfo();
					cnvMembersRequest.IncludeDisabled = false;
					cnvMembersRequest.NumResultsUsers = iMaxItems;
					cnvMembersRequest.SearchString = startStr;
					// Results come back ordered by member display name.
					cnvMembersRequest.SortField = "CONVERSATION_MEMBER_DISPLAY_NAME";
					cnvMembersRequest.ConversationID = XObjectID.valueOf(m_lConversationId);
					cnvMembers = api.call(XAutoCompleteModule.Server.class).autoCompleteConversationUsers(cnvMembersRequest);
				}

				else if (!StringUtils.isEmpty(m_artifactId) && m_artifactType != null)
				{
					XAutoCompleteConversationArtifactUsersRequestInfo convArtifactRequest = new XAutoCompleteConversationArtifactUsersRequestInfo();
					convArtifactRequest.ArtifactID = m_artifactId;
					convArtifactRequest.ArtifactType = m_artifactType.name();
					convArtifactRequest.IncludeDisabled = false;
					convArtifactRequest.NumResultsUsers = iMaxItems;
					convArtifactRequest.SearchString = startStr;
					convArtifactRequest.SortField = "CONVERSATION_MEMBER_DISPLAY_NAME";

					cnvMembers = api.call(XAutoCompleteModule.Server.class).autoCompleteConversationArtifactUsers(convArtifactRequest);
				}

				// When the server finds no match, the current user is offered instead if their
				// name matches the search text.
				if (cnvMembers != null && cnvMembers.size() > 0)
				{
					for (XAutoCompleteUserInfo user : cnvMembers)
					{
						MentionsAutoCompleteResult suggestion = new MentionsAutoCompleteResult(user);
						m_resultList.add(suggestion);
					}
				}
				else
				{
					// add current user if applicable
					addCurrentUserToResultsList(startStr);
				}
			}

			// Returns true whenever either special row was added, so the caller reserves one slot
			// for it. Example: with 150 members and a threshold of 100, the disabled "too many"
			// row is added.
			private boolean addMembersOptionIfApplicable(String startStr)
			{
				String membersOptionText = getContext().getString(R.string.mentions_members_label);
				// Matching is a case-insensitive prefix of the localized Members label, or
				// whitespace-only search text.
				if (StringUtils.stripToNull(startStr) == null || StringUtils.startsWithIgnoreCase(membersOptionText, startStr))
				{
					// now check to see if the number of members in the conversation is below the MAX_USERS_FOR_MEMBERS_OPTION threshold
					// if true then show MEMBERS generic option, else show "too many to display" option with left over space
					if (totalConversationMembers < m_iMaxConvMembersForMembersOption)
					{
						MentionsAutoCompleteResult generic_members_option = new MentionsAutoCompleteResult(MentionsConstants.MENTIONS_MEMBERS_OPTION_ID, membersOptionText);
						m_resultList.add(generic_members_option);
					}
					else
					{
						String tooManyMembersText = getContext().getString(R.string.mentions_members_too_many_label);
						// add a disabled item
						MentionsAutoCompleteResult tooManyMembers = new MentionsAutoCompleteResult(MentionsConstants.MENTIONS_MEMBERS_TOO_MANY_OPTION_ID, tooManyMembersText);
						m_resultList.add(tooManyMembers);
					}
					return true;
				}
				return false;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				if (results != null && results.values != null)
				{
					// This replaces the outer adapter's list, which getCount, getItem and
					// isEnabled read.
					MentionsAutoCompleteAdapter.this.m_resultList = (List<MentionsAutoCompleteResult>) results.values;
				}
				// A zero count tells observers the data is no longer valid instead of merely
				// changed.
				if (results != null && results.count > 0)
				{
					notifyDataSetChanged();
				}
				else
				{
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue)
			{
				MentionsAutoCompleteResult mentionsSuggestion = ((MentionsAutoCompleteResult) resultValue);
				// Example: Name "Ann Lee" with ID 42 gives "@Ann Lee" spanned with the URL
				// "wag:mentions:user=42". The Members row gets "wag:mentions:members" instead.
				Spannable updateString = new SpannableString(MentionsConstants.MENTIONS_CHAR + mentionsSuggestion.Name);
				URLSpan uriSpan;
				if (mentionsSuggestion.ID == MentionsConstants.MENTIONS_MEMBERS_OPTION_ID)
				{
					uriSpan = new URLSpan(MentionsConstants.MENTIONS_MEMBERS_WAG_TAG);
				}
				else
				{
					uriSpan = new URLSpan(String.format(MentionsConstants.MENTIONS_USERS_WAG_TAG, mentionsSuggestion.ID));
				}
				// The span covers the whole inserted text, so
				// MentionsAutoCompleteUtils.onTextChanged can find it and drop it when the mention
				// is edited.
				updateString.setSpan(uriSpan, 0, updateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return updateString;
			}
		};
		return myFilter;
	}

	@Override
	public int getCount()
	{
		// Counts the last published list rather than ArrayAdapter's internal items.
		return this.m_resultList.size();
	}

	/*
	 * If "too many items to display" is returned, this cannot be selectable, otherwise other items can
	 */
	@Override
	public boolean isEnabled(int position)
	{
		if (this.m_resultList.get(position).ID == MentionsConstants.MENTIONS_MEMBERS_TOO_MANY_OPTION_ID)
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes the list ask isEnabled for each row, which keeps the "too many"
		// row unselectable.
		return false;
	}

	@Override
	public MentionsAutoCompleteResult getItem(int position)
	{
		if (this.m_resultList != null)
		{
			return this.m_resultList.get(position);
		}
		else
		{
			return null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;
		ResultViewHolder holder = null;
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Rows are inflated from m_iLayoutId, which subclasses can change, rather than from
			// the layout passed to super.
			v = inflater.inflate(m_iLayoutId, null);
			holder = new ResultViewHolder(v);
			v.setTag(holder);
		}
		else
		{
			v = convertView;
			holder = (ResultViewHolder) v.getTag();
		}
		MentionsAutoCompleteResult userInfo = getItem(position);
		setImageResource(holder.AvatarImage, holder.AvatarOverlayText, userInfo);

		holder.UserNameTextView.setText(userInfo.Name);

		// Disabling the name and avatar views gives the "too many" row its disabled look.
		final boolean enabled = isEnabled(position);
		holder.UserNameTextView.setEnabled(enabled);
		holder.AvatarImage.setEnabled(enabled);

		return v;
	}

	/**
	 * Caches the row's child views in the view tag so recycled rows skip findViewById.
	 */
	private class ResultViewHolder
	{

		MemberImageView AvatarImage;
		TextView AvatarOverlayText;
		TextView UserNameTextView;

		ResultViewHolder(View rowView)
		{
			AvatarImage = (MemberImageView) rowView.findViewById(R.id.conversation_members_view_entry_image);
			AvatarImage.setOverlayBackgroundDrawableResId(R.drawable.ic_empty_avatar_circle_filled); // default overlay resource
			AvatarOverlayText = (TextView) rowView.findViewById(R.id.conversation_members_view_entry_initials);
			UserNameTextView = (TextView) rowView.findViewById(R.id.mentions_username);
		}
	}

	/**
	 * Picks one of four looks. The Members row gets a fixed icon. External users get a verified or
	 * stub icon. Internal users with a picture ID get a downloaded image, and the rest get
	 * initials over an empty circle.
	 */
	private void setImageResource(MemberImageView imageView, TextView overlayTextView, MentionsAutoCompleteResult mentionsAutoCompleteResult)
	{
		if (mentionsAutoCompleteResult.ID == MentionsConstants.MENTIONS_MEMBERS_OPTION_ID)
		{
			// mentions members icon
			imageView.setImageResource(ImagePlaceholder.MENTIONS_MEMBERS.getResourceId());
			overlayTextView.setVisibility(View.GONE);
		}
		else if (mentionsAutoCompleteResult.IsExternalUser)
		{
			// external user
			if (mentionsAutoCompleteResult.IsVerified)
			{
				imageView.setImageResource(ImagePlaceholder.USER_PROFILE_EXTERNAL_24.getResourceId());
			}
			else
			{
				imageView.setImageResource(ImagePlaceholder.USER_PROFILE_STUB_24.getResourceId());
			}
			overlayTextView.setVisibility(View.GONE);
		}
		else
		{
			// A nonzero scaled or profile picture ID counts as having a picture. The result
			// constructors store 0 when the server omits an ID.
			boolean hasPicture = mentionsAutoCompleteResult.lMemberScaleAvatarId != 0 || mentionsAutoCompleteResult.lMemberProfileAvatarId != 0;

			if (hasPicture)
			{
				imageView.initialize(overlayTextView, false);
				ImageKey key = new ImageKey(mentionsAutoCompleteResult.ID, mentionsAutoCompleteResult.lMemberScaleAvatarId, mentionsAutoCompleteResult.lMemberProfileAvatarId, ImageType.USER);
				m_downloader.download(key, imageView);
			}
			else
			{
				imageView.setImageResource(R.drawable.ic_empty_avatar_circle_filled);
				// Shows up to two initials taken from the display name.
				overlayTextView.setText(PeopleUtils.convertDisplayNameToInitials(mentionsAutoCompleteResult.Name, 2));
				overlayTextView.setVisibility(View.VISIBLE);
			}
		}
	}

}
