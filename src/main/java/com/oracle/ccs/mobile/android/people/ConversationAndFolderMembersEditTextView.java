/*
 * A chip-based text field for picking conversation or folder members. Typed text that is not
 * matched to a search result becomes a SearchMember with INVALID_ID, and getUsers later turns it
 * into a stub user if the text is a valid email address. The exclusion hooks keep the adapter's
 * excluded set in step with the chips, so chosen members drop out of later suggestions. Chip
 * avatars come only from the image caches of three downloaders: one for users, one for IDCS groups
 * and one for other groups.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.oracle.ccs.documents.android.users.AbstractUserSuggestEditTextView;
import com.oracle.ccs.documents.android.users.MembershipSettings;
import com.oracle.ccs.mobile.MemberType;
import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.image.GroupScaledImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.ImageType;
import com.oracle.ccs.mobile.android.image.UserScaledImageDownloader;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class ConversationAndFolderMembersEditTextView extends AbstractUserSuggestEditTextView {

    /**
     * Marks a member built from free text rather than picked from search results.
     */
    private static final long INVALID_ID = -1;

    /**
     * Logger for this class.
     */
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private final UserScaledImageDownloader userProfileImageDownloader = UserScaledImageDownloader.instanceOf(ImagePlaceholder.USER_LIST);
    private final GroupScaledImageDownloader groupCECProfileImageDownloader = GroupScaledImageDownloader.instanceOf(ImagePlaceholder.GROUP_CEC_LIST);
    private final GroupScaledImageDownloader groupIDCSProfileImageDownloader = GroupScaledImageDownloader.instanceOf(ImagePlaceholder.GROUP_IDCS_LIST);

    static void log (String msg)
    {
        MembershipSettings.log(msg);
    }

    public ConversationAndFolderMembersEditTextView (android.content.Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public void setAdapter(final ConversationMemberSearchAddAdapter adapter) {

        // The adapter is also kept in the inherited field, because the exclusion hooks cast it
        // back to ConversationMemberSearchAddAdapter.
        this.adapter = adapter;
        super.setAdapter(adapter);
        setLoadingIndicator(adapter.getProgressBar());
    }

    public SearchMember [] getUsers() {

        SearchMember [] users = null;
        int userIndex = 0;

        UserChip[] chips = getChips();
        if (chips != null && chips.length != 0) {
            users = new SearchMember[chips.length];
            for (UserChip chip : chips) {
                if (chip.userObj == null) {
                    continue;
                } else {
                    SearchMember user = (SearchMember) chip.userObj;
                    if (user.Id == INVALID_ID) {
                        if (StringUtil.isValidEmail(user.Name)) {
                            // just an email address, convert to stub user
                            user.StubUser = true;
                            users[userIndex++] = user;
                        } else {
                            // not valid email address, so cannot be converted to a stub user
                            // return null to indicate this
                            return null;
                        }
                    } else {
                        users[userIndex++] = user;
                    }
                }
            }
        }

        return users;
    }

    @Override
    protected CharSequence createChipSpanToCommitDefault(final String text) {

        // Text committed without picking a suggestion becomes a chip with INVALID_ID and the text
        // as its name.
        return createChipSpan(new SearchMember(INVALID_ID, text));
    }

    @Override
    protected CharSequence convertSelectionToString(Object object) {

        return createChipSpan((SearchMember) object);
    }

    //region abstract methods

    @Override
    protected boolean isUserIdValid(Object userObj) {
        return ((SearchMember) userObj).Id != INVALID_ID;
    }

    @Override
    protected String getNewExternalInviteeEmail(Object userObj) {

        SearchMember searchMember =  (SearchMember) userObj;
        // An email is returned only for an unmatched chip whose text is a valid email; any other
        // chip gives null.
        return !isUserIdValid(userObj) && StringUtil.isValidEmail(searchMember.Name) ? searchMember.Name : null;
    }

    @Override
    protected boolean isExternalUser(Object userObj) {
        return ((SearchMember) userObj).ExternalUser;
    }

    @Override
    protected String getUsersName(Object userObj) {

        return ((SearchMember) userObj).Name;
    }

    @Override
    protected String getUsersId(Object userObj) {

        // Gives "-1" for a member typed in as free text.
        return ((SearchMember) userObj).Id + "";
    }

    @Override
    protected Bitmap getUserBitmap(Boolean isUser, Object o){
        final SearchMember member = (SearchMember) o;
        // The isUser argument is ignored and recomputed from the member type.
        isUser = member.Type == MemberType.USER;
        ImageType imageType = isUser ? ImageType.USER : ImageType.GROUP;
        // Stub takes precedence over external when both flags are set; otherwise the type comes
        // from user or group.
        if ( member.StubUser )
        {
            imageType = ImageType.STUB;
        }
        else if ( member.ExternalUser )
        {
            imageType = ImageType.EXTERNAL;
        }
        final ImageKey imageKey = new ImageKey(member.Id, member.ScaledImageId, member.ProfileImageId, imageType );
        if ( isUser ) {
            // Only cached images are used here; chips do not download images themselves.
            return userProfileImageDownloader.getCachedImage(imageKey);
        } else {
            // IDCS groups and other groups use separate downloaders, each with its own
            // placeholder.
            if (WelvatecUtils.isIDCSGroup((SearchMember)o)) {
                return groupIDCSProfileImageDownloader.getCachedImage(imageKey);
            } else {
                return groupCECProfileImageDownloader.getCachedImage(imageKey);
            }
        }
    }

    @Override
    protected UserChip createChipFromUserChip(final UserChip source) {

        // The copy gets a new chip built from the same member object; the object is shared, not
        // copied.
        return createChip(source.userObj);
    }

    @Override
    protected void removeExclusionFromAdapter(final UserChip userChip) {

        ((ConversationMemberSearchAddAdapter) adapter).removeExclusion((SearchMember) userChip.userObj);
    }

    @Override
    protected void addExclusionToAdapter(final UserChip userChip) {

        ((ConversationMemberSearchAddAdapter) adapter).addExclusion((SearchMember) userChip.userObj);

    }

    //endregion
    @Override
    protected String getChipUserName(final UserChip userChip) {

        return ((SearchMember)userChip.userObj).Name;
    }

    @Override
    protected String getAccessibilityUserNames() {
        // getUsers returns null when any typed text is not a valid email, so no names are
        // announced then. Null slots are skipped, and the names are joined with commas and no
        // spaces.
        final SearchMember[] userArray = getUsers();
        if (null != userArray && userArray.length > 0) {
            final List<String> nameList = new ArrayList<String>();
            for (final SearchMember userObj : userArray) {
                if (null != userObj) {
                    nameList.add(userObj.Name);
                }
            }
            return StringUtils.join(nameList, ",");
        } else {
            return null;
        }
    }
}
