/*
 * Runs a full-text search within one conversation on a background thread and feeds the matches
 * into the owning conversation fragment. onPreExecute clears earlier search terms and shows
 * progress. doInBackground queries the hive search service and files each usable hit under the
 * ordinal of the message it belongs to. onPostExecute redisplays the list, reports the number of
 * matching messages and moves to a matching message when the current one has none. All results go
 * into the fragment's m_searchHits map and m_searchHitSortedOrdinalList, which is put into
 * conversation order once every hit has been added.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import android.widget.Toast;

import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.document.enums.XDocumentSearchOrder;
import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XSearchHitInfo;
import welvatec.common.modules.document.infos.XSearchResultsInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.hive.XHiveModule;
import welvatec.common.modules.hive.infos.XHiveSearchInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public class SearchConversationMessagesTaskFragment extends PooledAsyncTask<String,
		Void, XSearchResultsInfo>
{
	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	private String              m_query;
	/**
	 * When null, addChatHit keeps only chats whose ConversationID is also null.
	 */
	private XObjectID           m_conversationId;
	private BaseConversationFragment m_fragment;

	/**
	 * Orders ordinals by their position in the conversation map's Ordinals list rather than by
	 * value, so the hit list follows the order of messages in the conversation; an ordinal missing
	 * from that list gets index -1 and sorts first.
	 */
	private class ConversationMapComparator implements Comparator<Integer> {
		@Override
		public int compare(Integer o1, Integer o2) {
			int left = 0, right = 0;
			left = m_fragment.m_conversationMap.Ordinals.indexOf(o1);
			right = m_fragment.m_conversationMap.Ordinals.indexOf(o2);
			return left - right;
		}
	}

	public SearchConversationMessagesTaskFragment(BaseConversationFragment fragment,
	                                              XObjectID conversationId) {
		super();
		m_fragment = fragment;
		m_conversationId = conversationId;
	}

	private void addChatHit(final XSearchHitInfo hitInfo) {
		XChatInfo chatInfo = (XChatInfo) hitInfo.HitObject;
		// Drops hits from any other conversation; the null check lets a null m_conversationId
		// match only chats with a null ConversationID.
		if (m_conversationId == null ? chatInfo.ConversationID != null
				: !m_conversationId.equals(chatInfo.ConversationID))
			return;
		// System messages are never added as search hits.
		if (chatInfo.System)
			return;
		final int ordinal = chatInfo.Ordinal;
		s_logger.fine(
				"addChatHit: id, conv id, , text, snippet after adding chat = " +  chatInfo.ID
						.toLong() + "," +
						" " + chatInfo.ConversationID.toLong() + ", " + chatInfo
						.Text + ", " +
						"" + hitInfo.Snippet);
		addSearchHit(hitInfo, ordinal);
	}

	/**
	 * Groups hits by message ordinal: the first hit for an ordinal creates its list and records
	 * the ordinal once in the ordinal list, so later hits for the same message only extend the
	 * list and the ordinal list holds no duplicates.
	 */
	private void addSearchHit(XSearchHitInfo hitInfo, final int ordinal) {
		List<XSearchHitInfo> hits = m_fragment.m_searchHits.get(ordinal);
		if (hits == null) {
			hits = new LinkedList<XSearchHitInfo>();
			m_fragment.m_searchHits.put(ordinal, hits);
			m_fragment.m_searchHitSortedOrdinalList.add(ordinal);
		}
		hits.add(hitInfo);
	}

	private void addDocumentHit(final XSearchHitInfo hitInfo) {
		XDocumentInfo documentInfo = (XDocumentInfo) hitInfo
				.HitObject;
		// A document without a head version has no chat id to map to a message, so it is ignored.
		if (documentInfo.HeadVersionInfo != null) {
			final int ordinal = getOrdinalFromChatId(documentInfo.HeadVersionInfo
					.AssociatedWithChatID);
			addSearchHit(hitInfo, ordinal);
			s_logger.fine(
					"addDocHit: id, ordinal, name, snippet after adding chat = " +  documentInfo
							.HeadVersionInfo.AssociatedWithChatID.toLong() + "," +
							" " + ordinal + ", " + documentInfo.Name + ", " +
							"" + hitInfo.Snippet);
		}
	}

	private void addVersionHit(final XSearchHitInfo hitInfo) {
		XVersionInfo versionInfo = (XVersionInfo) hitInfo.HitObject;
		final int ordinal = getOrdinalFromChatId(versionInfo.AssociatedWithChatID);
		addSearchHit(hitInfo, ordinal);
		s_logger.fine(
				"addVersionHit: id, ordinal, name, snippet after adding chat = " +
						"" + versionInfo.AssociatedWithChatID
						.toLong() + ", " + ordinal + ", " + versionInfo.Name + "," +
						" " + hitInfo.Snippet);
	}

	/**
	 * Maps the navigation delegate's current list position to the adapter item at that position
	 * and returns that item's chat ordinal.
	 */
	private int getCurrentOrdinal() {
		final int position = m_fragment.m_unreadNavigationDelegate.getCurrentPosition();
		return m_fragment.getListAdapter().getItem(position).ChatInfo.Ordinal;
	}

	/**
	 * ChatIDs and Ordinals are parallel lists, so the index of the chat id selects its ordinal;
	 * the id must be present, because indexOf returns -1 and get(-1) throws.
	 */
	private int getOrdinalFromChatId(final XObjectID id) {
		final int index = m_fragment.m_conversationMap.ChatIDs.indexOf(id);
		return m_fragment.m_conversationMap.Ordinals.get(index);
	}

	private void toastNoResults() {
		Toast toast = Toast.makeText(m_fragment.getContext(), R.string
				.find_conv_no_match, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void toastTooManyResults() {
		Toast toast = Toast.makeText(m_fragment.getContext(), R.string
				.find_conv_too_many_matches, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * The count shown is the number of distinct messages with hits, not the number of individual
	 * hits.
	 */
	private void toastResultsCount() {
		final String message = m_fragment.getResources().getQuantityString(
				R.plurals.search_results, m_fragment.m_searchHits.size(), m_fragment.m_searchHits
				.size());
		Toast toast = Toast.makeText(m_fragment.getContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected XSearchResultsInfo doInBackground(String... params) {
		m_query = params[0];
		XSearchResultsInfo results = null;
		try {
			XAPI api = Welvatec.getAPI();
			XHiveSearchInfo searchInfo = new XHiveSearchInfo();
			searchInfo.SearchTerm = m_query;
			searchInfo.OrderBy = XDocumentSearchOrder.SCORE_DESC;
			searchInfo.FilterConversationID = m_conversationId;
			// One more than the 100-message limit checked in onPostExecute, so an overflow can be
			// detected: 101 hits on 101 different messages make 101 map entries and trigger the
			// too-many toast.
			searchInfo.NumResults = 101;
			results = api.call(XHiveModule.Server.class).searchHive(searchInfo);
		} catch (Exception ex) {
			s_logger.log(Level.WARNING, ex.getMessage(), ex);
		}
		if (results != null) {
			// Hits with a blank snippet are logged and skipped; the rest are dispatched by the
			// runtime type of HitObject.
			for (XSearchHitInfo hitInfo : results.Hits)
				if (StringUtil.isBlank(hitInfo.Snippet)) {
							// No snippet!
					s_logger.fine("no search snippet  for class " + hitInfo.HitObject.getClass().getName());
				} else if (hitInfo.HitObject instanceof XChatInfo) {

					addChatHit(hitInfo);
				} else if (hitInfo.HitObject instanceof XDocumentInfo) {
						addDocumentHit(hitInfo);
					} else if (hitInfo.HitObject instanceof XVersionInfo) {
						addVersionHit(hitInfo);
					} else {
				s_logger.info("No action on hit type of " + hitInfo.HitObject.getClass
						().getName());
			}
			// Sorting runs once after all hits are in, because addSearchHit appends ordinals in
			// score order rather than in conversation order.
			Collections.sort(m_fragment.m_searchHitSortedOrdinalList, new
					ConversationMapComparator());
		}

		return results;
	}

	@Override
	protected void onPostExecute(XSearchResultsInfo searchResultsInfo) {
		m_fragment.setConversationSearchHits();
		m_fragment.hideProgressAndDisplayList();
		m_fragment.m_unreadNavigationDelegate.resetNavigationButtons();
		// m_searchHits.size() counts messages with hits. Zero, or more than 100, resets the count
		// to 0 and only shows a toast. Any other count shows the count, reveals the search field
		// and makes sure a hit is on screen.
		if (m_fragment.m_searchHits.size() == 0) {
			m_fragment.m_unreadNavigationDelegate.updateSearchCount(0);
			toastNoResults();
		} else if (m_fragment.m_searchHits.size() > 100) {
			m_fragment.m_unreadNavigationDelegate.updateSearchCount(0);
			toastTooManyResults();
		} else {
			m_fragment.m_unreadNavigationDelegate.hideKeyboard();
			toastResultsCount();
			m_fragment.m_unreadNavigationDelegate.changeSearchFieldVisibility(true);
			final int origOrdinal = getCurrentOrdinal();
			// If the message currently shown has no hit, navigation jumps to a nearby chat;
			// otherwise the search count is set to the current position.
			if (m_fragment.m_searchHits.get(origOrdinal) == null) {
					navigateToNextSearchHit(origOrdinal);
				} else {
				m_fragment.m_unreadNavigationDelegate.updateSearchCount(m_fragment
						.m_unreadNavigationDelegate.getCurrentPosition());
			}
		}
	}

	private void navigateToNextSearchHit(final int currentOrdinal) {
		s_logger.severe("navigateToNextSearchHit=" + currentOrdinal);
		// Forward is used when newest messages are not at the top; only then, being on the last
		// ordinal of the conversation makes the unread chat above the first choice.
		final boolean bForward = !m_fragment.m_bNewestMessagesAtTop;
		long chatId = -1;
		if (bForward) {
				chatId = getNextChatUpWhenOnLastConversationChat(currentOrdinal);
			}
			s_logger.severe("nextChatId=" + chatId);
			// -1 means "no chat" throughout; when the first choice yields none, the closest chat
			// above or below is used, and if that is also -1 no navigation happens.
			if (chatId == -1) {
				chatId = getClosestChatId(currentOrdinal, bForward);
			}
			if (chatId != -1) {
				m_fragment.m_unreadNavigationDelegate.navigateToChat(chatId);
			}
	}

	/**
	 * Chooses between the delegate's chat ids above and below by comparing their index distances
	 * in ChatIDs from the current message's index. Example: current index 10, above at 8 and below
	 * at 13 gives distances 2 and 3, so the chat above wins; with above at 7 both distances are 3
	 * and direction decides, forward picking the chat below.
	 */
	private long getClosestChatId(final int currentOrdinal, final boolean bForward) {
		long neareastChatId = -1;
		final int currentChatIndex = m_fragment.m_conversationMap.Ordinals.indexOf
				(currentOrdinal);
		final long nearestUnreadChatIdAbove = m_fragment.m_unreadNavigationDelegate
				.getUnreadChatIdAbove();
		final long nearestUnreadChatIdBelow = m_fragment.m_unreadNavigationDelegate
				.getUnreadChatIdBelow();
		if (nearestUnreadChatIdAbove != -1) {
			if (nearestUnreadChatIdBelow == -1) {
				neareastChatId = nearestUnreadChatIdAbove;
			} else {
				final int upIndex = m_fragment.m_conversationMap.ChatIDs.indexOf(new XObjectID
						(nearestUnreadChatIdAbove));
				final int downIndex = m_fragment.m_conversationMap.ChatIDs.indexOf(new
						XObjectID(nearestUnreadChatIdBelow));
				final int upIndexDistance = Math.abs(currentChatIndex - upIndex);
				final int downIndexDistance = Math.abs(currentChatIndex - downIndex);
				if (upIndexDistance == downIndexDistance) {
					neareastChatId = bForward ? nearestUnreadChatIdBelow
							: nearestUnreadChatIdAbove;
				} else {
					neareastChatId = upIndexDistance <= downIndexDistance ?
							nearestUnreadChatIdAbove : nearestUnreadChatIdBelow;
				}
			}
		} else
			neareastChatId = nearestUnreadChatIdBelow;
		return neareastChatId;
	}

	/**
	 * Returns the unread chat above only when the current ordinal equals the last entry of
	 * Ordinals, otherwise -1; Ordinals must not be empty, or get(size - 1) throws.
	 */
	private long getNextChatUpWhenOnLastConversationChat(final int currentOrdinal) {
		return (m_fragment.m_conversationMap.Ordinals.get(m_fragment
				.m_conversationMap.Ordinals.size() - 1) == currentOrdinal) ?
				m_fragment.m_unreadNavigationDelegate.getUnreadChatIdAbove() : -1;
	}

	/**
	 * Runs on the UI thread before doInBackground, clearing earlier search terms and replacing the
	 * list with progress until onPostExecute restores it.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		m_fragment.m_unreadNavigationDelegate.clearSearchTerms();
		m_fragment.hideListAndDisplayProgress();
	}
}
