/*
 * Tag entry field built on the user-suggest chip editor, where each chip's userObj is a plain tag
 * string. An input filter drops blocked characters, and committed text longer than 50 characters
 * is cut with a toast. getTags commits pending text, then joins the chip strings with commas,
 * stripping a leading '#'. setTags does the reverse, appending one chip per comma-separated tag.
 * Chips show with a '#' prefix, and the user-specific hooks return fixed values: no bitmap, id
 * "-1", never external, always valid, no exclusions.
 */
package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.Toast;

import com.oracle.ccs.documents.android.users.AbstractUserSuggestEditTextView;
import com.oracle.webcenter.cloud.documents.android.R;

import org.apache.commons.lang3.StringUtils;

public final class TagsEditTextView extends AbstractUserSuggestEditTextView {

	public static final String DELIMITER = ",";
	private final static int MAX_TAG_LENGTH = 50;

	/**
	 * Characters refused while typing a tag.
	 */
	private String blockCharacterSet = "*&|<?>{}()`^=+\\";

	private final InputFilter filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Returning "" discards the inserted text and null accepts it as typed. For example,
			// typing '&' inserts "&", which the set contains, so nothing appears.
			if(source != null && blockCharacterSet.contains(source + "")) {
				return "";
			}
			return null;
		}
	};

	public TagsEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAutoCompleteDelay(0);
		getEditableText().setFilters(new InputFilter[] { filter });
	}

	@Override
	public char[] getDelimiterArr() {
		// Delimiter characters handed to the base chip editor.
		return new char[] { ',', ';', '#' };
	}

	public String getTags() {
		// Commits any text still being typed first so it is read as a chip too.
		commitDefault();
		AbstractUserSuggestEditTextView.UserChip[] chips = getChips();

		// With no chips the result is null, not an empty string.
		if (chips == null || chips.length == 0) {
			return null;
		}
		String tags[] = new String[chips.length];
		int i = 0;
		for (AbstractUserSuggestEditTextView.UserChip chip : chips) {
			String tag = (String)chip.userObj;
			// Example: chips "#draft" and "final" give "draft,final".
			if (tag.startsWith("#")) {
				tag = tag.substring(1, tag.length());
			}
			tags[i++] = tag;
		}
		return StringUtils.join(tags, DELIMITER);
	}

	public void setTags(String tags) {
		// Each comma-separated piece becomes one chip, so "a,b" appends two chips. tags must not
		// be null.
		String[] tagsArr = tags.split(DELIMITER);
		for (String tag : tagsArr) {
			append(createChipSpan(tag));
		}
	}

	@Override
	protected CharSequence createChipSpanToCommitDefault(String text) {
		// A 60-character entry keeps only its first 50 characters, and a toast reports the limit.
		if (text != null && text.length() > MAX_TAG_LENGTH) {
			text = text.substring(0, MAX_TAG_LENGTH);
			String errorMsg = getContext().getString(R.string.item_tag_too_long_error, MAX_TAG_LENGTH);
			Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
		}
		return createChipSpan(text);
	}

	@Override
	protected Bitmap getUserBitmap(Boolean isExternalInvite, Object userObj) {
		return null;
	}

	@Override
	protected String getUsersName(Object userObj) {
		String tag = (String)userObj;
		// Display form always starts with '#': "draft" shows as "#draft", and "#draft" stays as it
		// is.
		if (!tag.startsWith("#")) {
			tag = "#" + tag;
		}
		return tag;
	}

	@Override
	protected String getUsersId(Object userObj) {
		// Tags have no user id, so a fixed "-1" is used.
		return "-1";
	}

	@Override
	protected boolean isExternalUser(Object userObj) {
		return false;
	}

	@Override
	protected boolean isUserIdValid(Object userObj) {
		// accept all tags as valid
		return true;
	}

	@Override
	protected String getChipUserName(AbstractUserSuggestEditTextView.UserChip chip) {
		return (String)chip.userObj;
	}

	@Override
	protected String getNewExternalInviteeEmail(Object userObj) {
		return null;
	}

	@Override
	protected void removeExclusionFromAdapter(AbstractUserSuggestEditTextView.UserChip chip) {
		// no exclusion.
	}

	@Override
	protected void addExclusionToAdapter(AbstractUserSuggestEditTextView.UserChip chip) {
		// no exclusion.
	}

	@Override
	protected AbstractUserSuggestEditTextView.UserChip createChipFromUserChip(AbstractUserSuggestEditTextView.UserChip userChip) {
		// Rebuilds the chip from the same tag string.
		return createChip(userChip.userObj);
	}
	
	@Override
	protected String getAccessibilityStringForChipRemoval(AbstractUserSuggestEditTextView.UserChip chip) {
		return getContext().getString(R.string.screen_reader_removed_tags,getChipUserName(chip));
	}

	@Override
	protected int getAccessibilityStringResourceForSelectedItems() {
		return R.string.screen_reader_selected_tags;
	}

	protected String getAccessibilityUserNames () {
		// Unlike getTags, this neither commits pending text nor strips '#'. It joins the raw chip
		// strings for screen-reader output.
		AbstractUserSuggestEditTextView.UserChip[] chips = getChips();

		if (chips == null || chips.length == 0) {
			return null;
		}

		String tags[] = new String[chips.length];
		int i = 0;
		
		for (AbstractUserSuggestEditTextView.UserChip chip : chips) {
			tags[i++] = (String)chip.userObj;
		}

		return StringUtils.join(tags, DELIMITER);
	} 
}
