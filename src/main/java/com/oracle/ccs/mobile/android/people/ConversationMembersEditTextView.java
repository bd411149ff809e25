/*
 * Provides a chip-based text field for choosing conversation members, binding
 * AbstractUserSuggestEditTextView to SearchMember objects held in each chip's userObj. Text
 * committed without picking a suggestion becomes a member with id -1, which isUserIdValid rejects
 * and which makes getUsers return null for the whole selection. Picking an external user from the
 * suggestions posts an ExternalUserWarningEvent on the bus. Chip images come from cached
 * downloaders chosen by member type, and chip additions and removals are forwarded as exclusions
 * to the ConversationMemberSearchAddAdapter given through setAdapter.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.users.AbstractUserSuggestEditTextView;
import com.oracle.ccs.mobile.MemberType;
import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.image.GroupScaledImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.ImageType;
import com.oracle.ccs.mobile.android.image.UserScaledImageDownloader;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class ConversationMembersEditTextView extends AbstractUserSuggestEditTextView {

	/**
	 * There is one downloader each for users, IDCS groups and other groups, each with its own
	 * placeholder image.
	 */
	private final UserScaledImageDownloader userProfileImageDownloader = UserScaledImageDownloader
			.instanceOf(ImagePlaceholder.USER_LIST);

	private final GroupScaledImageDownloader groupCECProfileImageDownloader = GroupScaledImageDownloader
			.instanceOf(ImagePlaceholder.GROUP_CEC_LIST);

	private final GroupScaledImageDownloader groupIDCSProfileImageDownloader = GroupScaledImageDownloader
			.instanceOf(ImagePlaceholder.GROUP_IDCS_LIST);

	/**
	 * Marks chips built from free text that matched no search result.
	 */
	private static final long INVALID_ID = -1L;

	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	static void log(String string) {
		ConversationMemberSearchAddAdapter.log(string);
	}

	/* Constructors */

	public ConversationMembersEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* Adapter methods */

	public void setAdapter(ConversationMemberSearchAddAdapter adapter) {
		// Stored in the inherited field so getConversationMemberSearchAddAdapter can cast it back,
		// and the adapter's progress bar becomes the loading indicator.
		this.adapter = adapter;
		super.setAdapter(adapter);
		setLoadingIndicator(adapter.getProgressBar());
	}

	/* Users methods */

	/**
	 * Gets the appended users (chips) as an array of {@link SearchMember} objects.
	 * 
	 * @return null if no users are selected or any of them has an invalid id. Array of {@link SearchMember} objects
	 *         otherwise.
	 */
	public SearchMember[] getUsers() {
		UserChip[] chips = getChips();
		if (chips == null || chips.length == 0) {
			return null;
		}

		SearchMember[] members = new SearchMember[chips.length];

		int i = 0;
		for (UserChip chip : chips) {
			SearchMember member = (SearchMember) chip.userObj;

			// For example, chips for a picked user with id 12 and a typed name with id -1 yield
			// null, not an array holding just the first member.
			if(member.Id == INVALID_ID) {
				// return null if any one of them has an invalid id
				return null;
			}
			members[i++] = member;
		}

		return members;
	}

	/* Override Methods */

	@Override
	protected CharSequence createChipSpanToCommitDefault(String token) {
		// The raw token is kept with the invalid id, so the chip is shown but fails isUserIdValid.
		SearchMember member = new SearchMember(INVALID_ID, token);
		return createChipSpan(member);
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		SearchMember selectedUser = (SearchMember) selectedItem;
		// If this is an external user and a suggestion is done, post an external user warning event.
		if (selectedUser.ExternalUser) {
			// The check limits the event to real suggestion picks, leaving out other conversions
			// of an external member into a chip.
			if(isPerformingCompletion()) {
				BusProvider.eventBus().post(new ConversationMemberAddActivity.ExternalUserWarningEvent());
			}
		}
		return createChipSpan(selectedUser);
	}

	@Override
	protected boolean isUserIdValid(Object userObj) {
		return ((SearchMember) userObj).Id != INVALID_ID;
	}

	@Override
	protected boolean isExternalUser(Object userObj) {
		SearchMember selectedUser = (SearchMember) userObj;
		return  selectedUser.ExternalUser;
	}

	@Override
	protected String getUsersName(Object userObj) {
		return ((SearchMember) userObj).Name;
	}
	
	@Override
	protected String getUsersId(Object userObj) {
		// An unmatched chip yields "-1".
		return "" + ((SearchMember) userObj).Id;
	}

	@Override
	protected Bitmap getUserBitmap(Boolean valid, Object userObj) {
		SearchMember user = (SearchMember) userObj;

		// Stub takes precedence over external, and both override the user or group image type.
		boolean isUser = user.Type == MemberType.USER;

		ImageType imageType = isUser ? ImageType.USER : ImageType.GROUP;
		
		if (user.StubUser) {
			imageType = ImageType.STUB;
		} else if (user.ExternalUser) {
			imageType = ImageType.EXTERNAL;
		}

		ImageKey key = new ImageKey(user.Id, user.ScaledImageId, user.ProfileImageId, imageType );

		// The downloader is chosen from the member type alone, so stub and external users still
		// use the user downloader, with only the key's image type differing.
		if (isUser) {
			return userProfileImageDownloader.getCachedImage(key);
		} else {
			if (WelvatecUtils.isIDCSGroup(user)) {
				return groupIDCSProfileImageDownloader.getCachedImage(key);
			} else {
				return groupCECProfileImageDownloader.getCachedImage(key);
			}
		}

	}

	@Override
	protected UserChip createChipFromUserChip(UserChip userChipFromSpan) {
		return createChip(userChipFromSpan.userObj);
	}

	@Override
	protected void removeExclusionFromAdapter(UserChip removedChip) {
		getConversationMemberSearchAddAdapter()
				.removeExclusion((SearchMember) removedChip.userObj);
	}

	@Override
	protected void addExclusionToAdapter(UserChip chip) {
		getConversationMemberSearchAddAdapter()
				.addExclusion((SearchMember) chip.userObj);
	}

	@Override
	protected String getChipUserName(UserChip toCheckChip) {
		return ((SearchMember) toCheckChip.userObj).Name;
	}

	@Override
	protected String getAccessibilityUserNames() {
		// Produces no description when any chip is unmatched, since getUsers then returns null;
		// names are joined by commas with no spaces.
		SearchMember[] users = getUsers();
		if (users == null || users.length <= 0) {
			return null;
		}
		List<String> members = new ArrayList<String>();
		for(SearchMember user : users) {
			 members.add(user.Name);
		}
		return StringUtils.join(members, ",");
	}

	/* Private Methods */

	private ConversationMemberSearchAddAdapter getConversationMemberSearchAddAdapter() {
		// The cast holds only after setAdapter has been given this adapter type.
		return (ConversationMemberSearchAddAdapter) adapter;
	}

}
